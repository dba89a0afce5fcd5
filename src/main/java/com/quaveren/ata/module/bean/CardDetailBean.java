/*
 * Public-field holder for a card-detail page: errno, and data with card_list entries plus the
 * nextid and nextsign strings.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class CardDetailBean {

    /**
     * data : {"card_list":[{"content":"test@test","send_type":1,"card_id":"1397848","created":1529480782,"user_id":2100102403,"user_name":"test","sex":2,"head_img":"","chat_id":"test@test","fuser_id":2100102403}],"nextid":"1","nextsign":""}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * card_list : [{"content":"test@test","send_type":1,"card_id":"1397848","created":1529480782,"user_id":2100102403,"user_name":"test","sex":2,"head_img":"","chat_id":"test@test","fuser_id":2100102403}]
         * nextid : 1
         * nextsign :
         */

        public String nextid;
        public String nextsign;
        public List<CardListBean> card_list;


        public static class CardListBean {
            public String content;
            public int send_type;
            /**
             * card_id is a string, matching the quoted "1397848" in the sample.
             */
            public String card_id;
            public long created;
            /**
             * user_id and fuser_id are ints; the sample value 2100102403 fits under the int
             * maximum 2147483647.
             */
            public int user_id;
            public String user_name;
            public int sex;
            public String head_img;
            /**
             * chat_id in the sample is the same "test@test" text as content.
             */
            public String chat_id;
            public int fuser_id;


        }
    }
}
