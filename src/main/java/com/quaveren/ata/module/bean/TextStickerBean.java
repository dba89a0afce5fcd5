/*
 * Holds one page of bundles as Gson fills it, with entries as ToolsDetailBean and paging values.
 * It has the same shape as ObtainToolsListBean but also exposes errno.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * A page of text (snippet, type 0) or decoration (sticker, type 2) bundles, from the shop or the
 * user's own list.
 */
public class TextStickerBean {

    /**
     * data : {"list":[{"Id":"12","bundle_name":"贴纸","brief":"","bundle_url":"","thumb_url":"","created":1531192959,"type":2}],"nextid":"1","nextsign":""}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key, so callers check errno and data first.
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
         * Sent together with nextid when asking for the next page.
         */
        private String nextsign;
        /**
         * Null if "list" is missing; the type field of each entry tells snippets from stickers.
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
