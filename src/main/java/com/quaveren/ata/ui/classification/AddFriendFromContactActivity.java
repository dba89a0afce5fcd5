/*
 * Lists the device's contacts once READ_CONTACTS is granted, and sends a tapped contact's number
 * to the share-mobile endpoint. initData starts the permission flow through the companion
 * dispatcher, which calls back into the annotated methods. Only the granted path reaches
 * obtainReadContacts, which loads the sorted contacts and calls bindData. bindData wraps the
 * contact adapter with a search header, adds the suspension decoration and wires the item
 * listener, all of which share one list.
 */
package com.quaveren.ata.ui.classification;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.AddressBookAdapter;
import com.quaveren.ata.adapter.HeaderAndFooterWrapper;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.IndexDataHelperImpl;
import com.quaveren.ata.manager.ContactsHelper;
import com.quaveren.ata.module.bean.AddressBookBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.widget.ATSuspensionDecoration;
import com.quaveren.ata.widget.ATViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * function : 手机联系人数据
 */
@RuntimePermissions
public class AddFriendFromContactActivity extends ATBaseActivity {
    private RecyclerView rvContacts;
    private TextView title;
    /**
     * Null until permission is granted. The adapter, decoration, index helper and click listener
     * all read this one list, and the listener looks up items by the position it is given.
     */
    List<AddressBookBean> sortContacts;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_friend_from_contact;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
        title = (TextView) findViewById(R.id.tb_title);
    }

    @Override
    protected void initListener() {

    }

    /**
     * The dispatcher calls this either at once, when the permission is already held, or after the
     * user grants it, so bindData only ever runs with contacts loaded.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS})
    void obtainReadContacts() {
        sortContacts = ContactsHelper.getSortContacts(this);
        bindData();
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS})
    void showWhy(PermissionRequest request) {
        Toast.makeText(this, "我们将获取您的手机联系人", Toast.LENGTH_SHORT).show();
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS})
    void onPermissionDenied() {
        Toast.makeText(this, "您将无法读取到数据", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS})
    void onNeverAskAgainToast() {
        Toast.makeText(this, "下次请到setting中打开此权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initData() {
        // This is the only entry point for loading contacts; on denial the list is never bound.
        AddFriendFromContactActivityPermissionsDispatcher.obtainReadContactsWithCheck(this);

    }

    private void bindData() {
        //处理显示
        title.setText(R.string.contacts_friend);
        rvContacts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        AddressBookAdapter mAdapter = new AddressBookAdapter(this, sortContacts);

        HeaderAndFooterWrapper mHeaderAdapter = new HeaderAndFooterWrapper(mAdapter) {
            @Override
            protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object now) {
                switch (layoutId) {
                    case R.layout.include_search:
                        holder.setOnClickListener(R.id.ate_search, AddFriendFromContactActivity.this);
                        break;

                }
            }
        };
        // Taps on the search header are sent to this activity through onBindHeaderHolder above.
        mHeaderAdapter.setHeaderView(R.layout.include_search, null);
        rvContacts.setAdapter(mAdapter);
        rvContacts.setAdapter(mHeaderAdapter);
        // The header count is read after setHeaderView, so it includes the search header that sits
        // above the contact rows.
        ATSuspensionDecoration mDecoration = new ATSuspensionDecoration(this, sortContacts).setHeaderViewCount(mHeaderAdapter.getHeaderViewCount());
        rvContacts.addItemDecoration(mDecoration);

        mAdapter.setOnItemClickListener(listener);
        IndexDataHelperImpl indexDataHelper = new IndexDataHelperImpl(this);
        // The sort is applied to the same list object that the adapter and decoration were built
        // with.
        indexDataHelper.sortSourceData(sortContacts);
        mDecoration.setDatas(sortContacts);
    }

    private AddressBookAdapter.OnItemClickListener listener = new AddressBookAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(final int position, View view) {
            //分享手机号
            PostRequest request = (PostRequest) IRequest.post(AddFriendFromContactActivity.this, ATConstants.SHARE_MOBILE).params("mobile_no", sortContacts.get(position).getNumber());
            // Only errno 0 shows a toast with the number; any other errno is silent. A body that
            // is not JSON or has no errno throws JSONException, which is only printed.
            request.execute(new AbstractResponse<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errno = jsonObject.getInt("errno");
                        if (errno == 0) {
                            Toast.makeText(AddFriendFromContactActivity.this, "邀请成功：" + sortContacts.get(position).getNumber(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded here so the dispatcher can match its request code and call
        // either obtainReadContacts or one of the denial callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddFriendFromContactActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
