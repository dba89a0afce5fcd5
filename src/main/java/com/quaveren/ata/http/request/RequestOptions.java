/*
 * Shared state of every request builder: subclass setters write these fields, and
 * RequestManager.load reads them when the request is sent.
 */
package com.quaveren.ata.http.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every request carries; RequestManager reads these fields when it sends the request.
 */
public abstract class RequestOptions {

    /**
     * May be null. Then no session is added to the URL and no dialog is shown.
     */
    protected Context context;
    protected String url;
    /**
     * The body of a POST, fixed by PostRequest (its params object or mapParams, as text).
     */
    protected String params;
    /**
     * true: the POST body is made from mapParams when the request is executed.
     */
    protected boolean isPostMap;
    /**
     * The key/value parameters; its toString() is the JSON body sent.
     */
    protected JSONObject mapParams = new JSONObject();
    /**
     * Defaults to GET. GetRequest and UploadRequest overwrite it in execute.
     */
    protected RequestMethod requestMethod = RequestMethod.GET;
    /**
     * null: NoHttp's own default.
     */
    protected CacheMode cacheMode;
    /**
     * Request code handed back in the two-argument callbacks.
     */
    protected int what;
    /**
     * Show a loading dialog while the request runs.
     */
    protected boolean loading;
    /**
     * false keeps the loading dialog up after this request ends (the next request on the same
     * screen, or the user, closes it).
     */
    protected boolean isCloseDialog = true;
    /**
     * In milliseconds; 0 keeps the time NoHttp was set up with.
     */
    protected int readTimeout;

    /**
     * A null value removes the key. A JSONException, for example from a null key or a NaN or
     * infinite number, is printed and leaves the map as it was.
     */
    void putParam(String key, Object value) {
        try {
            mapParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
