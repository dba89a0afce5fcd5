// Stand-in for the NetEase NIM SDK (not served): answer of a successful chat room entry.
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomResultData {
    private final String roomId;

    public EnterChatRoomResultData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
