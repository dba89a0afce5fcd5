/*
 * Maps each message to the holder class that draws it, and lists every holder class that can
 * appear. Tips are decided by message type alone. All other messages are parsed as JSON and
 * classified by the first key that matches.
 */
package com.quaveren.ata.chat.holder;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the row holder of a message: tips use the registered tip holder, the others are told apart
 * by their JSON content (picture, red_bag, udmsg, a lone custom emoji, else text).
 */
public class MsgViewHolderFactory {

    /**
     * Matches a whole content string such as "[e_12]": "[e_", then lowercase letters, digits or
     * commas, then "]". A string like "[e_12] hi" does not match.
     */
    private static final String EMOJI_PATTERN = "^\\[e_[a-z,0-9]+]$";

    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder = MsgViewHolderTip.class;

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip) {
            return tipMsgViewHolder;
        }
        JSONObject content;
        try {
            content = new JSONObject(message.getContent());
        } catch (JSONException | NullPointerException e) {
            return MsgViewHolderText.class;
        }
        // The checks run in this order, so content holding both picture and red_bag is shown as a
        // picture.
        if (content.has("picture")) {
            return MsgViewHolderPictureATA.class;
        } else if (content.has("red_bag")) {
            return MsgViewHolderRedPacket.class;
        } else if (content.has("udmsg")) {
            return MsgViewHolderShare.class;
        } else if (content.optString("content").matches(EMOJI_PATTERN)) {
            return MsgViewHolderEmoji.class;
        }
        return MsgViewHolderText.class;
    }

    public static List<Class<? extends MsgViewHolderBase>> getAllViewHolders() {
        List<Class<? extends MsgViewHolderBase>> list = new ArrayList<>();
        list.add(MsgViewHolderText.class);
        list.add(MsgViewHolderEmoji.class);
        list.add(MsgViewHolderPictureATA.class);
        list.add(MsgViewHolderRedPacket.class);
        list.add(MsgViewHolderShare.class);
        // Skips the tip holder when it was registered as one of the classes already listed, so no
        // class appears twice.
        if (!list.contains(tipMsgViewHolder)) {
            list.add(tipMsgViewHolder);
        }
        return list;
    }
}
