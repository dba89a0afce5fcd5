/*
 * Bottom share sheet for the shareToWX and shareToQQ paths, link copying and sending to in-app
 * friends. With type SHARE_WEB, content comes from setShareData or setShareUtl, called before a
 * click. Otherwise each click posts to ATConstants.SHARE with act set to the type, plus scene_id
 * when given, and uses the fields the server returns. The owner Activity set by both constructors
 * drives requests, Glide and ShareUtils. The dialog dismisses right after each click while any
 * request finishes asynchronously.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.util.sys.ClipboardUtil;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.BaseUiListener;
import com.quaveren.ata.module.bean.ShareRequestBean;
import com.quaveren.ata.ui.scene.SelectFriendActivity;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.utils.ShareUtils;

import java.util.ArrayList;

public class ShareDialog extends Dialog implements View.OnClickListener {
    public static final String SHARE_WEB = "share_web";
    private String share_type;//分享类型
    /**
     * These fields are read only on the SHARE_WEB branches.
     */
    private String share_title = "", share_url = "", share_img = "", share_desc = "";
    private String scene_id;//场景id
    private RelativeLayout share_friend_rl;//分享

    /**
     * An empty subclass, so QQ share callbacks get BaseUiListener's own behaviour.
     */
    private BaseUiListener uiListener = new BaseUiListener() {
    };

    /**
     * @param type     分享类型, SHARE_WEB = "share_web" 时分享已设置的网页数据
     */
    public ShareDialog(@NonNull Activity activity, String type) {
        super(activity, R.style.Dialog_share);
        this.share_type = type;
        setOwnerActivity(activity);
    }

    /**
     * @param type     分享类型
     * @param SceneId  场景id
     */
    public ShareDialog(@NonNull Activity activity, String type, String SceneId) {
        super(activity, R.style.Dialog_share);
        this.share_type = type;
        this.scene_id = SceneId;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Stretches the dialog to the owner activity's full screen width.
        attributes.width = ScreenUtils.getScreenWidth(getOwnerActivity());
        getWindow().setAttributes(attributes);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
        }
        findViewById(R.id.share_wx_pyq).setOnClickListener(this);
        findViewById(R.id.share_wx_friend).setOnClickListener(this);
        findViewById(R.id.share_qq_friend).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_url).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        share_friend_rl = (RelativeLayout) findViewById(R.id.share_friend_rl);
        share_friend_rl.setOnClickListener(this);

        // A scene id switches the heading to the scene-sharing text.
        if (scene_id != null) {
            TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
            mTvTitle.setText(R.string.share_scene_to);
        }
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but executed only in branches that need server data. share_weibo
        // and tv_cancel have no case and just dismiss.
        PostRequest postRequest = (PostRequest) IRequest.post(getOwnerActivity(), ATConstants.SHARE)
                .params("act", share_type);

        switch (v.getId()) {
            // Always asks the server, even for SHARE_WEB. On success it opens SelectFriendActivity
            // with previous_type 1 and the returned udmsg as text.
            case R.id.share_friend_rl:
                if (scene_id != null) {
                    postRequest.params("scene_id", scene_id);
                }
                postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                    @Override
                    public void onSuccess(ShareRequestBean result) {
                        getOwnerActivity().startActivity(new Intent(getOwnerActivity(), SelectFriendActivity.class)
                                .putExtra("previous_type", 1)
                                .putExtra("previous_share_url", result.data.udmsg.toString()));
                    }
                });
                break;
            case R.id.share_wx_pyq:// 发送到朋友圈
                sendWXShare(1);
                break;
            case R.id.share_wx_friend:// 发送到微信好友
                sendWXShare(0);
                break;
            case R.id.share_qq_friend:// 发送到qq好友
                if (share_type.equals(SHARE_WEB)) {
                    shareToQQ(share_title, share_url, share_img, share_desc, 1);
                } else {
                    if (scene_id != null) {
                        postRequest.params("scene_id", scene_id);
                    }
                    postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                        @Override
                        public void onSuccess(ShareRequestBean result) {
                            ShareRequestBean.DataBean data = result.data;
                            shareToQQ(data.share_title, data.share_url, data.share_img, data.share_desc, 1);
                        }
                    });
                }
                break;
            case R.id.share_qq_zone:
                if (share_type.equals(SHARE_WEB)) {
                    shareToQQ(share_title, share_url, share_img, share_desc, 0);
                } else {
                    if (scene_id != null) {
                        postRequest.params("scene_id", scene_id);
                    }
                    postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                        @Override
                        public void onSuccess(ShareRequestBean result) {
                            ShareRequestBean.DataBean data = result.data;
                            shareToQQ(data.share_title, data.share_url, data.share_img, data.share_desc, 0);
                        }
                    });
                }
                break;
            case R.id.share_url:
                if (share_type.equals(SHARE_WEB)) {
                    ClipboardUtil.copyTextToClipboard(getContext(), share_url);
                } else {
                    if (scene_id != null) {
                        postRequest.params("scene_id", scene_id);
                    }
                    postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                        @Override
                        public void onSuccess(ShareRequestBean result) {
                            ClipboardUtil.copyTextToClipboard(ShareDialog.this.getContext(), result.data.share_url);
                        }
                    });
                }
                break;

        }
        // The dismiss does not cancel pending requests, and their callbacks still reach the owner
        // activity.
        dismiss();
    }

    /**
     * @param type 微信 1 朋友圈     0 朋友
     */
    private void sendWXShare(final int type) {
        // Builds its own request because onClick does not pass its request down. The scene_id rule
        // is the same.
        if (share_type.equals(SHARE_WEB)) {
            shareToWX(share_title, share_url, share_img, share_desc, type);
        } else {
            PostRequest postRequest = (PostRequest) IRequest.post(getOwnerActivity(), ATConstants.SHARE).params("act", share_type);
            if (scene_id != null) {
                postRequest.params("scene_id", scene_id);
            }
            postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                @Override
                public void onSuccess(ShareRequestBean result) {
                    ShareRequestBean.DataBean data = result.data;
                    shareToWX(data.share_title, data.share_url, data.share_img, data.share_desc, type);

                }
            });
        }
    }

    /**
     * share_friend_rl is bound in onCreate, so call this only after the dialog has been shown.
     */
    public void setShareArFriendVisible(boolean isVisible) {
        share_friend_rl.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void shareToWX(final String title, final String url, String img, final String desc, final int type) {
        // Loads img as a bitmap for the share thumbnail. If loading fails, the round launcher icon
        // is used instead, so the share is still sent.
        Glide.with(getOwnerActivity()).load(img).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ShareUtils.getInstance(getOwnerActivity()).type(type).sendUrlReq(url, title, desc, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ShareUtils.getInstance(getOwnerActivity()).type(type).sendUrlReq(url, title, desc, BitmapFactory.decodeResource(ShareDialog.this.getContext().getResources(), R.mipmap.ic_launcher_round));
            }
        });
    }

    /**
     * @param type  1.QQ  0.QQ空间
     */
    private void shareToQQ(final String title, final String url, final String img, final String desc, final int type) {
        // Type 1 goes to ShareToQQ with the image URL. Type 0 goes to shareToQzone with a
        // one-image list. Any other type sends nothing.
        if (type == 1)
            ShareUtils.getInstance(getOwnerActivity()).setUiListener(uiListener).ShareToQQ(url, title, desc, img, "appName", 0, getOwnerActivity());
        else if (type == 0) {
            // Double-brace initialisation builds an anonymous ArrayList holding only img.
            ShareUtils.getInstance(getOwnerActivity()).setUiListener(uiListener).shareToQzone(url, title, desc, new ArrayList<String>() {{
                add(img);
            }}, getOwnerActivity());
        }
    }

    /**
     * Used by the SHARE_WEB branches in place of the server response.
     */
    public void setShareData(String title, String url, String img, String desc) {
        this.share_title = title;
        this.share_desc = desc;
        this.share_url = url;
        this.share_img = img;
    }

    /**
     * Changes only the URL. Title, image and description keep their earlier values.
     */
    public void setShareUtl(String url) {
        this.share_url = url;
    }
}
