/*
 * Shows a list of members as rows, each with a nickname and a round avatar loaded through
 * GlideImageLoader. The owner supplies rows with setData, which replaces the whole list and
 * redraws every row. The owner may register an InvitedFriendCallback at any time, and tapping a
 * row hands that member's id, nickname and avatar address to the callback. Until setData is called
 * the list is null and no rows are shown.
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
import com.quaveren.ata.module.bean.SceneMemberBean;
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

public class SceneMemberAdapter extends RecyclerView.Adapter<SceneMemberAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private List<SceneMemberBean.DataBean.ListBean> datas;

    /**
     * Read when a row is tapped, not when it is bound, so a callback set after rows are bound
     * still receives taps; while it is null, taps do nothing.
     */
    private InvitedFriendDialog.InvitedFriendCallback invitedFriendCallback;

    public void setInvitedFriendCallback(InvitedFriendDialog.InvitedFriendCallback invitedFriendCallback) {
        this.invitedFriendCallback = invitedFriendCallback;
    }

    public SceneMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog_friend_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bean is final so the click listener below captures this row's member; the listener
        // is replaced on every bind, so a recycled row reports its current member.
        final SceneMemberBean.DataBean.ListBean listBean = datas.get(position);
        holder.item_dialog_invited_head_name_tv.setText(listBean.nickname);
        GlideImageLoader.loadImage(mContext, listBean.head_img, holder.item_dialog_invited_head_img_civ);
        holder.item_dialog_invited_group_rl.setTag(listBean.user_id);
        holder.item_dialog_invited_group_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitedFriendCallback != null) {
                    // The user_id is turned into a string by concatenation, e.g. 42 becomes "42".
                    invitedFriendCallback.invitedFriend(listBean.user_id + "", listBean.nickname, listBean.head_img);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads it before setData.
        return datas == null ? 0 : datas.size();
    }

    public void setData(List<SceneMemberBean.DataBean.ListBean> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ATCircleImageView item_dialog_invited_head_img_civ;
        private TextView item_dialog_invited_head_name_tv;
        private RelativeLayout item_dialog_invited_group_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            item_dialog_invited_head_img_civ = itemView.findViewById(R.id.item_dialog_invited_head_img_civ);
            item_dialog_invited_head_name_tv = itemView.findViewById(R.id.item_dialog_invited_head_name_tv);
            item_dialog_invited_group_rl = itemView.findViewById(R.id.item_dialog_invited_group_rl);
        }
    }

}
