/*
 * Static factory for the Rx-style builders, creating a PostRequestRx or GetRequestRx from a URL
 * alone, with no Context.
 */
package com.quaveren.ata.http.request;

/**
 * Request
 */

public class IRequestRx {

    public static <T> PostRequestRx post(String url) {
        return new PostRequestRx(url);
    }

    public static GetRequestRx get(String url) {
        return new GetRequestRx(url);
    }

}
