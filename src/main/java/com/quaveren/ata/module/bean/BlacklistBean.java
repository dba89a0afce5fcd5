/*
 * Public-field holder for a blacklist page: errno, and data with the entries plus nextid and
 * nextsign, which the sample shows as the strings "0" and empty.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class BlacklistBean {

    /**
     * data : {"list":[{"user_id":2100105444,"nickname":"小明","head_img":"","created":1532399394}],"nextid":"0","nextsign":""}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * list : [{"user_id":2100105444,"nickname":"小明","head_img":"","created":1532399394}]
         * nextid : 0
         * nextsign :
         */

        public String nextid;
        public String nextsign;
        public List<ListBean> list;


        public static class ListBean {
            public int user_id;
            public String nickname;
            public String head_img;
            public long created;
            /**
             * initial is absent from the sample above, so it stays null unless the incoming data
             * fills it.
             */
            public String initial;

        }
    }
}
