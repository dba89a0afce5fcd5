// Stand-in for NoHttp (com.yanzhenjie.nohttp.error, not served): the server answered with an HTTP error status.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {
    private final int mCode;

    public ServerError(int code, String message) {
        super("HTTP " + code + (message == null ? "" : ": " + message));
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
