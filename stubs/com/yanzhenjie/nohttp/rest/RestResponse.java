// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): the plain Response implementation.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class RestResponse<T> implements Response<T> {
    private final Request<T> mRequest;
    private final boolean mFromCache;
    private final int mCode;
    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    public RestResponse(Request<T> request, boolean fromCache, int code, Headers headers, T result, Exception exception) {
        mRequest = request;
        mFromCache = fromCache;
        mCode = code;
        mHeaders = headers == null ? new Headers() : headers;
        mResult = result;
        mException = exception;
    }

    @Override
    public Request<T> request() {
        return mRequest;
    }

    @Override
    public int responseCode() {
        return mCode;
    }

    @Override
    public Headers getHeaders() {
        return mHeaders;
    }

    @Override
    public boolean isSucceed() {
        return mException == null;
    }

    @Override
    public boolean isFromCache() {
        return mFromCache;
    }

    @Override
    public T get() {
        return mResult;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return mException == null ? String.valueOf(mResult) : String.valueOf(mException);
    }
}
