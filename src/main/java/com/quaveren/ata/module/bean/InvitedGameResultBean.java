/*
 * Holds the reply to a game invite as Gson fills it; the invite carries a type and an expiry time.
 */
package com.quaveren.ata.module.bean;

/**
 * Answer to a game invite; its data goes to the scene script with the invite marked as a game.
 */
public class InvitedGameResultBean {

    /**
     * data : {"invite":{"type":"","expired":1531196559000}}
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
        private InviteBean invite;

        public InviteBean getInvite() {
            return invite;
        }

        public static class InviteBean {
            /**
             * Neither type nor expired has a getter, so the values only leave this object together
             * with the whole bean.
             */
            private String type;
            /**
             * Milliseconds after which the invite is over.
             */
            private long expired;

            /**
             * The only accessor, so a caller can overwrite the type the server sent (an empty
             * string in the sample) before passing the bean on.
             */
            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
