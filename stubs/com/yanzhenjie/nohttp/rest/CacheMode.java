// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): how a request uses the cache store.
package com.yanzhenjie.nohttp.rest;

/**
 * Only two of NoHttp's cache modes exist in this stub.
 */
public enum CacheMode {
    /** HTTP's own rules: a cached answer with ETag/Last-Modified is revalidated, a 304 serves it. */
    DEFAULT,
    /** Always the network; the cache is neither read nor written. */
    NONE_CACHE_REQUEST_NETWORK
}
