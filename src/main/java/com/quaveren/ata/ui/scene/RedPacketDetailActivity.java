/*
 * Shows a screen that only tints the status bar with the hb_bg color through SystemBarTintManager,
 * after turning off the base class's status-bar filling. It reports 0 as its layout id, and its
 * listener and data hooks do nothing.
 */
package com.quaveren.ata.ui.scene;

import android.os.Bundle;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.SystemBarTintManager;

public class RedPacketDetailActivity extends ATBaseActivity {
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setFillStatusBar(false);
        fillStatusBar();
    }

    private void fillStatusBar() {
        SystemBarTintManager mStatusBarTintManager = new SystemBarTintManager(this);
        mStatusBarTintManager.setStatusBarTintEnabled(true);
        mStatusBarTintManager.setStatusBarTintColor(getResources().getColor(R.color.hb_bg));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
