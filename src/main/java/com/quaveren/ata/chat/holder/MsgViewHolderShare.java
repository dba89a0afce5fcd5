/*
 * Binds a shared-link card from the content's udmsg object: icon, title, description, a footer
 * built from the foot array, and an optional expiry line. When an expired timestamp is present and
 * already past, the card gets the expired background and text, and taps do nothing. Otherwise a
 * tap passes udmsg's jump object to JumpHelper. onItemClick reads the expired flag set during
 * binding, so binding must run before a click.
 */
package com.quaveren.ata.chat.holder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义分享消息viewholder
 */

public class MsgViewHolderShare extends MsgViewHolderBase {

    ATCircleImageView avatar;
    TextView title;
    TextView subTitle;
    TextView joinNum;
    TextView expireTimeText;
    View content;
    private boolean expired;

    public MsgViewHolderShare(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share;
    }

    @Override
    protected void inflateContentView() {

        content = findViewById(R.id.share_content);
        avatar = (ATCircleImageView) findViewById(R.id.iv_avatar);
        title = (TextView) findViewById(R.id.tv_title);
        subTitle = (TextView) findViewById(R.id.tv_sub_title);
        joinNum = (TextView) findViewById(R.id.tv_join_num);
        expireTimeText = (TextView) findViewById(R.id.tv_expire_time);
    }

    @Override
    protected void bindContentView() {

        try {
            JSONObject udmsg = mJSONObject.getJSONObject("udmsg");
            //设置过期时间，如果过期显示已失效
            String expireTime = "expired";
            if (udmsg.has(expireTime)) {
                // This is compared with System.currentTimeMillis(), so it is read as epoch
                // milliseconds; a value one hour ahead keeps the card live and shows the formatted
                // time.
                long expired = udmsg.optLong(expireTime);
                this.expired = expired < System.currentTimeMillis();
                layoutDirection(this.expired);
                setExpireTime(expired, this.expired);
            } else {
                // Reset for cards without an expiry so a recycled holder does not keep an earlier
                // card's expired state.
                this.expired = false;
                layoutDirection();
                expireTimeText.setVisibility(View.GONE);
            }
            String icon = "icon";
            // getString throws for a missing icon or title, which skips the remaining fields; the
            // expiry state set above stays.
            GlideImageLoader.loadImage(context, udmsg.getString(icon), avatar);
            String title = "title";
            this.title.setText(udmsg.getString(title));
            String desc = "desc";
            subTitle.setText(udmsg.optString(desc));
            joinNum.setText(getFootText(udmsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins each foot entry's text with no separator, e.g. [{"text":"12"},{"text":" joined"}]
     * gives "12 joined". A missing foot array or entry text throws to the caller's catch, and the
     * footer is not set.
     */
    private String getFootText(JSONObject udmsg) throws JSONException {

        StringBuilder foot = new StringBuilder();
        String footJsonArray = "foot";
        JSONArray footArray = udmsg.getJSONArray(footJsonArray);

        String text = "text";
        for (int i = 0; i < footArray.length(); i++) {
            foot.append(((JSONObject) footArray.get(i)).getString(text));
        }
        return foot.toString();
    }

    private void setExpireTime(long expired, boolean isExpired) {

        expireTimeText.setVisibility(View.VISIBLE);
        if (isExpired) {
            expireTimeText.setText(R.string.link_expired);
        } else {
            SpannableStringBuilder ssb = getExpireSpan(expired);

            expireTimeText.setText(ssb);
        }

    }

    /**
     * Only the time is coloured: the span covers from length minus the time's length to the
     * current length. It is set before the suffix is appended, and INCLUSIVE_EXCLUSIVE keeps the
     * suffix outside the span.
     */
    private SpannableStringBuilder getExpireSpan(long expired) {

        String expireTime = TimeFormatter.formatForCard(new Date(expired));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("链接将于").append(expireTime);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.purple)),
                ssb.length() - expireTime.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append("失效");
        return ssb;
    }

    private void layoutDirection() {
        layoutDirection(false);
    }

    /**
     * Received cards align the expiry line right and sent cards left; the gravity is changed in
     * the existing params without calling setLayoutParams.
     */
    private void layoutDirection(boolean expired) {

        int background, gravity;

        if (isReceivedMessage()) {
            background = expired ? R.drawable.shape_msg_received_expired : R.drawable.shape_msg_received;
            gravity = Gravity.RIGHT;
        } else {
            background = expired ? R.drawable.shape_msg_sent_expired : R.drawable.shape_msg_sent_white;
            gravity = Gravity.LEFT;
        }

        content.setBackgroundResource(background);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expireTimeText.getLayoutParams();
        layoutParams.gravity = gravity;

    }

    @Override
    protected void onItemClick() {

        // Uses the expired flag from the last bind; a missing udmsg or jump object is logged and
        // the tap is ignored.
        if (!expired) {
            try {
                JSONObject udmsg = mJSONObject.getJSONObject("udmsg");
                JumpHelper.handleJump(context, udmsg.getJSONObject("jump"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
