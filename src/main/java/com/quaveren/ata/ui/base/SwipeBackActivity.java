/*
 * Creates its SwipeBackLayout in onCreate and moves the window content into it in onPostCreate. By
 * then, subclasses have had their own onCreate in which to call setSwipeBackEnable.
 */
package com.quaveren.ata.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 支持滑动返回的Activity基类：手势开启时，从左边缘右滑关闭页面
 */
public class SwipeBackActivity extends AppCompatActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exists once super.onCreate returns, so setSwipeBackEnable works in a subclass's
		// onCreate.
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 只有开启手势的页面才把内容放进滑动布局
		if (mSwipeBackLayout.isEnableGesture()) {
			mSwipeBackLayout.attachToActivity(this);
		}
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	/**
	 * 返回true时Activity的滑动返回优先：Fragment回退栈为空时才滑动关闭Activity
	 */
	public boolean swipeBackPriority() {
		return getSupportFragmentManager().getBackStackEntryCount() <= 0;
	}
}
