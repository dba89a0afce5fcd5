/*
 * Adds empty upload lifecycle hooks (start, cancel, progress, finish, error), each keyed by the
 * request code what.
 */
package com.quaveren.ata.http;

public abstract class AbstractResponseUpload<T> extends AbstractResponse<T> {
    //可以复写的方法
    public void onStart(int what) {}
    public void onCancel(int what) {}
    public void onProgress(int what, int progress) {}
    public void onFinish(int what) {}
    public void onError(int what, Exception exception) {}
}
