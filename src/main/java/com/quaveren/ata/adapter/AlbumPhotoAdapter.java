/*
 * Shows a grid of album photos as square cells. For the user's own album, an add cell follows the
 * photos while there are fewer than six and edit mode is off. A long press enters edit mode, which
 * shows the delete buttons, drops the add cell and stops photo taps; delItem leaves edit mode once
 * the list is empty. OnAlbumActionListener hears taps, the add cell, deletes and each change of
 * edit mode.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.AlbumPhotoBean;

import java.util.List;

public class AlbumPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Photo cells use the default type 0; the add cell uses this one.
     */
    private final int VIEW_TYPE_ADD = 1;
    private Context context;
    private List<AlbumPhotoBean.DataBean.PhotoListBean> data;
    private boolean isSelf;
    private GridLayoutManager gridLayoutManager;
    private int space;
    private int itemWidth;
    private OnAlbumActionListener onAlbumActionListener;
    private boolean showDeleteBtn;
    private boolean showAddBtn;
    private boolean inEditMod;

    public AlbumPhotoAdapter(Context context, List<AlbumPhotoBean.DataBean.PhotoListBean> data, boolean isSelf, GridLayoutManager gridLayoutManager, int spaceInPix) {
        this.context = context;
        this.data = data;
        this.isSelf = isSelf;
        this.gridLayoutManager = gridLayoutManager;
        // Before the grid has been laid out its width is 0, so this gives 0 and onBindViewHolder
        // works the width out again on first bind.
        itemWidth = gridLayoutManager.getWidth() / gridLayoutManager.getSpanCount();
        this.space = spaceInPix;
    }

    public void enterEditMod() {
        showDeleteBtn = true;
        showAddBtn = false;
        inEditMod = true;
        notifyDataSetChanged();
        if (onAlbumActionListener != null) {
            onAlbumActionListener.onEditModeChange(true);
        }
    }

    public void exitEditMod() {
        inEditMod = false;
        notifyDataSetChanged();
        if (onAlbumActionListener != null) {
            onAlbumActionListener.onEditModeChange(false);
        }
    }

    public boolean inEditMod() {
        return inEditMod;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ADD) {
            View view = inflater.inflate(R.layout.item_add_album_photo, parent, false);
            holder = new RecyclerView.ViewHolder(view) {
            };
        } else {
            View view = inflater.inflate(R.layout.item_persional_photo, parent, false);
            holder = new Holder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (itemWidth == 0) {
            // Subtracts one space per column, e.g. width 1080, 3 columns, space 10 gives (1080 -
            // 30) / 3 = 350.
            itemWidth = (gridLayoutManager.getWidth() - space * gridLayoutManager.getSpanCount()) / gridLayoutManager.getSpanCount();
        }
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Width and height both use itemWidth, so every cell is square.
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        if (holder instanceof Holder) {
            Holder holder1 = (Holder) holder;
            Glide.with(context).load(data.get(position).photo_url).into(holder1.ivPhoto);
            // In edit mode the item click is removed, so tapping a photo while deleting does not
            // open it.
            if (inEditMod) {
                holder1.btn_delete.setVisibility(View.VISIBLE);
                holder1.itemView.setOnClickListener(null);
            } else {
                holder1.btn_delete.setVisibility(View.GONE);
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time.
                        onAlbumActionListener.onItemClick(position);
                    }
                });
            }
        } else {
            // The add cell, reached only in the user's own album outside edit mode.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAlbumActionListener != null) {
                        onAlbumActionListener.onAddPhotoClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Own album outside edit mode: null data gives 1 (just the add cell), 3 photos give 4, and
        // 6 or more photos give 6 with no add cell, so only the first six are shown. Otherwise
        // every photo is counted and there is no add cell.
        return isSelf && !inEditMod ? (data == null ? 1 : (data.size() < 6 ? data.size() + 1 : 6)) : (data == null ? 0 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell sits at index data.size(); when the count is capped at 6 or edit mode is
        // on, no position reaches that index.
        return isSelf && (data == null || position == data.size()) ? VIEW_TYPE_ADD : super.getItemViewType(position);
    }

    public void setData(List<AlbumPhotoBean.DataBean.PhotoListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void delItem(int position) {
        // Removes from the same list the adapter was given; position must be a valid index.
        data.remove(position);
        notifyItemRemoved(position);
        // Deleting the last photo leaves edit mode, which notifies the listener and brings the add
        // cell back.
        if (data.size() == 0) {
            exitEditMod();
        }
    }

    class Holder extends RecyclerView.ViewHolder {

        private final ImageView ivPhoto;
        private final ImageView btn_delete;

        public Holder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            btn_delete = (ImageView) itemView.findViewById(R.id.btn_delete);
            // Long press and delete are wired only for the user's own album.
            if (isSelf) {
                itemView.setOnLongClickListener(longClickListener);
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAlbumActionListener != null) {
                            // Uses the holder's current layout position instead of a bound value,
                            // so it follows earlier removals reported with notifyItemRemoved.
                            onAlbumActionListener.onDeleteClick(getLayoutPosition(), data.get(getLayoutPosition()).photo_id);
                        }
                    }
                });
            }
        }
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            enterEditMod();
            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    };

    public void setOnAlbumActionListener(OnAlbumActionListener onAlbumActionListener) {
        this.onAlbumActionListener = onAlbumActionListener;
    }

    /**
     * onEditModeChange fires after the refresh has been requested on both entering and leaving
     * edit mode; onDeleteClick gets the position and the photo's id.
     */
    public interface OnAlbumActionListener {
        void onItemClick(int position);

        void onAddPhotoClick();

        void onDeleteClick(int position, int photoId);

        void onEditModeChange(boolean enter);
    }
}
