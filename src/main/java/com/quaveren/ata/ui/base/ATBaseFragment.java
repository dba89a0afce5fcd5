package com.quaveren.ata.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.listener.FragmentBackHandler;

import java.util.List;

/**
 * Fragment的基类：init → inflaterView → initView → initListener → initData
 */
public abstract class ATBaseFragment extends Fragment implements View.OnClickListener, FragmentBackHandler {

	protected Activity mContext;
	protected OnAddFragmentListener mAddFragmentListener;
	protected boolean isInitViewFinish = false;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = (Activity) context;
		mSwipeBackLayout = new SwipeBackLayout(mContext);
		if (context instanceof OnAddFragmentListener) {
			mAddFragmentListener = (OnAddFragmentListener) context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		init();
		View view = inflaterView(inflater, container);
		initView(view);
		initListener();
		initData();
		isInitViewFinish = true;
		if (mSwipeBackLayout.isEnableGesture()) {
			return mSwipeBackLayout.attachToFragment(this, view);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		isInitViewFinish = false;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mAddFragmentListener = null;
	}

	protected abstract void init();

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container);

	public void initView(View view) {
	}

	protected abstract void initListener();

	protected abstract void initData();

	public void initToolBar(Toolbar toolbar) {
		if (mContext instanceof ATBaseActivity) {
			((ATBaseActivity) mContext).initToolBar(toolbar);
		}
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void onClick(View v) {
		OnInnerOnclick(v);
	}

	public void OnInnerOnclick(View v) {
	}

	/**
	 * 返回true时拦截返回键
	 */
	public boolean interceptBackPressed() {
		return false;
	}

	/**
	 * 先交给可见的子Fragment处理，再弹出子回退栈
	 *
	 * @return true - 处理了返回事件 | false - 未处理返回事件
	 */
	@Override
	public boolean onBackPressed() {
		if (isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			for (int i = fragments.size() - 1; i >= 0; i--) {
				Fragment child = fragments.get(i);
				if (child != null && child.isVisible() && child.getUserVisibleHint()
						&& child instanceof FragmentBackHandler
						&& ((FragmentBackHandler) child).onBackPressed()) {
					return true;
				}
			}
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
				return true;
			}
		}
		return interceptBackPressed();
	}

	public interface OnAddFragmentListener {
		void onAddFragment(Fragment fromFragment, Fragment toFragment, int layoutId);
	}
}
