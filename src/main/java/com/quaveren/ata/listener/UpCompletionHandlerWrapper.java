/*
 * Qiniu upload completion callback that also carries the local file path.
 */
package com.quaveren.ata.listener;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandlerWrapper {


    void complete(String key, ResponseInfo info, JSONObject response, String path);
}
