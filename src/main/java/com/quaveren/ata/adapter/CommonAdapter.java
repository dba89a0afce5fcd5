/*
 * A generic ListView adapter that picks a row type for each item from a list of ItemViewDelegate,
 * reuses rows through ViewHolder and hands binding to the matching delegate. Subclasses supply
 * only convert. The constructor's single delegate accepts every item and forwards to it, so the
 * adapter has one view type.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaveren.ata.listener.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of T; each row type is an ItemViewDelegate (its layout and how
 * to bind it). The constructor registers one delegate for layoutId that binds through convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
        delegates.add(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder viewHolder, T item, int position);

    @Override
    public int getViewTypeCount() {
        return delegates.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        // Delegates are searched from last to first, so a later one wins when several accept an
        // item; with only the constructor's delegate the result is always 0.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Not reached with the constructor's delegate, whose isForViewType always returns true.
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = delegates.get(getItemViewType(position));
        // ViewHolder.get inflates the delegate's layout only when there is no convertView to
        // reuse.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, delegate.getItemViewLayoutId(), position);
        delegate.convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }
}
