/*
 * Lets the user view and edit their own profile (nickname, signature, gender, birthday, avatar and
 * background image), starting from a UserInfoBean.DataBean passed under "USER_INFO". Nickname and
 * signature are typed in ATAddFriendMessageActivity and come back through onActivityResult. Gender
 * comes from SetGenderDialog, and birthday comes from a TimePickerView built in initData. These
 * four fields are written to the shared userInfoBean and sent together by modifyUserInfo. Avatar
 * and background are uploaded through UploadPictureToQiNiu and then posted as single fields. Each
 * successful update sets RESULT_OK with the server's returned profile under "USER_INFO", so the
 * caller gets the latest data when this screen finishes.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.ModifyUserAvatar;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.SetGenderDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.NetworkUtils;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Calendar;
import java.util.Date;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMyProfileActivity extends ATBaseActivity {

    private Toolbar toolbar;
    private ATCircleImageView avatar;
    private TextView tvBirthday;
    private TextView tvNickname;
    private TextView gender;
    private TextView ataId;
    private TextView mySignature;
    /**
     * Request code for the nickname editor. The signature, avatar and background flows use the
     * bare codes 196, 233 and 122, and onActivityResult matches on those exact numbers.
     */
    public static final int MODIFY_NICKNAME = 166;
    /**
     * Working copy of the profile. Edit handlers change it first and updateUserInfoParams reads
     * from it, so it must hold the current value of every field sent in a combined update.
     */
    private UserInfoBean.DataBean userInfoBean;
    private UploadPictureToQiNiu uploadPictureToQiNiu;
    private TimePickerView pvCustomTime;
    private TextView tvTitle;
    private RelativeLayout rlRq;
    private ImageView ivBg;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_atmy_profile;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.topmenu_fanhuiicon);

        avatar = (ATCircleImageView) findViewById(R.id.avatar);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        ataId = (TextView) findViewById(R.id.ata_id);
        gender = (TextView) findViewById(R.id.gender);
        mySignature = (TextView) findViewById(R.id.tv_signature_content);
        uploadPictureToQiNiu = new UploadPictureToQiNiu(this);

        tvTitle = (TextView) findViewById(R.id.tb_title);
        tvTitle.setTextColor(getResources().getColor(R.color.text_color));

        //更换statusbar字体颜色
        setLightStatusBar();
        toolbar.setBackgroundColor(Color.WHITE);

        ivBg = (ImageView) findViewById(R.id.iv_bg);

    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity itself is the click listener for these rows, and their view ids are the
        // cases in onInnerClick.
        findViewById(R.id.rl_change_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.birthday).setOnClickListener(this);
        findViewById(R.id.tv_signature).setOnClickListener(this);
        findViewById(R.id.rl_homepage_bg).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        tvTitle.setText(R.string.edit_profile);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userInfoBean = bundle.getParcelable("USER_INFO");
            updateUI(userInfoBean);
        }

        // Birthday is stored in seconds, so it is scaled to milliseconds for the picker. A stored
        // 0 stays 0, which makes initDatePick fall back to its fixed default day.
        initDatePick(userInfoBean.getBirthday() * 1000L);

    }

    @Override
    public void onInnerClick(View v) {

        switch (v.getId()) {

            case R.id.tv_signature: {
                // Opens the signature editor with the current signature as starting text. Input is
                // capped at 140 characters, empty input is allowed, and the reply comes back under
                // request code 196.
                modifyPersonalInfo(getString(R.string.signature), userInfoBean.getSignature(), 196, 140, true);
                break;
            }
            case R.id.rl_change_avatar:
                showAlbum();
                break;
            case R.id.rl_homepage_bg:

                // Opens the background picker for one photo, with no camera and no preview,
                // cropped to 640 by 640. The result comes back under request code 122.
                PhotoPicker.builder()
                        .setCropType(3)
                        .setWidthAndHeight(640, 640)
                        .setShowCamera(false)
                        .setPreviewEnabled(false)
                        .setPhotoCount(1)
                        .setCrop(true)
                        .start(this, 122);

                break;
            case R.id.rl_nickname:
                // Opens the nickname editor with empty starting text and a cap of 14 characters.
                // Empty input is not allowed, and the reply comes back under MODIFY_NICKNAME.
                modifyPersonalInfo(getString(R.string.modify_nickname), "", MODIFY_NICKNAME, 14, false);
                break;
            case R.id.rl_gender:
                SetGenderDialog setGenderDialog = new SetGenderDialog(this);
                setGenderDialog.setOnItemClickListener(onSetGenderListener);
                setGenderDialog.show();
                break;
            case R.id.birthday:
                pvCustomTime.show();
                break;

        }

    }

    private SetGenderDialog.OnItemClickListener onSetGenderListener = new SetGenderDialog.OnItemClickListener() {
        @Override
        public void onMaleSelected(boolean selectMale) {

            // Sex codes are 1 for male and 2 for female, while 0 means unset in updateUI. A
            // request is sent only when the choice differs from the stored value, so picking the
            // current gender again sends nothing.
            if (selectMale) {
                if (userInfoBean.getSex() != 1) {
                    userInfoBean.setSex(1);
                    modifyUserInfo();
                }
            } else {
                if (userInfoBean.getSex() != 2) {
                    userInfoBean.setSex(2);
                    modifyUserInfo();
                }
            }
        }
    };

    private void updateUI(UserInfoBean.DataBean userInfoBean) {

        tvNickname.setText(userInfoBean.getNickname());
        ataId.setText(String.valueOf(userInfoBean.getId()));
        // A value of 0 shows an empty label, 1 shows male, and any other value shows female. For
        // example, sex 2 takes the else branch and the inner test 2 == 1 is false, so
        // R.string.female is shown.
        if (userInfoBean.getSex() == 0) {
            gender.setText("");
        } else {
            gender.setText(userInfoBean.getSex() == 1 ? R.string.male : R.string.female);
        }
        // A stored 0 shows a prompt to set the birthday. Any other value is taken as seconds and
        // multiplied by 1000L, and the long literal keeps that product in long arithmetic.
        if (userInfoBean.getBirthday() == 0) {
            tvBirthday.setText("点击设置生日");
        } else {
            tvBirthday.setText(ATTimeUtils.second2Date(userInfoBean.getBirthday() * 1000L));
        }

        GlideImageLoader.loadImage(this, userInfoBean.getHead_img(), avatar);

        mySignature.setText(TextUtils.isEmpty(userInfoBean.getSignature()) ? "请填写个性签名" : userInfoBean.getSignature());

        Glide.with(this).load(userInfoBean.getTheme_url()).into(ivBg);

    }

    /**
     * Opens the shared text editor with a title, starting text, length cap and whether empty input
     * is allowed. The edited text returns as "input_content" in onActivityResult under the
     * requestCode given here.
     */
    private void modifyPersonalInfo(String title, String hintContent, int requestCode, int maxLength, boolean nullable) {
        Intent intent = new Intent();
        intent.setClass(this, ATAddFriendMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("hint_content", hintContent);
        bundle.putInt("max_length", maxLength);
        bundle.putBoolean("nullable", nullable);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the QR-code screen from two sources. The QR content comes from the static profile
     * held by ATMainActivity, while avatar, nickname and gender come from this screen's own copy.
     */
    private void showMyQRCode() {
        Intent intent = new Intent();
        intent.setClass(this, GenerationQRCodeActivity.class);
        intent.putExtra("rqcode_content", ATMainActivity.userInfoBean.getData().getQrcode_url());
        intent.putExtra("qrcode_avatar", userInfoBean.getHead_img());
        intent.putExtra("qrcode_nickname", userInfoBean.getNickname());
        intent.putExtra("qrcode_gender", userInfoBean.getSex());
        startActivity(intent);
    }

    private void showAlbum() {
        // Opens the avatar picker for a single photo with a circular 500 by 500 crop. The result
        // comes back under request code 233.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCircleCrop(true)
                .setCropType(3)
                .setWidthAndHeight(500, 500)
                .setCropColors(R.color.tab_start, R.color.tab_start)
                .start(this, 233);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so cancelling an editor or picker leaves the
        // profile unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == MODIFY_NICKNAME) {

                final String newUserName = data.getStringExtra("input_content");
                // The nickname is sent only if it changed. The combined update is then posted 200
                // ms later through a Handler bound to the calling thread's looper.
                if (!userInfoBean.getNickname().equals(newUserName)) {
                    userInfoBean.setNickname(newUserName);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modifyUserInfo();
                        }
                    }, 200);
                }
            } else if (requestCode == 196) {

                final String newSignature = data.getStringExtra("input_content");
                // TextUtils.equals treats two nulls as equal, so replacing a missing signature
                // with a missing one sends no request.
                if (!TextUtils.equals(userInfoBean.getSignature(), newSignature)) {
                    userInfoBean.setSignature(newSignature);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modifyUserInfo();
                        }
                    }, 200);
                }

            }
            else if (requestCode == 233) {
                // The cropped file path comes back under "CAMEAR_PATH", and the upload result is
                // handled by the handler field below.
                String avatarNewUrl = data.getStringExtra("CAMEAR_PATH");
                uploadPictureToQiNiu.getAvatarImageUrl(avatarNewUrl, handler);
            } else if (requestCode == 122) {
                String photo = data.getStringExtra("CAMEAR_PATH");
                uploadPictureToQiNiu.getThemeImageUrl(photo, new UpCompletionHandlerWrapper() {
                    @Override
                    public void complete(String themeUrl, ResponseInfo responseInfo, JSONObject jsonObject, String domain) {
                        try {
                            // This request carries only theme_url, separate from the four fields
                            // that modifyUserInfo sends.
                            String params = new JSONObject().put("theme_url", themeUrl).toString();
                            IRequest.post(ATMyProfileActivity.this, ATConstants.updateUserInfo)
                                    .params("data", params)
                                    .execute(new AbstractResponse<UserInfoBean>() {
                                        @Override
                                        public void onSuccess(UserInfoBean userInfoBean) {

                                            // When errno is 0, only the background image is
                                            // reloaded here, but the result intent still gets the
                                            // full returned profile.
                                            if (userInfoBean.getErrno() == 0) {
                                                Glide.with(ATMyProfileActivity.this).load(userInfoBean.getData().getTheme_url()).into(ivBg);
                                                Intent intent = new Intent();
                                                intent.putExtra("USER_INFO", userInfoBean.getData());
                                                setResult(Activity.RESULT_OK, intent);
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }


        }
    }

    /**
     * Completion handler for the avatar upload. It posts the uploaded value as head_img. When
     * errno is 0, it refreshes every label from the returned profile, sets the result, and posts a
     * ModifyUserAvatar event carrying the new head_img to EventBus subscribers.
     */
    private UpCompletionHandlerWrapper handler = new UpCompletionHandlerWrapper() {
        @Override
        public void complete(String newAvatarImg, ResponseInfo responseInfo, JSONObject jsonObject, String domain) {
            try {
                String params = new JSONObject().put("head_img", newAvatarImg).toString();
                IRequest.post(ATMyProfileActivity.this, ATConstants.updateUserInfo)
                        .params("data", params)
                        .execute(new AbstractResponse<UserInfoBean>() {
                            @Override
                            public void onSuccess(UserInfoBean userInfoBean) {

                                if (userInfoBean.getErrno() == 0) {
                                    updateUI(userInfoBean.getData());
                                    Intent intent = new Intent();
                                    intent.putExtra("USER_INFO", userInfoBean.getData());
                                    setResult(Activity.RESULT_OK, intent);
                                    EventBus.getDefault().post(new ModifyUserAvatar(userInfoBean.getData().getHead_img()));
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the birthday picker. l is in milliseconds, and 0 means no birthday has been set yet.
     */
    private void initDatePick(long l) {
        Calendar selectedDate = Calendar.getInstance();
        if (l == 0) {
            selectedDate.set(1998, 0, 1);
        } else {
            selectedDate.setTimeInMillis(l);
        }
        Calendar startDate = Calendar.getInstance();
        startDate.set(1970, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // The range ends on today's year and day with the month index lowered by one, so the
        // latest day that can be picked is a month back. Calendar, lenient by default, rolls a
        // January index of -1 into December of the previous year.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) - 1, endDate.get(Calendar.DATE));

        //时间选择器
        TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = ATTimeUtils.getTime(date);
                // The picked date is turned back into whole seconds to match the stored unit, and
                // then the combined update is sent. The label is set locally at once, and updateUI
                // sets it again when the server replies.
                userInfoBean.setBirthday(date.getTime() / 1000);
                modifyUserInfo();
                tvBirthday.setText(time);
            }
        };

        // The picker starts at selectedDate, is limited to the range from startDate to endDate,
        // and uses the custom date_pick layout. Its type array shows only the year, month and day
        // wheels.
        pvCustomTime = new TimePickerView.Builder(this, timeSelectListener)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.date_pick, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.complete);
                        TextView ivCancel = (TextView) v.findViewById(R.id.cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel selection to
                                // timeSelectListener before the picker closes. The cancel button
                                // only dismisses the picker, so the listener is never called.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.divider_gray))
                .build();

    }

    /**
     * 修改用户信息
     */
    private void modifyUserInfo() {
        // The raw reply is parsed twice: first as a JSONObject to read errno, then with Gson into
        // UserInfoBean for the UI and the result intent. A nonzero errno goes to
        // NetworkUtils.showErrnoInfo. A reply that is not valid JSON or has no errno raises
        // JSONException and shows a server-error toast.
        AbstractResponse<String> updateListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        Gson gson = new Gson();
                        UserInfoBean userInfoBean = gson.fromJson(response, UserInfoBean.class);
                        updateUI(userInfoBean.getData());
                        Intent intent = new Intent();
                        intent.putExtra("USER_INFO", userInfoBean.getData());
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        NetworkUtils.showErrnoInfo(ATMyProfileActivity.this, errno);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ATMyProfileActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }

        };

        IRequest.post(this, ATConstants.updateUserInfo)
                .params("data", updateUserInfoParams())
                .execute(updateListener);
    }

    /**
     * Sends all four text-based fields at once from userInfoBean, so editing one field also
     * resends the current values of the other three. A JSONException is only logged, and whatever
     * fields were put before it are still returned.
     */
    private String updateUserInfoParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", userInfoBean.getNickname());
            jsonObject.put("signature", userInfoBean.getSignature());
            jsonObject.put("sex", userInfoBean.getSex());
            jsonObject.put("birthday", userInfoBean.getBirthday());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
