/*
 * Shows one picture full screen and closes it on a tap. start passes only a path, while
 * startWithAnimation also stores the drawable of the source view in a static field, gives that
 * view a transition name and launches with a shared-element scene transition. initView gives the
 * full-screen ImageView the same transition name, which is what pairs the two views in the
 * transition. initData then loads the path with Glide, or falls back to the stored drawable when
 * the path is empty. The static drawable outlives the activity instance and is cleared in
 * onDestroy unless the screen is only being re-created.
 */
package com.quaveren.ata.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;

/**
 * Full-screen view of one picture; a tap closes it. The picture is a path or URL, or, when the
 * path is empty, the image of the view it was opened from.
 */
public class CheckPicDetailActivity extends ATBaseActivity {

    /**
     * SHARED_NAME is the transition name set on both the source view and ivPic; the two must match
     * for the shared-element animation to connect them.
     */
    private static final String EXTRA_PATH = "pic_path";
    private static final String EXTRA_MODE = "pic_mode";
    private static final String SHARED_NAME = "pic_detail";

    // 无路径时 (纸飞机地图) 显示来源视图上的图片
    private static Drawable sourceDrawable;

    private ImageView ivPic;

    /**
     * Plain launch with no transition; it leaves sourceDrawable as it is.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, CheckPicDetailActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    public static void startWithAnimation(Activity activity, String path, View shared, int mode) {
        Intent intent = new Intent(activity, CheckPicDetailActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_MODE, mode);
        // Only an ImageView supplies a drawable; any other shared view clears the field, so an
        // empty path cannot show a picture left over from an earlier launch.
        sourceDrawable = shared instanceof ImageView ? ((ImageView) shared).getDrawable() : null;
        ViewCompat.setTransitionName(shared, SHARED_NAME);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shared, SHARED_NAME);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_check_pic_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ivPic = findViewById(R.id.iv_pic_detail);
        ViewCompat.setTransitionName(ivPic, SHARED_NAME);
    }

    @Override
    protected void initListener() {
        ivPic.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A non-empty path takes precedence even when a drawable was stored; with neither, the
        // image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(ivPic);
        } else if (sourceDrawable != null) {
            ivPic.setImageDrawable(sourceDrawable);
        }
    }

    @Override
    public void onInnerClick(View v) {
        if (v.getId() == R.id.iv_pic_detail) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // kept while the screen is re-created for a configuration change
        if (!isChangingConfigurations()) {
            sourceDrawable = null;
        }
    }
}
