/*
 * Signals a data update along with whether it succeeded.
 */
package com.quaveren.ata.listener;

public interface OnDataChangedListener {

    /**
     * 更新数据
     */
    void onDataChangedListener(boolean isSuccess);

}
