/*
 * Offers a bottom sheet of extra actions for one scene, tied to an owner Activity. onCreate pins
 * the window to the bottom at full width, shows the delete entry only when hasJoined is true, and
 * sends each entry to onClick, which dismisses the sheet after any tap. Delete opens a
 * ConfirmDialog; on confirm a POST to the exit-scene endpoint carries scene_id and, when the
 * reply's errno is 0, finishes the owner Activity. The complaint entry opens ATAnnounceActivity
 * with a report URL built from the scene id and the stored token and uin.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDetailMoreDialog extends Dialog implements View.OnClickListener {
    private String scene_id;
    private final boolean hasJoined;

    public SceneDetailMoreDialog(@NonNull Activity activity, String scene_id, boolean hasJoined) {
        super(activity, R.style.Dialog_share);
        this.scene_id  = scene_id;
        this.hasJoined = hasJoined;
        // The owner Activity is needed later: the confirm dialog is built on it and it is the
        // Activity finished after a successful exit.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);

        // getWindow can return null, so the window setup is skipped in that case rather than
        // throwing.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 删除剧本处理
        if (hasJoined) {
            findViewById(R.id.tv_delete_scene).setOnClickListener(this);
        } else {
            // The entry is hidden and never given a listener, so users who have not joined cannot
            // reach showTipDialog.
            findViewById(R.id.tv_delete_scene).setVisibility(View.GONE);
        }
        // 投诉
        findViewById(R.id.tv_complaints_scene).setOnClickListener(this);

        findViewById(R.id.negativeButton).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_scene:
                showTipDialog();
                break;
            case R.id.tv_complaints_scene:
                startReportActivity();
                break;
            case R.id.negativeButton:
                break;
        }
        // Runs for every id, so the sheet closes even when a confirm dialog or a new Activity has
        // just been opened.
        dismiss();
    }

    private void showTipDialog() {
        // Built on the owner Activity, not on this sheet, so it stays on screen after the sheet
        // dismisses itself in onClick.
        ConfirmDialog confirmDialog = new ConfirmDialog(getOwnerActivity());
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dismissScene();
            }
        });
        confirmDialog.show();
    }

    private void dismissScene() {
        // 用户主动退出场景
        ((PostRequest) IRequest.post(getContext(), ATConstants.EXIT_SCENE)
                .params("scene_id", scene_id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // optInt returns 0 when errno is absent, so only a present non-zero
                            // errno stops the finish; unparsable text lands in the catch and does
                            // nothing else.
                            int errno = object.optInt("errno");
                            if (errno == 0) { // 成功就退出 Activity
                                getOwnerActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * report the scene
     */
    private void startReportActivity() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", getContext().getString(R.string.complaint));

        // Token and uin come from the store named userInfo and are appended to the query string as
        // read.
        SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = userInfo.getString("token");
        String uin = userInfo.getString("uin");
        String url = ATConstants.USER_REPORT + "?type=1&scene_id=" + scene_id + "&token=" + token + "&uin=" + uin + "&appid=YOUR_APP_ID";
        bundle.putString("web_url", url);

        intent.putExtras(bundle);
        // The dialog's context wraps the Activity passed to the constructor, so the new Activity
        // starts on that task.
        getContext().startActivity(intent);
    }
}
