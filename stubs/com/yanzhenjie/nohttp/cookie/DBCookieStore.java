// Stand-in for NoHttp's cookie store (com.yanzhenjie.nohttp.cookie, not served): cookies kept in memory per host,
// sent back on later requests while enabled.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class DBCookieStore {
    private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private boolean mEnable = true;

    /**
     * The context is ignored in this stub, unlike NoHttp, which uses it to open its cookie
     * database.
     */
    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    /** The Cookie headers to send to the uri. */
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        return mCookieManager.get(uri, requestHeaders);
    }

    /** Keeps the cookies a response set. */
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (mEnable) mCookieManager.put(uri, responseHeaders);
    }

    public boolean isEnable() {
        return mEnable;
    }
}
