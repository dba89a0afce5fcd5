/*
 * Holds one page of received friend requests as Gson fills it. Each entry pairs the request Id
 * with the sender's details and a status that a caller can update after acting on the request.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * Friend requests the user received (FRIEND_REQUEST).
 */
public class FriendRequestBean {

    /**
     * data : {"list":[{"Id":"test@2100102406","request":{"user_id":2100102406,"nickname":"我是谁","head_img":"","greet":"我是我是谁","status":0}}],"nextid":"0"}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key, so callers check it before reading the list.
     */
    private DataBean data;

    /**
     * The only error code here; the beans do not check it, so callers read it to decide whether
     * data is usable.
     */
    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The sample sends "0" for nextid; it is kept as text and sent back as it is.
         */
        private String nextid;
        private List<ListBean> list;

        public String getNextid() {
            return nextid;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The request's id, sent back to accept it.
             */
            private String Id;
            /**
             * Holds the sender and greeting; null if an entry lacks "request".
             */
            private RequestBean request;

            public String getId() {
                return Id;
            }

            public RequestBean getRequest() {
                return request;
            }

            public static class RequestBean {
                /**
                 * Like other user ids in these beans, this fits an int only up to 2147483647; the
                 * sample's 2100102406 fits.
                 */
                private int user_id;
                private String nickname;
                private String head_img;
                private String greet;
                /**
                 * 0 waiting, 1 accepted.
                 */
                private int status;

                public int getUser_id() {
                    return user_id;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getHead_img() {
                    return head_img;
                }

                public String getGreet() {
                    return greet;
                }

                public int getStatus() {
                    return status;
                }

                /**
                 * Lets a caller mark the local copy, for example from 0 to 1, without reading the
                 * page again.
                 */
                public void setStatus(int status) {
                    this.status = status;
                }
            }
        }
    }
}
