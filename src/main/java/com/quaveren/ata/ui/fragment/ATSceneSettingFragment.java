/*
 * Scene-settings fragment that only inflates its layout. The init, listener and data hooks are
 * empty, so nothing is loaded or wired.
 */
package com.quaveren.ata.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;

public class ATSceneSettingFragment extends ATBaseFragment {


    public static ATSceneSettingFragment newInstance(String param1, String param2) {
        ATSceneSettingFragment fragment = new ATSceneSettingFragment();
        return fragment;
    }


    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup container) {
        // Passing false leaves the view unattached; the container only supplies layout parameters.
        View view = layoutInflater.inflate(R.layout.fragment_atscene_setting, container, false);
        return view;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
