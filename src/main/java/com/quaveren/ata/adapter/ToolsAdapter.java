/*
 * Shows sticker thumbnails in a grid, one ImageView per item, with images loaded by Glide from
 * local files. setItems swaps the list and redraws.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.module.bean.StickerConfig;

import java.io.File;
import java.util.List;

/**
 * The sticker grid of the input pager: one thumbnail (a local file) per sticker item.
 */
public class ToolsAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Null until setItems is called; getCount then reports 0.
     */
    private List<StickerConfig.ItemsBean> items;

    public ToolsAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<StickerConfig.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public StickerConfig.ItemsBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // instanceof also fails for a null convertView, so a new view is built both when nothing
        // can be reused and when the recycled view is of another type.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            // 64 dp in pixels; at density 2.0 the row is 128 px high with 16 px of padding.
            int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = size / 8;
            imageView.setPadding(padding, padding, padding, padding);
        }
        String thumb = getItem(position).getThumb();
        if (thumb != null) {
            Glide.with(mContext).load(new File(thumb)).into(imageView);
        } else {
            // Clears the image so a reused view does not keep showing the previous sticker.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
