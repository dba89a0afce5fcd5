/*
 * Options for a GET without a context: the constructor sets the URL and fixes the method, and
 * context stays null.
 */
package com.quaveren.ata.http.request;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A GET made without a Context (IRequestRx); mapParams go into the query string.
 */
public class GetRequestRx extends RequestOptions {

    public GetRequestRx(String url) {
        this.url = url;
        requestMethod = RequestMethod.GET;
    }
}
