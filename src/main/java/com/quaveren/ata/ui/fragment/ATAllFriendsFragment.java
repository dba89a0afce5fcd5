/*
 * Shows the users of one scene as a contact-style list, with the scene creator added at the top.
 * The list sits behind a header wrapper whose search header forwards clicks to the fragment. Each
 * load builds a fresh list and hands that same list to the adapter, the index helper and the
 * floating section decoration, then refreshes through the wrapper. The isFirstPage flag decides
 * whether the creator entry is added. Tapping a row opens that user's homepage.
 */
package com.quaveren.ata.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ContactsAdapter;
import com.quaveren.ata.adapter.HeaderAndFooterWrapper;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.IndexDataHelperImpl;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.widget.ATSuspensionDecoration;
import com.quaveren.ata.widget.ATViewHolder;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATAllFriendsFragment extends ATBaseFragment {

    private RecyclerView rvAllList;
    private List<UserPersonalBean> datas;
    private ContactsAdapter contactsAdapter;
    private HeaderAndFooterWrapper wrapper;
    private ATSuspensionDecoration mDecoration;
    private String sceneId;
    private AddFriendsDialog addFriendsDialog;

    /**
     * Puts the scene id into the fragment arguments. inflaterView reads it back from there.
     */
    public static ATAllFriendsFragment getInstance(String sceneId) {
        ATAllFriendsFragment allOnLineFragment = new ATAllFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sceneId", sceneId);
        allOnLineFragment.setArguments(bundle);
        return allOnLineFragment;
    }

    @Override
    protected void init() {

    }

    @Override
    public void initView(View view) {
        getSwipeBackLayout().setEnableGesture(false);
        rvAllList = (RecyclerView) view.findViewById(R.id.rv_all_list);
        addFriendsDialog = new AddFriendsDialog(mContext, null);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // getArguments() is non-null only when the fragment was built through getInstance.
        sceneId = getArguments().getString("sceneId");
        return inflater.inflate(R.layout.fragment_atall_frieds, container, false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        rvAllList.setLayoutManager(new LinearLayoutManager(mContext));
        contactsAdapter = new ContactsAdapter(mContext);
        // The wrapper adds header rows in front of the contact rows. When the search header is
        // bound, its ate_search view sends clicks to this fragment.
        wrapper = new HeaderAndFooterWrapper(contactsAdapter) {
            @Override
            protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                switch (layoutId) {
                    case R.layout.include_search:
                        holder.setOnClickListener(R.id.ate_search, ATAllFriendsFragment.this);
                        break;
                }
            }
        };
        rvAllList.setAdapter(contactsAdapter);
        // The wrapper, which delegates to contactsAdapter, is the adapter the list keeps.
        rvAllList.setAdapter(wrapper);
        // The header count lets the decoration skip the header rows. Its data list is supplied
        // later through setDatas in loadData.
        mDecoration = new ATSuspensionDecoration(mContext, datas).setHeaderViewCount(wrapper.getHeaderViewCount());
        rvAllList.addItemDecoration(mDecoration);
        // With no scene id, no load starts and the list stays empty.
        if (sceneId != null) {
            isFirstPage = true;
            loadData(sceneId);
        }
        contactsAdapter.setOnItemClickListener(listener);
    }

    /**
     * Row clicks pass the user id as a long. It is converted to a string for HomepageActivity.
     */
    private ContactsAdapter.OnItemClickListener listener = new ContactsAdapter.SimpleOnItemClickListener() {
        @Override
        public void onItemClickListener(View view, long userId) {
            HomepageActivity.start(getContext(),String.valueOf(userId));
        }
    };

    /**
     * 用户信息
     *
     * @param userId
     */
    private void getUserInfo(String userId) {
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        PlaneBean planeBean = new PlaneBean();
                        planeBean.setHead_img(optJSONObject.optString("head_img"));
                        planeBean.setSignature(optJSONObject.optString("signature"));
                        planeBean.setSex(optJSONObject.optString("sex"));
                        // Fmsg_id takes the reply's user_id, read as a long. User_id takes the
                        // reply's Id, read as an int.
                        planeBean.setFmsg_id(String.valueOf(optJSONObject.optLong("user_id")));
                        planeBean.setLevel(optJSONObject.optInt("level"));
                        planeBean.setNickname(optJSONObject.optString("nickname"));
                        planeBean.setUser_id(String.valueOf(optJSONObject.optInt("Id")));
                        planeBean.setScore(String.valueOf(optJSONObject.optInt("score")));
                        // The filled bean goes to the add-friends dialog created in initView.
                        addFriendsDialog.setUserData(planeBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        PostRequest postRequest = (PostRequest) IRequest.post(mContext, ATConstants.getUserInfo)
                .params("user_id", userId);
        postRequest.cacheMode(CacheMode.DEFAULT).execute(abstractResponse);
    }


    private String nextId = "";
    private String nextsign = "";
    private boolean isFirstPage = true;

    /**
     * Posts the scene id together with the nextId and nextsign cursor. Both cursor values stay at
     * their initial empty strings in this class.
     */
    private void loadData(String sceneId) {
        PostRequest postRequest = (PostRequest) IRequest.post(mContext, ATConstants.getOnAllLineList).loading(true)
                .params("scene_id", sceneId).params("nextid", nextId).params("nextsign", nextsign);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // Each reply starts a new list, so the rows from a previous load are replaced,
                    // not added to.
                    datas = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJson = (JSONObject) jsonArray.get(i);
                            // Each list entry becomes a bean built from user_id, head_img and
                            // nickname.
                            datas.add(new UserPersonalBean(dataJson.optInt("user_id"),dataJson.optString("head_img"),dataJson.optString("nickname")));
                        }
                        if (isFirstPage) {
                            // The creator object is read only on the first page. After that
                            // isFirstPage stays false until initData starts a new load.
                            JSONObject createrJson = data.optJSONObject("creater");
                            String nickname = createrJson.optString("nickname");
                            nickname="@"+nickname;
                            // Puts the creator in front of the fetched users, with an "@" before
                            // the nickname. For example, two fetched users plus a creator named
                            // Ann give three entries, and the first is "@Ann".
                            datas.add(0,
                                    new UserPersonalBean(createrJson.optInt("user_id"),
                                            createrJson.optString("head_img"),nickname));
                            isFirstPage = false;
                        }
                        // The adapter, the helper and the decoration all receive the same list
                        // object. Any reordering the helper does to it is therefore seen by the
                        // other two.
                        IndexDataHelperImpl helper = new IndexDataHelperImpl(mContext);
                        contactsAdapter.setData(datas);
                        helper.sortSourceData(datas);
                        mDecoration.setDatas(datas);
                        // Refreshes through the wrapper, because the wrapper is the adapter
                        // attached to the RecyclerView.
                        wrapper.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }


}
