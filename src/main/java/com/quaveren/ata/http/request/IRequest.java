/*
 * Static factory for request builders: each method only constructs a PostRequest, GetRequest,
 * DownloadRequest or UploadRequest from the Context and URL. The post and upload overloads that
 * take params pass them to the constructor. The overloads without params leave parameters to the
 * builder; for PostRequest this switches it to map mode, where mapParams is read at execute time.
 */
package com.quaveren.ata.http.request;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Request
 *
 */

public class IRequest{
    public static <T> PostRequest post(@NonNull Context context, @NonNull String url, @NonNull T params) {
        return new PostRequest(context, url, params);
    }

    public static <T> PostRequest post(@NonNull Context context, @NonNull String url) {
        return new PostRequest(context, url);
    }

    public static GetRequest get(@NonNull Context context, @NonNull String url) {
        return new GetRequest(context, url);
    }

    public static DownloadRequest download(@NonNull Context context, @NonNull String url) {
        return new DownloadRequest(context, url);
    }

    public static <T> UploadRequest upload(@NonNull Context context, @NonNull String url) {
        return new UploadRequest(context, url);
    }

    public static  <T> UploadRequest upload(@NonNull Context context, @NonNull String url, @NonNull T params) {
        return new UploadRequest(context, url, params);
    }
}
