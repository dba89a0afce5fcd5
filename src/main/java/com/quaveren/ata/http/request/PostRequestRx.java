/*
 * Options for a POST without a context: the constructor sets the URL, the POST method and
 * isPostMap. params and context stay null.
 */
package com.quaveren.ata.http.request;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A POST made without a Context (IRequestRx); its body is mapParams as JSON.
 */
public class PostRequestRx extends RequestOptions {

    public PostRequestRx(String url) {
        this.url = url;
        isPostMap = true;
        requestMethod = RequestMethod.POST;
    }
}
