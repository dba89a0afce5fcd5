/*
 * Shows at most ten hot scenes in a RecyclerView, each row holding the scene title and its icon,
 * which Glide loads with a fixed drawable as the error fallback. setData swaps in a new list and
 * redraws every row. Tapping a row passes that scene's Id, converted to a string, to the
 * registered listener.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.HotSceneBean;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class HotSceneAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Stays null until setData is called, so the adapter reports zero rows before then.
     */
    private List<HotSceneBean.DataBean.ListBean> data;

    public HotSceneAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HotSceneBean.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_scene, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.tvSceneName.setText(data.get(position).title);
        Glide.with(context)
                .load(data.get(position).icon_url)
                .error(R.drawable.cjtx160x160)
                .into(myHolder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // Caps the list at ten rows. A list of 15 shows items 0 to 9, a list of 3 shows all three,
        // and a null list shows none.
        return data == null ? 0 : data.size() > 10 ? 10 : data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private final TextView tvSceneName;
        private final ATCircleImageView ivAvatar;

        public MyHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            // The listener field is read at click time, so a listener set after holders already
            // exist still receives taps. getAdapterPosition maps the holder back to its current
            // index in data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(String.valueOf(data.get(getAdapterPosition()).Id));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String sceneId);
    }
}
