/*
 * An empty IUiListener to subclass, so a caller overrides only the QQ SDK callbacks it needs.
 */
package com.quaveren.ata.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 分享回调; does nothing unless a method is overridden.
 */
public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
