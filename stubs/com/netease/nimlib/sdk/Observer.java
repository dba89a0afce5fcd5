// Stand-in for the NetEase NIM SDK (not served): event listener; registered with the observe* calls, called on the main thread.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
