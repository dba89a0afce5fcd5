/*
 * Holds one page of scene features: an errno code, a list of feature entries, and nextid and
 * nextsign values that come with the page.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class SceneFeatureListBean {

    public DataBean data;
    public int errno;

    public static class DataBean {
        public long nextid;
        public String nextsign;
        public List<ListBean> list;

        public static class ListBean {
            public String feature_id;
            public String title;
            public String icon;
            public String poster;
            public String description;
            public String theme_url;
            public long created;
        }
    }
}
