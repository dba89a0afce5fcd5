/*
 * Reports the index of the item that became checked.
 */
package com.quaveren.ata.listener;

public interface OnCheckedListener {
    /**
     * 选中了
     *
     * @param index
     */
    void onItemCheckedListener(int index);
}
