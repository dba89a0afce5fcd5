/*
 * Binds IM messages whose content is a JSON object into sent or received chat rows. Each bind
 * parses the JSON, hides every optional view, then shows a picture, a red packet, a matched custom
 * emoji or text, depending on which keys are present. checkType adds a reply or @ prefix with a
 * clickable span that passes the target id to OnSpanClickListener. A timestamp is shown on the
 * first row and wherever the gap to the previous message exceeds INTERVAL_TIME. setData swaps the
 * list and tells showModifyCallBack whether it is empty.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.ImageUtil;
import com.quaveren.ata.utils.ScreenUtil;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.LevelTextView;
import com.quaveren.ata.widget.MsgThumbImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMessageAdapter extends RecyclerView.Adapter<ATMessageAdapter.ViewHolder> {
    private static final String TAG = "ATMessageAdapter";
    /**
     * 3000 * 60 * 100 = 18,000,000 ms, that is 5 hours, compared against the difference of two
     * message times.
     */
    private static final int INTERVAL_TIME = 3000 * 60 * 100;
    private Context mContext;
    private List<IMMessage> chatBeans;
    private final LayoutInflater inflater;
    private final List<CustomEmojiManager.Entry> entries;
    private OnSpanClickListener onSpanClickListener;
    private showModifyCallBack mShowModifyCallBack;
    /**
     * Maps the red_bag packet_type to a thumbnail; a type missing from this map falls back to the
     * bird drawable when bound.
     */
    private HashMap<String, Integer> redPacketThumbIds = new HashMap<String, Integer>() {{
        put("red_bird", R.drawable.cjxxhg_bird);
        put("red_dog", R.drawable.cjxxhg_doggod);
        put("red_nian", R.drawable.cjxxhg_nian);
        put("red_mammom", R.drawable.cjxxhg_mammom);
    }};

    public ATMessageAdapter(Context context, boolean isOwner) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // The emoji list is fetched once here and scanned on every bind of an emoji-shaped
        // message.
        entries = CustomEmojiManager.getInstance().getEntries();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 marks the current user's own messages (see getItemViewType); every other
        // type uses the received layout.
        return viewType == 1 ?
                new ViewHolder(inflater.inflate(R.layout.item_msg_normal_sent, parent, false)) :
                new ViewHolder(inflater.inflate(R.layout.item_msg_normal_received, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IMMessage chatRoomMessage = chatBeans.get(position);
        String content = chatRoomMessage.getContent();
        JSONObject jsonObject;
        try {
            // Content that is not valid JSON throws here, and the catch below skips the whole
            // bind, so the holder keeps whatever it showed before.
            jsonObject = new JSONObject(content);
            // optInt gives 0 when "type" is missing, so such messages are handled as plain type 0
            // in checkType.
            int type = jsonObject.optInt("type");
            final int level = jsonObject.optInt("userLevel");
            final String id = jsonObject.optString("id");
            String avatar = jsonObject.optString("avatar");
            String name = jsonObject.optString("name");
            Glide.with(mContext).load(avatar).error(R.drawable.touxiang80x80).into(holder.ivAvatar);
            holder.ltvName.setText(name, level, false);
            holder.ltvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name clicks report the sender id only on received rows; position is the one
                    // captured at bind time.
                    if (getItemViewType(position) != 1 && onSpanClickListener != null) {
                        onSpanClickListener.onSpanClick(id);
                    }
                }
            });
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the name: tapping your own avatar reports nothing.
                    if (getItemViewType(position) != 1 && onSpanClickListener != null) {
                        onSpanClickListener.onSpanClick(id);
                    }
                }
            });
            // 默认先隐藏
            hideAllViews(holder);
            // A picture message must also carry picsize as [width, height]; if that array is
            // missing, getJSONArray throws and the bind stops.
            if (jsonObject.has("picture")) {
                holder.picContainer.setVisibility(View.VISIBLE);
                String picture = jsonObject.getString("picture");
                JSONArray picsize = jsonObject.getJSONArray("picsize");
                setImageSize(holder.thumb, picsize.getInt(0), picsize.getInt(1));
                holder.thumb.loadAsPath(picture, getImageMaxEdge(), getImageMaxEdge(), R.drawable.message_item_round_bg, "");
                // true tells checkType that the image is the body, so plain type 0 shows no text
                // and reply/@ rows show only the prefix.
                checkType(type, jsonObject, holder, true);
            } else if (jsonObject.has("red_bag")) {
                // The red packet branch never calls checkType, so tvContent stays hidden from
                // hideAllViews.
                holder.redPacketContainer.setVisibility(View.VISIBLE);
                JSONObject red_bag = jsonObject.getJSONObject("red_bag");
                String packet_type = red_bag.optString("packet_type");
                String wishing = red_bag.optString("wishing");
                Integer resId = redPacketThumbIds.get(packet_type);
                holder.redPacketThumb.setImageResource(resId == null ? R.drawable.cjxxhg_bird : resId);
                holder.tvWishing.setText(wishing);
            } else {
                String commonContent = jsonObject.optString("content");
                // The whole content must be one token such as "[e_01]": lowercase letters, digits
                // or commas after "e_"; "[E_01]" or "hi [e_01]" fall through to plain text.
                if (commonContent.matches("^\\[e_[a-z,0-9]+]$")) {
                    holder.ivEmoji.setVisibility(View.VISIBLE);
                    boolean isMatch = false;
                    // Linear scan by exact name; the first matching entry wins and its image file
                    // is loaded straight from its path.
                    for (final CustomEmojiManager.Entry entry : entries) {
                        if (entry.name.equals(commonContent)) {
                            holder.ivEmoji.setImageDrawable(Drawable.createFromPath(entry.file));
                            checkType(type, jsonObject, holder, true);
                            isMatch = true;
                            break;
                        }
                    }
                    // An emoji-shaped token with no matching entry is shown as ordinary text
                    // instead.
                    if (!isMatch) {
                        holder.ivEmoji.setVisibility(View.GONE);
                        checkType(type, jsonObject, holder, false);
                    }
                } else {
                    checkType(type, jsonObject, holder, false);
                }
            }
            // Without LinkMovementMethod the ClickableSpans set in checkType would not receive
            // taps.
            holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            if (position - 1 >= 0) {
                IMMessage preChatRoomMessage = chatBeans.get(position - 1);
                // Example: previous message at 0 ms and this one at 18,000,001 ms gives a gap over
                // 5 hours, so the time is shown; a gap of exactly 18,000,000 ms is not.
                if (chatRoomMessage.getTime() - preChatRoomMessage.getTime() > INTERVAL_TIME) {
                    holder.timestamp.setVisibility(View.VISIBLE);
                    holder.timestamp.setText(ATTimeUtils.millisecond2Data(chatRoomMessage.getTime(), mContext));
                } else {
                    holder.timestamp.setVisibility(View.GONE);
                }
            } else {
                holder.timestamp.setVisibility(View.VISIBLE);
                holder.timestamp.setText(ATTimeUtils.millisecond2Data(chatRoomMessage.getTime(), mContext));
            }
            // 0 is the default type returned for received rows; the sent bubble (type 1) uses
            // white text.
            if (getItemViewType(position) == 0) {
                holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_color));
            } else {
                holder.tvContent.setTextColor(Color.WHITE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 is plain text, 2 is a reply with the prefix from R.string.reply, 3 is an @ mention;
     * any other type leaves tvContent hidden. isEmojiOrPic drops the text body because the media
     * view carries it.
     */
    private void checkType(int type, JSONObject jsonObject, ViewHolder holder, boolean isEmojiOrPic) {
        String toid = jsonObject.optString("toid");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String content = jsonObject.optString("content");
        switch (type) {
            case 0:
                if (isEmojiOrPic) {
                    holder.tvContent.setVisibility(View.GONE);
                    return;
                } else {
                    showPlainText(holder, content);
                }
                break;
            case 2:
                String name = jsonObject.optString("name");
                String replyPrefix = mContext.getString(R.string.reply);
                // The span range covers only the name: with a 6-character prefix and toname "Bob",
                // color and click apply to characters 6 to 9.
                String replyToName = replyPrefix + jsonObject.optString("toname");
                ssb.append(replyToName);
                if (!isEmojiOrPic) {
                    ssb.append(" ").append(content);
                }
                ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.at_text_color)), replyPrefix.length(), replyToName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The click span passes toid, not the sender id, so tapping the name opens the
                // replied-to user.
                ssb.setSpan(new CustomClickableSpan(toid), replyPrefix.length(), replyToName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                showPlainText(holder, ssb);
                break;
            case 3:
                String ATToName = jsonObject.optString("toname");
                ATToName = "@" + ATToName;
                ssb.append(ATToName);
                if (!isEmojiOrPic) {
                    ssb.append(" ").append(content);
                }
                // Here the range starts at 0, so the "@" is colored and clickable along with the
                // name.
                ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.at_text_color)), 0, ATToName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new CustomClickableSpan(toid), 0, ATToName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                showPlainText(holder, ssb);
                break;
        }
    }

    /**
     * Holders are recycled, so every content view is reset before one is shown; the timestamp is
     * set separately on every bind.
     */
    private void hideAllViews(ViewHolder holder) {
        holder.tvContent.setVisibility(View.GONE);
        holder.ivEmoji.setVisibility(View.GONE);
        holder.picContainer.setVisibility(View.GONE);
        holder.redPacketContainer.setVisibility(View.GONE);
    }

    private void showPlainText(ViewHolder holder, CharSequence commonContent) {
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.tvContent.setText(commonContent);
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the sender account with the current user id as text; a match gives type 1,
        // anything else the RecyclerView default 0 that onBindViewHolder checks for.
        return chatBeans.get(position).getFromAccount().equals(String.valueOf(ATMainActivity.sUserId)) ? 1 :
                super.getItemViewType(position);
    }

    /**
     * Reports the id it was built with; updateDrawState only turns the underline off and does not
     * call super, so the color comes from the ForegroundColorSpan on the same range.
     */
    private class CustomClickableSpan extends ClickableSpan {
        private String id;

        CustomClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (onSpanClickListener != null) {
                onSpanClickListener.onSpanClick(id);
            }
        }
    }

    public void setOnSpanClickListener(OnSpanClickListener onSpanClickListener) {
        this.onSpanClickListener = onSpanClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return chatBeans == null ? 0 : chatBeans.size();
    }

    /**
     * The list is kept by reference, not copied; the callback gets true for a null or empty list
     * and false otherwise, after the refresh has been requested.
     */
    public void setData(List<IMMessage> chatBeans) {
        this.chatBeans = chatBeans;
        this.notifyDataSetChanged();
        if (chatBeans == null || chatBeans.size() == 0) {
            if (mShowModifyCallBack != null) {
                mShowModifyCallBack.showModify(true);
            }
        } else {
            if (mShowModifyCallBack != null) {
                mShowModifyCallBack.showModify(false);
            }
        }
    }

    private void setImageSize(MsgThumbImageView thumbnail, float width, float height) {
        // picsize values come in as width and height, and ImageUtil fits them between the min and
        // max edges below.
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(width, height, getImageMaxEdge(), getImageMinEdge());
        ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        layoutParams.width = imageSize.width;
        layoutParams.height = imageSize.height;
        thumbnail.setLayoutParams(layoutParams);
    }

    public static int getImageMaxEdge() {
        // 165/320 of the screen width, e.g. 720 px gives (int) 371.25 = 371.
        return (int) (165.0 / 320.0 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        // 76/320 of the screen width, e.g. 720 px gives 171.
        return (int) (76.0 / 320.0 * ScreenUtil.screenWidth);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView timestamp;
        private final LevelTextView ltvName;
        private final ATCircleImageView ivAvatar;
        private final TextView tvContent;
        private final ImageView ivEmoji;
        private final View picContainer;
        private final MsgThumbImageView thumb;
        private final View redPacketContainer;
        private final ImageView redPacketThumb;
        private final TextView tvWishing;
        private final TextView tvTip;

        public ViewHolder(View itemView) {
            super(itemView);
            timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
            ltvName = (LevelTextView) itemView.findViewById(R.id.ltv_name);
            ivAvatar = (ATCircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            ivEmoji = (ImageView) itemView.findViewById(R.id.iv_emoji);
            picContainer = itemView.findViewById(R.id.pic_container);
            thumb = (MsgThumbImageView) itemView.findViewById(R.id.message_item_thumb_thumbnail);
            redPacketContainer = itemView.findViewById(R.id.red_packet_container);
            redPacketThumb = (ImageView) itemView.findViewById(R.id.iv_red_packet_thumb);
            tvWishing = (TextView) itemView.findViewById(R.id.tv_wishing);
            tvTip = (TextView) itemView.findViewById(R.id.tv_tip);
            // Set once per holder; the red packet click carries no message data, only the event.
            redPacketContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSpanClickListener != null) {
                        onSpanClickListener.onRedPacketClick();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host screen: onSpanClick gets a user id from a name, avatar or prefix
     * tap, and onRedPacketClick fires on any red packet row.
     */
    public interface OnSpanClickListener {
        void onSpanClick(String id);

        void onRedPacketClick();
    }

    public interface showModifyCallBack {
        void showModify(boolean isModify);
    }

    public void setShowModifyCallBack(showModifyCallBack showModifyCallBack) {
        mShowModifyCallBack = showModifyCallBack;
    }
}
