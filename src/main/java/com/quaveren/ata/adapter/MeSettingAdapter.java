/*
 * Shows a settings menu built from MeSettingItem entries, each with an icon and a title resource,
 * and forwards taps to an OnMeItemClickListener as the entry's ItemType. Only the NOTIFICATION
 * entry shows a badge, and its number comes from setSysInfoCount.
 */
package com.quaveren.ata.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.MeSettingItem;
import com.quaveren.ata.utils.MeSettingItemHelper;
import com.quaveren.ata.widget.SimpleBadgeView;

import java.util.List;

public class MeSettingAdapter extends RecyclerView.Adapter<MeSettingAdapter.Holder> {
    private List<MeSettingItem> data;
    private OnMeItemClickListener listener;
    /**
     * Badge count for the NOTIFICATION row; it is 0 until set.
     */
    private int sysInfoCount = 0;

    public MeSettingAdapter(List<MeSettingItem> data) {
        this.data = data;
    }

    /**
     * Redraws every row, because the notification row could be at any position.
     */
    public void setSysInfoCount(int sysInfoCount) {
        this.sysInfoCount = sysInfoCount;
        notifyDataSetChanged();
    }

    @Override
    public MeSettingAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_setting, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(MeSettingAdapter.Holder holder, int position) {
        // The type is stored as the row's tag so that the click listener, set once when the holder
        // is created, reads the type of whatever entry is bound now.
        holder.itemView.setTag(data.get(position).type);
        holder.icon.setImageResource(data.get(position).iconId);
        holder.title.setText(data.get(position).textId);
        // Visibility is set in both branches because a recycled row may still carry the badge from
        // an earlier bind.
        if (data.get(position).type == MeSettingItemHelper.ItemType.NOTIFICATION) {
            holder.sys_count_bv.setVisibility(View.VISIBLE);
            holder.sys_count_bv.setBadgeCount(sysInfoCount);
        } else {
            holder.sys_count_bv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnMeItemClickListener(OnMeItemClickListener listener) {
        this.listener = listener;
    }

    class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final SimpleBadgeView sys_count_bv;

        public Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            sys_count_bv = (SimpleBadgeView) itemView.findViewById(R.id.sys_count_bv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The cast matches the tag set in onBindViewHolder; taps made while no
                        // listener is set do nothing.
                        listener.onItemClick((MeSettingItemHelper.ItemType) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * Receives the type of the tapped entry rather than its position.
     */
    public interface OnMeItemClickListener {
        void onItemClick(MeSettingItemHelper.ItemType type);
    }
}
