/*
 * FrameLayout that lets a DragController look at each touch first and routes the rest of the
 * gesture to it once it claims the touch. setup must run before any touch reaches the layer, since
 * the intercept path calls the controller directly. Events the controller declines go to the
 * default FrameLayout handling, so children still receive them.
 */
package com.quaveren.ata.ui.touch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {

    private static final String TAG = DragLayer.class.getSimpleName();
    private DragController mDragController;

    private TouchController mActiveController;   // 当前正在处理滑动事件的controller

    public DragLayer(@NonNull Context context) {
        super(context);
    }

    public DragLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(DragController dragController) {
        mDragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Previously active controller is done.
        mActiveController = null;
        // Returning true makes the framework send the later events of the gesture to onTouchEvent,
        // where the stored controller handles them.
        if (mDragController.onControllerInterceptTouchEvent(ev)) {
            mActiveController = mDragController;
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no controller is active, for example because a child declined the touch, the
        // default FrameLayout handling applies.
        if (mActiveController != null) {
            // Event already being handled by a drag controller.
            return mActiveController.onControllerTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

}
