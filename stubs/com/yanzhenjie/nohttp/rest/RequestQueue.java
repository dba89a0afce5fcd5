// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest, not served): runs requests on worker threads and reports
// each on the main thread: onStart, onSucceed or onFailed, onFinish.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Delivery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public class RequestQueue {
    private final ThreadPoolExecutor mExecutor;
    private final List<Request<?>> mRequests = new CopyOnWriteArrayList<>();

    public RequestQueue(int threadPoolSize) {
        mExecutor = Delivery.newExecutor(threadPoolSize, "NoHttp-Request");
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mRequests.add(request);
        mExecutor.execute(() -> {
            if (!request.isCanceled()) {
                Delivery.post(() -> listener.onStart(what));
                final Response<T> response = request.execute();
                Delivery.post(() -> {
                    if (!request.isCanceled()) {
                        if (response.isSucceed()) listener.onSucceed(what, response);
                        else listener.onFailed(what, response);
                    }
                    listener.onFinish(what);
                });
            }
            mRequests.remove(request);
        });
    }

    public int unFinishSize() {
        return mRequests.size();
    }

    public void cancelBySign(Object sign) {
        for (Request<?> r : mRequests) {
            if (sign != null && sign.equals(r.getTag())) r.cancel();
        }
    }

    public void cancelAll() {
        for (Request<?> r : mRequests) r.cancel();
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }
}
