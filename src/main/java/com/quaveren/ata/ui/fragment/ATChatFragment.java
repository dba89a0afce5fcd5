package com.quaveren.ata.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;

/**
 * A simple fragment subclass.
 * Use the {@link ATChatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ATChatFragment extends ATBaseFragment {
    /**
     * Key under which newInstance stores the user id.
     */
    private static final String ARG_PARAM1 = "userId";

    private TextView send;
    private TextView tvCancel;

    public ATChatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ATChatFragment.
     */
    public static ATChatFragment newInstance(String param1) {
        ATChatFragment fragment = new ATChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void init() {
        if (getArguments() != null) {
            // The id is read into a local and not kept anywhere.
            String mUserId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Views are looked up here, not in initView, so they must exist before initListener and
        // initData use them.
        View inflate = inflater.inflate(R.layout.fragment_atchat, container, false);
        tvCancel = inflate.findViewById(R.id.tv_cancel);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tb_title);
        tvTitle.setText(R.string.say_hello);
        send = inflate.findViewById(R.id.tb_send);
        return inflate;
    }


    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCancel.setText(R.string.cancel);
        send.setText(R.string.send);
    }

    @Override
    public void OnInnerOnclick(View v) {
        super.OnInnerOnclick(v);
        // Only cancel is handled here; the send click goes to the base class through super.
        switch (v.getId()) {
            case R.id.tv_cancel:
                mContext.onBackPressed();
                break;
        }
    }

}
