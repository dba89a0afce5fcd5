/*
 * Shows a list of ToolsDetailBean items as image tiles, loading each item's thumbnail address into
 * its tile with Glide. The list may be given to the constructor or swapped later with setData,
 * which redraws all tiles. A null list shows no tiles.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ToolsDetailBean;

import java.util.List;

public class ShopDetailAdapter extends RecyclerView.Adapter<ShopDetailAdapter.MyViewHolder> {
    private Context mContext;
    private final LayoutInflater inflater;
    private List<ToolsDetailBean> items;

    public ShopDetailAdapter(Context mContext, List<ToolsDetailBean> items) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_detail_sticker, parent, false));
    }

    public void setData(List<ToolsDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ToolsDetailBean itemsBean = items.get(position);
        Glide.with(mContext).load(itemsBean.getThumb_url()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Finds the tile's image view once, when the holder is created, so each bind only starts a
     * Glide load.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
