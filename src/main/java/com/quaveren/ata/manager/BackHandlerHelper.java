/*
 * Lets fragments consume the back key before the Activity does, searching depth-first through
 * nested fragment managers and falling back to back-stack pops at each level.
 */
package com.quaveren.ata.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.quaveren.ata.listener.FragmentBackHandler;

import java.util.List;

/**
 * 返回键分发: offers the back press to the visible fragments (FragmentBackHandler), the
 * innermost and topmost first; else pops the back stack.
 */
public class BackHandlerHelper {

    /**
     * @return true if a fragment took the back press
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        // When this returns true, the caller should skip its own default back handling.
        return handleBackPress(activity.getSupportFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Walks backwards so the most recently added fragment is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // getFragments may hold null slots. Hidden fragments, and those whose user-visible
            // hint is false such as off-screen ViewPager pages, are skipped.
            if (fragment == null || !fragment.isVisible() || !fragment.getUserVisibleHint()) {
                continue;
            }
            // Children are asked before their parent. A pop of a child manager's back stack also
            // counts as handled, so the parent's own handler is not called.
            if (handleBackPress(fragment.getChildFragmentManager())) {
                return true;
            }
            if (fragment instanceof FragmentBackHandler && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        // Reached only when no visible fragment at this level consumed the press.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
