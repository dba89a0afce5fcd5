/*
 * Settings screen that sends each row tap to a web page, the push-setting screen, the app store, a
 * server-host dialog or logout. View lookup, listener registration and title setup are split
 * across initView, initListener and initData. initView must run before the other two because they
 * use the views it finds. Tapping the server-host row creates the preferences handle and a fresh
 * text field, then shows a dialog whose three buttons share one listener that stores the chosen
 * host under pref_server_host. Web pages open in ATAnnounceActivity, with a title and URL passed
 * as extras.
 */
package com.quaveren.ata.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.SceneMessageSettingActivity;
import com.quaveren.ata.utils.AppUtils;
import com.quaveren.ata.utils.UserUtils;

public class ATMySettingActivity extends ATBaseActivity{

    private TextView tbTitle;
    private TextView logout;
    private View setServerHost;
    /**
     * Handle to the private "app" preferences. It stays null until the server-host dialog is first
     * shown, and the dialog buttons are the only path that writes through it.
     */
    private SharedPreferences sp;
    /**
     * A new field is created each time the dialog opens, so the listener always reads the text of
     * the dialog currently on screen.
     */
    private EditText editText;
    /**
     * One listener serves all three dialog buttons and tells them apart by the which code.
     */
    private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE://自定义域名
                    // The field starts out holding the current base URL, so confirming without
                    // edits saves that same value again.
                    saveDebugServer(editText.getText().toString());
                    break;
                case DialogInterface.BUTTON_NEGATIVE://开发测试服
                    saveDebugServer("http://dev.service.example");
                    break;
                case DialogInterface.BUTTON_NEUTRAL://线上
                    saveDebugServer("https://app.service.example");
                    break;
            }
        }
    };

    /**
     * apply writes in the background without blocking the click. The toast tells the user the new
     * host only applies after a restart.
     */
    private void saveDebugServer(String serverHost) {
        sp.edit().putString("pref_server_host", serverHost).apply();
        Toast.makeText(this, "保存成功，重启生效", Toast.LENGTH_SHORT).show();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_atmy_setting;
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        tbTitle = (TextView) findViewById(R.id.tb_title);
        logout = (TextView) findViewById(R.id.logout);
        setServerHost = findViewById(R.id.set_server_host);

    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener for every row, and onInnerClick dispatches on
        // exactly the view ids registered here.
        logout.setOnClickListener(this);
        setServerHost.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.tv_copyright).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_scoring).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_push_setting).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        tbTitle.setText(R.string.system_setting);
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.tv_protocol://协议
                String protocolUrl = SplashActivity.agreement;
                startWebViewActivity(getString(R.string.protocol), protocolUrl);
                break;
            case R.id.tv_push_setting://推送设置
                startActivity(new Intent(this, SceneMessageSettingActivity.class));
                break;
            case R.id.tv_copyright://版权声明
                String copyrightUrl = SplashActivity.copyright;
                startWebViewActivity(getString(R.string.copyright_notice), copyrightUrl);
                break;
            case R.id.tv_feedback://意见反馈
                String feedbackUrl = SplashActivity.feedback;
                startWebViewActivity(getString(R.string.opinion_feedback), feedbackUrl);
                break;
            case R.id.tv_scoring: {//评分
                goToMarket(this, getPackageName());
                break;
            }
            case R.id.tv_about: {//关于 ATA应用
                // The page receives the about URL followed by "?version=" and the app's version
                // name.
                String aboutUrl = SplashActivity.about + "?version=" + AppUtils.getAppVersionName();
                startWebViewActivity(getString(R.string.about_ata), aboutUrl);
                break;
            }
            case R.id.set_server_host://设置服务器域名
                showSetServerHostDialog();
                break;
            case R.id.logout:
                logout();
                break;

        }

    }

    private void showSetServerHostDialog() {
        // Created lazily here, so saveDebugServer finds it non-null, since that method runs only
        // from this dialog's buttons.
        if (sp == null) {
            sp = getSharedPreferences("app", Context.MODE_PRIVATE);
        }
        editText = new EditText(this);

        // Prefilled with the current base URL so the user edits the host instead of typing it from
        // scratch.
        editText.setText(ATConstants.baseUrl);
        new AlertDialog.Builder(this)
                .setTitle("设置服务器域名")
                .setView(editText)
                .setPositiveButton("确定", onDialogClickListener)
                .setNegativeButton("测试", onDialogClickListener)
                .setNeutralButton("线上", onDialogClickListener)
                .show();
    }


    /**
     * 跳转到应用市场
     * @param mContext
     * @param packageName
     */
    public static void goToMarket(Context mContext, String packageName) {
        // The market scheme asks an installed app store to open this package's detail page. The
        // method is public static so other screens can call it with any context.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开WebView浏览网页
     * @param title 标题
     * @param url
     */
    private void startWebViewActivity(String title, String url) {
        // Title and URL travel in a Bundle under the keys web_title and web_url.
        Intent intent = new Intent();
        intent.setClass(this, ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void logout() {
        // Only a success callback is supplied. It closes this screen and opens ATMainActivity.
        UserUtils.logOut(this, new UserUtils.LogoutSuccessCallBack() {
            @Override
            public void logoutSuccess() {
                finish();
                ATMySettingActivity.this.startActivity(new Intent(ATMySettingActivity.this, ATMainActivity.class));// 去主界面
            }
        });
    }



}
