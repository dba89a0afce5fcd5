/*
 * Shows a conversation of card messages in two layouts, chosen per row by the bean's send_type.
 * Each row shows an avatar, a formatted time, the text and a gender icon, and tapping the avatar
 * opens that user's homepage. setData replaces the list, addData puts a batch in front of the
 * existing rows, and addNewItem appends one row at the end.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.CardDetailBean;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Date;
import java.util.List;

public class CardDetailAdapter extends RecyclerView.Adapter<CardDetailAdapter.ViewHolder> {


    private List<CardDetailBean.DataBean.CardListBean> data;
    private final int SENT = 1;
    private final int RECEIVED = 2;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only a view type of exactly SENT picks the sent layout; RECEIVED and any other value use
        // the received one.
        View inflate = inflater.inflate(viewType == SENT ? R.layout.item_card_sent : R.layout.item_card_received, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardDetailBean.DataBean.CardListBean cardListBean = data.get(position);
        Glide.with((Context) holder.ivAvatar.getContext()).load(cardListBean.head_img).into(holder.ivAvatar);
        // created is passed to Date, which reads it as milliseconds since the epoch.
        holder.tvTimestamp.setText(TimeFormatter.formatForCard(new Date(cardListBean.created)));
        holder.tvContent.setText(cardListBean.content);
        // A sex value of 1 shows the male icon, and every other value shows the female one.
        holder.ivGender.setImageResource(cardListBean.sex == 1 ? R.drawable.male_icon : R.drawable.female_icon);

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).send_type;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ATCircleImageView ivAvatar;
        private final TextView tvTimestamp;
        private final TextView tvContent;
        private final ImageView ivGender;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ATCircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvTimestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            ivGender = (ImageView) itemView.findViewById(R.id.iv_gender);
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the user_id belongs to the row shown
                    // now, even after a batch is put in front.
                    HomepageActivity.start(v.getContext(), String.valueOf(data.get(getAdapterPosition()).user_id));
                }
            });
        }
    }

    public void setData(List<CardDetailBean.DataBean.CardListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<CardDetailBean.DataBean.CardListBean> data) {
        if (this.data == null) {
            // With no list yet, the given list is adopted as is.
            this.data = data;
        } else {
            // The batch goes to the front. Example: 5 rows plus a batch of 3 puts the batch at 0-2
            // and shifts the old rows to 3-7.
            this.data.addAll(0, data);
        }
        // Here data is the parameter, so the inserted range starts at 0 and is as long as the
        // batch.
        notifyItemRangeInserted(0,data.size());
    }

    public void addNewItem(CardDetailBean.DataBean.CardListBean cardListBean) {
        // Needs a list set first by setData or addData.
        data.add(cardListBean);
        notifyItemInserted(data.size() - 1);
    }
}
