/*
 * Shows a list of contacts in a RecyclerView, one row per UserPersonalBean with its nickname and
 * avatar. Binding stores the user id as the row's tag. Each ViewHolder reads that tag back on a
 * click and passes the id to the OnItemClickListener, choosing the callback by the id of the
 * clicked view. Until setData is called the list is null and no rows are shown.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private Context mContext;
    private final LayoutInflater inflater;
    private List<UserPersonalBean> datas;
    private OnItemClickListener listener;
    private boolean showInviteLayout;

    public ContactsAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);

    }

    /**
     * The invite and private-chat views are only shown and clickable when showInviteLayout is true, and
     * the flag is read in each ViewHolder constructor, so it must be set before any row is
     * created.
     */
    public ContactsAdapter(Context context, boolean showInviteLayout) {
        this(context);
        this.showInviteLayout = showInviteLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_friends_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A nickname that starts with "@" has every "@" removed, not only the first one: "@a@b" is
        // shown as "ab". Other nicknames are shown unchanged.
        UserPersonalBean listBean = datas.get(position);
        if (listBean.getNickname().startsWith("@")) {
            String name = listBean.getNickname().replace("@", "");
            holder.tvName.setText(name);
        } else
            holder.tvName.setText(listBean.getNickname());
        GlideImageLoader.loadImage(mContext, listBean.getHead_img(), holder.atcAvatar);
        // The id is boxed as a Long so that ViewHolder.onClick can unbox it with a long cast. A
        // row reused for another position is re-tagged here, so a click always reports the user
        // that is currently bound.
        holder.itemView.setTag(Long.valueOf(listBean.getUser_id()));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the default view type is returned, so every row uses the same item_friends_list
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Keeps the caller's list reference and redraws every row. Returns the adapter so calls can be
     * chained. A null list gives zero rows.
     */
    public ContactsAdapter setData(List<UserPersonalBean> data) {
        this.datas = data;
        notifyDataSetChanged();
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This is an inner, non-static class so that it can read the adapter's showInviteLayout and
     * listener fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvName;
        private final ATCircleImageView atcAvatar;
        private final RelativeLayout rlParent;
        private final View tvInvite;
        private final View tvPrivateChat;
        private final View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            atcAvatar = itemView.findViewById(R.id.atc_avatar);
            rlParent = itemView.findViewById(R.id.rl_parent);
            tvInvite = itemView.findViewById(R.id.tv_invite);
            tvPrivateChat = itemView.findViewById(R.id.tv_private_chat);
            divider = itemView.findViewById(R.id.divider_vertical);

            // The parent row is always clickable. The invite and private-chat views get this
            // handler only when the flag is set.
            rlParent.setOnClickListener(this);
            if (showInviteLayout) {
                tvPrivateChat.setOnClickListener(this);
                tvInvite.setOnClickListener(this);
                tvInvite.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                tvPrivateChat.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored and the tag is never read.
            if (listener != null) {
                long id = (long) itemView.getTag();
                switch (v.getId()) {
                    case R.id.rl_parent:
                        listener.onItemClickListener(v, id);
                        break;
                    case R.id.tv_invite:
                        listener.onInviteClick(id);
                        break;
                    case R.id.tv_private_chat:
                        listener.onPrivateChatClick(id);
                        break;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, long id);

        void onInviteClick(long id);

        void onPrivateChatClick(long id);
    }

    /**
     * Gives empty bodies for the invite and private-chat callbacks, so a subclass only has to
     * implement onItemClickListener.
     */
    public static abstract class SimpleOnItemClickListener implements OnItemClickListener{

        @Override
        public void onInviteClick(long id) {

        }

        @Override
        public void onPrivateChatClick(long id) {

        }
    }

}
