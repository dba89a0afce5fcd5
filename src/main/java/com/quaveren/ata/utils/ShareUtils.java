/*
 * Builds share requests that send a web page to WeChat (a friend chat or the timeline), to a QQ
 * friend or to Qzone. getInstance returns a new object on every call, so type and setUiListener
 * must be chained on that same object before a send method, because the sends read those fields
 * only when they run. sendUrlReq uses the activity given to getInstance. The QQ and Qzone methods
 * use the activity passed to them and hand their results to uiListener; the WeChat send does not
 * use the listener.
 */
package com.quaveren.ata.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quaveren.ata.listener.BaseUiListener;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 分享到微信(好友/朋友圈)、QQ、QQ空间
 */
public class ShareUtils {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** 微信缩略图边长 */
    private static final int THUMB_SIZE = 150;

    /**
     * Read only by sendUrlReq; ShareToQQ and shareToQzone use the activity passed as their own
     * argument.
     */
    private Activity activity;
    /**
     * 微信: 0 好友, 1 朋友圈
     */
    private int type;
    /**
     * Handed to both Tencent share calls; stays null unless setUiListener was called first.
     */
    private BaseUiListener uiListener;

    private ShareUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A fresh object each call, so a type or listener set on an earlier instance does not carry
     * over.
     */
    public static ShareUtils getInstance(Activity activity) {
        return new ShareUtils(activity);
    }

    /**
     * @param type 0 微信好友, 1 朋友圈
     */
    public ShareUtils type(int type) {
        this.type = type;
        return this;
    }

    public ShareUtils setUiListener(BaseUiListener uiListener) {
        this.uiListener = uiListener;
        return this;
    }

    /**
     * 分享网页到微信
     */
    public void sendUrlReq(String url, String title, String desc, Bitmap bitmap) {
        // The API object is created and registered again on every send; nothing is cached between
        // shares.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (bitmap != null) {
            // Stretched to exactly 150 x 150 whatever the source's aspect ratio; a 300 x 150 image
            // is squeezed to half its width.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction tag distinct, e.g.
        // "webpage1520000000000".
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only type 1 picks the timeline; 0, the default, and any other value send to a chat
        // session.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享网页到QQ好友
     *
     * @param ext QQShare.SHARE_TO_QQ_EXT_INT flags (0: none)
     */
    public void ShareToQQ(String url, String title, String desc, String imgUrl, String appName, int ext, Activity activity) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        // ext is passed through unchanged; 0 sets no extra flags.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, ext);
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, uiListener);
    }

    /**
     * 分享网页到QQ空间
     */
    public void shareToQzone(String url, String title, String desc, ArrayList<String> imgUrls, Activity activity) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrls);
        // Qzone takes a list of image URLs, where QQ takes a single one.
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQzone(activity, params, uiListener);
    }

    private static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 85; the resulting bytes become the WeChat thumbData.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        return output.toByteArray();
    }
}
