/*
 * Shows the members of one scene as a contact list with a search header and section decorations.
 * The scene id travels through the fragment arguments set by getInstance and is read when the view
 * is inflated. If an id is present, it triggers a POST for the online list. The response is parsed
 * into UserPersonalBean items, the scene creator is added with an @ prefix, and the list is
 * sorted. The same list then goes to both the adapter and the decoration before the wrapper is
 * refreshed. Tapping a member opens that member's homepage.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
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

public class ATOnLineFragment extends ATBaseFragment {


    /**
     * Built in initData before any data exists; the load callback gives it the list later through
     * setDatas.
     */
    private ATSuspensionDecoration mDecoration;

    /**
     * Replaced by a new list on each successful response. The adapter and the decoration hold the
     * same list object.
     */
    private List<UserPersonalBean> datas;
    private ContactsAdapter contactsAdapter;
    private RecyclerView rvOnLine;
    private HeaderAndFooterWrapper wrapper;
    private AddFriendsDialog addFriendsDialog;
    /**
     * Sent as the nextid and nextsign parameters of the online-list request; both start empty.
     */
    private String nextId = "";
    private String nextsign = "";
    private String sceneId;

    /**
     * The id goes into the arguments Bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static ATOnLineFragment getInstance(String sceneId) {
        ATOnLineFragment atOnLineFragment = new ATOnLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sceneId",sceneId);
        atOnLineFragment.setArguments(bundle);
        return atOnLineFragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup container) {
        // Taken from the arguments set by getInstance; if it is null, initData later skips
        // loading.
        sceneId = getArguments().getString("sceneId");
        View view = layoutInflater.inflate(R.layout.fragment_aton_line, container, false);
        return view;
    }

    @Override
    public void initView(View view){
        getSwipeBackLayout().setEnableGesture(false);
        rvOnLine = (RecyclerView) view.findViewById(R.id.rv_online);
        addFriendsDialog = new AddFriendsDialog(mContext, null);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        rvOnLine.setLayoutManager(new LinearLayoutManager(mContext));
        contactsAdapter = new ContactsAdapter(mContext);
        // Wraps the contacts adapter so header rows come before the contacts. Only the
        // include_search header gets a handler, which sends taps on ate_search to this fragment.
        wrapper = new HeaderAndFooterWrapper(contactsAdapter) {

            @Override
            protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                switch (layoutId) {
                    case R.layout.include_search:
                        holder.setOnClickListener(R.id.ate_search, ATOnLineFragment.this);//搜索
                        break;
                }
            }
        };


        rvOnLine.setAdapter(contactsAdapter);
        // The wrapper becomes the RecyclerView's adapter, so header rows and contacts share one
        // list.
        rvOnLine.setAdapter(wrapper);
        // The decoration is given the wrapper's header count so it can account for the header rows
        // above the contacts.
        rvOnLine.addItemDecoration(mDecoration = new ATSuspensionDecoration(mContext, datas)
                .setHeaderViewCount(wrapper.getHeaderViewCount()));

        // Without a scene id nothing is requested and the list stays empty.
        if (sceneId!= null){
            loadData(sceneId);
        }
        // The listener field is initialised when the fragment is constructed, so it is already set
        // when registered here.
        contactsAdapter.setOnItemClickListener(listener);
    }

    private ContactsAdapter.OnItemClickListener listener = new ContactsAdapter.SimpleOnItemClickListener(){
        @Override
        public void onItemClickListener(View view, long contactId) {
         // The long id becomes a String because start takes one; for example, 42 becomes "42".
         HomepageActivity.start(getContext(), contactId+"");
        }
    };


    private void getUserInfo(String friendUserId){
        AbstractResponse<String> response = new AbstractResponse<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.optInt("errno");
                    if(code == 0) {
                        JSONObject datasJobject = resultObject.optJSONObject("data");
                        PlaneBean bean = new PlaneBean();
                        bean.setHead_img(datasJobject.optString("head_img"));
                        bean.setSignature(datasJobject.optString("signature"));
                        bean.setSex(datasJobject.optString("sex"));
                        bean.setFmsg_id(String.valueOf(datasJobject.optLong("user_id")));
                        bean.setLevel(datasJobject.optInt("level"));
                        bean.setNickname(datasJobject.optString("nickname"));
                        bean.setUser_id(String.valueOf(datasJobject.optInt("Id")));
                        bean.setScore(String.valueOf(datasJobject.optInt("score")));
                        addFriendsDialog.setUserData(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IRequest.post(mContext, ATConstants.getUserInfo)
                .params("user_id",friendUserId)
                .cacheMode(CacheMode.DEFAULT)
                .execute(response);
    }

    private void loadData(String sceneId) {
        AbstractResponse<String> loadDataListener = new AbstractResponse<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The list is replaced before parsing, so each response starts from an empty
                    // list.
                    datas = new ArrayList<>();
                    JSONObject resultObject = new JSONObject(result);
                    // optInt returns 0 when errno is absent, so a body without errno counts as
                    // success. Any other code leaves the adapter showing its previous data.
                    int code = resultObject.optInt("errno");
                    if(code == 0) {
                        JSONObject datasJobject = resultObject.optJSONObject("data");
                        // If "data" or "list" is missing, the scene is shown as empty.
                        if (datasJobject == null) datasJobject = new JSONObject();
                        JSONArray jsonArray = datasJobject.optJSONArray("list");
                        if (jsonArray == null) jsonArray = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++){
                        // Each element becomes one member built from user_id, head_img and
                        // nickname. A missing key gives 0 or an empty string through the opt
                        // getters.
                        JSONObject dataJson = (JSONObject) jsonArray.get(i);
                        datas.add(new UserPersonalBean(dataJson.optInt("user_id"),dataJson.optString("head_img"),dataJson.optString("nickname")));
                    }
                        // 创建者加 @ 前缀并排在首位
                        JSONObject jsonObject1 = datasJobject.optJSONObject("creater");
                        // Without a creater object only the listed members are shown. For example,
                        // the nickname sky becomes @sky and is inserted at index 0.
                        if (jsonObject1 != null){
                            String nickname = jsonObject1.optString("nickname");
                            nickname = "@"+nickname;
                            datas.add(0,new UserPersonalBean(jsonObject1.optInt("user_id"),
                                    jsonObject1.optString("head_img"),nickname));
                        }
                       IndexDataHelperImpl indexDataHelper = new IndexDataHelperImpl(mContext);
                        // Sorting runs after the creator is inserted, so IndexDataHelperImpl sets
                        // the final position of every entry, the creator included.
                        indexDataHelper.sortSourceData(datas);
                        contactsAdapter.setData(datas);
                        mDecoration.setDatas(datas);
                        // Notifying the wrapper rather than the inner adapter refreshes the header
                        // rows and the contacts together.
                        wrapper.notifyDataSetChanged();

            }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here with only a stack trace, and the
                    // displayed list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        };
       // Posted with the loading flag on; scene_id selects the scene, and the two paging values go
       // along as form parameters.
       IRequest.post(mContext, ATConstants.GET_ONLINE_LIST)
                .loading(true)
                .params("scene_id", sceneId)
                .params("nextid", nextId)
                .params("nextsign",nextsign)
                .execute(loadDataListener);
    }
    private void showData(ArrayList<String> data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
