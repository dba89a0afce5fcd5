/*
 * Callback base for network requests. Subclasses must implement onSuccess(T), while the
 * request-code variants, onFailed() and onResponseState default to doing nothing. The exception is
 * onFailed(what, response), which inspects the response's exception and may show a centered
 * network-unavailable toast.
 */
package com.quaveren.ata.http;

import com.google.gson.JsonSyntaxException;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.utils.ToastUtils;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * AbstractResponse 联网响应接口
 */

public abstract class AbstractResponse<T> {
    public abstract void onSuccess(T data);
    //若存在请求码，根据请求码匹配
    public void onSuccess(int what, Response<T> response) {}

    public void onFailed(){}

    public void onFailed(int what, Response<T> response) {

        // The check compares the exact exception class, so a subclass of NetworkError or
        // TimeoutError gets no toast.
        if (response.getException().getClass().equals(NetworkError.class) || response.getException().getClass().equals(TimeoutError.class)) {
            ToastUtils.showToastCenter(MyApplication.getInstance(), MyApplication.getContext().getString(R.string.network_is_not_available));
        }else if(response.getException().getClass().equals(JsonSyntaxException.class)){
        }
    }

    public void onResponseState(ResponseEnum responseState){

    }
}
