/*
 * A generic RecyclerView holder that inflates a row layout and looks up child views on demand,
 * caching each lookup by id in a SparseArray so repeated binds skip findViewById. The setters
 * return the holder so calls can be chained.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A RecyclerView holder that caches its child views by id (used for the header rows of
 * HeaderAndFooterWrapper).
 */
public class ATViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public ATViewHolder(View itemView) {
        super(itemView);
    }

    public static ATViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Uses the parent for layout params but does not attach, because RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ATViewHolder(itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // Searches only on a cache miss; an id not found in the row yields null, which is stored
        // but treated as a miss again next time.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong type fails with a ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public ATViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ATViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
