/*
 * Collects the last registration details (nickname, password, a zodiac value from a date picker
 * and gender) plus an optional uploaded avatar, then posts them as one JSON string to the
 * user-info endpoint. Each of the three text fields reports its own check result, and the confirm
 * button is enabled only while all three pass. Picking an avatar opens a cropping photo picker.
 * Its result first fetches an upload key and token from the server, then uploads the file and
 * keeps the returned key in ImagePath, which the submit body reads. A successful submit saves the
 * profile flag, closes the host activity and opens the main screen.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATEditText;
import com.quaveren.ata.widget.ATEditTextContent;
import com.quaveren.ata.widget.ATEditTextPWD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册流程,设置个人信息和头像,所有字段不能为空
 */
public class ATSetPersonalInfoFragment extends ATBaseFragment implements ATEditText.OnCheckSuccessListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Bundle key under which newInstance stores the nickname that init reads back.
     */
    public static final String nick_name_tag = "nickName";

    private ATCircleImageView civHead;
    private ATEditTextContent etNickname;
    private ATEditTextPWD etInputPswd;
    private ATEditText etConstellation;
    private RadioGroup rgGender;
    private Button confirm;
    /**
     * Check results reported by the three fields; updateButton needs all three to be true.
     */
    private boolean inputNickName, inputPswd, inputContellation;
    private ATLoginAndRegisterActivity ctx;
    /**
     * Stays 1 until the gender group reports the girl button; onCheckedChanged then switches it
     * between 1 and 2.
     */
    private int sex = 1;// 1男 2女
    private String nickName;
    /**
     * Holds the storage key from the last successful upload, or "0" once a submit has run with no
     * upload; that value is then sent as head_img.
     */
    private String ImagePath;

    /**
     * Passes the nickname through the arguments so it survives fragment re-creation. init copies
     * it into nickName, and initData uses that to prefill the field.
     */
    public static ATSetPersonalInfoFragment newInstance(String nickname) {
        ATSetPersonalInfoFragment loginAndRegisterFragment = new ATSetPersonalInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(nick_name_tag, nickname);
        loginAndRegisterFragment.setArguments(bundle);
        return loginAndRegisterFragment;
    }

    @Override
    protected void init() {
        // The host must be ATLoginAndRegisterActivity; any other host makes this cast throw
        // ClassCastException.
        ctx = (ATLoginAndRegisterActivity) mContext;
        ctx.hideUserProtocol(false);
        Bundle args = getArguments();
        // Without arguments, nickName stays null, and that null is what initData passes to
        // setText.
        if (args != null) {
            nickName = args.getString(nick_name_tag);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_atset_persion_info, container, false);
        civHead = (ATCircleImageView) view.findViewById(R.id.civ_head);
        etNickname = (ATEditTextContent) view.findViewById(R.id.et_nickname);
        etInputPswd = (ATEditTextPWD) view.findViewById(R.id.et_input_pswd);
        etConstellation = (ATEditText) view.findViewById(R.id.et_constellation);
        rgGender = (RadioGroup) view.findViewById(R.id.rg_gender);
        confirm = (Button) view.findViewById(R.id.confirm);
        return view;
    }

    @Override
    protected void initListener() {
        civHead.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // The zodiac field takes clicks so it can open the date picker, and it also reports a
        // check result like the two text fields.
        etConstellation.setOnClickListener(this);
        etInputPswd.setCheckSuccessListener(this);
        etNickname.setCheckSuccessListener(this);
        etConstellation.setCheckSuccessListener(this);
        rgGender.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        etNickname.setText(nickName);
        // Builds the picker once here; the zodiac click only shows this prebuilt instance, so
        // pvCustomTime is null until this runs.
        initDatePick();
    }

    @Override
    public void OnInnerOnclick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The button is enabled only after all checks pass, but the trimmed nickname is
                // checked again here; a blank one makes the click do nothing, with no message.
                String nickName = etNickname.getText().toString().trim();
                if (!TextUtils.isEmpty(nickName)) {
                    ModifyUserInfo();
                }
                break;
            case R.id.civ_head:
                // Asks for one photo cropped to a 1:1 square, with no preview. Request code 233
                // goes to onActivityResult, and the picked path comes back in the CAMEAR_PATH
                // extra.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(true)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.purple_start, R.color.purple_start)
                        .start(mContext, 233);
                break;
            case R.id.et_constellation:
                pvCustomTime.show();
                break;

        }
    }

    /**
     * Posts the body from updateUserInfoParams under the "data" parameter. Only errno 0 leads
     * anywhere; other codes leave the user on this screen with no message. A reply missing errno
     * or data throws JSONException, which is only printed.
     */
    private void ModifyUserInfo() {
        PostRequest request = IRequest.post(mContext, ATConstants.updateUserInfo)
                .params("data", updateUserInfoParams());
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Saves profile_complete from the reply into the "userInfo" preferences;
                        // optInt gives 0 when the field is absent.
                        new SPUtils(mContext, "userInfo").putInt("profile_complete", data.optInt("profile_complete"));
                        // The host activity is finished before the main screen is started, so back
                        // does not return to registration. The extra tells the main screen this
                        // came from a successful login.
                        mContext.finish();
                        Intent intent = new Intent(mContext, ATMainActivity.class);
                        intent.putExtra("intent_type_key", ATLoginFragment.LOGIN_SUCCESS);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the JSON body from the trimmed fields and sex; signature is always sent empty. A
     * JSONException stops the puts, but fields added before it stay in the body.
     */
    private String updateUserInfoParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", etNickname.getText().toString().trim());
            jsonObject.put("password", etInputPswd.getText().toString().trim());
            jsonObject.put("signature", "");
            jsonObject.put("sex", sex);
            // With no finished upload, ImagePath is null here and becomes "0". An upload that
            // completes later still replaces it with its key for the next submit.
            if (ImagePath == null) {
                ImagePath = "0";
            }
            jsonObject.put("head_img", ImagePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private TimePickerView pvCustomTime;

    private void initDatePick() {//时间选择器
        //起始日期
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so month 1 here is February; year 1970 is the earliest
        // year the wheels allow.
        startDate.set(1970, 1, 1);
        //结束时间
        Calendar endDate = Calendar.getInstance();
        // The range ends one month before today, on the same day of month. In January, the lenient
        // Calendar rolls month -1 back to December of the previous year. The picker also opens on
        // this end date.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) - 1, endDate.get(Calendar.DAY_OF_MONTH));
        // The type flags show only the year, month and day wheels. On selection, the field gets
        // only the string ATTimeUtils.getZodiac returns; the date itself is not kept.
        pvCustomTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                etConstellation.setText(ATTimeUtils.getZodiac(date));

            }
        }).setDate(endDate).setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.date_pick, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.complete);
                        TextView ivCancel = (TextView) v.findViewById(R.id.cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheels' current date to the onTimeSelect
                                // callback above; dismiss then closes the picker.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes without calling returnData, so the field keeps its
                                // previous text.
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(mContext.getResources().getColor(R.color.divider_gray))
                .build();
    }


    /**
     * Runs for any returned result that holds a CAMEAR_PATH extra. Two things start from that
     * path: a token request that leads to the upload, and a Glide load into civHead. The avatar
     * therefore shows the local image whatever the upload outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 未选择图片时没有返回路径
        if (data == null || data.getStringExtra("CAMEAR_PATH") == null) {
            return;
        }

        PostRequest request = null;
        // Asks the server for a storage key and token for a jpg head image. The extension is fixed
        // at jpg because non-jpg files are re-encoded as JPEG before upload.
        request = IRequest.post(mContext, ATConstants.getQNLoadToken);
        request.params("upload_type", "head_img");
        request = request.params("extension", "jpg");
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(final String result) {

                UploadManager uploadManager = new UploadManager();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errno 2 only shows a not-logged-in toast; no upload happens, and ImagePath
                    // keeps its old value.
                    if (jsonObject.optInt("errno") == 2) {
                        Toast.makeText(mContext, "没有登录", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject datas = jsonObject.optJSONObject("data");
                        // With no data object there is no upload and no message.
                        if (datas != null) {
                            final String key = datas.optString("key");
                            String token = datas.optString("token");

                            // The test is a case-sensitive suffix match: "a.jpg" is uploaded
                            // straight from disk, while "a.JPG", "a.jpeg" or "a.png" are decoded
                            // and re-encoded as JPEG in memory.
                            if (!data.getStringExtra("CAMEAR_PATH").endsWith(".jpg")) {//非JPG格式的图片先转为JPEG格式再上传至七牛
                                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("CAMEAR_PATH"));
                                if (bitmap == null) {
                                    return;
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Quality 100 asks for JPEG with the least compression. An
                                // undecodable file is skipped above and not uploaded.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                // InputStream2Bytes copies the encoded JPEG back into one array
                                // for the byte-array upload.
                                ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                                byte[] bytes = InputStream2Bytes(isBm);
                                uploadManager.put(bytes, key, token, completionHandler, null);
                            } else {//为JPG格式时，直接上传
                                uploadManager.put(data.getStringExtra("CAMEAR_PATH"), key, token, completionHandler, null);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        // Loads the local file into the avatar view right away; DiskCacheStrategy.SOURCE caches
        // the unmodified source.
        Glide.with(getActivity())
                .load(Uri.fromFile(new File(data.getStringExtra("CAMEAR_PATH"))))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(civHead);
    }

    /**
     * Copies a stream into a byte array in reads of up to 1024 bytes until read returns -1. Each
     * write uses readCount, so a short last read adds only its real bytes. Any exception is
     * printed and null is returned; the stream is not closed here.
     */
    public byte[] InputStream2Bytes(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] readByte = new byte[1024];
        int readCount;
        try {
            while ((readCount = is.read(readByte, 0, 1024)) != -1) {
                out.write(readByte, 0, readCount);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Shared by both upload branches and called with the key given to put. On failure only a toast
     * is shown and ImagePath keeps any earlier key, so the next submit still sends the previous
     * image.
     */
    private UpCompletionHandler completionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {

            // The key is stored only when the upload succeeds.
            if (info.isOK()) {
                ImagePath = key;
                Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCheckSuccessListener(ATEditText atEditText, boolean isComplete) {
        // The nickname and password fields are told apart by class, and the zodiac field by
        // identity, since it is declared as a plain ATEditText.
        if (atEditText instanceof ATEditTextContent) {
            inputNickName = isComplete;
        }
        if (atEditText instanceof ATEditTextPWD) {
            inputPswd = isComplete;
        }
        if (etConstellation == atEditText) {
            inputContellation = isComplete;
        }
        // Every report re-evaluates the button from all three flags, not just the one that
        // changed.
        updateButton();
    }

    private void updateButton() {
        if (inputNickName && inputPswd && inputContellation) {
            confirm.setEnabled(true);
            confirm.setTextColor(getResources().getColor(R.color.white));
        } else {
            confirm.setEnabled(false);
            confirm.setTextColor(getResources().getColor(R.color.text_hint));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than these two leave sex unchanged.
        switch (checkedId) {
            case R.id.rb_girl://女
                sex = 2;
                break;
            case R.id.rb_boy://男
                sex = 1;
                break;
        }
    }
}
