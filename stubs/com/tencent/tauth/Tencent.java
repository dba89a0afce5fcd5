// Stand-in for the QQ open SDK (com.tencent.tauth, not served): there is no QQ client or QQ service here, so a
// sign-in or share answers onError on the main thread; nothing is ever signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_NO_QQ = -1;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The QQ SDK opens QQ or a web page to sign in; here login and both shares only schedule
     * onError with ERROR_NO_QQ.
     */
    public void login(Fragment fragment, String scope, IUiListener listener) {
        noQQ(listener, "login");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        noQQ(listener, "shareToQQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        noQQ(listener, "shareToQzone");
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** No QQ screen is ever started, so no activity result is ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static void noQQ(final IUiListener listener, final String what) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_NO_QQ, "QQ is not available", what + ": no QQ client on this device")));
    }
}
