/*
 * Lists scene features followed by a fixed final "more" entry, with at most one highlighted row.
 * The item count is the feature count plus one, so the row after the last feature is "more".
 * setSelectedPosition chooses which row gets the purple border, and a tap on any row, including
 * "more", reports its adapter position to the listener given in the constructor.
 */
package com.quaveren.ata.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SceneFeatureListBean;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class SceneFeatureAdapter extends RecyclerView.Adapter<SceneFeatureAdapter.MyViewHolder> {

    private List<SceneFeatureListBean.DataBean.ListBean> list;
    /**
     * -1 means no row is highlighted, since no bound position is negative.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener onItemClickListener;

    public SceneFeatureAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SceneFeatureAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MyViewHolder viewHolder = new MyViewHolder(inflater.inflate(R.layout.item_scene_feature, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SceneFeatureAdapter.MyViewHolder holder, int position) {
        //最后一项固定为“更多”
        if (position == getItemCount() - 1) {
            // The last position never reads list, which also holds when list is null and the count
            // is 1.
            holder.name.setText(holder.name.getContext().getText(R.string.more));
            holder.icon.setImageResource(R.drawable.newscene_cjgn_moreicon);
        } else {
            holder.name.setText(list.get(position).title);
            Glide.with(holder.icon.getContext()).load(list.get(position).icon).into(holder.icon);
        }

        // Both cases set the border because holders are recycled and would otherwise keep an old
        // highlight.
        if (position == selectedPosition) {
            holder.icon.setBorderColor(holder.icon.getContext().getResources().getColor(R.color.purple));
        } else {
            holder.icon.setBorderColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for "more"; with no list, only that row exists.
        return list == null ? 1 : list.size() + 1;
    }

    public void setData(List<SceneFeatureListBean.DataBean.ListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh redraws both the previously and the newly highlighted rows.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private final ATCircleImageView icon;
        private final TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);

            icon = (ATCircleImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION while the
                        // adapter's data is changing; the value is passed to the listener as it
                        // is.
                        onItemClickListener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
