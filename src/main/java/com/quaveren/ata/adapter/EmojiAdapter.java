/*
 * Fills a RecyclerView with custom emoji images, one per entry, each loaded by Glide from the
 * entry's file path. Item views are plain ImageViews built in code with a fixed height. Taps go to
 * an optional OnItemClickListener with the row's current adapter position.
 */
package com.quaveren.ata.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;

import java.io.File;
import java.util.List;

/**
 * The custom emoji grid of the input panel: one image (a local file) per entry; a tap reports
 * the position.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private final Activity activity;
    private final List<CustomEmojiManager.Entry> entries;
    private OnItemClickListener onItemClickListener;

    public EmojiAdapter(Activity activity, List<CustomEmojiManager.Entry> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(activity);
        // 72 dp in pixels; at density 3.0 the height is 216 px, and the padding below is 27 px on
        // each side.
        int size = (int) (72 * activity.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        int padding = size / 8;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new EmojiViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final EmojiViewHolder holder, int position) {
        CustomEmojiManager.Entry entry = entries.get(position);
        Glide.with(activity).load(new File(entry.file)).into(holder.imageView);
        // A new listener is set on each bind; it reads the position at click time instead of
        // capturing the bind argument.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The position is NO_POSITION when the holder no longer maps to an item, for
                // example after a removal; such taps are dropped. The listener may be set or
                // changed after binding, because it is read on each tap.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClickListener(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        EmojiViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
