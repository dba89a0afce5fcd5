/*
 * Fluent setters shared by the POST builders. Each writes one RequestOptions field that
 * RequestManager.load later reads, then returns the same object typed as R, so a chain keeps the
 * concrete builder type.
 */
package com.quaveren.ata.http.request;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

/**
 * The setters of a PostRequest; each returns the request itself (R) so calls chain. R is bound
 * to PostRequest so that a raw PostRequest (as IRequest.post returns it) still chains as a
 * PostRequest.
 */
public abstract class BaseRequest<R extends PostRequest> extends RequestOptions {

    /**
     * The cast is unchecked. Erasure means it never fails inside this method; a mismatched R would
     * only show up where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    /**
     * Adds a parameter; a null value removes the key.
     */
    public R params(String key, Object value) {
        // Goes through putParam, so a value JSONObject rejects is logged and dropped rather than
        // thrown.
        putParam(key, value);
        return self();
    }

    public R requestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R what(int what) {
        this.what = what;
        return self();
    }

    public R loading(boolean loading) {
        this.loading = loading;
        return self();
    }

    public R isCloseDialog(boolean isCloseDialog) {
        this.isCloseDialog = isCloseDialog;
        return self();
    }

    /**
     * In milliseconds. RequestManager applies only values above 0, so 0 or a negative value keeps
     * NoHttp's configured timeout.
     */
    public R readTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return self();
    }
}
