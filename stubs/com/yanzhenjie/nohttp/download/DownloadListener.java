// Stand-in for NoHttp (com.yanzhenjie.nohttp.download, not served): the callbacks of a download, on the main thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /** isResume: a broken download is continued from rangeSize bytes; allCount: full size, 0 if unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress 0..100, fileCount bytes there so far, speed in bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
