/*
 * Shows a list of ProfileBean scene entries in a RecyclerView, with one inflated label row per
 * entry. Each row gets its icon through Glide and its title, brief and user count as text. setData
 * replaces the list and redraws every row. A click on a row is reported to the registered
 * OnItemClickListener twice, once with the entry's id and once with the whole bean, and
 * headerCount shifts the clicked row's layout position back into the data list.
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
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class MySceneDetailAdapter extends RecyclerView.Adapter<MySceneDetailAdapter.ViewHolder> {

    private Context mContext;
    private List<ProfileBean> data;
    private final LayoutInflater inflater;
    /**
     * Number of rows placed before this adapter's rows in the layout; it is subtracted from a
     * clicked row's layout position to find the data index, and stays 0 unless setHeaderCount is
     * called.
     */
    private int headerCount;

    public MySceneDetailAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                inflater.inflate(R.layout.include_item_scene_label, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ProfileBean profileBean = data.get(position);
        // Falls back to the bundled placeholder drawable when the icon URL fails to load.
        Glide.with(mContext).load(profileBean.getIcon_url())
                .error(R.drawable.cjtx160x160)
                .into(viewHolder.civScenarioIcon);
        viewHolder.tvScenarioName.setText(profileBean.getTitle());
        viewHolder.tvScenarioIntroduction.setText(profileBean.getBrief());
        // Converted with String.valueOf so a numeric count is shown as text, since setText with an
        // int is taken as a string resource id.
        viewHolder.tvJoinNum.setText(String.valueOf(profileBean.getUser_no()));
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setData has supplied a list.
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ATCircleImageView civScenarioIcon;
        private final TextView tvScenarioName;
        private final TextView tvScenarioIntroduction;
        private final TextView tvJoinNum;

        public ViewHolder(View itemView) {
            super(itemView);
            civScenarioIcon = (ATCircleImageView) itemView.findViewById(R.id.civ_scenario_icon);
            tvScenarioName = (TextView) itemView.findViewById(R.id.tv_scenario_name);
            tvScenarioIntroduction = (TextView) itemView.findViewById(R.id.tv_scenario_Introduction);
            tvJoinNum = (TextView) itemView.findViewById(R.id.tv_join_num);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on click until a listener is set. Both callbacks get the
                    // same entry, e.g. with headerCount 1 a tap at layout position 3 reports data
                    // element 2.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(data.get(getLayoutPosition() - headerCount).getId());
                        onItemClickListener.onItemclick(data.get(getLayoutPosition() - headerCount));
                    }
                }
            });
        }
    }

    public void setData(List<ProfileBean> data) {
        // The list is kept by reference rather than copied, and every row is rebound.
        this.data = data;
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int id);
        void onItemclick(ProfileBean profileBean);


    }


}
