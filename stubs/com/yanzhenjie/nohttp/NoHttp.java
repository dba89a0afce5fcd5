// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): entry point; makes requests and the queues that run them.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class NoHttp {
    private static InitializationConfig sConfig;
    private static RequestQueue sRequestQueue;
    private static DownloadQueue sDownloadQueue;

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /** The config given to initialize, or the defaults (10 s timeouts, no cache, no cookies). */
    public static synchronized InitializationConfig getInitializeConfig() {
        // Without initialize this stub quietly builds a default config, unlike NoHttp, which
        // throws when it was never initialised.
        if (sConfig == null) sConfig = InitializationConfig.newBuilder(null).build();
        return sConfig;
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null) sRequestQueue = newRequestQueue();
        return sRequestQueue;
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) sDownloadQueue = newDownloadQueue();
        return sDownloadQueue;
    }
}
