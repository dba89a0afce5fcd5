/*
 * Send hooks `InputPanel` calls for outgoing text, emoji and image messages. For
 * `sendImageMessage`, a null return stops `InputPanel` from sending and closing the dialog.
 */
package com.quaveren.ata.ui.dialog.inputDialog;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.module.bean.UserInfoBean;

public interface ModuleProxy<T extends IMMessage> {
    IMMessage sendTextMessage(String text,int type, UserInfoBean.DataBean userInfoBean);
    IMMessage sendEmojiMessage(IMMessage message, String content,int type, UserInfoBean.DataBean userInfoBean);

    void onEmojiChoice(int position, CustomEmojiManager.Entry entry);
    T sendImageMessage(T message,String imagePath);

    boolean reloadMessage(IMMessage message);
}
