/*
 * Holds one page of the friend list as Gson fills it. The entries are UserPersonalBean objects,
 * and the page also carries two paging values.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * One page of the user's friend list (USER_LIST); the entries are stored locally as they come.
 */
public class FriendsBean {

    /**
     * data : {"list":[{"Id":"20100100259","user_id":2100102406,"nickname":"我是谁","head_img":"","initial":"W","status":0}],"nextid":"1","nextsign":""}
     * errno : 0
     */

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as text ("1" in the sample) and sent back for the next page.
         */
        private String nextid;
        /**
         * Sent with nextid when asking for the next page; empty in the sample.
         */
        private String nextsign;
        /**
         * Null if the reply has no "list" key, so callers must check it before iterating.
         */
        private List<UserPersonalBean> list;

        public String getNextid() {
            return nextid;
        }

        public String getNextsign() {
            return nextsign;
        }

        public List<UserPersonalBean> getList() {
            return list;
        }
    }
}
