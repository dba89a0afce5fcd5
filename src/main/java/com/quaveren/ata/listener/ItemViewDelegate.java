/*
 * Describes one list view type: its layout, which items it claims, and binding.
 */
package com.quaveren.ata.listener;

import com.quaveren.ata.adapter.ViewHolder;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

}
