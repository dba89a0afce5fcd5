/*
 * Base activity that fixes the setup order for subclasses. onCreate sets the window flags and
 * inflates getLayoutResId(), then calls initView, initListener and initData and wires the shared
 * back button. Only after that does it apply the default light status bar, and only if a subclass
 * has not turned fillStatusBar off. Clicks land in onClick, which finishes on the back view and
 * sends everything else to onInnerClick. It also hides the keyboard when a touch falls outside a
 * focused EditText and manages fragments with tagged back-stack transactions. It registers a
 * kick-out broadcast receiver between onResume and onStop.
 */
package com.quaveren.ata.ui.base;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.Receiver.KickReceiver;
import com.quaveren.ata.utils.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Activity的基类
 */
public abstract class ATBaseActivity extends SwipeBackActivity implements
		View.OnClickListener, ATBaseFragment.OnAddFragmentListener {

	/**
	 * Set false by loadFragment and true by switchFragment; only onBackPressed reads it, and it
	 * resets it to true.
	 */
	private boolean isAllowClickable = true;
	private boolean fullScreen;

	/**
	 * Read only after initData returns, so a subclass must change it in getLayoutResId, initView,
	 * initListener or initData for it to take effect.
	 */
	private boolean fillStatusBar = true;

	/**
	 * Makes onResume register the receiver once and onStop unregister only a registered receiver,
	 * since unregistering an unknown receiver throws IllegalArgumentException.
	 */
	private boolean isRegistedKickBroadCast = false;
	/**
	 * Hides both system bars while laying out as if they were absent, so content does not jump
	 * when the bars reappear.
	 */
	private int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			|
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			|
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			|
					View.SYSTEM_UI_FLAG_FULLSCREEN
			|
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	private IntentFilter intentFilter;
	private KickReceiver kickReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setTranslucentStatus();

		// getLayoutResId runs before any view exists, and views can be found in initView only
		// because setContentView comes first.
		setContentView(getLayoutResId());
		initView(savedInstanceState);
		initListener();
		initData();
		dealCommon();

		PushAgent.getInstance(this).onAppStart();

		if(fillStatusBar) {
			setLightStatusBar();
		}

		//设置 所有页面默认启用 竖屏 和禁用 滑动返回
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setSwipeBackEnable(false);

		// 注册被踢广播
		intentFilter = new IntentFilter();
		// The receiver is only built here; registration waits for onResume.
		intentFilter.addAction("kick out");
		kickReceiver = new KickReceiver();
	}

	protected void setLightStatusBar() {
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older versions keep the default status
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
				.M) {
			// set status bar text black
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(View
							.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public void setFillStatusBar(boolean fillStatusBar) {
		this.fillStatusBar = fillStatusBar;
	}

	protected void fillOldStatusBar() {
		setFillStatusBar(false);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.shape_tab);
	}

	protected void setTranslucentStatus() {
		// On Lollipop and newer the content is laid out behind a transparent status bar, so
		// subclasses must paint that area themselves, with SystemBarTintManager or their toolbar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(
					WindowManager.LayoutParams
							.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams
							.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams
					.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Remembers full-screen mode so that onResume reapplies it, and reapplies it whenever the
	 * system reports a visibility change, such as after the user swipes the bars back in.
	 */
	protected void setFullScreen() {
		fullScreen = true;
		final View decorView = getWindow().getDecorView();
		setFullScreen(decorView, uiOptions);
		decorView.setOnSystemUiVisibilityChangeListener(new View
				.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setFullScreen(decorView, uiOptions);
			}
		});
	}

	/**
	 * The parameter shadows the field, so the extra flag changes only the local copy. Sticky
	 * immersive needs KitKat; older versions only dim the bars.
	 */
	private void setFullScreen(final View decorView, int uiOptions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	public void setToolbarTitle(@StringRes int resId) {
		View tbTitle = findViewById(R.id.tb_title);
		// Does nothing when the layout has no tb_title TextView.
		if (tbTitle != null && tbTitle instanceof TextView) {
			((TextView) tbTitle).setText(resId);
		}
	}

	public void initToolBar(Toolbar toolbar) {
	}

	/**
	 * Layouts without an R.id.back view are skipped. When the view exists, its clicks reach
	 * onClick and finish the activity.
	 */
	protected void dealCommon() {
		View backView = findViewById(R.id.back);
		if (backView != null) {
			backView.setOnClickListener(this);
		}
	}

	public abstract int getLayoutResId();

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void initListener();

	protected abstract void initData();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				onInnerClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Default hook for every click except the back view; it ignores them.
	 */
	public void onInnerClick(View v) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the finger-down that starts a gesture is checked, and the event is always passed on
		// so the touched view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	public void allowFragmentClickable(boolean isAllowClickable) {
		this.isAllowClickable = isAllowClickable;
	}

	protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			// Strict bounds: for an EditText at left 0, top 100, 200 wide and 50 high, a touch at
			// (50,120) keeps the keyboard, while (50,300) or a touch on the exact edge clears
			// focus and hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				v.clearFocus();
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			assert im != null;
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void loadFragment(Fragment toFragment, @IdRes int layoutId) {
		allowFragmentClickable(false);
		// Adds on top without hiding the current fragment, tagged and back-stacked by simple class
		// name; commitAllowingStateLoss lets this run after state is saved, at the risk that the
		// transaction is not restored.
		getSupportFragmentManager().beginTransaction()
				.add(layoutId, toFragment, toFragment.getClass().getSimpleName())
				.addToBackStack(toFragment.getClass().getSimpleName())
				.commitAllowingStateLoss();
		afterLoadFragment(toFragment);
	}

	protected void afterLoadFragment(Fragment fragment) {

	}

	/**
	 * 接口方法
	 */
	@Override
	public void onAddFragment(Fragment fromFragment, Fragment toFragment, int layoutId) {
		switchFragment(fromFragment, toFragment, layoutId);
	}

	@Override
	public boolean swipeBackPriority() {
		return super.swipeBackPriority();
	}

	@Override
	public void onBackPressed() {
		// Back always re-enables clicks before navigating.
		if (!isAllowClickable) {
			setFragmentClickable(true);
		}
		// With one fragment or none the activity finishes instead of popping, so the screen never
		// goes empty.
		if (getSupportFragmentManager().getFragments().size() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void switchFragment(Fragment fromFragment, Fragment toFragment, int layoutId) {
		allowFragmentClickable(true);
		// Unlike loadFragment, this hides fromFragment and skips the afterLoadFragment hook.
		getSupportFragmentManager().beginTransaction()
				.add(layoutId, toFragment, toFragment.getClass().getSimpleName())
				.hide(fromFragment)
				.addToBackStack(toFragment.getClass().getSimpleName())
				.commitAllowingStateLoss();
	}

	public void setFragmentClickable(boolean isAllowClickable) {
		this.isAllowClickable = isAllowClickable;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reapplies the flags because the system may clear them while the activity is away from
		// the foreground.
		if (fullScreen) {
			setFullScreen(getWindow().getDecorView(), uiOptions);
		}
		if (!isRegistedKickBroadCast) {
			isRegistedKickBroadCast = true;
			registerReceiver(kickReceiver, intentFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (isRegistedKickBroadCast) {
			isRegistedKickBroadCast = false;
			unregisterReceiver(kickReceiver);
		}
	}

	public String getErrorString(int errorCode) {
		SharedPreferences sp = getSharedPreferences("errno", Context.MODE_PRIVATE);
		// Error texts are looked up in the "errno" preferences by the code as a string (1001 reads
		// key "1001"), and a missing key gives a fixed network-trouble message.
		return sp.getString(errorCode + "", "您的网络不给力，请稍后再试！");
	}
}
