/*
 * Inflates getLayoutId without attaching it to the container and keeps the root. It then calls
 * initView, initData and initListener in that order, so initData runs before any listener is set.
 */
package com.quaveren.ata.ui.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 聊天页面Fragment的基类：getLayoutId → initView → initData → initListener
 */
public abstract class BaseFragment extends Fragment {

	private View mRootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(getLayoutId(), container, false);
		initView(mRootView, savedInstanceState);
		initData();
		initListener();
		return mRootView;
	}

	@LayoutRes
	public abstract int getLayoutId();

	public abstract void initView(View view, Bundle saveInstanceState);

	public abstract void initData();

	public abstract void initListener();

	/**
	 * Looks up views inside the root inflated here, and returns null before onCreateView has run.
	 * The cast to T is unchecked, so a wrong type fails at the caller.
	 */
	protected <T extends View> T findViewById(@IdRes int id) {
		return mRootView == null ? null : (T) mRootView.findViewById(id);
	}
}
