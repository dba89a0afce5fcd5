/*
 * Maps each registered view type to a layout id and a binder class, inflates rows from them and
 * hands each bound item to its row's binder. Items live in mData, the caller's own list. Paging
 * older items needs three things: fetchMoreEnable set by the owner, a listener, and the fetching
 * flag. Binding row 0 sets fetching, and fetchMoreComplete or fetchMoreFailed clears it. A scroll
 * listener tracks whether the list is moving and passes that to every binder.
 */
package com.quaveren.ata.chat.ui.recyclerview.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.chat.holder.BaseViewHolder;
import com.quaveren.ata.chat.holder.RecyclerViewHolder;

import java.util.List;

/**
 * Multi-type RecyclerView adapter: each view type has a row layout and a RecyclerViewHolder class
 * that binds it. When the first row is bound it asks its fetch listener for older items, which are
 * then put above the current ones.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    protected final RecyclerView mRecyclerView;

    /**
     * The list the caller passed in, so changes its owner makes appear here but need their own
     * notify calls.
     */
    protected List<T> mData;

    private final SparseIntArray layouts = new SparseIntArray();

    private final SparseArray<Class<? extends RecyclerViewHolder>> holderClasses = new SparseArray<>();

    private RequestFetchMoreListener fetchMoreListener;

    private boolean fetchMoreEnable;

    private boolean fetching;

    /**
     * Set by the scroll listener; true while the list is dragged or settling.
     */
    private boolean isScrolling;

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.mRecyclerView = recyclerView;
        this.mData = data;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * View type of the item.
     */
    protected abstract int getViewType(T item);

    protected void addItemType(int type, @LayoutRes int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        // Registering a type twice replaces its earlier layout and class.
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unregistered type yields layout 0 from the SparseIntArray and a null class, so row
        // creation fails.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        K holder = createBaseViewHolder(view);
        // Every holder gets its own binder instance, created for the row's type.
        holder.setBinder(createBinder(holderClasses.get(viewType)));
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private RecyclerViewHolder createBinder(Class<? extends RecyclerViewHolder> cls) {
        try {
            // The binder class needs a public constructor taking exactly
            // BaseMultiItemFetchLoadAdapter; any failure, including one thrown inside it, becomes
            // an IllegalStateException naming the class.
            return cls.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(K holder, int position) {
        // Only for the top row and only with no fetch pending, so rebinding row 0 asks once until
        // the owner reports back.
        if (position == 0 && fetchMoreEnable && !fetching && fetchMoreListener != null) {
            fetching = true;
            // 到顶部时加载更早的数据
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    fetchMoreListener.onFetchMoreRequested();
                }
            });
        }
        // The scrolling flag lets the binder tell a moving list from a resting one.
        holder.getBinder().convert(holder, mData.get(position), position, isScrolling);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        this.fetchMoreListener = listener;
    }

    public void setFetchMoreEnable(boolean enable) {
        this.fetchMoreEnable = enable;
    }

    /**
     * Puts the older items above the current ones; an empty page ends fetching.
     */
    public void fetchMoreComplete(List<T> older) {
        // Cleared first so a later bind of row 0 can fetch again; a null or empty page turns
        // paging off until setFetchMoreEnable(true).
        fetching = false;
        if (older == null || older.isEmpty()) {
            fetchMoreEnable = false;
            return;
        }
        mData.addAll(0, older);
        // Example: 20 rows plus 5 older ones make the new rows 0 to 4 and shift the old rows to 5
        // to 24 without rebinding them all.
        notifyItemRangeInserted(0, older.size());
    }

    public void fetchMoreFailed() {
        fetching = false;
    }

    public void add(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void addAll(List<T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public boolean isScrolling() {
        return isScrolling;
    }
}
