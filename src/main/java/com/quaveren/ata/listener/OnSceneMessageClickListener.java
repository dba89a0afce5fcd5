/*
 * Mention one user or all via isATAll, or delete a message by id.
 */
package com.quaveren.ata.listener;

import com.quaveren.ata.module.bean.UserInfoBean;

public interface OnSceneMessageClickListener {

    void sendATMessage(int isATAll, UserInfoBean.DataBean item);

    void deleteContent(String msgId);

}
