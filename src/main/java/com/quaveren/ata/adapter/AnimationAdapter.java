/*
 * Lets a subclass override just the Animator callbacks it needs; the methods it leaves alone stay
 * empty, so those events are ignored.
 */
package com.quaveren.ata.adapter;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener with empty methods, to override only the ones needed.
 */
public abstract class AnimationAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
