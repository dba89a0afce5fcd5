// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): the outcome of a request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public interface Response<T> {
    Request<T> request();

    /** HTTP status, 0 when no answer came. */
    int responseCode();

    Headers getHeaders();

    boolean isSucceed();

    boolean isFromCache();

    T get();

    Exception getException();
}
