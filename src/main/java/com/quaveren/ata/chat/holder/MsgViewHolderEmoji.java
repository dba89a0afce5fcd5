/*
 * Binds an emoji message on top of the text holder. It aligns the row by direction, shows the text
 * part and runs the text binding only when the content's type is 3, and looks up the custom emoji
 * image from the content field.
 */
package com.quaveren.ata.chat.holder;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;

import java.util.List;

public class MsgViewHolderEmoji extends MsgViewHolderText {

    private View textView;
    private LinearLayout root;

    public MsgViewHolderEmoji(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_emoji;
    }

    @Override
    protected void inflateContentView() {
        // The text holder's views are looked up in this layout first, then the emoji-specific
        // views.
        super.inflateContentView();
        textView = findViewById(R.id.text_at);
        root = (LinearLayout) findViewById(R.id.msg_emoji_root);
    }

    @Override
    protected boolean addContent() {
        return false;
    }

    @Override
    protected void bindContentView() {
        if (isReceivedMessage()) { //接收的消息
            root.setGravity(Gravity.LEFT);
        } else { //发送的消息
            root.setGravity(Gravity.RIGHT);
        }
        if (mJSONObject.optInt("type") == 3) { //文本+表情
            textView.setVisibility(View.VISIBLE);
            super.bindContentView();
        } else { //自定义表情
            textView.setVisibility(View.GONE);
        }
        // The first entry whose name equals "content" supplies the image. If none matches, the
        // image is left empty.
        List<CustomEmojiManager.Entry> entries = CustomEmojiManager.getInstance().getEntries();
        ImageView emoji = (ImageView) findViewById(R.id.message_item_emoji);
        // Clearing before the search stops a reused row from showing an earlier message's emoji.
        emoji.setImageDrawable(null);
        for (CustomEmojiManager.Entry entry : entries) {
            if (entry.name.equals(mJSONObject.optString("content"))) {
                // The file is decoded on every bind; a file that cannot be decoded gives a null
                // drawable.
                emoji.setImageDrawable(Drawable.createFromPath(entry.file));
                break;
            }
        }
    }
}
