// Stand-in for the NetEase NIM SDK (not served): shortcuts to the services of NIMClient.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMSDK {
    public static MsgService getMsgService() {
        return NIMClient.getService(MsgService.class);
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    public static AuthService getAuthService() {
        return NIMClient.getService(AuthService.class);
    }
}
