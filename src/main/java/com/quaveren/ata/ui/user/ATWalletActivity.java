package com.quaveren.ata.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.WalletAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.RedWalletRecordBean;
import com.quaveren.ata.ui.base.ATBaseActivity;

/**
 * 我的钱包: the red-packet records (sent and received) from the server, first page, with an empty
 * view when there are none.
 */
public class ATWalletActivity extends ATBaseActivity {

    private ListView lvWallet;
    private View emptyView;
    private WalletAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.wallet);
        lvWallet = findViewById(R.id.lv_wallet);
        emptyView = findViewById(R.id.wallet_empty);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        adapter = new WalletAdapter(this);
        lvWallet.setAdapter(adapter);
        IRequest.post(this, ATConstants.WALLET_RECORD)
                .params("nextid", "")
                .execute(new AbstractResponse<RedWalletRecordBean>() {
                    @Override
                    public void onSuccess(RedWalletRecordBean result) {
                        if (result.getErrno() == 0 && result.getData() != null) {
                            adapter.setData(result.getData().getList());
                            boolean empty = result.getData().getList() == null || result.getData().getList().isEmpty();
                            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }
}
