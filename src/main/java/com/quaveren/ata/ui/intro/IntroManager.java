/*
 * Shared single instance that shows an intro dialog only until its next button has been pressed
 * once, recording this per layout id in private preferences. init must come first to supply the
 * fragment manager and preferences.
 */
package com.quaveren.ata.ui.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

public class IntroManager implements IntroBaseFragment.OnNextListener {
    private static IntroManager instance = new IntroManager();

    private FragmentManager manager;
    /**
     * Only the most recent fragment passed to showIntro is tracked; each call replaces it.
     */
    private IntroBaseFragment fragment;
    private IntroBaseFragment.OnNextListener onNextListener;
    private SharedPreferences sp;

    public static IntroManager getInstance() {
        return instance;
    }

    private IntroManager() {
    }

    public void init(Context context, FragmentManager supportFragmentManager) {
        this.manager = supportFragmentManager;
        sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public boolean showIntro(IntroBaseFragment fragment, IntroBaseFragment.OnNextListener onNextListener) {
        this.fragment = fragment;
        this.onNextListener = onNextListener;
        fragment.setOnNextListener(this);
        boolean shown = false;
        if (shouldShowIntro(fragment)) {
            // The layout id doubles as the dialog tag, so id 42 is shown under tag "42".
            fragment.show(manager, String.valueOf(fragment.getResourceId()));
            shown = true;
        }
        return shown;
    }

    public boolean shouldShowIntro(IntroBaseFragment fragment) {
        // Returns true before init or while the flag for this layout id is missing or true.
        return sp == null || sp.getBoolean(String.valueOf(fragment.getResourceId()), true);
    }

    @Override
    public void onNext() {
        // Acts only while the tracked dialog is visible, so repeated taps after dismissal do
        // nothing.
        if (fragment != null && fragment.isVisible()) {
            fragment.dismiss();
            // Stores false under the layout id so shouldShowIntro blocks it from then on; apply
            // writes in the background.
            sp.edit().putBoolean(String.valueOf(fragment.getResourceId()), false).apply();
            if (onNextListener != null) {
                onNextListener.onNext();
            }
        }
    }
}
