/*
 * View clicks and reply-panel requests carrying sender, plane id and nickname.
 */
package com.quaveren.ata.listener;

import android.view.View;

public interface OnPlaneMessageListener {
    void onViewClicked(View view);
    void replyPanel(View view, String from_id, String plane_id, String nick);

}
