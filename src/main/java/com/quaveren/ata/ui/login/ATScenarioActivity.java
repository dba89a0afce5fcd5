/*
 * Supplies only the activity_atscenario layout id to ATBaseActivity. Its view, listener and data
 * hooks do nothing, so no extras, state or listeners are involved.
 */
package com.quaveren.ata.ui.login;

import android.os.Bundle;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;

public class ATScenarioActivity extends ATBaseActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_atscenario;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
