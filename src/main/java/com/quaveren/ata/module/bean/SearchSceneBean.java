/*
 * Holds a search reply: an errno code and a list of ProfileBean results.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class SearchSceneBean {

    public int errno;
    public DataBean data;

    public static class DataBean {
        public List<ProfileBean> list;

    }
}
