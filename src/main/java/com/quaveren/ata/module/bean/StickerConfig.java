/*
 * Holds a bundle description as Gson reads it: id, name, type, a thumb and a list of items. Only
 * the two thumb fields have setters, so that a caller can replace a file name such as "thumb.png"
 * with a full path after reading.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * A downloaded snippet or sticker bundle, read from its description.json; thumbs are made
 * absolute after reading.
 */
public class StickerConfig {

    /**
     * bundle_id : 12
     * bundle_name : 贴纸
     * type : 2
     * thumb : thumb.png
     * items : [{"path":"snippet/12/item1/","thumb":"item1.png","item_id":"item1","item_name":"兔子"}]
     */

    private String bundle_id;
    /**
     * Has no getter.
     */
    private String bundle_name;
    /**
     * 0 snippet, 2 sticker, as the tools lists use it.
     */
    private int type;
    /**
     * Read as a bare file name and meant to be replaced through setThumb.
     */
    private String thumb;
    /**
     * Null if "items" is missing.
     */
    private List<ItemsBean> items;

    public String getBundle_id() {
        return bundle_id;
    }

    public int getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Replaces the value read from the file; the class does not join paths itself.
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * The item's path in the bundle; its last part names the item's folder.
         */
        private String path;
        /**
         * Like the bundle thumb, read as a file name ("item1.png" in the sample) and replaced
         * through setThumb.
         */
        private String thumb;
        private String item_id;
        /**
         * Has no getter.
         */
        private String item_name;

        public String getPath() {
            return path;
        }

        public String getThumb() {
            return thumb;
        }

        /**
         * A caller can build the full path from path and thumb, for example "snippet/12/item1/"
         * and "item1.png".
         */
        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getItem_id() {
            return item_id;
        }
    }
}
