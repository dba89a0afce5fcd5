/*
 * Intro page that sizes and shifts its frame from three values passed in through setLayout and
 * kept across recreation.
 */
package com.quaveren.ata.ui.intro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaveren.ata.R;

public class Intro6Fragment extends IntroBaseFragment {
    /**
     * Holds width, height and upward shift in pixels: {300, 200, 50} makes the frame 300 by 200
     * and moves it up 50.
     */
    private int[] ints;
    private LinearLayout ll;
    @Override
    protected int getResourceId() {
        return R.layout.fragment_intro6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value set through setLayout before onCreate wins over the saved one.
        if (ints == null && savedInstanceState != null) {
            ints = savedInstanceState.getIntArray("ints");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("ints", ints);
    }

    @Override
    protected void initView(View root) {
        ll = (LinearLayout) root.findViewById(R.id.ll_frame);
        ViewGroup.LayoutParams lp = ll.getLayoutParams();
        // Fails if ints was neither set nor restored before the view is created.
        lp.width = ints[0];
        lp.height = ints[1];
        ll.setLayoutParams(lp);
        ll.setTranslationY(-ints[2]);
    }

    public void setLayout(int[] ints) {
        this.ints = ints;
    }
}
