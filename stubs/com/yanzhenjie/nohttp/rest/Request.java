// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): a request whose answer parseResponse turns into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Delivery;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.yanzhenjie.nohttp.error.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class Request<T> extends BasicRequest<Request<T>> {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the body into the result; what it throws becomes the response's exception. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    /** Runs the request on the calling thread. */
    Response<T> execute() {
        int code = 0;
        Headers headers = null;
        boolean fromCache = false;
        HttpURLConnection conn = null;
        try {
            DiskCacheStore store = getCacheMode() == CacheMode.DEFAULT ? NoHttp.getInitializeConfig().getCacheStore() : null;
            String key = cacheKey();
            Object[] cached = store == null ? null : store.get(key);
            Headers validators = new Headers();
            if (cached != null) {
                Headers old = (Headers) cached[0];
                if (old.getFirstValue("ETag") != null) validators.add("If-None-Match", old.getFirstValue("ETag"));
                if (old.getFirstValue("Last-Modified") != null)
                    validators.add("If-Modified-Since", old.getFirstValue("Last-Modified"));
            }
            conn = connect(validators);
            code = conn.getResponseCode();
            headers = new Headers(conn.getHeaderFields());
            byte[] body;
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
                headers = (Headers) cached[0];
                body = (byte[]) cached[1];
                fromCache = true;
            } else {
                body = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
                if (code >= 400) {
                    return new RestResponse<>(this, false, code, headers, null,
                            new ServerError(code, StringRequest.parseResponseString(headers, body)));
                }
                if (store != null) {
                    String cc = headers.getFirstValue("Cache-Control");
                    boolean validatable = headers.getFirstValue("ETag") != null || headers.getFirstValue("Last-Modified") != null;
                    if (code == HttpURLConnection.HTTP_OK && validatable && (cc == null || !cc.contains("no-store"))) {
                        store.replace(key, headers, body);
                    } else {
                        store.remove(key);
                    }
                }
            }
            return new RestResponse<>(this, fromCache, code, headers, parseResponse(headers, body), null);
        } catch (Exception e) {
            return new RestResponse<>(this, fromCache, code, headers, null, Delivery.toError(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
