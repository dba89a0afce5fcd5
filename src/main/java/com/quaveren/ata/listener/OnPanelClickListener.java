/*
 * Two argument-free panel actions: dismiss and hide.
 */
package com.quaveren.ata.listener;

public interface OnPanelClickListener {
    void onDismissClickListener();
    void onHideClickListener();
}
