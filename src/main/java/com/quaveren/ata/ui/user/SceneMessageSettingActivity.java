package com.quaveren.ata.ui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.widget.ATSwitchButton;

/**
 * 推送设置: whether scene messages are notified; the choice is kept in the "app" preferences and
 * turns the IM service's notifications on or off (MyApplication applies it at start).
 */
public class SceneMessageSettingActivity extends ATBaseActivity {

    public static final String KEY_SCENE_MSG_NOTIFY = "scene_msg_notify";

    private ATSwitchButton asbSceneMsg;
    private SharedPreferences sp;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scene_message_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.push_setting);
        asbSceneMsg = findViewById(R.id.asb_scene_msg);
    }

    @Override
    protected void initListener() {
        asbSceneMsg.setOnCheckedChangeListener(new ATSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ATSwitchButton view, boolean isChecked) {
                sp.edit().putBoolean(KEY_SCENE_MSG_NOTIFY, isChecked).apply();
                NIMClient.toggleNotification(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("app", Context.MODE_PRIVATE);
        asbSceneMsg.setChecked(sp.getBoolean(KEY_SCENE_MSG_NOTIFY, true));
    }
}
