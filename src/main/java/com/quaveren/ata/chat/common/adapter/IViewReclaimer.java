package com.quaveren.ata.chat.common.adapter;

import android.view.View;

/**
 * Receives views the Recycler no longer uses so they can be released.
 */
public interface IViewReclaimer {

    /**
     * 回收Recycler内未使用的View
     * @param view 未使用的View
     */
    void reclaimView(View view);

}
