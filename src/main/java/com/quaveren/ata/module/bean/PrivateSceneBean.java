/*
 * Holds the reply from entering a shared private scene as Gson fills it, with the result read into
 * ProfileBean.
 */
package com.quaveren.ata.module.bean;

/**
 * Response of entering the private scene shared with a friend: the scene's profile.
 */
public class PrivateSceneBean {

    /**
     * data : {"profile":{"Id":132,"title":"","cate":0,"user_id":2100102403,"team_id":"2100102403|2100102406","team":{"tid":"2000000205","owner":2100102403}}}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key; errno has no getter here.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * In the sample, team_id joins two user ids with "|".
         */
        private ProfileBean profile;

        public ProfileBean getProfile() {
            return profile;
        }
    }
}
