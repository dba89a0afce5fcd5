// Stand-in for the NetEase NIM SDK (not served): login and logout of the in-memory IM service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Answers the LoginInfo on success; 302 for a wrong token or an empty account/token. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
