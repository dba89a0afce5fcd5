/*
 * Single argument-free callback invoked when an animation finishes.
 */
package com.quaveren.ata.listener;

public interface OnAnimationEndListener {

    void onAnimationEnd();

}
