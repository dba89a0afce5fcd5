/*
 * New-friends screen: it inflates its layout, gives the toolbar a back icon, passes the toolbar to
 * the base setup and sets the title text.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;

public class ATNewFriendFragment extends ATBaseFragment {
    private Toolbar toolbar;
    private TextView tbTitle;

    public static ATNewFriendFragment newInstance() {
        ATNewFriendFragment fragment = new ATNewFriendFragment();
        return fragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup container) {
        View view = layoutInflater.inflate(R.layout.fragment_atnew_friend, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tbTitle = (TextView) view.findViewById(R.id.tb_title);
        // The icon is set before initToolBar, so the toolbar already carries it when the base
        // setup receives it.
        toolbar.setNavigationIcon(R.drawable.return_icon);
        initToolBar(toolbar);
        return view;
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initData() {
        // tbTitle is looked up in inflaterView, so this must run after the view has been inflated.
        tbTitle.setText(R.string.new_friends);
    }

}
