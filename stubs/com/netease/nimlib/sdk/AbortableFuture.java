// Stand-in for the NetEase NIM SDK (not served): an InvocationFuture that can be abandoned before its result is delivered.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
