/*
 * Shows a tip message as one line of its raw content, using its own layout and overriding two
 * layout flags of the base holder.
 */
package com.quaveren.ata.chat.holder;

import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 提示消息: a centred line with the message text, no avatar, name or bubble.
 */
public class MsgViewHolderTip extends MsgViewHolderBase {

    protected TextView notificationTextView;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        // The label id comes from nim_message_item_notification, the layout returned by
        // getContentResId.
        notificationTextView = findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        // Tip content is plain text, not the JSON body of chat messages.
        notificationTextView.setText(message.getContent());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }
}
