// Stand-in for the NetEase NIM SDK (not served): folds the three RequestCallback outcomes into one onResult(code, result, exception).
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    /** code is 200 on success, the failure code otherwise, 1000 with an exception. */
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(ResponseCode.RES_SUCCESS, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
