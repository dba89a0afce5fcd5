/*
 * Holds the list of joined scenes as Gson fills it, with each entry read into
 * AllSceneAnnounceBean.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * The joined scenes with their latest notices (all_scene_message).
 */
public class JoinedSceneBean {

    /**
     * data : {"list":[{"Id":131,"title":"123","cate":33,"icon_url":"","user_id":2100102403,"team_id":"2000000204","is_sticker":1,"msg":{"unread":2,"created":1531192959000,"tip":"公告"}}]}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key. The reply has no paging values, so the whole list
     * comes in one reply.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null if "list" is missing.
         */
        private List<AllSceneAnnounceBean> list;

        public List<AllSceneAnnounceBean> getList() {
            return list;
        }
    }
}
