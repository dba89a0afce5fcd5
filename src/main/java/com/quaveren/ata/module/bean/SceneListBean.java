/*
 * Holds one page of nearby scenes as Gson fills it. Each entry is read into ProfileBean, and two
 * paging values come alongside.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * Nearby scene list page (getSceneList); nextid and nextsign ask for the next page.
 */
public class SceneListBean {

    /**
     * data : {"list":[{"Id":131,"title":"123","cate":33,"user_id":2100102403,"team_id":"2000000204","team":{"tid":"2000000204","owner":2100102403},"icon_url":"","geo_coordinate":[]}],"nextid":"1","nextsign":""}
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
         * Empty (not null) when the last page has been read.
         */
        private String nextid;
        /**
         * Sent together with nextid when asking for the next page.
         */
        private String nextsign;
        /**
         * Null if "list" is missing.
         */
        private List<ProfileBean> list;

        public String getNextid() {
            return nextid;
        }

        public String getNextsign() {
            return nextsign;
        }

        public List<ProfileBean> getList() {
            return list;
        }
    }
}
