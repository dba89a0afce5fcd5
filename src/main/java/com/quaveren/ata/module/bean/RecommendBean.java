/*
 * Holds one page of recommended users as Gson fills it, with paging values and a list of short
 * user entries.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * A page of users recommended as friends (USER_RECOMMEND).
 */
public class RecommendBean {

    /**
     * data : {"list":[{"user_id":2100102406,"nickname":"我是谁","head_img":"","signature":""}],"nextid":"1","nextsign":""}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key, so callers check it before calling getList().
     */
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
         * Sent with nextid when asking for the next page.
         */
        private String nextsign;
        /**
         * Null if "list" is missing.
         */
        private List<ListBean> list;

        public String getNextid() {
            return nextid;
        }

        public String getNextsign() {
            return nextsign;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * An int, so it holds ids only up to 2147483647; the sample's 2100102406 fits.
             */
            private int user_id;
            private String nickname;
            private String head_img;
            private String signature;

            public int getUser_id() {
                return user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getSignature() {
                return signature;
            }
        }
    }
}
