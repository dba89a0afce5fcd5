/*
 * Fragment that only inflates the sticker-list layout. Its init, listener and data hooks are
 * empty, so the screen has no behaviour beyond that layout.
 */
package com.quaveren.ata.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;

public class ATMyStickersListFragment extends ATBaseFragment {

    public ATMyStickersListFragment newInstance() {
        ATMyStickersListFragment fragment = new ATMyStickersListFragment();
        return fragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup container) {
        // Passing false leaves the view unattached; the container only supplies layout parameters.
        View view = layoutInflater.inflate(R.layout.fragment_atmy_stickers_list, container, false);
        return view;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
