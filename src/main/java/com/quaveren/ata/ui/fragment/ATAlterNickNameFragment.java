/*
 * Inflates a layout and does nothing else. Its init, listener and data hooks are all empty, so the
 * fragment keeps no state and handles no input.
 */
package com.quaveren.ata.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;

/**
 * A simple fragment subclass.
 * Use the {@link ATAlterNickNameFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ATAlterNickNameFragment extends ATBaseFragment {

    public ATAlterNickNameFragment() {
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null for instances created by
     * this method.
     */
    public static ATAlterNickNameFragment newInstance() {
        ATAlterNickNameFragment fragment = new ATAlterNickNameFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_atalter_nick_name, container, false);
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
