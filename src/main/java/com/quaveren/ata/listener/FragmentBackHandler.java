package com.quaveren.ata.listener;

/**
 * 处理返回事件接口：处理后返回true，退出处理返回false
 */
public interface FragmentBackHandler{
    /**
     * 返回上一页
     * @return true - 处理了返回事件 | false - 未处理返回事件
     */
    boolean onBackPressed();
}
