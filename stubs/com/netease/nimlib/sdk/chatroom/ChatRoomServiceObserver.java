// Stand-in for the NetEase NIM SDK (not served): observers of the chat rooms entered; register=false removes the same instance.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.util.List;

public interface ChatRoomServiceObserver {
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);

    void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register);

    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);
}
