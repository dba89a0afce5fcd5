// Stand-in for the NetEase NIM SDK (not served): login status changes (logged in, logged out, kicked out by another client).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
