/*
 * Shows the current user's scene announcement list. The list is filled first from a JSON cache
 * file and then from a server request, and the file is rewritten whenever rows change. Loading is
 * driven by EventBus events: login and scene enter/exit read the cache and then post the request,
 * while logout empties the list. The cache reader, the server callback, the row adapter and the
 * click handlers all share the cacheList field. Changes are followed by a rebind or an adapter
 * refresh. The casts require the fragment to sit inside an ATMessageFragment hosted by
 * ATMainActivity.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommonAdapter;
import com.quaveren.ata.adapter.ViewHolder;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventEnterOrExitScene;
import com.quaveren.ata.event.EventLogin;
import com.quaveren.ata.event.EventLogout;
import com.quaveren.ata.event.EventNotificationReceived;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.AllSceneAnnounceBean;
import com.quaveren.ata.module.bean.JoinedSceneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.user.SearchActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATWaveRing;
import com.quaveren.ata.widget.SwipeMenuLayout;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Lists the announcements of all joined scenes, backed by a local cache file.
  */
 public class ATAllSceneFragment extends ATBaseFragment {

     /**
      * Scene whose id is sent as sticker_scene_id. It is set from the arguments in initView and
      * replaced on each scene enter/exit event.
      */
     private ProfileBean sceneDetails;
     private ListView lvAllContacts;
     /**
      * Current rows in display order. It is null until the cache or the server fills it, and
      * loadData uses that null to decide whether to merge.
      */
     private List<AllSceneAnnounceBean> cacheList;
     private View ivMask;
     private RelativeLayout ateSearch;
     private CommonAdapter<AllSceneAnnounceBean> mAdapter;
     private Gson mGson;

     /**
      * Per-user cache path built from the user id at construction time. It is rebuilt on login and
      * set to null on logout.
      */
     public String  FILE_NAME = FileManager.getFileCacheDir() + ATMainActivity.sUserId + "notifyCache";

     public ATAllSceneFragment() {
     }

     /**
      * Stores the profile under "scene_info", the key that initView reads back.
      */
     public static ATAllSceneFragment getInstance(ProfileBean sceneDetails) {
         ATAllSceneFragment atAllScenarioFragment = new ATAllSceneFragment();
         Bundle args = new Bundle();
         args.putParcelable("scene_info", sceneDetails);
         atAllScenarioFragment.setArguments(args);
         return atAllScenarioFragment;
     }

     @Override
     protected void init() {
         // Paired with the unregister in onDetach. The @Subscribe handlers below receive events
         // only while the fragment is registered.
         EventBus.getDefault().register(this);
     }

     @Override
     public void onDetach() {
         super.onDetach();
         EventBus.getDefault().unregister(this);
     }

     @Override
     protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
         // Turns off the swipe-back gesture while this fragment's layout is in use.
         getSwipeBackLayout().setEnableGesture(false);
         return inflater.inflate(R.layout.fragment_atall_scenario, container, false);
     }

     @Override
     public void initView(View view) {
         // Assumes getArguments() is non-null, as getInstance sets it. A missing profile leaves
         // sceneDetails unchanged.
         ProfileBean parcelable = getArguments().getParcelable("scene_info");
         if (parcelable != null) {
             sceneDetails = parcelable;
         }
         lvAllContacts = (ListView) view.findViewById(R.id.lv_all_contacts);
         ivMask = view.findViewById(R.id.iv_mask);
         ateSearch = (RelativeLayout) view.findViewById(R.id.ate_search);
         TextView tvSearchHint = (TextView) view.findViewById(R.id.tv_search_hint);
         tvSearchHint.setText(R.string.search_notify);
     }

     @Override
     protected void initListener() {
         ateSearch.setOnClickListener(this);
     }

     @Override
     protected void initData() {
         // Only creates the Gson shared by getCacheData and loadData. Nothing is loaded here; rows
         // arrive through the event handlers.
         mGson = new Gson();
     }

     /**
      * Parses the cache file into cacheList and shows it. An empty or unreadable file leaves
      * cacheList as it was. Any parse failure is printed and otherwise ignored, and it also leaves
      * cacheList unchanged.
      */
     private void getCacheData(Gson gson) {
         String s = FileUtils.readFile2String(FILE_NAME, "UTF-8");
         if (s != null && !TextUtils.isEmpty(s)) {
             try {
                 JsonParser parser = new JsonParser();  //创建JSON解析器
                 JsonArray asJsonArray = parser.parse(s).getAsJsonArray();
                 ArrayList<AllSceneAnnounceBean> arrayList = new ArrayList<>();
                 for (JsonElement jsonElement : asJsonArray) {
                     AllSceneAnnounceBean allSceneAnnounceBean = gson.fromJson(jsonElement, AllSceneAnnounceBean.class);
                     arrayList.add(allSceneAnnounceBean);
                 }
                 // Clears the pinned flag on the first cached row, so no cached row is drawn as
                 // pinned. If that row has no unread messages, it moves to just before the first
                 // other read row, keeping unread rows ahead. Example: unread counts [0,3,5,0,2]
                 // become [3,5,0,0,2], and [0,3,5] become [3,5,0] because index falls to size when
                 // no read row is found.
                 if (arrayList.size() > 0) {
                     arrayList.get(0).setIs_sticker(0);
                     if (arrayList.get(0).getMsg().getUnread() == 0) {
                         AllSceneAnnounceBean remove = arrayList.remove(0);
                         // With a single cached row the loop does not run, so index stays 0 and
                         // the row goes back to position 0.
                         int index = 0;
                         for (int i = 0; i < arrayList.size(); i++) {
                             if (arrayList.get(i).getMsg().getUnread() == 0) {
                                 index = i;
                                 break;
                             }
                             if (i == arrayList.size() - 1) {
                                 index = arrayList.size();
                             }
                         }
                         arrayList.add(index, remove);
                     }
                 }
                 cacheList = arrayList;
                 if (cacheList.size() == 0) {
                     showMask(true);
                 } else {
                     bindData();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

     /**
      * Posts the joined-scene request and merges the reply into cacheList. It runs after
      * getCacheData in each event handler, so cached rows are already on screen while the request
      * is pending.
      */
     private void loadData(Gson gson) {

         AbstractResponse<String> getJoinedListener = new AbstractResponse<String>() {

             @Override
             public void onSuccess(String result) {
                 try {
                     // A non-zero errno skips parsing, so neither the list nor the file changes.
                     // Only a JSONException is caught here.
                     int errno = new JSONObject(result).optInt("errno");
                     if (errno == 0) {
                         JoinedSceneBean joinedSceneBean = gson.fromJson(result, JoinedSceneBean.class);
                         List<AllSceneAnnounceBean> list = joinedSceneBean.getData().getList();
                         // Server rows come first, and cached rows not equal to any of them are
                         // appended after. An empty server reply keeps an existing cache
                         // untouched. With no cache yet, even an empty server list is taken, so
                         // cacheList becomes non-null. Example: server [A,B] and cache [B,C] give
                         // [A,B,C], with equality decided by AllSceneAnnounceBean.equals.
                         if (list.size() > 0 || cacheList == null) {
                             if (cacheList == null) {
                                 cacheList = list;
                             } else {
                                 for (AllSceneAnnounceBean allSceneAnnounceBean : cacheList) {
                                     if (!list.contains(allSceneAnnounceBean)) {
                                         list.add(allSceneAnnounceBean);
                                     }
                                 }
                                 cacheList = list;
                             }
                         }
                         // Writes the merged list back over the file, so the next getCacheData
                         // starts from it.
                         String s = gson.toJson(cacheList);
                         FileUtils.writeFileFromString(FILE_NAME, s, false);
                         bindData();
                         showMask(cacheList.size() == 0);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }

             }

             @Override
             public void onFailed() {
                 // A failed request shows the empty mask even if cached rows are on screen.
                 showMask(true);
             }
         };

         // Without a scene, an empty string is sent as the sticker scene id.
         String s2 = (sceneDetails == null ? "" : String.valueOf(sceneDetails.getId()));
         IRequest
                 .post(mContext, ATConstants.all_scene_message)//请求方式和请求url
                 .params("sticker_scene_id", s2)//请求参数
                 .loading(true)
                 .cacheMode(CacheMode.DEFAULT)//缓存模式
                 .execute(getJoinedListener);//请求对象
     }

     /**
      * Builds a new adapter over cacheList on every call, then updates the parent's unread flag.
      */
     private void bindData() {
         lvAllContacts.setAdapter(new CommonAdapter<AllSceneAnnounceBean>(mContext, R.layout.item_message_list, cacheList) {


             @Override
             protected void convert(ViewHolder viewHolder, AllSceneAnnounceBean item, final int position) {
                 ATWaveRing atWaveRing = viewHolder.getView(R.id.awr_avatar);
                 View stub = viewHolder.getView(R.id.v_stub);
                 // Only a server-flagged pinned row at position 0 gets the animated ring, the stub
                 // and a disabled swipe menu. The else branch resets each of these because row
                 // views are reused for other positions.
                 if (position == 0 && item.getIs_sticker() == 1) {
                     SwipeMenuLayout swipeMenuView = viewHolder.getView(R.id.swipe_menu);
                     swipeMenuView.setSwipeEnable(false);
                     atWaveRing.setVisibility(View.VISIBLE);
                     atWaveRing.buildMaxRadiu(19).buildMinRadiu(17).buildRingWidth(4).buildTime(150).buildWaveColor(atWaveRing.getContext().getResources().getColor(R.color.purple_start)).startAnimation();
                     stub.setVisibility(View.VISIBLE);
                     viewHolder.setBackgroundColor(R.id.ll_parent, getResources().getColor(R.color.white));

                 } else {
                     SwipeMenuLayout swipeMenuView = viewHolder.getView(R.id.swipe_menu);
                     swipeMenuView.setSwipeEnable(true);
                     viewHolder.setBackgroundColor(R.id.rl_parent, getResources().getColor(R.color.white));
                     atWaveRing.setVisibility(View.GONE);
                     stub.setVisibility(View.GONE);
                     viewHolder.setBackgroundColor(R.id.ll_parent, getResources().getColor(R.color.list_alpha));
                 }

                 viewHolder.setText(R.id.tv_time, ATTimeUtils.millisecond2Data(item.getMsg().getCreated(), getContext()));
                 viewHolder.setText(R.id.tv_title, item.getTitle());
                 viewHolder.setText(R.id.tv_subTitle, item.getMsg().getTip());
                 if (item.getCate() == 0) {
                     GlideImageLoader.loadImageFromResource(getContext(), R.drawable.xx_ql_icon, (ImageView) viewHolder.getView(R.id.iv_msg_type));
                 } else {
                     GlideImageLoader.loadImageFromResource(getContext(), R.drawable.xx_sl_icon, (ImageView) viewHolder.getView(R.id.iv_msg_type));
                 }

                 Glide.with(getContext()).load(item.getIcon_url()).error(R.drawable.cjtx160x160).into((ATCircleImageView) viewHolder.getView(R.id.ATCircleImageView));

                 TextView view = (TextView) viewHolder.getView(R.id.tv_badge);
                 int unread = item.getMsg().getUnread();
                 view.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
                 // Counts from 1 to 99 are shown as numbers, while larger counts such as 150 use
                 // the over-99 string. A zero count also takes the else branch, but the badge is
                 // already invisible.
                 if (unread > 0 && unread < 100) {
                     view.setText(String.valueOf(unread));

                 } else {
                     view.setText(R.string.unread_more_than_99);
                 }

                 viewHolder.setOnClickListener(R.id.swipe_delete, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         final ConfirmDialog dialog = new ConfirmDialog(getContext());

                         dialog.show();
                         dialog.setContent(getString(R.string.delete_title), getString(R.string.delete_content));
                         dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                             @Override
                             public void onConfirm() {
                                 SwipeMenuLayout swipeMenuView1 = viewHolder.getView(R.id.swipe_menu);
                                 swipeMenuView1.quickClose();
                                 // Called before the removal because it reads the scene id at
                                 // position. The request's reply is ignored.
                                 markMsgRead(position);

                                 // Uses the position captured when the row was bound. The
                                 // shortened list is then written over the cache file.
                                 cacheList.remove(position);
                                 String s1 = new Gson().toJson(cacheList);
                                 FileUtils.writeFileFromString(FILE_NAME, s1, false);
                                 if (cacheList.size() == 0) {
                                     showMask(true);
                                 }
                                 notifyDataSetChanged();
                                 freshData();
                             }
                         });
                     }
                 });

                 viewHolder.setOnClickListener(R.id.rl_parent, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Marks the row read locally and saves it before opening the
                         // announcements. The badge and the parent flag clear without any request
                         // being sent.
                         cacheList.get(position).getMsg().setUnread(0);
                         notifyDataSetChanged();
                         setUnReadPoint();
                         String s1 = new Gson().toJson(cacheList);
                         FileUtils.writeFileFromString(FILE_NAME, s1, false);
                         startAnnounceActivity(position);
                     }
                 });

             }
         });
         setUnReadPoint();
     }

    /**
     * Tells the parent ATMessageFragment whether any row has unread messages, treating a null list
     * as none. The cast throws if the parent is a different fragment type.
     */
    private void setUnReadPoint() {
        boolean isUnRead = false;
        if (cacheList != null) {
            for (AllSceneAnnounceBean allSceneAnnounceBean : cacheList) {
                if (allSceneAnnounceBean.getMsg().getUnread() > 0) {
                    isUnRead = true;
                    break;
                }
            }
            ((ATMessageFragment) getParentFragment()).setToggleBtnUnReadMes(isUnRead);
        } else {
            ((ATMessageFragment) getParentFragment()).setToggleBtnUnReadMes(isUnRead);
        }
    }

    /**
     * Posts to the announcement list endpoint with the row's scene id and an empty nextid. The
     * empty success handler ignores the reply.
     */
    private void markMsgRead(int position) {
         IRequest.post(getContext(), ATConstants.SCENE_ANNOUNCE_LIST).params("scene_id", String.valueOf(cacheList.get(position).getId())).params("nextid", "").execute(new AbstractResponse<Object>() {
             @Override
             public void onSuccess(Object result) {
             }
         });
     }

     /**
      * Passes the selected row's title, id, owner id, category and team id to the announcement
      * screen, along with show_button set to true.
      */
     private void startAnnounceActivity(int position) {
         Intent intent = new Intent();
         intent.setClass(mContext, ATSceneAnnounceActivity.class);
         Bundle extras = new Bundle();
         extras.putString("scene_title", cacheList.get(position).getTitle());
         extras.putString("scene_id", String.valueOf(cacheList.get(position).getId()));
         extras.putBoolean("show_button", true);
         extras.putInt("user_id", cacheList.get(position).getUser_id());
         extras.putInt("scene_type", cacheList.get(position).getCate());
         extras.putString("scene_team_id", cacheList.get(position).getTeam_id());


         intent.putExtras(extras);
         mContext.startActivity(intent);
     }

     private void showMask(boolean isShow) {
         // Touches the view only when the requested state differs from the current one. Hiding
         // uses INVISIBLE, so the mask keeps its layout space.
         if (isShow != (ivMask.getVisibility() == View.VISIBLE)) {
             ivMask.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
         }
     }

     @Override
     public void OnInnerOnclick(View v) {
         switch (v.getId()) {
             case R.id.ate_search:
                 mContext.startActivity(new Intent(mContext, SearchActivity.class));
                 break;
         }
     }

     @Override
     public void setUserVisibleHint(boolean isVisibleToUser) {
         super.setUserVisibleHint(isVisibleToUser);
         // lvAllContacts stays null until initView runs, and the visibility hint can arrive before
         // the view exists.
         if (isVisibleToUser && lvAllContacts != null) {
             ((ATMainActivity) getActivity()).setDragControlView(lvAllContacts);
         }
     }

     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onLogin(EventLogin event) {
         // Rebuilds the path from the now-current user id before reading, so each user reads and
         // writes a separate cache file.
         FILE_NAME = FileManager.getFileCacheDir() + ATMainActivity.sUserId + "notifyCache";
         getCacheData(mGson);
         loadData(mGson);

     }

     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onEnterOrExitScene(EventEnterOrExitScene event) {
         // Replaces the scene before the request so that the new id goes out as sticker_scene_id.
         sceneDetails = event.mProfileBean;
         getCacheData(mGson);
         loadData(mGson);

     }

     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onNotificationReceived(EventNotificationReceived event) {
         freshData();
     }

     /**
      * Recreates the shared Gson and asks ATMainActivity for the unread count. It does not reload
      * cacheList.
      */
     private void freshData() {
         initData();
         ((ATMainActivity) getParentFragment().getActivity()).getUnReadMessageCount();
     }

     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onLogout(EventLogout event) {
         // Drops the path until the next login rebuilds it for the new user.
         FILE_NAME = null;
         clearData();
     }

     private void clearData() {
         // An empty list stands in when cacheList was never filled by cache or server.
         if (cacheList == null) {
             cacheList = new ArrayList<>();
         }
         // Clearing and then rebinding empties the list view and reports no unread messages to the
         // parent.
         cacheList.clear();
         bindData();
     }


 }
