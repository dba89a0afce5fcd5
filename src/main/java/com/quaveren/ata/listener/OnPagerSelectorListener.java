/*
 * Reports the position of the newly selected pager page.
 */
package com.quaveren.ata.listener;

public interface OnPagerSelectorListener {

    void onPagerSelectorListener(int position);

}
