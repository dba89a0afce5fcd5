/*
 * Inflates its layout lazily on the first getView call and leaves binding of each item to refresh.
 */
package com.quaveren.ata.chat.common.adapter;

import android.content.Context;
import android.view.View;

/**
 * Holder of one list row for adapters driven by a TAdapterDelegate: it inflates its layout once and
 * refreshes it for each item.
 */
public abstract class TViewHolder implements IScrollStateListener {

    protected Context context;

    protected View view;

    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    public View getView(Context context) {
        // The context is replaced on every call, but the view is inflated only once.
        this.context = context;
        if (view == null) {
            view = View.inflate(context, getResId(), null);
            // Runs after view is set, so subclasses can look up child views in it.
            inflate();
        }
        return view;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void reclaim() {
    }

    @Override
    public void onImmutable() {
    }
}
