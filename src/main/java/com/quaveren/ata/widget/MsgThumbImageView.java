package com.quaveren.ata.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * The picture of a chat message: loads a path or URL scaled to fit width x height (a gif as an
 * animation), over the bubble background maskResId.
 */
public class MsgThumbImageView extends AppCompatImageView {

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAsPath(String path, int width, int height, @DrawableRes int maskResId, String ext) {
        setBackgroundResource(maskResId);
        setScaleType(ScaleType.CENTER_CROP);
        if (TextUtils.isEmpty(path)) {
            setImageDrawable(null);
            return;
        }
        if ("gif".equalsIgnoreCase(ext)) {
            Glide.with(getContext()).load(path).asGif().override(width, height).into(this);
        } else {
            Glide.with(getContext()).load(path).override(width, height).into(this);
        }
    }
}
