/*
 * Holds one ListView row view and caches its child views by id, so each findViewById runs once per
 * row. The holder stores itself as the row's tag, which get reads back when the list hands the row
 * in for reuse.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The row holder of CommonAdapter (ListView): keeps the row view and caches its child views by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(View itemView) {
        mConvertView = itemView;
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder kept on convertView, or inflates layoutId into a new one.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(itemView);
        }
        // Relies on convertView having come from this method, whose constructor stored the holder
        // as the tag.
        return (ViewHolder) convertView.getTag();
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so the next call searches again.
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
