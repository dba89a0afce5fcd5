/*
 * Builds a file download: the setters fill fields, and execute turns them into a NoHttp download
 * request placed on NoHttp's shared download queue. Progress and results go to the
 * DownloadListener. This request never passes through RequestManager, so no session token, loading
 * dialog or parameter body is added to it.
 */
package com.quaveren.ata.http.request;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.rest.CacheMode;

/**
 * 下载文件 into fileFolder/fileName. A broken download is resumed on the next execute; an
 * existing file is kept and reported as finished at once unless isDeleteOld(true).
 */
public class DownloadRequest extends RequestOptions {

    /**
     * Handed to NoHttp unchanged.
     */
    private String fileFolder;
    /**
     * null: the name NoHttp takes from the URL.
     */
    private String fileName;
    /**
     * Passed as NoHttp's delete-old flag. It is false unless set, so an existing file is kept.
     */
    private boolean isDeleteOld;

    public DownloadRequest(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public DownloadRequest fileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
        return this;
    }

    public DownloadRequest fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadRequest isDeleteOld(boolean isDeleteOld) {
        this.isDeleteOld = isDeleteOld;
        return this;
    }

    /**
     * Request code handed back to the listener.
     */
    public DownloadRequest what(int what) {
        this.what = what;
        return this;
    }

    public DownloadRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Starts the download; each call makes a new transfer, so it can be called again after a
     * failure.
     */
    public void execute(DownloadListener listener) {
        // The fourth argument, true, turns on NoHttp's range support, which is what lets a broken
        // download resume. The fifth is the delete-old flag.
        com.yanzhenjie.nohttp.download.DownloadRequest request =
                NoHttp.createDownloadRequest(url, fileFolder, fileName, true, isDeleteOld);
        // Only a non-null cache mode and a positive timeout override NoHttp's defaults, the same
        // rule RequestManager.load applies.
        if (cacheMode != null) {
            request.setCacheMode(cacheMode);
        }
        if (readTimeout > 0) {
            request.setReadTimeout(readTimeout);
        }
        // what is the only thing that tells downloads apart in the listener's callbacks. Two
        // downloads given the same what look identical there.
        NoHttp.getDownloadQueueInstance().add(what, request, listener);
    }
}
