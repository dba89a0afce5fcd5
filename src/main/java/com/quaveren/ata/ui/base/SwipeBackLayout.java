/*
 * Wraps an activity's window content or a fragment's view and lets ViewDragHelper drag it to the
 * right from the left edge. canSwipe decides on each touch whether to hand events to the helper.
 * On release the content settles either fully across or back at 0. When it reaches its full width,
 * onSwipeFinished pops the fragment back stack or finishes the activity with no exit animation.
 */
package com.quaveren.ata.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 滑动返回布局：从左边缘向右拖动内容，超过一半宽度（或快速滑动）即关闭页面或弹出Fragment，否则回弹。
 */
public class SwipeBackLayout extends FrameLayout {

	private ViewDragHelper dragHelper;
	private boolean enableGesture = true;
	private Activity activity;
	private Fragment fragment;
	private View contentView;
	private int contentLeft;

	public SwipeBackLayout(Context context) {
		super(context);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		// Flings slower than 400 dp per second count as no fling; at density 3 that threshold is
		// 1200 px/s.
		dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
	}

	public void setEnableGesture(boolean enable) {
		this.enableGesture = enable;
	}

	public boolean isEnableGesture() {
		return enableGesture;
	}

	/**
	 * 把Activity的内容放进本布局
	 */
	void attachToActivity(Activity activity) {
		this.activity = activity;
		android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		// child == this means the layout is already attached, so a second call changes nothing.
		if (child == null || child == this) {
			return;
		}
		decor.removeView(child);
		addView(child);
		contentView = child;
		decor.addView(this);
	}

	/**
	 * 把Fragment的内容放进本布局
	 */
	View attachToFragment(Fragment fragment, View view) {
		this.fragment = fragment;
		addView(view);
		contentView = view;
		return this;
	}

	private boolean canSwipe() {
		if (!enableGesture || contentView == null) {
			return false;
		}
		if (activity instanceof SwipeBackActivity) {
			return ((SwipeBackActivity) activity).swipeBackPriority();
		}
		if (fragment != null) {
			FragmentManager fm = fragment.getFragmentManager();
			// A fragment swipes only when there is a back stack entry to pop, so the root fragment
			// never swipes.
			return fm != null && fm.getBackStackEntryCount() > 0;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canSwipe()) {
			return super.onInterceptTouchEvent(ev);
		}
		try {
			return dragHelper.shouldInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canSwipe()) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (contentView != null && contentLeft != 0) {
			// Re-applies the remembered drag offset after a layout pass, which would otherwise put
			// the content back at 0 mid-drag.
			contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private void onSwipeFinished() {
		if (fragment != null) {
			FragmentManager fm = fragment.getFragmentManager();
			if (fm != null && fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			}
		} else if (activity != null) {
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return child.getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps left between 0 and the width, so the content can't move left of its start and
			// a 1080 px view stops at 1080.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			// Only a full-width position finishes. The width check stops an unmeasured view, at
			// width 0, from finishing at once.
			if (left >= changedView.getWidth() && changedView.getWidth() > 0) {
				contentLeft = 0;
				onSwipeFinished();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			// Any rightward velocity, or a position past half the width, finishes. For example,
			// with width 1080 and no velocity, release at left 600 settles at 1080, while release
			// at 500 returns to 0.
			int finalLeft = (xvel > 0 || releasedChild.getLeft() > width / 2) ? width : 0;
			dragHelper.settleCapturedViewAt(finalLeft, 0);
			invalidate();
		}
	}
}
