// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): the callbacks of a queued request, on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
