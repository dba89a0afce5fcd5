/*
 * POST request builder with two modes: a params object stringified in the constructor, or map
 * mode, set by the URL-only constructor. execute sets the POST method and passes the builder and
 * callback to RequestManager.load.
 */
package com.quaveren.ata.http.request;

import android.content.Context;

import com.quaveren.ata.http.AbstractResponse;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * POST
 */

public class PostRequest<D> extends BaseRequest<PostRequest<D>> {


    public <T> PostRequest(Context context, String url, T params) {
        this.url = url;
        this.context = context;
        this.params = params.toString();
    }


    public <T> PostRequest(Context context, String url) {
        this.url = url;
        this.context = context;
        isPostMap = true;
    }
    public<T> void execute(AbstractResponse<T> response){
        if(isPostMap){
            // Stringifying here rather than in the constructor means entries added to mapParams
            // after construction are included.
            params = mapParams.toString();
        }
        requestMethod(RequestMethod.POST);

        RequestManager.load(this, response);

    }




}
