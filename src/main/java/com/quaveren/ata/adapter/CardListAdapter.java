/*
 * Lists card conversations, one row per CardList bean, with avatar, gender icon, name, content
 * text, unread badge and formatted time. A tap on a row hands its chat id, name, fuser_id and
 * badge count to the listener, then clears the count and rebinds the row so the badge resets.
 * setData replaces the list and addData appends to it.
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
import com.quaveren.ata.module.bean.CardListBean;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.SimpleBadgeView;

import java.util.Date;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {


    private List<CardListBean.DataBean.CardList> cardList;
    /**
     * Optional; without it a row tap does nothing, and the badge is not reset either.
     */
    private OnItemClickListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(R.layout.item_card_list, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardListBean.DataBean.CardList card = cardList.get(position);
        Glide.with((Context) holder.ivAvatar.getContext()).load(card.head_img).into(holder.ivAvatar);
        holder.ivGender.setImageResource(card.sex == 1 ? R.drawable.male_icon : R.drawable.female_icon);
        holder.tvName.setText(card.user_name);
        holder.tvSignature.setText(card.content);
        holder.badge.setBadgeCount(card.card_num);
        // The view named for distance shows the card's created time, which Date reads as
        // milliseconds since the epoch.
        holder.tvDistance.setText(TimeFormatter.formatForCard(new Date(card.created)));
        // Only the last row hides its divider.
        holder.divider.setVisibility(position ==  cardList.size() -1 ? View.GONE :View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return cardList == null ? 0 : cardList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ATCircleImageView ivAvatar;
        private ImageView ivGender;
        private TextView tvName;
        private TextView tvSignature;
        private TextView tvDistance;
        private View divider;
        private SimpleBadgeView badge;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder and finds the row through getAdapterPosition
            // when clicked, so a recycled holder needs no new listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // card_num is passed before it is cleared, so the listener gets the unread
                        // count that the row showed.
                        listener.onItemClick(cardList.get(getAdapterPosition()).chat_id, cardList.get(getAdapterPosition()).user_name, cardList.get(getAdapterPosition()).fuser_id, cardList.get(getAdapterPosition()).card_num);
                        cardList.get(getAdapterPosition()).card_num = 0;
                        // Rebinding the row makes the badge show the new zero count.
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
            ivAvatar = (ATCircleImageView) itemView.findViewById(R.id.iv_avatar);
            ivGender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvSignature = (TextView) itemView.findViewById(R.id.tv_signature);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            divider = itemView.findViewById(R.id.divider);
            badge = (SimpleBadgeView) itemView.findViewById(R.id.badge);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String chatId, String user_name, int fuser_id, int card_num);
    }

    public void setData(List<CardListBean.DataBean.CardList> cardList) {
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    public void addData(List<CardListBean.DataBean.CardList> cardList) {
        // Needs a list from setData first; the new items go at the end.
        this.cardList.addAll(cardList);
        // The range starts at the old size: 10 rows plus 5 gives size 15, so it begins at 15 - 5 =
        // 10 with a count of 5.
        notifyItemRangeInserted(this.cardList.size() - cardList.size(),cardList.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
