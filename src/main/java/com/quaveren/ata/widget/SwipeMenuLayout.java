/*
 * Lays out a row as full-width content followed by menu children beyond its right edge, and
 * reveals them by moving the view's own scrollX between 0 and menuWidth. onMeasure totals
 * menuWidth, which the touch code uses as the scroll limit. onInterceptTouchEvent takes a gesture
 * away from the children once it turns horizontal. onTouchEvent then drags scrollX with the finger
 * and, on release, snaps the row open or shut. smoothScrollTo hands that snap to the Scroller, and
 * computeScroll replays it frame by frame.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content (full width) and whose other children form a menu
 * at its right, revealed by swiping the row to the left. A tap on the content of an open row
 * closes it; setSwipeEnable(false) keeps it closed.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Distance in pixels the finger must travel horizontally before a move counts as a swipe.
     */
    private final int touchSlop;
    /**
     * Animates scrollX for the snap; quickClose aborts it and computeScroll reads from it.
     */
    private final Scroller scroller;
    private boolean swipeEnable = true;
    /**
     * Sum of the measured widths of the visible menu children, recomputed on every measure. It is
     * the largest allowed scrollX, and 0 means no swipe is ever started.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    /**
     * X of the previous move, so each move scrolls by the step since the last one.
     */
    private float lastX;
    /**
     * True once the current gesture has been taken as a horizontal swipe; reset on every down.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
    }

    /**
     * 立即关闭菜单，无动画
     */
    public void quickClose() {
        // Aborting first stops computeScroll from pulling the row back toward the old target after
        // the jump.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The first child is forced to the full row width, so the menu laid out after it
            // starts off screen.
            if (i == 0) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                // Menu children may be at most the row width and their widths add up, e.g. 200 and
                // 160 give menuWidth 360.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit side by side from x 0. With width 1080 and menuWidth 360 the menu spans
            // 1080 to 1440, and scrollX 360 shows 360 to 1440. Menu children get the row's full
            // height; the content keeps its own.
            child.layout(left, 0, left + child.getMeasuredWidth(), i == 0 ? child.getMeasuredHeight() : height);
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The gesture is taken only when swiping is on, there is a menu, and the move is
                // past the slop and more horizontal than vertical, so vertical list scrolling
                // still passes through.
                if (swipeEnable && menuWidth > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the parent list from intercepting the rest of the gesture as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true sends ACTION_CANCEL to the child and the rest of the gesture
                    // to onTouchEvent. lastX still holds the down position, so the first drag step
                    // covers the whole distance since the down.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 菜单打开时点击内容区域只关闭菜单
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // ev.getX is not shifted by scrolling, so the content is visible at x below
                    // width minus scrollX. With width 1080 and scrollX 360, a lift left of 720
                    // closes the row, and returning true cancels the child's own click.
                    smoothScrollTo(0);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true keeps move and up events coming when no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // With swiping off, moves fall through to the base handling and the row stays put.
                if (!swipeEnable) {
                    break;
                }
                // A drag can also start here, when the down reached this view directly instead of
                // through interception.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger left raises scrollX by the same step: scrollX 100, lastX
                    // 500 and x 470 give 130, which is then clamped to 0..menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                // Updated on every move, including before the slop is crossed, so a drag begun
                // here starts from the latest position instead of jumping by the slop.
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps to whichever end is nearer: with menuWidth 360, scrollX 200 (past 180)
                    // opens the row and 150 closes it.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                } else if (getScrollX() > 0) {
                    // A tap on an open row with no drag closes it.
                    smoothScrollTo(0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // Animates from the current scrollX to x over 200 ms; the invalidate makes the system call
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs, so each step scrolls and asks for
        // another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
