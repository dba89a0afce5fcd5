/*
 * Binds plane conversations to swipeable rows that show title, content, an unread badge, a send or
 * receive icon, a skin background, a card-formatted time and the sender avatar. The list is shared
 * with the caller through setData and grown by addData. Opening a row with unread messages zeroes
 * its count and sends a plane_q command with its fmsg_id before PlaneMapActivity starts. Deleting
 * an unread row sends the same command before the row is removed, while markAllRead zeroes counts
 * locally without sending any command.
 */
package com.quaveren.ata.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.PlaneListBean;
import com.quaveren.ata.ui.scene.PlaneMapActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Date;
import java.util.List;

public class PlaneListAdapter extends RecyclerView.Adapter<PlaneListAdapter.MyHolder> {

    private Activity context;

    private List<PlaneListBean.ListBean> data;

    public PlaneListAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plane_list_swipe_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PlaneListBean.ListBean plane = data.get(position);
        holder.tvTitle.setText(plane.title);
        holder.tvContent.setText(plane.content);
        // The badge shows counts from 1 to 99 as digits and 100 or more as a fixed string; it is
        // hidden at 0 or below.
        if (plane.msg_num > 0) {
            if (plane.msg_num < 100) {
                holder.tvBadge.setText(String.valueOf(plane.msg_num));
            } else {
                holder.tvBadge.setText(R.string.unread_more_than_99);
            }
            holder.tvBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tvBadge.setVisibility(View.GONE);
        }
        int resid = R.drawable.zfjlist_receiving_icon;
        // Type 1 gets the send icon, and every other type keeps the receiving icon.
        if (plane.type == 1) {
            resid = R.drawable.zfjlist_send_icon;
        }
        GlideImageLoader.loadImageFromResource(holder.planeItemType.getContext(),resid,holder.planeItemType);

        // A nonzero receive_redpack replaces the theme skin with the bg_04hg drawable.
        GlideImageLoader.loadImageFromResource(holder.planeSkinIv.getContext(),plane.receive_redpack == 0?getSkinResId(plane.theme_id):R.drawable.zfjlist_bg_04hg,holder.planeSkinIv);

        // created is passed to Date as milliseconds since the epoch.
        Date date = new Date(plane.created);
        holder.tvTime.setText(TimeFormatter.formatForCard(date));
        Glide.with(context).load(plane.user.head_img).into(holder.ivAvatar);
    }

    /**
     * Theme 1 maps to bg_02 and theme 2 to bg_03; any other id falls back to bg_01.
     */
    private int getSkinResId(int themeId) {
        int skinResId = R.drawable.zfjlist_bg_01;
        switch (themeId) {
            case 1:
                skinResId = R.drawable.zfjlist_bg_02;
                break;
            case 2:
                skinResId = R.drawable.zfjlist_bg_03;
                break;
        }
        return skinResId;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void addData(List<PlaneListBean.ListBean> list) {
        // Needs setData to have run first, since it appends to the stored list. The inserted range
        // starts at the old size: 10 rows plus 5 new ones give start 15 - 5 = 10 and count 5.
        data.addAll(list);
        notifyItemRangeInserted(data.size() - list.size(), list.size());
    }

    public void setData(List<PlaneListBean.ListBean> list) {
        // Keeps the caller's list by reference, so later addData calls and removals change that
        // same list.
        this.data = list;
        notifyDataSetChanged();
    }

    public void markAllRead() {
        // Resets counts only locally; unlike markItemRead, it sends no command.
        if (data != null) {
            for (PlaneListBean.ListBean planeListBean : data) {
                planeListBean.msg_num = 0;
            }
            notifyDataSetChanged();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ATCircleImageView ivAvatar;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        TextView tvBadge;
        TextView swipeDelete;
        View itemRoot;
        ImageView planeSkinIv;
        ImageView planeItemType;

        public MyHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvBadge = itemView.findViewById(R.id.tv_badge);
            swipeDelete = itemView.findViewById(R.id.swipe_delete);
            itemRoot = itemView.findViewById(R.id.item_root);
            planeSkinIv = itemView.findViewById(R.id.plane_skin_iv);
            planeItemType = itemView.findViewById(R.id.plane_item_type);
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unread rows are marked read first, and then the map screen opens with the
                    // row's id, passkey, theme and red-pack flag.
                    if (data.get(getLayoutPosition()).msg_num > 0) {
                        requestMarkItemRead(getAdapterPosition());
                    }
                    PlaneMapActivity.start(context, data.get(getLayoutPosition()).fmsg_id,
                            data.get(getLayoutPosition()).passkey,
                            data.get(getLayoutPosition()).theme_id,
                            data.get(getLayoutPosition()).receive_redpack);
                }
            });
            swipeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is no longer bound to an item, so nothing is
                    // removed.
                    if (position != RecyclerView.NO_POSITION) {
                        removePlane(position);
                    }
                }
            });
        }
    }


    private void markItemRead(int position) {
        data.get(position).msg_num = 0;
        notifyItemChanged(position);
        notifyEngineClearPlane(data.get(position).fmsg_id);
    }

    private void notifyEngineClearPlane(String msg_id) {
        // Builds the command payload by concatenation; an id of 42 gives {"fmsg_id":"42"}.
        String json = "{\"fmsg_id\":\"" + msg_id + "\"}";
        CommandManager.getInstance(context).handlerCommand("plane_q", json);
    }


    private void requestMarkItemRead(int position) {
        markItemRead(position);
    }

    private void removePlane(int position) {
        // The clear command goes out before removal because its fmsg_id is read from the item that
        // is about to be dropped.
        if (data.get(position).msg_num > 0) {
            notifyEngineClearPlane(data.get(position).fmsg_id);
        }
        data.remove(position);
        notifyItemRemoved(position);
    }
}
