/*
 * Builds and sends text and image messages for one fixed target, through either the NIM
 * direct-message API or the chat room API. The isPrivate flag chosen in the constructor decides
 * both which builder creates a message and which service sends it. The same callback is attached
 * to every send.
 */
package com.quaveren.ata.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class IMChatManager {

    private String account;
    private SessionTypeEnum sessionType;
    private boolean isPrivate;
    private RequestCallback<Void> requestCallback;

    /**
     * account is the target id passed to the builders: a peer or team id when private, a chat room
     * id otherwise.
     */
    public IMChatManager(String account,SessionTypeEnum sessionType,boolean isPrivate,RequestCallback<Void> requestCallback){
        this.account = account;
        this.sessionType = sessionType;
        this.isPrivate=isPrivate;
        this.requestCallback = requestCallback;
    }

    public <T extends IMMessage> T createTextMessage(){
        // Text messages start with empty content, which the caller fills in before sending; in
        // chat room mode the result is a ChatRoomMessage.
        IMMessage imMessage = isPrivate?MessageBuilder.createTextMessage(account,sessionType,""):ChatRoomMessageBuilder.createChatRoomTextMessage(account, "");
        // Unchecked cast: the caller picks T, and a wrong choice fails with ClassCastException at
        // the caller's assignment.
        return (T) imMessage;
    }
    public <T extends IMMessage> T createImageMessage(File file){
        // The file name is passed as the display name of the image.
        IMMessage imMessage = isPrivate?MessageBuilder.createImageMessage(account,sessionType,file,file.getName()):ChatRoomMessageBuilder.createChatRoomImageMessage(account,file,file.getName());
        return (T) imMessage;
    }
    public <T extends IMMessage> void sendMessage(T imMessage){
        if (isPrivate){
            NIMClient.getService(MsgService.class).sendMessage(imMessage,false).setCallback(this.requestCallback);
        }else {
            // The cast holds only for messages built by this same instance in chat room mode.
            NIMClient.getService(ChatRoomService.class).sendMessage((ChatRoomMessage) imMessage,false).setCallback(this.requestCallback);
        }
    }

    public void reloadMessage(){
    }
}
