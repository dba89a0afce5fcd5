/*
 * Holds one page of tool bundles as Gson fills it, with each entry read into ToolsDetailBean and
 * paging values alongside.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * A page of tool bundles: the shop's (toolsList) or the user's own (userToolsList).
 */
public class ObtainToolsListBean {

    /**
     * data : {"list":[{"Id":"12","bundle_name":"贴纸","brief":"","bundle_url":"","thumb_url":"","created":1531192959,"type":2}],"nextid":"1","nextsign":""}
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
         * Kept as text and sent back for the next page.
         */
        private String nextid;
        /**
         * Sent together with nextid when asking for the next page.
         */
        private String nextsign;
        /**
         * Null if "list" is missing.
         */
        private List<ToolsDetailBean> list;

        public String getNextid() {
            return nextid;
        }

        public String getNextsign() {
            return nextsign;
        }

        public List<ToolsDetailBean> getList() {
            return list;
        }
    }
}
