/*
 * Declares two no-argument callbacks that an owner invokes on an adapter; each implementation
 * decides what it releases.
 */
package com.quaveren.ata.chat.common.adapter;

public interface IScrollStateListener {

    /**
     * 该接口用于外部将不可变的adapter数据回收(防止内存溢出(如view的cache))
     */
    void reclaim();

    /**
     * 该接口用于外部将不可变的adapter数据回收(防止内存溢出(如view的cache))
     */
    void onImmutable();

}
