/*
 * Lists profiles in a ListView, each row showing the title and an icon loaded by Glide, and opens
 * SceneHomepageActivity for the tapped profile. setData replaces the list and redraws. Rows are
 * inflated from item_hot_scene once and reused through the MyHolder stored as the view tag.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

/**
 * Scenes two users have in common: avatar and title per row; a tap opens the scene homepage.
 */
public class CommonSceneAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setData is called; getCount then reports 0, so the list stays empty.
     */
    private List<ProfileBean> data;

    public CommonSceneAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ProfileBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ProfileBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_scene, parent, false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        final ProfileBean profile = getItem(position);
        holder.tvSceneName.setText(profile.getTitle());
        // When loading fails, the fixed placeholder drawable is shown instead.
        Glide.with(context)
                .load(profile.getIcon_url())
                .error(R.drawable.cjtx160x160)
                .into(holder.ivAvatar);
        // The listener is set on every bind, so a reused row opens the profile it now shows, not
        // the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id of the profile captured at bind time is passed as a string.
                SceneHomepageActivity.start(context, String.valueOf(profile.getId()), null);
            }
        });
        return convertView;
    }

    static class MyHolder {
        final ATCircleImageView ivAvatar;
        final TextView tvSceneName;

        MyHolder(View itemView) {
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
        }
    }
}
