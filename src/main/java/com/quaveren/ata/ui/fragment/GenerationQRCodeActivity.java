/*
 * Shows the user's QR-code card and saves it to the gallery. start packs the code content, avatar
 * URL, nickname and gender into intent extras. initData reads them, loads the avatar with
 * GlideImageLoader and shows gender and nickname. It then builds the QR bitmap with the logo on a
 * background thread and posts it to the ImageView on the UI thread, which sets isQRCodeLoaded.
 * Save screenshots the shoot_root view with the watermark shown briefly and inserts the image into
 * MediaStore. Save does nothing until the QR bitmap is in place.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.QRUtil;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.widget.ATCircleImageView;

public class GenerationQRCodeActivity extends ATBaseActivity {


    /**
     * 23 characters, the longest Log tag older Android versions accept.
     */
    private static final String TAG = "GenerationQRCodeActivit";
    private Toolbar toolbar;
    private ImageView ivQRCode;
    private View watermark;
    public static final String QRCODE_CONTENT = "rqcode_content"; //  二维码内容
    public static final String QRCODE_AVATAR = "qrcode_avatar"; //  对应人头像路径
    public static final String QRCODE_NICKNAME = "qrcode_nickname"; // 人昵称
    public static final String QRCODE_GENDER = "qrcode_gender"; //  对应人性别
    /**
     * Stays null when the content extra is missing; then no QR is built and save never becomes
     * active.
     */
    private String my_rqcode;
    private CheckBox cb_gender;
    private ImageView iv_gender;
    /**
     * Written only on the UI thread after the bitmap is set, and read on the UI thread in
     * onInnerClick.
     */
    private boolean isQRCodeLoaded;
    private TextView tbShot;

    /**
     * Gender goes as an int extra; initData reads it back with 0 as the default.
     */
    public static void start(Context context, String content, String imageUrl, String nickName, int gender) {
        Intent starter = new Intent(context, GenerationQRCodeActivity.class);
        starter.putExtra(QRCODE_CONTENT, content);
        starter.putExtra(QRCODE_AVATAR, imageUrl);
        starter.putExtra(QRCODE_NICKNAME, nickName);
        starter.putExtra(QRCODE_GENDER, gender);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atqrcode;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.topmenu_fanhuiicon_bule);
        ivQRCode = (ImageView) findViewById(R.id.tv_QR);
        tbShot = (TextView) findViewById(R.id.tb_send);
        watermark = findViewById(R.id.ll_watermark);
        cb_gender = (CheckBox) findViewById(R.id.cb_gender);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity is the click listener, and its base routes taps to onInnerClick.
        tbShot.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.my_rq_code);
        tbShot.setText(R.string.save);

        Intent intent = getIntent();
        if (intent != null) {
            my_rqcode = intent.getStringExtra(QRCODE_CONTENT);

            final ATCircleImageView civMyAvatar = (ATCircleImageView) findViewById(R.id.civ_my_avatar);

            String avatarUrl = intent.getStringExtra(QRCODE_AVATAR);
            GlideImageLoader.loadImage(this, avatarUrl, civMyAvatar);
            int gender = intent.getIntExtra(QRCODE_GENDER, 0);
            // Example: gender 1 shows the checkbox checked, and gender 2 shows it unchecked. 0,
            // the value when the extra is missing, hides the checkbox and shows iv_gender.
            if (gender != 0) {
                cb_gender.setChecked(gender == 1);
                iv_gender.setVisibility(View.GONE);
            } else {
                cb_gender.setVisibility(View.GONE);
                iv_gender.setVisibility(View.VISIBLE);
            }
            String nickName = intent.getStringExtra(QRCODE_NICKNAME);
            ((TextView) findViewById(R.id.tv_nickname)).setText(nickName);
        }

        if (my_rqcode != null) {

            // Decoding the logo and building the QR code run off the main thread. runOnUiThread is
            // needed because views may only be touched on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.erweimalogo);
                    // The content, 600, the logo bitmap and 2 are passed straight to QRUtil.
                    final Bitmap bitmap = QRUtil.createQRBitmap(my_rqcode, 600, logo, 2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivQRCode.setImageBitmap(bitmap);
                            isQRCodeLoaded = true;
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.tb_send:
                // Taps before the bitmap arrives are ignored without feedback.
                if (isQRCodeLoaded) {
                    // The watermark is visible only while the capture runs. INVISIBLE keeps its
                    // layout space, so the card does not shift.
                    watermark.setVisibility(View.VISIBLE);
                    View shootTarget = findViewById(R.id.shoot_root);
                    Bitmap bitmap = ScreenShotUtils.takeScreenShotView(shootTarget);
                    watermark.setVisibility(View.INVISIBLE);
                    // insertImage returns null on failure, and the toast text is chosen from that.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "QRCode", "ARChat QRCode");
                    Toast.makeText(this, url == null ? "保存失败" : "二维码已保存到手机", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
