/*
 * Lists nearby users in a RecyclerView as one sequence built from two lists in
 * NearbyUserBean.DataBean: the ranked users first, then the ordinary list. getListBeanByPosition
 * maps an adapter position to the right list and is shared by binding and click handling. Each row
 * shows avatar, gender icon, name, signature and distance from the lat/lng given to the
 * constructor, and ranked rows also get a level badge. setData must come before addData, which
 * appends further pages to the ordinary list.
 */
package com.quaveren.ata.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.NearbyUserBean;
import com.quaveren.ata.utils.LocationUtils;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Iterator;
import java.util.List;

public class NearbyUserAdapter extends RecyclerView.Adapter<NearbyUserAdapter.ViewHolder> {

    private NearbyUserBean.DataBean data;
    private OnItemClickListener listener;
    private final Double lat;
    private final Double lng;

    public NearbyUserAdapter(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Badge drawables indexed as [gender row][rank - 1]: row 0 for sex 1, row 1 otherwise, with
     * three ranks per row.
     */
    private int[][] levelIcons = {
            {R.drawable.fj_no1male_icon, R.drawable.fj_no2male_icon, R.drawable.fj_no3male_icon},
            {R.drawable.fj_no1famale_icon, R.drawable.fj_no2famale_icon, R.drawable.fj_no3famale_icon}};

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(
                inflater.inflate(R.layout.item_nearby_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NearbyUserBean.DataBean.ListBean bean = getListBeanByPosition(position);
        Glide.with(holder.iv_avatar.getContext())
                .load(bean.head_img)
                .error(R.drawable.touxiang80x80)
                .into(holder.iv_avatar);

        holder.iv_gender.setImageResource(bean.sex == 1 ? R.drawable.male_icon : R.drawable.female_icon);
        holder.tv_name.setText(bean.nickname);
        // An empty or null signature shows the default_signature string instead.
        holder.tv_signature.setText(TextUtils.isEmpty(bean.signature) ?
                holder.tv_signature.getResources().getText(R.string.default_signature) : bean.signature);
        // Element 1 of geo_coordinate is passed in the slot after lng and element 0 last,
        // mirroring the lat, lng order of the first pair.
        String distance = LocationUtils.getFormatDistance(lat, lng, bean.geo_coordinate.get(1), bean.geo_coordinate.get(0));
        holder.tv_distance.setText(distance);


        // The last row hides its divider; addData later rebinds the old last row so its divider
        // shows again.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        if (position < data.rank_list.size()) {
            // Ranks must be 1 to 3: rank 2 for a user with sex 1 picks levelIcons[0][1], and a
            // rank outside that range would index past the array.
            holder.iv_level.setImageResource(levelIcons[bean.sex == 1 ? 0 : 1][bean.rank - 1]);
            holder.iv_level.setVisibility(View.VISIBLE);
        } else {
            holder.iv_level.setVisibility(View.GONE);
        }

    }

    private NearbyUserBean.DataBean.ListBean getListBeanByPosition(int position) {
        // Positions below rank_list.size() read rank_list and the rest are offset into list, e.g.
        // with 3 ranked users position 5 reads list element 2.
        return position < data.rank_list.size() ? data.rank_list.get(position) : data.list.get(position - data.rank_list.size());
    }

    @Override
    public int getItemCount() {
        // The total is both lists' sizes, and zero before setData.
        return data == null ? 0 : (data.list.size() + data.rank_list.size());
    }

    public void setData(NearbyUserBean.DataBean data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Requires setData to have been called first. Entries equal to a ranked user are removed from
     * the passed list itself before it is appended, so no user is shown twice; the caller's list
     * is changed.
     */
    public void addData(List<NearbyUserBean.DataBean.ListBean> data) {
        Iterator<NearbyUserBean.DataBean.ListBean> iterator = data.iterator();
        while (iterator.hasNext()) {
            if (this.data.rank_list.contains(iterator.next())) {
                iterator.remove();
            }
        }
        this.data.list.addAll(data);
        // Counted after the append, e.g. 3 ranked plus 10 listed plus 5 new gives 18 rows, so the
        // inserted range starts at 13 with 5 items.
        notifyItemRangeInserted(getItemCount() - data.size(), data.size());
        // In that example position 12, the former last row, is rebound so its divider becomes
        // visible.
        notifyItemChanged(getItemCount() - data.size() - 1);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ATCircleImageView iv_avatar;
        private ImageView iv_gender;
        private TextView tv_name;
        private TextView tv_signature;
        private TextView tv_distance;
        private View divider;
        private ImageView iv_level;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (ATCircleImageView) itemView.findViewById(R.id.iv_avatar);
            iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_signature = (TextView) itemView.findViewById(R.id.tv_signature);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            divider = itemView.findViewById(R.id.divider);
            iv_level = (ImageView) itemView.findViewById(R.id.iv_level);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the row's current index in the adapter,
                        // resolved through getListBeanByPosition; nothing happens until a listener
                        // is set.
                        listener.onClick(getListBeanByPosition(getAdapterPosition()).user_id);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onClick(String id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
