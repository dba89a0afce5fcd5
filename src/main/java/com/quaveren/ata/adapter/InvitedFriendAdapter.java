/*
 * Shows a list of users, each with an avatar and a nickname, and reports a tapped user to an
 * InvitedFriendDialog.InvitedFriendCallback. setData replaces the list and addData appends to it,
 * and both redraw every row. Avatars are loaded through GlideImageLoader.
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
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class InvitedFriendAdapter extends RecyclerView.Adapter<InvitedFriendAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<UserPersonalBean> datas;
    private Context mContext;
    /**
     * May stay null, in which case taps are ignored.
     */
    private InvitedFriendDialog.InvitedFriendCallback invitedFriendCallback;

    public void setInvitedFriendCallback(InvitedFriendDialog.InvitedFriendCallback invitedFriendCallback) {
        this.invitedFriendCallback = invitedFriendCallback;
    }

    public InvitedFriendAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public InvitedFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_friend_list
                , parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserPersonalBean userPersonalBean = datas.get(position);
        // A nickname is changed only when it starts with '@', and then every '@' is removed, not
        // just the first: '@a@b' shows as 'ab', while 'a@b' is left unchanged.
        String displayName = userPersonalBean.getNickname().startsWith("@") ? userPersonalBean.getNickname().replace("@", "") : userPersonalBean.getNickname();

        holder.item_dialog_invited_head_name_tv.setText(displayName);
        GlideImageLoader.loadImage(mContext, userPersonalBean.getHead_img(), holder.item_dialog_invited_head_img_civ);

        // A new listener is set on every bind and captures this position's user, so a recycled row
        // always reports the user now bound to it.
        holder.item_dialog_invited_group_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the id as a string, the raw nickname with any '@' still in
                // place, and the head image value.
                if (invitedFriendCallback != null)
                    invitedFriendCallback.invitedFriend(userPersonalBean.getUser_id() + "", userPersonalBean.getNickname(), userPersonalBean.getHead_img());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero items until setData is called.
        return datas == null ? 0 : datas.size();
    }

    public void setData(List<UserPersonalBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list passed to setData, so the caller's list object itself grows; that list
     * must have been set and must accept additions.
     */
    public void addData(List<UserPersonalBean> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Finds the avatar, name and clickable row views once per inflated row and keeps them for
     * reuse.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ATCircleImageView item_dialog_invited_head_img_civ;
        private TextView item_dialog_invited_head_name_tv;
        private RelativeLayout item_dialog_invited_group_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            item_dialog_invited_head_img_civ = (ATCircleImageView) itemView.findViewById(R.id.item_dialog_invited_head_img_civ);
            item_dialog_invited_head_name_tv = (TextView) itemView.findViewById(R.id.item_dialog_invited_head_name_tv);
            item_dialog_invited_group_rl = (RelativeLayout) itemView.findViewById(R.id.item_dialog_invited_group_rl);
        }
    }
}
