// Stand-in for the NetEase NIM SDK (not served): the result code that RequestCallbackWrapper.onResult gives on success.
package com.netease.nimlib.sdk;

public class ResponseCode {
    /**
     * Only the success code is defined here, unlike the SDK's ResponseCode, which also names
     * failure codes.
     */
    public static final int RES_SUCCESS = 200;
}
