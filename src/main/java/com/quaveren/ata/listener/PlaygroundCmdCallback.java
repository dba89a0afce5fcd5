/*
 * Playground callbacks for pager swiping, card dismissal, folding and sending, user touches by
 * tag, and a user's level.
 */
package com.quaveren.ata.listener;

public interface PlaygroundCmdCallback {
    void makeViewPagerSlipable(boolean makeSlipable);

    void onCardShouldDismiss();

    void onTouchUser(String tag);

    void onCardFoldFinish();

    void onSendCard(String state, String extraString);

    void onGetUserLevel(int level, int userId);
}
