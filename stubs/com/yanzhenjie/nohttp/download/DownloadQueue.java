// Stand-in for NoHttp (com.yanzhenjie.nohttp.download, not served): runs downloads on worker threads.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Delivery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadQueue {
    private final ThreadPoolExecutor mExecutor;
    private final List<DownloadRequest> mRequests = new CopyOnWriteArrayList<>();

    public DownloadQueue(int threadPoolSize) {
        mExecutor = Delivery.newExecutor(threadPoolSize, "NoHttp-Download");
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mRequests.add(request);
        mExecutor.execute(() -> {
            request.download(what, listener);
            mRequests.remove(request);
        });
    }

    public int unFinishSize() {
        return mRequests.size();
    }

    public void cancelAll() {
        for (DownloadRequest r : mRequests) r.cancel();
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }
}
