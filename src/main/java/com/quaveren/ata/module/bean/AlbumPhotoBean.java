/*
 * Public-field holder for an errno code plus data wrapping photo_list, whose entries each carry a
 * photo id, two URL strings, a title and a created time.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class AlbumPhotoBean {

    public DataBean data;
    public int errno;

    public static class DataBean {

        public List<PhotoListBean> photo_list;


        public static class PhotoListBean {
            public int photo_id;
            public String photo_url;
            public String photo_url_org;
            public String title;
            public long created;


        }
    }
}
