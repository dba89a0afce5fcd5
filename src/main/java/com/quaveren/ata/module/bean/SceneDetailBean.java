/*
 * Holds the scene detail reply as Gson fills it; the profile is read into ProfileBean.
 */
package com.quaveren.ata.module.bean;

/**
 * Scene detail response (getSceneDetail): the scene's profile.
 */
public class SceneDetailBean {

    /**
     * data : {"profile":{"Id":131,"title":"123","cate":33,"user_id":2100102403,"team_id":"2000000204","team":{"tid":"2000000204","owner":2100102403},"user_status":{"joined":0,"liked":0},"icon_url":"","geo_name":"","geo_coordinate":[]}}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key.
     */
    private DataBean data;

    /**
     * Callers read this to decide whether data is usable, since the bean does not check it.
     */
    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Read both through getProfile() and directly.
         */
        public ProfileBean profile;

        public ProfileBean getProfile() {
            return profile;
        }
    }
}
