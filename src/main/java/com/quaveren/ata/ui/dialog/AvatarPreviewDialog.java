/*
 * Shows one avatar image loaded by Glide and closes when the image is tapped. The URL can be given
 * before or after the views exist. SetAvatarUrl stores it while ivAvatar is null, and onCreate
 * loads the stored value. Loading is posted to the view so it runs after layout, when getWidth
 * returns the real size; the image is requested as a square of that width, with a fallback
 * drawable on error.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;

public class AvatarPreviewDialog extends Dialog{
    private ImageView ivAvatar;
    private String avatarUrl;

    public AvatarPreviewDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_avatar_preview);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarPreviewDialog.this.dismiss();
            }
        });

        // Only a URL handed over before onCreate is pending here; later URLs load through
        // SetAvatarUrl directly.
        if (avatarUrl != null) {
            ivAvatar.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getContext()).load(avatarUrl)
                            .error(R.drawable.touxiang120x120)
                            .override(ivAvatar.getWidth(),ivAvatar.getWidth())
                            .into(ivAvatar);
                }
            });
        }
    }

    public void SetAvatarUrl(final String url){
        // ivAvatar stays null until onCreate runs, so the URL is kept for onCreate to load.
        if (ivAvatar == null) {
            avatarUrl = url;
        }else {
            ivAvatar.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getContext()).load(url)
                            .error(R.drawable.touxiang120x120)
                            .override(ivAvatar.getWidth(),ivAvatar.getWidth())
                            .into(ivAvatar);
                }
            });
        }
    }

}
