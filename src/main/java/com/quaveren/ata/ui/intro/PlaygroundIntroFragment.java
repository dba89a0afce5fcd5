/*
 * Gives the intro dialog base class its layout and adds no view setup of its own.
 */
package com.quaveren.ata.ui.intro;

import android.view.View;

import com.quaveren.ata.R;

public class PlaygroundIntroFragment extends IntroBaseFragment {
    @Override
    protected void initView(View root) {

    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_intro_playground;
    }
}
