package com.quaveren.ata.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 点赞/收藏动画: the view shows, grows and floats up while fading, then hides.
 */
public class AnimHelper {

    private static final long DURATION = 800;

    public static void startAnim(final View view) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.6f, 1.4f, 0.6f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.8f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }
}
