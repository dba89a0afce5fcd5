/*
 * Holds one response of the user's bundle list: errno, and a data object whose list carries
 * ToolsDetailBean entries. There are no setters or constructors, so only reflection-based
 * deserialization sets the fields.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * The user's own bundles of one type (userToolsList); the shop marks those it finds here as held.
 */
public class UserDownloadListBean {

    /**
     * data : {"list":[{"Id":"12","bundle_name":"贴纸","brief":"","bundle_url":"","thumb_url":"","created":1531192959,"type":2}]}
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
         * Stays null when the response has no list, so check it before iterating.
         */
        private List<ToolsDetailBean> list;

        public List<ToolsDetailBean> getList() {
            return list;
        }
    }
}
