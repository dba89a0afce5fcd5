/*
 * Binds a red packet message. It reads the red_bag object from the content, shows its wishing text
 * and a thumbnail chosen by packet type, and on tap notifies the adapter's event listener if one
 * is set.
 */
package com.quaveren.ata.chat.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 红包消息
 */

public class MsgViewHolderRedPacket extends MsgViewHolderBase {

    private TextView wishing;
    private ImageView thumb;

    /**
     * Double-brace initialisation builds a four-entry anonymous HashMap subclass for each holder
     * instance.
     */
    private HashMap<String, Integer> redPacketThumbIds = new HashMap<String, Integer>() {{
        put("red_bird", R.drawable.cjxxhg_bird);
        put("red_dog", R.drawable.cjxxhg_doggod);
        put("red_nian", R.drawable.cjxxhg_nian);
        put("red_mammom", R.drawable.cjxxhg_mammom);
    }};

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_red_packet;
    }

    @Override
    protected void inflateContentView() {

        thumb = findViewById(R.id.iv_red_packet_thumb);
        wishing = findViewById(R.id.tv_wishing);
    }

    @Override
    protected void bindContentView() {

        // A "red_bag" object is required; a missing or unknown packet_type falls back to red_bird.
        JSONObject red_bag = mJSONObject.optJSONObject("red_bag");
        String type = red_bag.optString("packet_type", "red_bird");
        String wish = red_bag.optString("wishing");
        Integer thumbId = redPacketThumbIds.get(type);
        // This second lookup covers a packet_type that is present but not one of the four keys, so
        // an unlisted type gets the bird image.
        if (thumbId == null) {
            thumbId = redPacketThumbIds.get("red_bird");
        }
        thumb.setImageResource(thumbId);
        wishing.setText(wish);

    }

    @Override
    protected void onItemClick() {
        if (getMsgAdapter().getEventListener() != null) {
            getMsgAdapter().getEventListener().onRedPacketClick();
        }
    }
}
