// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): the global settings given to NoHttp.initialize.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class InitializationConfig {
    private final Context mContext;
    private final int mConnectTimeout;
    private final int mReadTimeout;
    private final DiskCacheStore mCacheStore;
    private final DBCookieStore mCookieStore;
    private final NetworkExecutor mNetworkExecutor;

    private InitializationConfig(Builder builder) {
        mContext = builder.mContext;
        mConnectTimeout = builder.mConnectTimeout;
        mReadTimeout = builder.mReadTimeout;
        // Stores left unset stay null in this stub, so nothing is cached and no cookies are kept,
        // unlike NoHttp, which then builds its own database-backed cache and cookie stores.
        mCacheStore = builder.mCacheStore;
        mCookieStore = builder.mCookieStore;
        mNetworkExecutor = builder.mNetworkExecutor != null ? builder.mNetworkExecutor : new OkHttpNetworkExecutor();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return mContext;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public DiskCacheStore getCacheStore() {
        return mCacheStore;
    }

    public DBCookieStore getCookieStore() {
        return mCookieStore;
    }

    public NetworkExecutor getNetworkExecutor() {
        return mNetworkExecutor;
    }

    public static class Builder {
        private final Context mContext;
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;
        private DiskCacheStore mCacheStore;
        private DBCookieStore mCookieStore;
        private NetworkExecutor mNetworkExecutor;

        private Builder(Context context) {
            mContext = context == null ? null : context.getApplicationContext();
        }

        public Builder connectionTimeout(int millis) {
            mConnectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            mReadTimeout = millis;
            return this;
        }

        public Builder cacheStore(DiskCacheStore cacheStore) {
            mCacheStore = cacheStore;
            return this;
        }

        public Builder cookieStore(DBCookieStore cookieStore) {
            mCookieStore = cookieStore;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor executor) {
            mNetworkExecutor = executor;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
