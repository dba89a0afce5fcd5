package com.quaveren.ata.chat.common.adapter;

/**
 * 请不要注册相同viewHolder到不同的adapter中,这样会导致getViewTypeCount不同
 */
public interface TAdapterDelegate {

    /**
     * ViewHolder的种类数量
     */
    int getViewTypeCount();

    /**
     * 指定位置使用的viewHolder类
     * @param position item位置
     */
    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    /**
     * item是否可用
     * @param position item位置
     */
    boolean enabled(int position);
}
