/*
 * Renders a text message from the JSON fields of the base holder: an optional reply or @ prefix
 * whose name is coloured and clickable, followed by the content text.
 */
package com.quaveren.ata.chat.holder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.helper.CustomClickableSpan;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 文本消息: type 0 is plain text, type 2 a reply ("回复name content") and type 3 an @ ("@name
 * content"); the target name opens that user's card.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    /**
     * Whether the "content" text follows the reply or @ prefix.
     */
    protected boolean addContent() {
        return true;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.shape_msg_received;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.shape_msg_sent_white;
    }

    @Override
    protected void bindContentView() {
        // optInt gives 0 when type is missing, so such messages show as plain text.
        int type = mJSONObject.optInt("type");
        String content = mJSONObject.optString("content");
        final String toid = mJSONObject.optString("toid");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String prefix = "";
        String target = "";
        if (type == 2) {
            prefix = context.getString(R.string.reply);
            target = mJSONObject.optString("toname");
        } else if (type == 3) {
            // An empty toname still yields "@", which gets the colour and click spans.
            target = "@" + mJSONObject.optString("toname");
        }
        // For type 3 with toname "Ann", the builder holds "@Ann" and the spans below cover 0 to 4;
        // for type 2 the spans start after the reply string.
        ssb.append(prefix).append(target);
        if (target.length() > 0) {
            int start = prefix.length();
            int end = start + target.length();
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.at_text_color)), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new CustomClickableSpan(toid, new CustomClickableSpan.OnClickListener() {
                @Override
                public void onClick(String id) {
                    // The adapter's listener is checked at click time, so a tap while none is set
                    // does nothing.
                    if (getMsgAdapter().getEventListener() != null) {
                        getMsgAdapter().getEventListener().onUserClick(id);
                    }
                }
            }), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (addContent()) {
            // The space is added only after a prefix or name, so plain text starts without one.
            if (ssb.length() > 0) {
                ssb.append(" ");
            }
            ssb.append(content);
        }
        bodyTextView.setText(ssb);
        // Without LinkMovementMethod, the TextView would not pass taps to the clickable span.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
