/*
 * Turns an IM message into the short text shown for it in a notification.
 */
package com.quaveren.ata.utils;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息工具
 */
public class MsgUtils {

    /**
     * Matches a whole string such as "[e_smile01]": "[e_", then lower-case letters, digits or
     * commas, then "]".
     */
    private static final String EMOJI_PATTERN = "^\\[e_[a-z,0-9]+]$";

    /**
     * 通知栏显示的消息内容: the text of a text message, else a short tag for a picture, red
     * packet, share card or emoji (the kinds MsgViewHolderFactory tells apart).
     */
    public static String getPushContent(IMMessage message) {
        String raw = message.getContent();
        // Only text messages carry the JSON body read below. Other types, and missing content, are
        // returned unchanged.
        if (message.getMsgType() != MsgTypeEnum.text || raw == null) {
            return raw;
        }
        JSONObject content;
        try {
            content = new JSONObject(raw);
        } catch (JSONException e) {
            return raw;
        }
        // The keys are checked in this order, so a body with both "picture" and "red_bag" counts
        // as a picture.
        if (content.has("picture")) {
            return "[图片]";
        } else if (content.has("red_bag")) {
            return "[红包]";
        } else if (content.has("udmsg")) {
            JSONObject udmsg = content.optJSONObject("udmsg");
            String title = udmsg != null ? udmsg.optString("title") : "";
            return "[分享]" + title;
        }
        String text = content.optString("content");
        if (text.matches(EMOJI_PATTERN)) {
            return "[表情]";
        }
        return text;
    }
}
