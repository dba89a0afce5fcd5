package com.quaveren.ata.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SceneEntity;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.ScreenUtil;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATWaveRing;
import com.quaveren.ata.widget.SimpleBadgeView;
import com.quaveren.ata.widget.SwipeMenuLayout;

import io.objectbox.Box;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows recent NIM sessions, both one-to-one (P2P) and chat room. Names and avatars come from the
 * local ObjectBox stores, and muted contacts show a status icon instead of an unread badge.
 */
public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {

    private static final String TAG = "MsgListAdapter";
    private final Box<UserPersonalBean> mFriendBox;
    private List<RecentContact> mData;
    private final Box<SceneEntity> mSceneBox;


    public MsgListAdapter(List<RecentContact> data) {
        mData = data;
        mFriendBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);
        mSceneBox = MyApplication.getBoxStore().boxFor(SceneEntity.class);
        // The mute list is fetched once, here. After that it changes only through updateMuteList,
        // so later mute changes elsewhere are not seen unless that method is called.
        this.mMuteList = NIMClient.getService(FriendService.class).getMuteList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(
                inflater.inflate(R.layout.item_msg_list_wrapper, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentContact contact = mData.get(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Bit 0 of the contact tag marks a pinned or highlighted row: white background, no
        // divider, an 8dp gap below, swipe-to-delete turned off, and an animated wave ring around
        // the avatar.
        if ((contact.getTag() & 0x1) != 0) {
            holder.itemView.setBackgroundColor(0xffffffff);
            holder.mDivider.setVisibility(View.GONE);
            params.bottomMargin = ScreenUtil.dip2px(8);
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(false);
            holder.awr_avatar.setVisibility(View.VISIBLE);
            holder.awr_avatar.buildMaxRadiu(19)
                    .buildMinRadiu(17)
                    .buildRingWidth(4)
                    .buildTime(150)
                    .buildWaveColor(holder.awr_avatar.getContext().getResources().getColor(R.color.purple_start))
                    .startAnimation();
        } else {
            // Every field changed in the tagged branch is reset here, because view holders are
            // recycled and would otherwise keep the highlighted look.
            holder.itemView.setBackgroundColor(0x7fffffff);
            holder.awr_avatar.setVisibility(View.GONE);
            // The last row hides its divider. Only items rebound after a size change pick this up.
            if (position == mData.size() - 1) {
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            params.bottomMargin = 0;
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(true);
        }
        if (contact.getSessionType() == SessionTypeEnum.P2P) {
            holder.mivMsgType.setImageResource(R.drawable.xx_sl_icon);
            holder.mTvContent.setText(getMsgContent(contact));
            holder.mTvTimestamp.setText(getTimeStr(contact));
            // Muted P2P contacts hide the unread badge and show the mute icon instead. A null mute
            // list counts as "nothing muted".
            if (mMuteList != null && (mMuteList.contains(contact.getContactId()))) {
                holder.mBadgeView.setVisibility(View.GONE);
                holder.mivMsgStatus.setVisibility(View.VISIBLE);
            } else {
                holder.mivMsgStatus.setVisibility(View.GONE);
                holder.mBadgeView.setVisibility(View.VISIBLE);
                holder.mBadgeView.setBadgeCount(contact.getUnreadCount());
            }

            // The contact id is parsed as the numeric ObjectBox key. A non-numeric id throws
            // NumberFormatException. A missing user gives an empty title and an empty image URL.
            UserPersonalBean user = mFriendBox.get(Long.parseLong(contact.getContactId()));
            GlideImageLoader.loadImage(holder.mIvAvatar.getContext(), user!=null?user.getHead_img():"", holder.mIvAvatar);
            holder.mTvTitle.setText(user != null ? user.getNickname() : "");
        } else if (contact.getSessionType() == SessionTypeEnum.ChatRoom) {
            holder.mivMsgType.setImageResource(R.drawable.xx_ql_icon);
            holder.mTvContent.setText(getChatRoomMsgContent(contact));
            holder.mTvTimestamp.setText(getTimeStr(contact));
            // Chat rooms always show the badge. Neither badge nor status visibility is reset here,
            // so a recycled P2P holder keeps whatever visibility it had.
            holder.mBadgeView.setBadgeCount(contact.getUnreadCount());

            // Scenes are looked up by the same numeric-id rule as users.
            SceneEntity sceneEntity = mSceneBox.get(Long.parseLong(contact.getContactId()));
            GlideImageLoader.loadSceneAvatar(holder.mIvAvatar.getContext(), sceneEntity != null ? sceneEntity.avatarUrl : "", holder.mIvAvatar);
            holder.mTvTitle.setText(sceneEntity != null ? sceneEntity.name : "");
        }
    }

    private String getTimeStr(RecentContact contact) {
        return TimeFormatter.formatForCard(new Date(contact.getTime()));
    }

    /**
     * The preview is prefixed with the sender name ("name：content") only when someone other than
     * the current user sent it. If the JSON fails to parse, or has no "name", the result is an
     * empty string.
     */
    private CharSequence getChatRoomMsgContent(RecentContact contact) {
        String json = contact.getContent();
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            String name = jsonObject.getString("name");
            String content = getContent(jsonObject);

            if (!TextUtils.equals(contact.getFromAccount(), String.valueOf(ATMainActivity.sUserId))) {
                result = name + "：" + content;
            } else {
                result = content;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One-to-one preview: the message body only, with no sender prefix. On any JSON error it
     * returns an empty string.
     */
    private CharSequence getMsgContent(RecentContact contact) {
        String json = contact.getContent();
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            content = getContent(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Checks keys in priority order: picture, red_bag (label plus wishing text), udmsg (its
     * title), then plain content. A body that is exactly one custom emoji token such as "[e_ab1]"
     * is replaced by that emoji's display name.
     */
    private String getContent(JSONObject object) {
        String content;
        if (object.has("picture")) {
            content = "[图片]";
        } else if (object.has("red_bag")) {
            content = "[红包]";
            JSONObject red_bag = object.optJSONObject("red_bag");
            if (red_bag != null) {
                content += red_bag.optString("wishing");
            }
        } else if (object.has("udmsg")) {
            JSONObject udmsg = object.optJSONObject("udmsg");
            if (udmsg != null) {
                content = udmsg.optString("title");
            } else {
                content = "";
            }
        } else {
            content = object.optString("content");
            if (content.matches("^\\[e_[a-z,0-9]+]$")) {
                content = CustomEmojiManager.getInstance().getDisplayName(content);
            }
        }
        return content;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ATCircleImageView mIvAvatar;
        private final TextView mTvTitle;
        private final TextView mTvContent;
        private final TextView mTvTimestamp;
        private final ImageView mivMsgType;
        private final ImageView mivMsgStatus;
        private final SimpleBadgeView mBadgeView;
        private final View mDivider;
        private ATWaveRing awr_avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvAvatar = (ATCircleImageView) itemView.findViewById(R.id.iv_avatar);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvTimestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
            mivMsgType = (ImageView) itemView.findViewById(R.id.iv_msg_type);
            mivMsgStatus = (ImageView) itemView.findViewById(R.id.iv_msg_status);
            mBadgeView = (SimpleBadgeView) itemView.findViewById(R.id.badge);
            mDivider = itemView.findViewById(R.id.divider);
            awr_avatar = (ATWaveRing) itemView.findViewById(R.id.awr_avatar);

            itemView.findViewById(R.id.item_msg_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Layout position is used unchecked. A click during a pending removal can
                    // index past the current data.
                    int position = getLayoutPosition();
                    if (mCallback != null) {
                        mCallback.onItemClick(mData.get(position));
                    }
                }
            });
            itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (mCallback != null && position != RecyclerView.NO_POSITION) {
                        mCallback.onDeleteClick(mData.get(position), position);
                    }
                }
            });
        }
    }

    private RecentContactsCallback mCallback;
    private final List<String> mMuteList;

    public void setCallback(RecentContactsCallback callback){
        this.mCallback = callback;
    }

    /**
     * 会话窗口的回调函数
     */
    public interface RecentContactsCallback {
        void onItemClick(RecentContact recent);

        void onDeleteClick(RecentContact recent, int position);
    }

    /**
     * Edits the list from getMuteList in place, so that list must be mutable. Rows are not
     * refreshed here; the caller must notify the adapter.
     */
    public void updateMuteList(String sessionId, boolean isMute) {
        if (isMute) {
            mMuteList.add(sessionId);
        } else {
            mMuteList.remove(sessionId);
        }
    }
}
