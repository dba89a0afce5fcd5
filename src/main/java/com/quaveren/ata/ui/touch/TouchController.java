/*
 * Contract a parent view uses to ask a controller to intercept touches and then handle them.
 */
package com.quaveren.ata.ui.touch;

import android.view.MotionEvent;

/**
 * 用于接收事件的父容器会调用该接口，用于处理相应的事件
 */
public interface TouchController {

    boolean onControllerTouchEvent(MotionEvent ev);

    boolean onControllerInterceptTouchEvent(MotionEvent ev);

}
