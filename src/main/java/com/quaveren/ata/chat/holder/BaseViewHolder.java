/*
 * Wraps a chat row view for RecyclerView and carries the RecyclerViewHolder that binds data into
 * it.
 */
package com.quaveren.ata.chat.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder of one chat row. It keeps the row's RecyclerViewHolder, which binds the
 * message into the row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setBinder is called; this holder never creates one itself.
     */
    private RecyclerViewHolder binder;

    public BaseViewHolder(View view) {
        super(view);
    }

    public View getConvertView() {
        return itemView;
    }

    public Context getContext() {
        // Taken from the row view, so no separate context has to be stored.
        return itemView.getContext();
    }

    public RecyclerViewHolder getBinder() {
        return binder;
    }

    public void setBinder(RecyclerViewHolder binder) {
        this.binder = binder;
    }
}
