// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): what every request holds (url, method, params, body,
// headers, timeouts, cache mode) and how it is put on the wire through HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BasicRequest<R extends BasicRequest<R>> {
    private final String mUrl;
    private final RequestMethod mMethod;
    private final List<String[]> mParams = new ArrayList<>();
    private final Headers mHeaders = new Headers();
    private String mBody;
    private String mContentType;
    private int mConnectTimeout = -1;
    private int mReadTimeout = -1;
    private CacheMode mCacheMode = CacheMode.DEFAULT;
    private Object mTag;
    private volatile boolean mCanceled;

    protected BasicRequest(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method == null ? RequestMethod.GET : method;
    }

    public String url() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    public R add(String key, String value) {
        mParams.add(new String[]{key, value == null ? "" : value});
        return (R) this;
    }

    public R add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public R add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    public R add(String key, boolean value) {
        return add(key, String.valueOf(value));
    }

    public R add(String key, double value) {
        return add(key, String.valueOf(value));
    }

    public R setDefineRequestBody(String body, String contentType) {
        mBody = body;
        mContentType = contentType;
        return (R) this;
    }

    public R setDefineRequestBodyForJson(String json) {
        return setDefineRequestBody(json, "application/json; charset=utf-8");
    }

    public R addHeader(String name, String value) {
        mHeaders.add(name, value);
        return (R) this;
    }

    public R setHeader(String name, String value) {
        mHeaders.set(name, value);
        return (R) this;
    }

    public R setConnectTimeout(int millis) {
        mConnectTimeout = millis;
        return (R) this;
    }

    public R setReadTimeout(int millis) {
        mReadTimeout = millis;
        return (R) this;
    }

    public R setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
        return (R) this;
    }

    public CacheMode getCacheMode() {
        return mCacheMode;
    }

    public R setTag(Object tag) {
        mTag = tag;
        return (R) this;
    }

    public Object getTag() {
        return mTag;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Key of this request in the cache store: method, url and what is sent. */
    protected String cacheKey() {
        return mMethod + " " + mUrl + " " + paramString() + " " + (mBody == null ? "" : mBody);
    }

    private String paramString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : mParams) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Opens the connection, sends headers, cookies and body; the caller reads the answer. */
    protected HttpURLConnection connect(Headers extraHeaders) throws IOException {
        InitializationConfig config = NoHttp.getInitializeConfig();
        String url = mUrl;
        String params = paramString();
        boolean formBody = mMethod.allowRequestBody() && mBody == null;
        if (!formBody && params.length() > 0) url += (url.contains("?") ? "&" : "?") + params;
        Logger.d(mMethod + " " + url);

        HttpURLConnection conn = config.getNetworkExecutor().open(new URL(url));
        conn.setRequestMethod(mMethod.name());
        conn.setConnectTimeout(mConnectTimeout >= 0 ? mConnectTimeout : config.getConnectTimeout());
        conn.setReadTimeout(mReadTimeout >= 0 ? mReadTimeout : config.getReadTimeout());
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        for (Headers h : new Headers[]{mHeaders, extraHeaders}) {
            if (h == null) continue;
            for (Map.Entry<String, List<String>> e : h.toMap().entrySet()) {
                for (String v : e.getValue()) conn.addRequestProperty(e.getKey(), v);
            }
        }
        DBCookieStore cookies = config.getCookieStore();
        if (cookies != null && cookies.isEnable()) {
            try {
                for (Map.Entry<String, List<String>> e : cookies.get(new URI(url), conn.getRequestProperties()).entrySet()) {
                    for (String v : e.getValue()) conn.addRequestProperty(e.getKey(), v);
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        }

        byte[] body = null;
        if (mBody != null) {
            body = mBody.getBytes(StandardCharsets.UTF_8);
            if (mContentType != null) conn.setRequestProperty("Content-Type", mContentType);
        } else if (formBody) {
            body = params.getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        conn.getResponseCode();
        if (cookies != null) {
            try {
                cookies.put(new URI(url), conn.getHeaderFields());
            } catch (Exception e) {
                Logger.w(e);
            }
        }
        return conn;
    }
}
