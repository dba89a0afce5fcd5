/*
 * Backs a list-style widget with a list of ProfileBean scenes, each row showing the scene's icon
 * and title in the item_my_scene layout. Rows are recycled: a view holder is created once per
 * inflated row and stored as its tag, so later calls for that view only rebind data.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class MyTopTenSceneAdapter extends BaseAdapter {
    private List<ProfileBean> profileBeans;
    private Context context;

    public MyTopTenSceneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setData supplies a list.
        return profileBeans == null ? 0 : profileBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return profileBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view to reuse, so the holder's view
        // lookups run once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_scene, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProfileBean profileBean = profileBeans.get(position);
        // Image loading goes through the app's GlideImageLoader helper with this adapter's
        // context.
        GlideImageLoader.loadImage(context, profileBean.getIcon_url(), viewHolder.civAvatar);
        viewHolder.tvSceneName.setText(profileBean.getTitle());
        return convertView;
    }

    public void setData(List<ProfileBean> profileBeans) {
        // The list is held by reference, and notifyDataSetChanged makes the list view call
        // getCount and getView again.
        this.profileBeans = profileBeans;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private final TextView tvSceneName;
        private final ATCircleImageView civAvatar;
        private View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tvSceneName = (TextView) rootView.findViewById(R.id.tv_scene);
            civAvatar = (ATCircleImageView) rootView.findViewById(R.id.civ_avatar);
        }
    }
}
