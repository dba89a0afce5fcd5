// Stand-in for the QQ open SDK (com.tencent.connect, not served): the QQ user-info call; with no QQ service it
// answers onError on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        // Every call ends in onError with code -1, where the QQ SDK fetches the profile and
        // answers onComplete.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(-1, "QQ is not available", "getUserInfo: no QQ service for " + mToken.getOpenId())));
    }
}
