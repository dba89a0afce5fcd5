package com.quaveren.ata.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child is the main content, the second a panel at the bottom that is EXPANDED (all of
 * it shown), COLLAPSED (only its top PEEK_HEIGHT_DP shown) or HIDDEN. setPanelState slides it to
 * the new state and tells the PanelSlideListeners. While expanded, a tap on the content above the
 * panel goes to the fade click listener (with this layout as the view).
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int PEEK_HEIGHT_DP = 68;
    private static final long SLIDE_DURATION = 250;

    public enum PanelState {
        EXPANDED, COLLAPSED, HIDDEN
    }

    private final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    private final int peekHeight;
    private PanelState panelState = PanelState.HIDDEN;
    private OnClickListener fadeOnClickListener;
    /**
     * 面板露出的高度占面板高度的比例：0 隐藏，1 展开
     */
    private float slideOffset = 0f;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        peekHeight = (int) (PEEK_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        this.fadeOnClickListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == panelState) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        slideTo(offsetFor(state));
        View panel = getPanel();
        for (PanelSlideListener l : new ArrayList<>(panelSlideListeners)) {
            l.onPanelStateChanged(panel, previous, state);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private float offsetFor(PanelState state) {
        View panel = getPanel();
        switch (state) {
            case EXPANDED:
                return 1f;
            case COLLAPSED:
                int h = panel == null ? 0 : panel.getMeasuredHeight();
                return h <= 0 ? 0f : Math.min(1f, peekHeight / (float) h);
            default:
                return 0f;
        }
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        requestLayout();
        View panel = getPanel();
        for (PanelSlideListener l : new ArrayList<>(panelSlideListeners)) {
            l.onPanelSlide(panel, offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            if (animator == null || !animator.isRunning()) {
                // 面板高度变化后按当前状态重新计算
                slideOffset = offsetFor(panelState);
            }
            int top = height - (int) (panel.getMeasuredHeight() * slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return panelState == PanelState.EXPANDED && fadeOnClickListener != null && !isOnPanel(ev)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (panelState == PanelState.EXPANDED && fadeOnClickListener != null && !isOnPanel(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                fadeOnClickListener.onClick(this);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnPanel(MotionEvent ev) {
        View panel = getPanel();
        return panel != null && ev.getY() >= panel.getTop();
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }
}
