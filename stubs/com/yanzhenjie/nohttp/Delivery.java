// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): the worker threads of a queue and the hand-off of
// callbacks to the main Looper.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Delivery {
    public static ThreadPoolExecutor newExecutor(int threads, final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, name);
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error a caller sees: TimeoutError for a timeout, NetworkError for another IO failure. */
    public static Exception toError(Exception e) {
        if (e instanceof SocketTimeoutException) return new TimeoutError(e.getMessage(), e);
        if (e instanceof IOException) return new NetworkError(e.getMessage(), e);
        return e;
    }
}
