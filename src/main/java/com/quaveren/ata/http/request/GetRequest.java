/*
 * Builds a GET that may show the screen's shared loading dialog. execute fixes the method to GET
 * and hands the options to RequestManager.load, which sends them and calls back the
 * AbstractResponse.
 */
package com.quaveren.ata.http.request;

import android.content.Context;

import com.quaveren.ata.http.AbstractResponse;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

/**
 * GET, with the loading dialog and cache settings of a request.
 */
public class GetRequest extends RequestOptions {

    public GetRequest(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public GetRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Takes effect only when context is an Activity that is not finishing. For any other context,
     * RequestManager shows no dialog.
     */
    public GetRequest loading(boolean loading) {
        this.loading = loading;
        return this;
    }

    /**
     * false keeps the loading dialog up after the request ends.
     */
    public GetRequest isCloseDialog(boolean isCloseDialog) {
        this.isCloseDialog = isCloseDialog;
        return this;
    }

    public <T> void execute(AbstractResponse<T> response) {
        // The method is set here, at send time, so load always sees GET whatever the field held
        // before.
        requestMethod = RequestMethod.GET;
        RequestManager.load(this, response);
    }
}
