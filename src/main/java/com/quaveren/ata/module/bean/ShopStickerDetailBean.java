/*
 * Holds a bundle's detail reply as Gson fills it: the bundle's name, author, text, banner and its
 * items as ToolsDetailBean entries.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * A shop bundle's detail page (toolsViewList): its banner, author, text and items.
 */
public class ShopStickerDetailBean {

    /**
     * data : {"bundle_name":"贴纸","author":"ATA","brief":"","banner_url":"","items":[{"Id":"12_1","bundle_name":"兔子","thumb_url":""}]}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key.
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
         * The bundle's own name; each item carries its own bundle_name.
         */
        private String bundle_name;
        private String author;
        private String brief;
        /**
         * An empty string in the sample when no banner is set.
         */
        private String banner_url;
        /**
         * In the sample, an item Id ("12_1") starts with the bundle's id "12". Null if "items" is
         * missing.
         */
        private List<ToolsDetailBean> items;

        public String getBundle_name() {
            return bundle_name;
        }

        public String getAuthor() {
            return author;
        }

        public String getBrief() {
            return brief;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public List<ToolsDetailBean> getItems() {
            return items;
        }
    }
}
