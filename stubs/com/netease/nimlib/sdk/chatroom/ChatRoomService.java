// Stand-in for the NetEase NIM SDK (not served): chat rooms: enter, send, history, exit (implemented in com.netease.nimlib.InMemoryNim).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

public interface ChatRoomService {
    AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data);

    /** As enterChatRoom; retryCount is unused (entering never fails for a reachable room). */
    AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount);

    void exitChatRoom(String roomId);

    /** Fails with 13002 unless the room has been entered. */
    InvocationFuture<Void> sendMessage(ChatRoomMessage msg, boolean resend);

    /** Room history older than startTime (0 = newest), newest first. */
    InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit);

    /** Room history before (QUERY_OLD, newest first) or after (QUERY_NEW, oldest first) time; 0 = from the newest. */
    InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long time, int limit, QueryDirectionEnum direction);
}
