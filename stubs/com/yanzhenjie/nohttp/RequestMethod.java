// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): the HTTP methods a request can use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * This stub has fewer methods than NoHttp's enum, which also has PATCH, OPTIONS and TRACE.
     */
    GET, POST, PUT, DELETE, HEAD;

    /** Whether the method carries a request body. */
    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == DELETE;
    }
}
