/*
 * Shows the user's blacklist in a RecyclerView and lets them take users off it. Each onResume
 * schedules a fetch 300 ms later. A successful reply fills BlacklistAdapter, and errno 3 switches
 * the screen to its empty view. Tapping a row fetches that user's profile and opens
 * AddFriendsDialog, first saving the user id and row in fields so the dialog's click can remove
 * that user; the row's swipe_delete view removes directly. A confirmed removal drops the row,
 * deletes the local BlacklistIdBean record, sends a blacklist-remove command and posts
 * EventFriendListChange.
 */
package com.quaveren.ata.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.BlacklistBean;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.LeftSpaceItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends ATBaseActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private BlacklistAdapter adapter;
    private Handler handler;
    private AddFriendsDialog addFriendsDialog;
    /**
     * Set by showUserInfoDialog and read back when the dialog's onViewClicked fires, so they
     * always name the last row whose profile was requested.
     */
    private int user_id;
    private int position;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setLightStatusBar();
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.lv_friends);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlacklistAdapter();
        recyclerView.setAdapter(adapter);
        // Left inset of 60 dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new LeftSpaceItemDecoration(ScreenUtils.dp2px(this, 60.0F), 0));
        // Only onViewClicked acts; replyPanel does nothing for this dialog.
        addFriendsDialog = new AddFriendsDialog(this, new OnPlaneMessageListener() {
            @Override
            public void replyPanel(View View, String text, String cont, String type) {

            }

            @Override
            public void onViewClicked(View view) {
                // Uses the saved fields rather than anything the dialog passes, so removal targets
                // the row that opened the dialog.
                removeFromBlacklist(user_id, position);
            }
        });
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The handler is created here and used in onResume, so initData must have run before the
        // first onResume.
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the list is refetched
        // each time the activity comes back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestBlackList();
            }
        }, 300);
    }

    private void requestBlackList() {
        IRequest.post(this, ATConstants.GET_BLACKLIST)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // errno picks the branch: 0 parses the whole reply with Gson, 3 shows
                            // the empty view, and any other value leaves the current list
                            // unchanged; a malformed reply is only printed.
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                Gson gson = new Gson();
                                BlacklistBean blacklistBean = gson.fromJson(s, BlacklistBean.class);
                                adapter.setData(blacklistBean.data.list);
                            } else if (errno == 3) {
                                showEmptyView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showEmptyView() {
        findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void removeFromBlacklist(final int user_id, final int position) {
        IRequest.post(this, ATConstants.DEL_BLACKLIST)
                .params("target_user_id", String.valueOf(user_id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                // The row is removed only after the server answers errno 0;
                                // position is the layout position captured when the row was
                                // tapped.
                                adapter.delete(position);
                                // Removes the local BlacklistIdBean entry whose id is user_id.
                                MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).remove(user_id);
                                // For user 42 this builds {"blacklist":{"remove":[42]}}, passed to
                                // CommandManager under the "base_u" command.
                                JSONArray jsonArray1 = new JSONArray();
                                jsonArray1.put(user_id);
                                JSONObject jsonObject3_2 = new JSONObject().put("remove", jsonArray1);
                                JSONObject jsonObject2_2 = new JSONObject().put("blacklist", jsonObject3_2);
                                CommandManager.getInstance(BlackListActivity.this).handlerCommand("base_u", jsonObject2_2.toString());
                                EventBus.getDefault().post(new EventFriendListChange());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showUserInfoDialog(final int user_id, final int position) {
        // Stored before the request so that a later confirm in the dialog removes this user and
        // row.
        this.user_id = user_id;
        this.position = position;
        IRequest.post(this, ATConstants.getUserInfo)
                .params("user_id", String.valueOf(user_id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                Gson gson = new Gson();
                                UserInfoBean userInfoBean = gson.fromJson(s, UserInfoBean.class);
                                // The dialog opens only on errno 0; other replies do nothing
                                // visible.
                                addFriendsDialog.show();
                                addFriendsDialog.setBlacklist(userInfoBean);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.MyHolder> {
        /**
         * Null until the first successful fetch; getItemCount treats null as an empty list.
         */
        private List<BlacklistBean.DataBean.ListBean> list;


        public void setData(List<BlacklistBean.DataBean.ListBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void delete(int postion) {
            // The item is removed before notifyItemRemoved so the adapter's count already matches.
            // For a one-row list, delete(0) leaves size 0, shows the empty view, then notifies
            // removal of row 0.
            list.remove(postion);
            if (list.size() == 0) {
                showEmptyView();
            }
            notifyItemRemoved(postion);
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
            return new MyHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.tvName.setText(list.get(position).nickname);
            Glide.with(BlackListActivity.this).load(list.get(position).head_img)
                    .into(holder.ivAvatar);


        }

        @Override
        public int getItemCount() {
            // Guards against binding before setData has been called.
            return list == null ? 0 : list.size();
        }

        class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ATCircleImageView ivAvatar;
            public final TextView tvName;

            public MyHolder(View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.atc_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                // Both views share this holder's onClick, which tells them apart by view id.
                itemView.findViewById(R.id.rl_parent).setOnClickListener(this);
                itemView.findViewById(R.id.swipe_delete).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_parent:
                        // The same layout position is used to look up the user and as the row
                        // index carried into the removal.
                        showUserInfoDialog(list.get(getLayoutPosition()).user_id, getLayoutPosition());
                        break;
                    case R.id.swipe_delete:
                        removeFromBlacklist(list.get(getLayoutPosition()).user_id, getLayoutPosition());
                        break;
                }
            }
        }
    }
}
