package com.quaveren.ata.ui.intro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaveren.ata.R;

public class Intro6Fragment extends IntroBaseFragment {
    private int[] ints;
    private LinearLayout ll;
    @Override
    protected int getResourceId() {
        return R.layout.fragment_intro6;
    }

    @Override
    protected void initView(View root) {
        ll = (LinearLayout) root.findViewById(R.id.ll_frame);
        ViewGroup.LayoutParams lp = ll.getLayoutParams();
        // The array holds width, height and an upward offset, in that order, and needs at least
        // three entries.
        lp.width = ints[0];
        lp.height = ints[1];
        ll.setLayoutParams(lp);
        ll.setTranslationY(-ints[2]);
    }

    /**
     * Must be called before the view is created, otherwise initView reads a null array.
     */
    public void setLayout(int[] ints) {
        this.ints = ints;
    }
}
