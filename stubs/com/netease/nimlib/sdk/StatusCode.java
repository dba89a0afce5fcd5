// Stand-in for the NetEase NIM SDK (not served): login status reported to AuthServiceObserver.observeOnlineStatus.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * The SDK's StatusCode has more states than these five.
     */
    UNLOGIN, LOGINING, LOGINED, KICKOUT, PWD_ERROR
}
