// Stand-in for the NetEase NIM SDK (not served): builds outgoing chat room messages from the logged-in account.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        InMemoryNim.RoomMessage msg = new InMemoryNim.RoomMessage(roomId, MsgTypeEnum.text);
        msg.setContent(text);
        return msg;
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        InMemoryNim.RoomMessage msg = new InMemoryNim.RoomMessage(roomId, MsgTypeEnum.image);
        msg.setAttachment(InMemoryNim.imageAttachment(file, displayName));
        return msg;
    }

    public static ChatRoomMessage createTipMessage(String roomId) {
        return new InMemoryNim.RoomMessage(roomId, MsgTypeEnum.tip);
    }

    /** A message carrying only a room and a time: the anchor of a history query. */
    public static ChatRoomMessage createEmptyChatRoomMessage(String roomId, long time) {
        InMemoryNim.RoomMessage msg = new InMemoryNim.RoomMessage(roomId, MsgTypeEnum.undef);
        msg.setTime(time);
        return msg;
    }
}
