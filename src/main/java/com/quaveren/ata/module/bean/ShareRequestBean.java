/*
 * Holds share content: image, description, title and URL strings, plus udmsg kept as a raw Gson
 * JsonObject.
 */
package com.quaveren.ata.module.bean;

import com.google.gson.JsonObject;

public class ShareRequestBean {

    public int errno;
    public DataBean data;

    public static class DataBean {
        public String share_img;
        public String share_desc;
        public String share_title;
        public String share_url;
        public JsonObject udmsg;
    }
}
