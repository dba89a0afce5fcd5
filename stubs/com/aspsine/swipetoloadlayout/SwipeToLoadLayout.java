// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): a layout holding a header
// (R.id.swipe_refresh_header), the content (R.id.swipe_target) and a footer (R.id.swipe_load_more_footer).
// setRefreshing(true) / setLoadingMore(true), or pulling the content past the header / footer height, shows the
// header / footer, runs its triggers and calls the listener; setRefreshing(false) / setLoadingMore(false) completes.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.quaveren.ata.R;

public class SwipeToLoadLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private View mHeader;
    private View mTarget;
    private View mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private int mRefreshCompleteDelayDuration = 300;
    private int mLoadMoreCompleteDelayDuration = 300;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /** How far the content is moved: > 0 shows the header, < 0 the footer. */
    private int mOffset;
    private float mDownY;
    /** 1 while the header is pulled by hand, -1 the footer, 0 otherwise. */
    private int mDragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id == R.id.swipe_refresh_header) mHeader = child;
            else if (id == R.id.swipe_target) mTarget = child;
            else if (id == R.id.swipe_load_more_footer) mFooter = child;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    public void setRefreshCompleteDelayDuration(int millis) {
        mRefreshCompleteDelayDuration = millis;
    }

    public void setLoadMoreCompleteDelayDuration(int millis) {
        mLoadMoreCompleteDelayDuration = millis;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshEnabled || mRefreshing || mLoadingMore) return;
            if (mHeader instanceof SwipeTrigger) ((SwipeTrigger) mHeader).onPrepare();
            startRefresh(true);
        } else if (mRefreshing) {
            mRefreshing = false;
            if (mHeader instanceof SwipeTrigger) ((SwipeTrigger) mHeader).onComplete();
            mHandler.postDelayed(() -> reset(mHeader), mRefreshCompleteDelayDuration);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!mLoadMoreEnabled || mLoadingMore || mRefreshing) return;
            if (mFooter instanceof SwipeTrigger) ((SwipeTrigger) mFooter).onPrepare();
            startLoadMore(true);
        } else if (mLoadingMore) {
            mLoadingMore = false;
            if (mFooter instanceof SwipeTrigger) ((SwipeTrigger) mFooter).onComplete();
            mHandler.postDelayed(() -> reset(mFooter), mLoadMoreCompleteDelayDuration);
        }
    }

    private void startRefresh(boolean automatic) {
        mRefreshing = true;
        int height = height(mHeader);
        if (mHeader instanceof SwipeTrigger) {
            ((SwipeTrigger) mHeader).onMove(height, false, automatic);
            ((SwipeTrigger) mHeader).onRelease();
        }
        setOffset(height);
        if (mHeader instanceof SwipeRefreshTrigger) ((SwipeRefreshTrigger) mHeader).onRefresh();
        if (mRefreshListener != null) mRefreshListener.onRefresh();
    }

    private void startLoadMore(boolean automatic) {
        mLoadingMore = true;
        int height = height(mFooter);
        if (mFooter instanceof SwipeTrigger) {
            ((SwipeTrigger) mFooter).onMove(height, false, automatic);
            ((SwipeTrigger) mFooter).onRelease();
        }
        setOffset(-height);
        if (mFooter instanceof SwipeLoadMoreTrigger) ((SwipeLoadMoreTrigger) mFooter).onLoadMore();
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore();
    }

    /** Moves the content back and resets the header or footer, unless a new refresh / load started meanwhile. */
    private void reset(View trigger) {
        if (mRefreshing || mLoadingMore || mDragging != 0) return;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onMove(0, true, false);
            ((SwipeTrigger) trigger).onReset();
        }
        setOffset(0);
    }

    private static int height(View v) {
        return v == null ? 0 : v.getMeasuredHeight();
    }

    /**
     * The content jumps to the new offset in a single layout pass here, and the header or footer
     * gets one onMove with its full height; the library scrolls there with an animation and
     * reports each step of it to onMove.
     */
    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTarget == null || mRefreshing || mLoadingMore) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mRefreshEnabled && mHeader != null && !mTarget.canScrollVertically(-1)) {
                    mDragging = 1;
                } else if (dy < -mTouchSlop && mLoadMoreEnabled && mFooter != null && !mTarget.canScrollVertically(1)) {
                    mDragging = -1;
                }
                if (mDragging != 0) {
                    View trigger = mDragging > 0 ? mHeader : mFooter;
                    if (trigger instanceof SwipeTrigger) ((SwipeTrigger) trigger).onPrepare();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging == 0) return super.onTouchEvent(ev);
        View trigger = mDragging > 0 ? mHeader : mFooter;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = (int) ((ev.getY() - mDownY) * DRAG_RATE);
                offset = mDragging > 0 ? Math.max(0, offset) : Math.min(0, offset);
                if (trigger instanceof SwipeTrigger) ((SwipeTrigger) trigger).onMove(Math.abs(offset), false, false);
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dir = mDragging;
                mDragging = 0;
                // Loading starts here only when the pull reaches the header or footer height, and
                // the drag has no upper limit; the library compares against a trigger offset that
                // can be set (setRefreshTriggerOffset / setLoadMoreTriggerOffset) and caps the
                // drag at a final drag offset.
                boolean far = Math.abs(mOffset) >= height(trigger) && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (far && dir > 0) {
                    startRefresh(false);
                } else if (far) {
                    startLoadMore(false);
                } else {
                    if (trigger instanceof SwipeTrigger) ((SwipeTrigger) trigger).onRelease();
                    reset(trigger);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mTarget) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = top + Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Only one arrangement is laid out: the header sits above the moved content and the
            // footer below it; the library also offers other swipe styles, chosen with
            // setSwipeStyle, which this stub lacks.
            if (child == mHeader) {
                child.layout(left, top + Math.max(0, mOffset) - h, left + w, top + Math.max(0, mOffset));
            } else if (child == mFooter) {
                child.layout(left, bottom + Math.min(0, mOffset), left + w, bottom + Math.min(0, mOffset) + h);
            } else {
                child.layout(left, top + mOffset, left + w, top + mOffset + h);
            }
        }
    }
}
