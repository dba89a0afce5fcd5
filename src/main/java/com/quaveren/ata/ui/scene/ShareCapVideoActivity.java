/*
 * Plays a captured video, given by the `path` extra, in a loop on a full-screen window and offers
 * several ways to share it. Two buttons send the file by `ACTION_SEND` straight to a named
 * activity in another app. The "more" button opens the system chooser. Two other buttons first
 * show a confirm dialog and then launch another app's start screen so the user can share by hand.
 * Playback is paused in `onStop` and resumed in `onStart`.
 */
package com.quaveren.ata.ui.scene;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;

import java.io.File;

public class ShareCapVideoActivity extends ATBaseActivity {

    private VideoView videoView;
    private String path;

    /**
     * Entry point for callers; the path goes in the extra that `initData` reads back.
     */
    public static void start(Context context, String path) {
        Intent starter = new Intent(context, ShareCapVideoActivity.class);
        starter.putExtra("path", path);
        context.startActivity(starter);
    }

    /**
     * Sets up the window flags before returning the layout id, along with the listener that
     * reapplies them.
     */
    @Override
    public int getLayoutResId() {
        // 隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Whenever the system UI visibility changes, the layout-stable,
                        // full-screen and hide-navigation flags are applied again so the bars stay
                        // hidden.
                        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar and nav bar
                        // API 19 and up gets sticky immersive mode; older versions fall back to
                        // low-profile mode.
                        if (Build.VERSION.SDK_INT >= 19) {
                            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//设置浸入式
                        } else {
                            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        }
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }

                });
        setFillStatusBar(false);
        return R.layout.activity_share_cap_video;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {
        videoView = (VideoView) findViewById(R.id.videoView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.share_pyq).setOnClickListener(this);
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        // Without a path no video is set up, and the screen shows only the buttons.
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 循环播放
                    mp.setLooping(true);
                    // 开始播放视频
                    mp.start();
                }
            });
        }
    }

    @Override
    public void onInnerClick(View v) {
        // The superclass handling runs first; after that the view id chooses the share action.
        super.onInnerClick(v);
        switch (v.getId()) {
            case R.id.share_pyq:
                //分享到朋友圈
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the other app only after the user confirms, since sharing there is
                        // left to the user.
                        openOtherApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    }
                });
                confirmDialog.show();
                confirmDialog.setContent("视频已保存到相册", "需要开打微信手动分享到朋友圈");
                break;
            case R.id.share_wx:
                //分享给好友
                share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", path);
                break;
            case R.id.share_qq:
                //QQ
                share("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", path);
                break;
            case R.id.share_qzone:
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openOtherApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                    }
                });
                confirmDialog.show();
                confirmDialog.setContent("视频已保存到相册", "需要开打QQ手动分享到空间");
                break;
            case R.id.share_more:
                //更多
                share(null, null, path);
                break;
            case R.id.iv_close:
                this.finish();
                break;
        }
    }

    /**
     * 分享视频到指定应用
     *
     * @param packageName 指定应用的包名
     * @param className   指定应用的类名
     * @param path        视频的路径
     */
    private void share(String packageName, String className, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // An explicit target is used only when both names are given. Only that branch catches
        // launch failures and shows a toast, for example when the app is not installed.
        if (packageName != null && className != null) {
            intent.setClassName(packageName, className);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "未找到该应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            startActivity(Intent.createChooser(intent, "分享到"));
        }
    }

    /**
     * 打开指定应用
     *
     * @param pkgName           指定应用的包名
     * @param startActivityName 打开指定应用的开始界面
     */
    private void openOtherApp(String pkgName, String startActivityName) {
        ComponentName componentName = new ComponentName(pkgName, startActivityName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Starts the other app in its own task instead of on top of this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "未找到该应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback when the screen is no longer visible.
        videoView.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the video when the activity becomes visible again.
        videoView.resume();
    }

}
