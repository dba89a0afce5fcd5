/*
 * Item click and long-click callbacks receiving parent, view, data and position; long-click
 * returns a boolean.
 */
package com.quaveren.ata.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {

    void onItemClick(ViewGroup parent, View view, T t, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);

}
