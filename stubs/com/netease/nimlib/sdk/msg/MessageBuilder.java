// Stand-in for the NetEase NIM SDK (not served): builds outgoing P2P messages from the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        InMemoryNim.Message msg = new InMemoryNim.Message(sessionId, sessionType, MsgTypeEnum.text);
        msg.setContent(text);
        return msg;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        InMemoryNim.Message msg = new InMemoryNim.Message(sessionId, sessionType, MsgTypeEnum.image);
        msg.setAttachment(InMemoryNim.imageAttachment(file, displayName));
        return msg;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new InMemoryNim.Message(sessionId, sessionType, MsgTypeEnum.tip);
    }

    /** A message carrying only a session and a time: the anchor of a history query. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        InMemoryNim.Message msg = new InMemoryNim.Message(sessionId, sessionType, MsgTypeEnum.undef);
        msg.setTime(time);
        return msg;
    }
}
