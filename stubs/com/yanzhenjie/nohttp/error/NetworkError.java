// Stand-in for NoHttp (com.yanzhenjie.nohttp.error, not served): the server could not be reached or the transfer broke.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
