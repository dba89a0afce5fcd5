/*
 * Two-button play/pause control: child 0 is play and child 1 is pause. On a layout change, play is
 * centred and pause is parked, hidden and unclickable, at the left edge. Tapping play reports it,
 * slides it to the left edge while it shrinks to 0.6, then reveals pause. Tapping pause reports
 * it, hides pause and brings play back to the centre at full size. The buttons swap clickability
 * so that one takes taps at a time, and both handlers share the childAt and playBtn fields.
 */
package com.quaveren.ata.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.adapter.AnimationAdapter;

/**
 * 播放暂停
 */
public class PlayLeftView extends ViewGroup {

    /**
     * Receives the tapped child, either the play or the pause button.
     */
    interface OnBtnClickListener {
        void OnClick(View child);
    }

    private OnBtnClickListener listener;

    /**
     * Overload taking the custom listener, not an override of View.setOnClickListener.
     */
    public void setOnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public PlayLeftView(Context context) {
        super(context);
    }

    public PlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // Children are placed only when size or position changed; other layout passes leave their
        // positions and visibility alone.
        if (b) {
            playBtn();
            pauseBtn();
        }
    }

    private View childAt;
    private void pauseBtn() {
        // Requires a second child; pause sits flush left and vertically centred.
        childAt = getChildAt(1);
        int measuredWidth = childAt.getMeasuredWidth();
        int measuredHeight = childAt.getMeasuredHeight();
        childAt.setVisibility(GONE);
        childAt.setFocusable(false);
        childAt.setClickable(false);
        childAt.layout(0, (getHeight() - measuredHeight) / 2, measuredWidth, (getHeight() + measuredHeight) / 2);
    }

    private View playBtn;
    private void playBtn() {
        playBtn = getChildAt(0);
        final int measuredWidth = playBtn.getMeasuredWidth();
        int measuredHeight = playBtn.getMeasuredHeight();
        playBtn.layout((getWidth() - measuredWidth) / 2, (getHeight() - measuredHeight) / 2, (getWidth() + measuredWidth) / 2, (getHeight() + measuredHeight) / 2);
        // The handler is replaced on each changed layout and captures this pass's measured width.
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnClick(playBtn);
                }
                AnimatorSet animatorSet = new AnimatorSet();
                // Moves play's left edge to 0: with a width of 300 and a button of 100, the offset
                // is -100, so the edge goes from 100 to 0; integer division applies.
                ObjectAnimator oa = ObjectAnimator.ofFloat(playBtn, "translationX", 0, measuredWidth / 2 - getWidth() / 2);
                ObjectAnimator oax = ObjectAnimator.ofFloat(playBtn, "scaleX", 1.0f, 0.6f);
                ObjectAnimator oay = ObjectAnimator.ofFloat(playBtn, "scaleY", 1.0f, 0.6f);
                animatorSet.play(oa).with(oax).with(oay);
                animatorSet.setDuration(300).start();
                // Play stops taking taps at once, while the shrink runs.
                playBtn.setFocusable(false);
                playBtn.setClickable(false);
                // The listener is added after start but still fires, since the set runs on later
                // frames.
                animatorSet.addListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        childAt.setVisibility(VISIBLE);
                        AnimatorSet animatorSet1 = new AnimatorSet();
                        ObjectAnimator oax = ObjectAnimator.ofFloat(childAt, "scaleX", 0.8f, 1.0f);
                        ObjectAnimator oay = ObjectAnimator.ofFloat(childAt, "scaleY", 0.8f, 1.0f);
                        animatorSet1.play(oax).with(oay);
                        animatorSet1.start();
                        childAt.setClickable(true);
                        childAt.setFocusable(true);
                        // Reassigned each time play finishes shrinking, so one handler stays
                        // attached.
                        childAt.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.OnClick(childAt);
                                }
                                childAt.setVisibility(GONE);
                                AnimatorSet animatorSet2 = new AnimatorSet();
                                // Uses the same offset as the outbound slide, run from there back
                                // to 0.
                                ObjectAnimator oa = ObjectAnimator.ofFloat(playBtn, "translationX", measuredWidth/2 - getWidth()/2, 0);
                                ObjectAnimator oax1 = ObjectAnimator.ofFloat(playBtn, "scaleX", 0.6f, 0.8f);
                                ObjectAnimator oay1 = ObjectAnimator.ofFloat(playBtn, "scaleY", 0.6f, 0.8f);
                                ObjectAnimator oax = ObjectAnimator.ofFloat(playBtn, "scaleX", 0.8f, 1.0f);
                                ObjectAnimator oay = ObjectAnimator.ofFloat(playBtn, "scaleY", 0.8f, 1.0f);
                                // The slide and the 0.6 to 0.8 scale run together for 300ms, then
                                // the 0.8 to 1.0 scale runs for another 300ms.
                                animatorSet2.play(oa).with(oax1).with(oay1).before(oax).before(oay);
                                animatorSet2.setDuration(300).start();
                                // Play is clickable again at once, before its return animation
                                // ends.
                                playBtn.setFocusable(true);
                                playBtn.setClickable(true);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the parent's own specs, so onLayout can read their
        // measured sizes.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
