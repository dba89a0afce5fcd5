/*
 * Holds UI setup values: a list of integers, an isExtra flag, and selector paths that each pair a
 * string key with a Drawable.
 */
package com.quaveren.ata.module.bean;

import android.graphics.drawable.Drawable;

import java.util.List;

public class UIBean {
    public List<Integer> visibleList;
    public boolean isExtra;
    public List<SelectorPath> selectorPathList;

    /**
     * Stores the given lists by reference, without copying or checking them.
     */
    public UIBean(List<Integer> visibleList, boolean isExtra, List<SelectorPath> selectorPathList) {
        this.visibleList = visibleList;
        this.isExtra = isExtra;
        this.selectorPathList = selectorPathList;
    }

    /**
     * Pairs a string key with a Drawable; the constructor takes both as given, nulls included.
     */
    public static class SelectorPath {
        public String key;
        public Drawable imageRes;

        public SelectorPath(String key, Drawable imageRes) {
            this.key = key;
            this.imageRes = imageRes;
        }
    }
}
