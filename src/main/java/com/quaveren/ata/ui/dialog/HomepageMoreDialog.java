/*
 * Bottom sheet of actions on another user's profile: delete friend, add to or remove from the
 * blacklist, file a complaint, or cancel. onCreate sets up the rows from the isFriend and
 * isBlacklist flags given to the constructor. onClick sends each tap to one of three places: a
 * ConfirmDialog whose confirm step posts a server request, a request posted directly, or the
 * complaint web page. Each request callback applies local effects only when errno is 0: the
 * BlacklistIdBean box, a "base_u" command to CommandManager, NIM message cleanup, EventBus notices
 * and finally the OnActionListener. Most taps close this sheet at once, but removal from the
 * blacklist keeps it open until the server confirms.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventDelFriend;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页更多操作弹窗
 **/

public class HomepageMoreDialog extends Dialog implements View.OnClickListener{

    /**
     * Id of the user the actions target. It is sent as the request parameter. For blacklist
     * changes it is also parsed with Long.parseLong, so those paths need it to be a decimal
     * number.
     */
    private final String userId;
    /**
     * Fixed at construction. When false, the delete-friend row is hidden; when true, the longer
     * blacklist warning is used.
     */
    private final boolean isFriend;
    /**
     * Chooses between removal and adding on the blacklist row. addToBlacklist sets it to true
     * after success, but the row label is only set from it in onCreate.
     */
    private boolean isBlacklist;
    private View btnDelFriend;
    private TextView tvAddToBlacklist;
    /**
     * Filled at the end of onCreate and read by onClick and startComplaintUsers, so both need the
     * dialog to have been created.
     */
    private Resources resources;
    /**
     * May be null; every success path checks it before calling.
     */
    private OnActionListener mActionListener;

    /**
     * Only stores the arguments; views are built when show() triggers onCreate.
     */
    public HomepageMoreDialog(@NonNull Context context, String userId, boolean isFriend, boolean isBlacklist, OnActionListener actionListener) {
        super(context, R.style.Dialog_share);
        this.userId = userId;
        this.isFriend = isFriend;
        this.isBlacklist = isBlacklist;
        mActionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_homepage_more);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width at
            // the bottom and is as tall as its content.
            getWindow().setLayout(-1, -2);
        }
        btnDelFriend = findViewById(R.id.tv_del_friend);
        // Non-friends never get a listener on this row, so delFriend can only start for friends.
        if (isFriend) {
            btnDelFriend.setOnClickListener(this);
        } else {
            btnDelFriend.setVisibility(View.GONE);
        }
        tvAddToBlacklist = (TextView) findViewById(R.id.tv_add_to_blacklist);
        // The layout's own text is used for adding; only the removal case overrides it.
        if (isBlacklist) {
            tvAddToBlacklist.setText(R.string.remove_from_blacklist);
        }
        tvAddToBlacklist.setOnClickListener(this);
        findViewById(R.id.tv_complain).setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);
        resources = getContext().getResources();
    }

    @Override
    public void onClick(View v) {
        // Every branch except removal from the blacklist falls through to the dismiss() below,
        // including the cancel button, which lands in default.
        switch (v.getId()) {
            case R.id.tv_del_friend:
                // Deletion needs a second confirmation. The ConfirmDialog is a separate window, so
                // it stays on screen after this sheet is dismissed below.
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        delFriend();
                    }
                });
                confirmDialog.show();
                confirmDialog.setContent(resources.getString(R.string.del_friend),"确认删除好友关系？");

                break;
            case R.id.tv_add_to_blacklist:
                // Removal runs without confirmation. The early return skips the final dismiss(),
                // so the sheet closes from the success callback instead and stays open when errno
                // is non-zero.
                if (isBlacklist) {
                    // 移出成功后才关闭弹窗
                    removeBlacklist();
                    return;
                } else {
                    ConfirmDialog confirmDialog1 = new ConfirmDialog(getContext());
                    confirmDialog1.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            addToBlacklist();
                        }
                    });
                    // The confirm title reuses the row's current label.
                    String title = tvAddToBlacklist.getText().toString();
                    String s = "加入黑名单，将不会再接收到对方的消息和场景内容";
                    // For a friend, the warning also says they will be removed from the friend
                    // list.
                    if (isFriend) {
                        s = "加入黑名单，对方将从你好友列表中移除，不会再接收到对方的消息和场景内容";
                    }
                    confirmDialog1.show();
                    confirmDialog1.setContent(title, s);
                }
                break;
            case R.id.tv_complain:
                startComplaintUsers();
                break;
            default:
                break;
        }
        // Closes the sheet right after the confirm dialog appears or the complaint page starts,
        // before any request result arrives.
        dismiss();
    }

    /**
     * Opens ATAnnounceActivity on the report URL, titled with R.string.complaint.
     */
    private void startComplaintUsers() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", resources.getString(R.string.complaint));

        // Token and uin come from the "userInfo" store. They are appended to the query after
        // type=2 and user_id; for example, user 42 gives
        // "?type=2&user_id=42&token=...&uin=...&appid=...".
        SPUtils sp = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token  = sp.getString("token");
        String uin  = sp.getString("uin");

        String web_url = ATConstants.USER_REPORT + "?type=2&user_id=" + userId + "&token=" + token + "&uin=" + uin +
                "&appid=YOUR_APP_ID";

        bundle.putString("web_url", web_url);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * 移除黑名单
     */
    private void removeBlacklist() {
        // Posts target_user_id to DEL_BLACKLIST. Only errno 0 changes anything, and a JSON parse
        // failure is just printed.
        IRequest.post(getContext(), ATConstants.DEL_BLACKLIST)
                .params("target_user_id", String.valueOf(userId))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int errno = obj.getInt("errno");
                            if (errno == 0) {
                                //移除黑名单
                                MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).remove(Long.parseLong(userId));

                                //同步给CommandManager
                                JSONArray arr = new JSONArray().put(Long.parseLong(userId));
                                // Together with the next line this nests the id array, so userId
                                // "42" gives {"blacklist":{"remove":[42]}}. CommandManager
                                // receives it under "base_u" and so sees the same removal as the
                                // local box.
                                JSONObject json1 = new JSONObject().put("remove",arr);
                                JSONObject json = new JSONObject().put("blacklist",json1);
                                CommandManager.getInstance(getContext()).handlerCommand("base_u",json.toString());

                                Toast.makeText(getContext(), "移出黑名单成功",Toast.LENGTH_SHORT).show();
                                // Runs after the local box and CommandManager are updated.
                                // EventFriendListChange lets other screens refresh, then the
                                // listener runs and the sheet finally closes.
                                EventBus.getDefault().post(new EventFriendListChange());
                                if (mActionListener != null) {
                                    mActionListener.onRemoveBlacklist();
                                }
                                dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 删除好友
     */
    private void delFriend() {
        // Posts fuser_id to delFriend. This runs after the sheet has already been dismissed, so on
        // errno 0 the effects are only the toast, the events and the NIM cleanup.
        IRequest.post(getContext(), ATConstants.delFriend)
                .params("fuser_id", String.valueOf(userId))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int errno = obj.getInt("errno");
                            if (errno == 0) {
                                Toast.makeText(getContext(), "已删除好友",Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EventFriendListChange());
                                // EventDelFriend carries the user's id, sent alongside the general
                                // list-change event.
                                EventBus.getDefault().post(new EventDelFriend(userId));
                                //删除聊天记录
                                NIMClient.getService(MsgService.class).clearChattingHistory(userId, SessionTypeEnum.P2P);
                                // The previous line clears the P2P chat history with the user;
                                // this one also removes the session from the recent contacts.
                                NIMClient.getService(MsgService.class).deleteRecentContact2(userId, SessionTypeEnum.P2P);

                                if (mActionListener != null) {
                                    mActionListener.onDelFriend();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 加入黑名单
     */
    private void addToBlacklist() {
        // Posts target_user_id to ADD_BLACKLIST once the user confirms. Success mirrors
        // removeBlacklist, with "add" in place of "remove".
        IRequest.post(getContext(), ATConstants.ADD_BLACKLIST)
                .params("target_user_id", userId)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int errno = obj.getInt("errno");
                            if (errno == 0) {
                                Toast.makeText(getContext(), "已将好友加入黑名单",Toast.LENGTH_SHORT).show();
                                // Keeps the flag in step with the server, though onClick has
                                // already dismissed the sheet.
                                isBlacklist = true;
                                EventBus.getDefault().post(new EventFriendListChange());

                                //存入BlacklistIdBean 表
                                MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).put(new BlacklistIdBean(Long.valueOf(userId)));
                                //同步给CommandManager
                                JSONArray arr = new JSONArray().put(Long.valueOf(userId));
                                // Builds {"blacklist":{"add":[42]}} for userId "42" and hands it
                                // to CommandManager under "base_u".
                                JSONObject json1 = new JSONObject().put("add",arr);
                                JSONObject json = new JSONObject().put("blacklist",json1);
                                CommandManager.getInstance(getContext()).handlerCommand("base_u",json.toString());
                                //删除最近联系人
                                NIMClient.getService(MsgService.class).deleteRecentContact2(userId, SessionTypeEnum.P2P);

                                // Runs after the recent P2P session is deleted. Unlike delFriend,
                                // the chat history is not cleared here.
                                if (mActionListener != null) {
                                    mActionListener.onAddBlacklist();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Callbacks to the profile screen. Each is called only on its request's errno 0 path.
     */
    public interface OnActionListener {
        void onRemoveBlacklist();

        void onAddBlacklist();

        void onDelFriend();
    }
}
