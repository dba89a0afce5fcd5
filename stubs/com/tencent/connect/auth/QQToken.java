// Stand-in for the QQ open SDK (com.tencent.connect.auth, not served): app id, open id and access token of a session.
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    /**
     * mExpiresIn is ignored, so a stored token never expires here, while the QQ SDK also checks
     * the expiry time.
     */
    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null;
    }
}
