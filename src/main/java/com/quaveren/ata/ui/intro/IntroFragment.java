/*
 * Gives the intro dialog base class its layout and adds no view setup of its own.
 */
package com.quaveren.ata.ui.intro;

import android.view.View;

import com.quaveren.ata.R;

public class IntroFragment extends IntroBaseFragment {
    @Override
    protected int getResourceId() {
        return R.layout.fragment_intro_discover;
    }

    @Override
    protected void initView(View root) {

    }
}
