/*
 * Puts a list of header rows in front of an inner RecyclerView adapter. Positions below the header
 * count belong to headers, which the subclass binds through onBindHeaderHolder. Every later
 * position is shifted down by that count and handed to the inner adapter. An observer on the inner
 * adapter shifts its change events up by the same count, so the inner adapter's own notify calls
 * still reach the right rows.
 */
package com.quaveren.ata.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quaveren.ata.widget.ATViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView.Adapter and shows header rows in front of its items. Each header is a
 * layout id plus a data object, bound through onBindHeaderHolder.
 */
public abstract class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter mInnerAdapter;
    private final List<Integer> mHeaderLayouts = new ArrayList<>();
    private final List<Object> mHeaderDatas = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // 内部适配器的变化按头部数量偏移后转给本适配器
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves fall back to a full refresh rather than a shifted move.
                notifyDataSetChanged();
            }
        });
    }

    protected abstract void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o);

    /**
     * Headers appear in the order they are added; the method returns this so calls can be chained.
     */
    public HeaderAndFooterWrapper setHeaderView(int layoutId, Object data) {
        mHeaderLayouts.add(layoutId);
        mHeaderDatas.add(data);
        return this;
    }

    /**
     * Sends no notification; the caller must refresh the list after clearing.
     */
    public void clearHeaderView() {
        mHeaderLayouts.clear();
        mHeaderDatas.clear();
    }

    public int getHeaderViewCount() {
        return mHeaderLayouts.size();
    }

    private boolean isHeaderViewPos(int position) {
        // Headers always come first: with 2 headers, positions 0 and 1 are headers and position 2
        // is inner item 0.
        return position < getHeaderViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // 头部的类型就是它的布局id
            return mHeaderLayouts.get(position);
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type equal to a header layout id is built as a header, so the inner adapter's
        // view types must differ from every header layout id.
        if (mHeaderLayouts.contains(viewType)) {
            return ATViewHolder.createViewHolder(parent.getContext(), parent, viewType);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            // The cast holds because header holders are always created by
            // ATViewHolder.createViewHolder above.
            onBindHeaderHolder((ATViewHolder) holder, position, mHeaderLayouts.get(position), mHeaderDatas.get(position));
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + mInnerAdapter.getItemCount();
    }
}
