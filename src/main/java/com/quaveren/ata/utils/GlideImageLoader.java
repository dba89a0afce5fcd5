/*
 * Loads pictures into ImageViews through Glide, with each request tied to the given context.
 * Network loads show a bundled default image while waiting and on failure. Resource and file loads
 * set no such image. Every load skips Glide's animation.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;

import java.io.File;

/**
 * Glide 图片加载
 */
public class GlideImageLoader {

    /**
     * 头像等网络图片; the default avatar while loading and on failure
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // dontAnimate makes the picture appear at once instead of cross-fading from the
        // placeholder.
        Glide.with(context).load(url)
                .placeholder(R.drawable.touxiang80x80)
                .error(R.drawable.touxiang80x80)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 场景头像; the default scene icon while loading and on failure
     */
    public static void loadSceneAvatar(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.cjtx160x160)
                .error(R.drawable.cjtx160x160)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadImageFromResource(Context context, @DrawableRes int resId, ImageView imageView) {
        Glide.with(context).load(resId).dontAnimate().into(imageView);
    }

    public static void loadImageFromFile(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).dontAnimate().into(imageView);
    }
}
