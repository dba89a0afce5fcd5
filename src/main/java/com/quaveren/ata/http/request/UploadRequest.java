/*
 * Builds a POST whose response may be an AbstractResponseUpload. execute fixes the body and the
 * method, then passes itself to RequestManager.load.
 */
package com.quaveren.ata.http.request;

import android.content.Context;

import com.quaveren.ata.http.AbstractResponse;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * POST with the upload hooks of AbstractResponseUpload (onStart, onFinish, onError ...); the
 * body is made as PostRequest makes it.
 */
public class UploadRequest extends RequestOptions {

    public UploadRequest(Context context, String url) {
        this.url = url;
        this.context = context;
        isPostMap = true;
    }

    /**
     * params.toString() becomes the body as it is, so T should render JSON text, as a JSONObject
     * does. A null params throws NullPointerException.
     */
    public <T> UploadRequest(Context context, String url, T params) {
        this.url = url;
        this.context = context;
        this.params = params.toString();
    }

    public <T> void execute(AbstractResponse<T> response) {
        // The body is built at execute time, so parameters added after construction are included.
        if (isPostMap) {
            params = mapParams.toString();
        }
        requestMethod = RequestMethod.POST;
        RequestManager.load(this, response);
    }
}
