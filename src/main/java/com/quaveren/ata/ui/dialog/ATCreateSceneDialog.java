/*
 * Shows a bottom-anchored form dialog where the user names a scene, writes a profile, picks an
 * avatar and a scene feature, and chooses whether the address follows the scene or the user; on
 * create it checks the input and posts it to the server. When it opens, it starts a location fetch
 * and a feature list request, and their callbacks fill mLocation and sceneFeatureList, which later
 * clicks and requestData read. Photo and map pickers are started on the owner activity, so that
 * activity must pass its results back through onActivityResult. Those results set the POI,
 * typed-address and upload fields that getTitle, getGeoName, getPosition and getIconUrl combine
 * into the request parameters.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.SceneFeatureAdapter;
import com.quaveren.ata.adapter.TextWatcherAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.OnDialogClick;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.PoiItemBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.module.bean.SceneFeatureListBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.login.MapActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATLocationUtils;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATLimitEditText;
import com.quaveren.ata.widget.ATRadioButton;
import com.quaveren.ata.widget.ATRadioGroupLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ATCreateSceneDialog extends Dialog {
    /**
     * The three request codes go to the owner activity's startActivityForResult: REQUEST_CODE for
     * the photo picker, CHOOSE_REQUEST_CODE for the scene location map and
     * REQUEST_FOR_USER_LOCATION for the user location map; onActivityResult branches on the same
     * values.
     */
    public static final int REQUEST_CODE = 10000;
    public static final int CHOOSE_REQUEST_CODE = 10001;
    private UploadPictureToQiNiu uploadPictureToQiNiu;
    /**
     * Latest fix from ATLocationUtils, null until its callback runs; the geo getters dereference
     * it, and they are reached only after the btn_create branch has seen a non-null fix.
     */
    private AMapLocation mLocation;
    /**
     * POI picked for the scene location; choosing "here" clears it, so the getters fall back to
     * the fix until a new POI is picked.
     */
    private PoiItemBean currentPoiItem;
    /**
     * POI picked for the user location, set only by a REQUEST_FOR_USER_LOCATION result that
     * carries a poiItem extra.
     */
    private PoiItemBean userPoiItem;
    /**
     * Address typed in the map screen; it becomes geo_name only while userEdit is true and
     * bindLocation is 0.
     */
    private String userEditAddress;
    private int bindLocation = 0; // 0：地址跟随场景 ；1：地址不跟随场景
    /**
     * Icon of the chosen feature, stored only while no avatar upload exists; getIconUrl rewrites
     * this field in place into a bare path.
     */
    private String selectedFeatureIcon;
    public static final int REQUEST_FOR_USER_LOCATION = 2378;
    /**
     * Built by setDescribeHint and also sent as the brief when the profile field is left empty.
     */
    private String hintString;
    /**
     * Key returned by a successful avatar upload; null means no upload, and getIconUrl then uses
     * the feature icon. It is reset to null after a scene is created.
     */
    private String imgDomain = null;
    private OnDialogClick listener;
    /**
     * True when the scene location map returned a typed address instead of a POI; getTitle,
     * getGeoName and getPosition switch branches on it.
     */
    private boolean userEdit = false;
    private SceneFeatureAdapter sceneFeatureAdapter;
    public void setOnDialogClick(OnDialogClick listener) {
        this.listener = listener;
    }

    private ATLimitEditText etSceneName;
    private ATLimitEditText etSceneProfile;
    private ATCircleImageView scenarioAvatar;
    private TextView sceneLocation;
    private TextView userLocation;
    private Button btnCreate;
    private TextView cancel;
    private ATRadioGroupLayout radioGroupLayout;
    private TextView tvHere;
    private TextView tvWithMe;
    private TextView tvSbt;
    private TextView tvLocation;

    private TextView sceneFeatureName;
    private RecyclerView listSceneFeature;
    private List<SceneFeatureListBean.DataBean.ListBean> sceneFeatureList;
    /**
     * Paging values sent with the feature list request; nothing in this class changes them, so
     * each request asks with the same values.
     */
    private long nextId = 0;
    private String nextSign = "";
    /**
     * -1 means no feature chosen; it blocks creation and makes the current-feature button do
     * nothing.
     */
    private int selectedSceneFeaturePosition = -1;

    /**
     * Shared by the name and profile fields, but the button state depends only on the name.
     */
    private TextWatcherAdapter adapter = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            changeBtnStatus();
        }
    };
    /**
     * Enables create when the trimmed name has at least one character, e.g. "  " disables it and "
     * a" enables it; the stricter length checks run on click.
     */
    private void changeBtnStatus() {
        if(etSceneName.getText().toString().trim().length() > 0) {
            btnCreate.setEnabled(true);
        } else {
            btnCreate.setEnabled(false);
        }
    }
    /**
     * Upload callback: on success the key becomes imgDomain, which getIconUrl prefers; on failure
     * imgDomain keeps its previous value, so the feature icon or an earlier upload is still used.
     */
    private UpCompletionHandlerWrapper handler = new UpCompletionHandlerWrapper() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject  response,String from) {
            if (info.isOK()) {
                imgDomain = key;
                Toast.makeText(getContext(),"上传成功",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(),"上传失败",Toast.LENGTH_SHORT).show();
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scenario_avatar://更换头像
                    // The picker is started from the owner activity, so its result reaches that
                    // activity and must be forwarded with REQUEST_CODE to onActivityResult here.
                    assert ATCreateSceneDialog.this.getOwnerActivity() != null;
                    PhotoPicker.builder()
                            .setShowCamera(true)  //是否显示拍照
                            .setCrop(true)  //开启裁剪功能
                            .setCircleCrop(true)  //开启圆形裁剪
                            .setPreviewEnabled(false) //是否开启预览
                            .setPhotoCount(1)   //最大选择图片数目
                            .setCropColors(R.color.purple_start, R.color.purple_start)    //裁剪页面配色
                            .start(ATCreateSceneDialog.this.getOwnerActivity(), REQUEST_CODE);
                    break;
                case R.id.cancel://取消
                    MobclickAgent.onEvent(getContext(),"cancel_create");
                    ATCreateSceneDialog.this.dismiss();
                    break;
                // Scrolls the horizontal list back to the chosen feature; with no choice it does
                // nothing.
                case R.id.btn_current_feature:
                    if (selectedSceneFeaturePosition!=-1)
                        listSceneFeature.smoothScrollToPosition(selectedSceneFeaturePosition);
                    break;
                // After confirming "here", bindLocation becomes 0 and both currentPoiItem and
                // userEdit are cleared, so every geo value falls back to the fix until a new scene
                // location is picked.
                case R.id.tv_here:
                    SelectSceneFeatureDialog hereDialog = new SelectSceneFeatureDialog(getContext());
                    hereDialog.showLocalPic(R.drawable.cjscene_chahua_lzzl, R.string.select, new SelectSceneFeatureDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position, SceneFeatureListBean.DataBean.ListBean feature) {
                            //地址跟随场景
                            tvHere.setEnabled(false);
                            tvWithMe.setEnabled(true);
                            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdcjddqwz_icon, 0,R.drawable.more_icon, 0);
                            tvLocation.setEnabled(true);
                            bindLocation = 0;
                            ATCreateSceneDialog.this.currentPoiItem = null;
                            userEdit = false;
                        }
                    });
                    break;
                // Choosing "with me" binds the address to the user. The located address is shown
                // once a fix has arrived.
                case R.id.tv_with_me:
                    SelectSceneFeatureDialog withMeDialog = new SelectSceneFeatureDialog(getContext());
                    withMeDialog.showLocalPic(R.drawable.cjscene_chahua_gwz, R.string.select, new SelectSceneFeatureDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position, SceneFeatureListBean.DataBean.ListBean feature) {
                            //地址不跟随场景
                            tvWithMe.setEnabled(false);
                            tvHere.setEnabled(true);
                            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdcjdyhwz_icon, 0, 0, 0);
                            tvLocation.setEnabled(false);
                            if (mLocation != null)
                                tvLocation.setText(mLocation.getAddress());
                            bindLocation = 1;
                            userEdit = false;
                        }
                    });
                    break;
                // Confirming only opens the announce screen with recognition_apply; no form state
                // changes.
                case R.id.tv_sbt:
                    SelectSceneFeatureDialog sbtDialog = new SelectSceneFeatureDialog(getContext());
                    sbtDialog.showLocalPic(R.drawable.cjscene_chahua_sbt, R.string.apply_for_use, new SelectSceneFeatureDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position, SceneFeatureListBean.DataBean.ListBean feature) {
                            ATAnnounceActivity.start(getContext(),null, SplashActivity.recognition_apply);
                        }
                    });
                    break;
                // Both location views open the same picker, which starts only once a fix exists.
                case R.id.tv_location:
                    selectSceneLocation();
                    break;
                case R.id.scene_location:
                    selectSceneLocation();
                    break;
                // The user location map gets no address extra; its result is used only when it
                // carries a poiItem.
                case R.id.user_location:
                    Intent intent = new Intent(getContext(),MapActivity.class);
                    assert getOwnerActivity() != null;
                    getOwnerActivity().startActivityForResult(intent, REQUEST_FOR_USER_LOCATION);
                    break;
                case R.id.btn_create:
                    // With no location fix the button is disabled and creation stops. A fix that
                    // carries a non-zero error code stops creation here.
                    if (mLocation == null){
                        btnCreate.setEnabled(false);
                        Toast.makeText(getContext(), "未获取到位置信息", Toast.LENGTH_SHORT).show();
                        break;
                    }else {
                        btnCreate.setEnabled(true);
                        if (mLocation.getErrorCode() != 0) {
                            Toast.makeText(getContext(), "未获取到位置信息", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // An empty profile is allowed because getBrief then sends the hint; otherwise
                    // the trimmed text needs at least 5 characters, e.g. "ab cd" passes, "abcd "
                    // trims to 4 and fails, and all-blank input fails.
                    if (etSceneProfile.getText().toString().length()!=0&&etSceneProfile.getText ().toString ().trim ().length()<5) {
                        Toast.makeText(getContext(),"简介不能小于5个字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Only the lower bound is tested here: a name that trims to one character,
                    // such as " a ", stops creation.
                    if (etSceneName.getText().toString ().trim ().length()< 2) {
                        Toast.makeText(getContext(),"场景名称长度为2-20个字符", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A chosen feature is required because requestData reads sceneFeatureList at
                    // this position for feature_id.
                    if (selectedSceneFeaturePosition==-1){
                        Toast.makeText(getContext(),"请选择一个场景功能来创建场景！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    MobclickAgent.onEvent(getContext(),"click_create");
                    requestData();
                    break;
            }
        }
    };
    /**
     * true picks the scene_stay title with tip1 and false picks scene_follow_me with tip2; the
     * single button only closes the tip.
     */
    private void showTipDialog(boolean ok){
        TipDialog dialog = new TipDialog.Builder(getContext())
                .setNegativeButtonListener(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }).setTitle(ok?getContext().getResources().getString(R.string.scene_stay):getContext().getResources().getString(R.string.scene_follow_me))
                        .setContent(ok?getContext().getResources().getString(R.string.tip1):getContext().getResources().getString(R.string.tip2)).build();
        dialog.show();
    }
    /**
     * Each ATRadioButton child gets the checked id so it can switch its image, then the id is
     * mapped to bindLocation (scenario 0, user 1) and the matching location view is enabled.
     */
    private ATRadioGroupLayout.OnCheckedChangeListener checkedChangeListener = new ATRadioGroupLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ATRadioGroupLayout group, int checkedId) {
            final int childCount = group.getChildCount();
            for (int i=0; i< childCount; i++) {
                if (group.getChildAt(i) instanceof ATRadioButton) {
                    ((ATRadioButton)group.getChildAt(i)).setChangeImg(checkedId);
                }
            }
            if (checkedId == R.id.at_radio_scenario) {
                bindLocation = 0;
            } else if (checkedId== R.id.at_radio_user) {
                bindLocation = 1;
            }
            updateLocationText(checkedId);
        }

        @Override
        public void onItemViewClicked(View view) {

            // The clicked item's tag must hold a Boolean; any other tag makes the cast or unboxing
            // throw.
            boolean ok = (boolean)view.getTag();
            showTipDialog(ok);
        }
    };
    /**
     * The fix is stored whether or not isLocationResultSuccess is true, and its address is written
     * into all three location views; a fix with a non-zero error code is rejected later when
     * create is clicked.
     */
    private ATLocationUtils.LocationResult locationResult = new ATLocationUtils.LocationResult() {
        @Override
        public void locationResult(AMapLocation location,boolean isLocationResultSuccess) {
            mLocation = location;
            sceneLocation.setText(location.getAddress());
            userLocation.setText(location.getAddress());
            tvLocation.setText(mLocation.getAddress());
        }
    };

    /**
     * This constructor sets no owner activity, while the pickers and the success path in
     * requestData call getOwnerActivity.
     */
    public ATCreateSceneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Records the activity as owner: it receives the picker results and, after a scene is created,
     * is cast to ATMainActivity.
     */
    public ATCreateSceneDialog(@NonNull Activity context) {
        this(context, R.style.Dialog);
        setOwnerActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there searches it.
        setContentView(R.layout.dialog_create_scenario);

        // Full-width, content-height window pinned to the bottom of the screen with the fullscreen
        // flag set.
        Window window = getWindow();
        assert window != null;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // initView creates sceneFeatureAdapter before requestSceneFeatureList, whose callback
        // calls setData on it; initListener needs the views found by initView.
        initView();
        initListener();
        uploadPictureToQiNiu = new UploadPictureToQiNiu(getContext());

        // Both calls are asynchronous, so mLocation and sceneFeatureList stay null until their
        // callbacks run.
        ATLocationUtils.getLocationInfo(locationResult);
        requestSceneFeatureList();
    }

    /**
     * Each response replaces the whole list; selectedSceneFeaturePosition indexes into whatever
     * list is current.
     */
    private void requestSceneFeatureList() {
        IRequest.post(getContext(), ATConstants.SCENE_FEATURE).params("nextid",String.valueOf(nextId))
                .params("nextsign",nextSign)
                .execute(new AbstractResponse<SceneFeatureListBean>(){
                    @Override
                    public void onSuccess(SceneFeatureListBean bean) {
                        sceneFeatureList = bean.data.list;
                        sceneFeatureAdapter.setData(sceneFeatureList);
                    }
                });
    }

    private void initView() {
        etSceneName = findViewById(R.id.et_scene_name);
        etSceneProfile = findViewById(R.id.et_scene_profile);
        scenarioAvatar = findViewById(R.id.scenario_avatar);
        sceneLocation = findViewById(R.id.scene_location);
        userLocation = findViewById(R.id.user_location);
        radioGroupLayout = findViewById(R.id.at_radiogroup);
        cancel = findViewById(R.id.cancel);
        btnCreate = findViewById(R.id.btn_create);
        sceneFeatureName = findViewById(R.id.tv_scene_feature_name);
        listSceneFeature = findViewById(R.id.list_scene_feature);
        listSceneFeature.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        sceneFeatureAdapter = new SceneFeatureAdapter(new SceneFeatureAdapter.OnItemClickListener(){
            @Override
            public void onClick(int position) {
                // The adapter reports the trailing "more" item as position == list size, e.g. 5
                // for a five-item list; before the list loads every click is treated as "more",
                // which leads to the feature_help announce screen.
                if (sceneFeatureList == null||position == sceneFeatureList.size()){//点击更多
                    final SelectSceneFeatureDialog sceneFeatureDialog = new SelectSceneFeatureDialog(getContext());
                    sceneFeatureDialog.showLocalPic(R.drawable.gengduo, R.string.recommend, new SelectSceneFeatureDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position, SceneFeatureListBean.DataBean.ListBean feature) {
                            sceneFeatureDialog.dismiss();
                            ATAnnounceActivity.start(getContext(),null,SplashActivity.feature_help);
                        }
                    });
                }else
                {
                    SelectSceneFeatureDialog sceneFeatureDialog = new SelectSceneFeatureDialog(getContext());
                    // The detail dialog is told whether this position is already the chosen one.
                    sceneFeatureDialog.show(position,sceneFeatureList.get(position),selectedSceneFeaturePosition == position, new SelectSceneFeatureDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int position, SceneFeatureListBean.DataBean.ListBean feature) {
                            // On confirm the position is recorded and highlighted, the title and
                            // detail icon are shown, and the button state is recomputed.
                            selectedSceneFeaturePosition = position;
                            sceneFeatureAdapter.setSelectedPosition(position);
                            sceneFeatureName.setText(feature.title);
                            findViewById(R.id.iv_feature_detail).setVisibility(View.VISIBLE);
                            changeBtnStatus();

                            // The avatar shows the feature icon only while no upload exists, so an
                            // uploaded picture is never overwritten by a feature choice.
                            if (imgDomain==null){ //没上传头像
                                selectedFeatureIcon = feature.icon;
                                GlideImageLoader.loadImage(getContext(), feature.icon, scenarioAvatar);
                            }
                        }
                    });
                }
            }
        });
        listSceneFeature.setAdapter(sceneFeatureAdapter);

        tvHere = findViewById(R.id.tv_here);
        tvWithMe = findViewById(R.id.tv_with_me);
        tvSbt = findViewById(R.id.tv_sbt);
        tvLocation = findViewById(R.id.tv_location);

        setDescribeHint();
    }

    /**
     * Uses the male hint for sex 1, the female hint for sex 2 and the generic hint otherwise,
     * formats the nickname into it and appends the tail line; it reads the static
     * ATMainActivity.userInfoBean, which must be loaded before the dialog is created.
     */
    private void setDescribeHint() {
        int hint_id=R.string.create_scene_hint;
        if (ATMainActivity.userInfoBean.getData().getSex()==1)
            hint_id = R.string.create_scene_hint_male;
        else if (ATMainActivity.userInfoBean.getData().getSex()==2)
            hint_id = R.string.create_scene_hint_female;
        hintString = getContext().getResources().getString(hint_id,ATMainActivity.userInfoBean.getData().getNickname());
        etSceneProfile.setHint(hintString+"\n"+getContext().getResources().getString(R.string.create_scene_hint_tail));
    }

    /**
     * Every clickable view shares onClickListener, which dispatches by view id.
     */
    private void initListener() {
        etSceneProfile.addTextChangedListener(adapter);
        etSceneName.addTextChangedListener(adapter);
        btnCreate.setOnClickListener(onClickListener);
        scenarioAvatar.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        radioGroupLayout.setOnCheckedChangeListener(checkedChangeListener);
        sceneLocation.setOnClickListener(onClickListener);
        userLocation.setOnClickListener(onClickListener);
        findViewById(R.id.btn_current_feature).setOnClickListener(onClickListener);
        tvHere.setOnClickListener(onClickListener);
        tvWithMe.setOnClickListener(onClickListener);
        tvSbt.setOnClickListener(onClickListener);
        tvLocation.setOnClickListener(onClickListener);
    }

    /**
     * Posts the create request; the geo fields come from bindLocation, userEdit, the two POIs and
     * the fix.
     */
    private void requestData() {
        AbstractResponse<String> createSceneListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // errno starts at -1, so an unparsable reply or one without errno counts neither
                // as success nor as 12001 and shows nothing.
                int errno=-1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                     errno= jsonObject.getInt("errno");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errno==0) {
                    MobclickAgent.onEvent(getContext(),"create_success");
                    // The owner must be an ATMainActivity; the raw reply is handed to its
                    // commandManager.
                    if (getOwnerActivity() != null)
                        ((ATMainActivity)getOwnerActivity()).commandManager.onAddScene(result);
                    ATCreateSceneDialog.this.dismiss();
                    if (listener != null) {
                        // The listener receives the create button and the profile parsed from the
                        // same reply.
                        SceneDetailBean bean = new Gson().fromJson(result, SceneDetailBean.class);
                        listener.onConfirmClick(btnCreate, bean.getData().getProfile());
                    }
                    // Clearing the form and imgDomain lets the dialog be shown again for another
                    // scene; the fix and any picked POIs are kept.
                    restoreUI();//恢复界面
                    imgDomain = null;
                }else if (errno==12001){
                    Toast.makeText(getContext(),"创建失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                MobclickAgent.onEvent(getContext(),"create_fail");
            }
        };
        // ext and type are fixed values; the feature_id is read at the chosen position, which the
        // btn_create checks guarantee is not -1.
        IRequest.post(getContext(), ATConstants.createScene)
                .loading(true)
                .params("title", etSceneName.getText().toString().trim())//标题
                .params("brief", getBrief())//简介
                .params("ext", "{}")
                .params("geo_name", getTitle()) //选择地名 poi
                .params("geo_name_alias", getGeoName()) //地理位置
                .params("geo_coordinate", getPosition())//地理坐标
                .params("bind_geo",String.valueOf(bindLocation))
                .params("icon_url", getIconUrl())//场景头像
                .params("type","1")
                .params("feature_id", sceneFeatureList.get(selectedSceneFeaturePosition).feature_id)//功能id
                .execute(createSceneListener);
    }

    private String getIconUrl() {

        String url;
        if (imgDomain == null){
            if (selectedFeatureIcon.matches("[a-zA-z]+://[^\\s]*")){
                // 去掉协议和主机，只保留路径
                int schemeEnd = selectedFeatureIcon.indexOf("//");
                // The search starts two characters past "//", so the first '/' found is the one
                // that ends the host.
                int pathStart = selectedFeatureIcon.indexOf('/',schemeEnd+2);
                selectedFeatureIcon = selectedFeatureIcon.substring(pathStart+1);
            }
            // Keeps only the text before the first '!'; a value without '!' is kept whole.
            selectedFeatureIcon = selectedFeatureIcon.split("!")[0];
            url = selectedFeatureIcon;
        }else {
            url = imgDomain;
        }

        return url;
    }

    @NonNull
    private String getBrief() {
        return etSceneProfile.getText().toString().length() == 0 ? hintString : etSceneProfile.getText().toString().trim();
    }

    /**
     * With bindLocation 0 it returns the fix address when an address was typed, else the POI
     * snippet or the fix address; with bindLocation 1 it returns the user POI title or the fix
     * address.
     */
    private String getGeoName() {
        String position;
        if (bindLocation==0){
            if (userEdit)
                position = mLocation.getAddress();
            else {
                position = currentPoiItem == null ? mLocation.getAddress() : currentPoiItem.getPoiSnippet();
            }
        }else {
            position =  userPoiItem == null ? mLocation.getAddress() : userPoiItem.getPoiTitle();
        }
        return position;
    }

    /**
     * Mirrors getGeoName except that a typed address is returned as typed and a scene POI gives
     * its title instead of its snippet.
     */
    private String getTitle() {
        String locationTitle;
        if (bindLocation==0){
            if (userEdit){
                locationTitle = userEditAddress;
            }else {
                locationTitle =  currentPoiItem == null ? mLocation.getAddress():currentPoiItem.getPoiTitle();
            }
        }else {
            locationTitle =  userPoiItem == null ? mLocation.getAddress() : userPoiItem.getPoiTitle();
        }
        return locationTitle;
    }


    /**
     * Formats "longitude,latitude", e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9"; a
     * typed address has no coordinates, so with userEdit true the user POI or the fix supplies
     * them.
     */
    private String getPosition() {
        String position;
        if (bindLocation==0&&!userEdit){
            position = currentPoiItem == null ? mLocation.getLongitude()+","+mLocation.getLatitude():currentPoiItem.getLatLonPoint ().getLongitude()+","+currentPoiItem.getLatLonPoint ().getLatitude ();
        }else {
            position =  userPoiItem == null ? mLocation.getLongitude()+","+mLocation.getLatitude() : userPoiItem.getLatLonPoint ().getLongitude()+","+userPoiItem.getLatLonPoint ().getLatitude ();
        }
        return position;
    }

    /**
     * Returns the form to its starting state: avatar, name, profile, scenario radio and feature
     * selection.
     */
    private void restoreUI() {
        GlideImageLoader.loadImage(getContext(), "", scenarioAvatar); //恢复头像
        etSceneName.setText("");
        etSceneProfile.setText("");
        radioGroupLayout.check(R.id.at_radio_scenario);
        selectedSceneFeaturePosition = -1;
        sceneFeatureAdapter.setSelectedPosition(selectedSceneFeaturePosition);
        sceneFeatureName.setText(R.string.none);
        findViewById(R.id.iv_feature_detail).setVisibility(View.GONE);
    }

    //更新位置信息
    private void updateLocationText(int checkedId){
        // Enables the location view that matches the chosen radio and disables the other.
        if(checkedId == R.id.at_radio_scenario){
            sceneLocation.setClickable(true);
            sceneLocation.setEnabled(true);
            userLocation.setEnabled(false);
        }else if(checkedId== R.id.at_radio_user){
            userLocation.setEnabled(true);
            sceneLocation.setEnabled(false);
        }
    }
    //选择地址
    private void selectSceneLocation(){
        // Without a fix the click is ignored; otherwise the fix address goes to the map as the
        // "address" extra.
        if(mLocation != null){
            Intent intent = new Intent(getContext(),MapActivity.class);
            intent.putExtra("address",mLocation.getAddress());
            assert getOwnerActivity() != null;
            getOwnerActivity().startActivityForResult(intent,CHOOSE_REQUEST_CODE);
        }
    }

    /**
     * Must be called by the owner activity; for the first two request codes data is used without a
     * null check, so the caller must pass a result intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ATCreateSceneDialog.REQUEST_CODE) { // 头像
            // The picked image is uploaded and shown at once; imgDomain changes only when the
            // upload callback reports success.
            String path = data.getStringExtra("CAMEAR_PATH");
            uploadPictureToQiNiu.getAvatarImageUrl(path, handler);
            GlideImageLoader.loadImage(getContext(), path, scenarioAvatar);
        }else if(requestCode == ATCreateSceneDialog.CHOOSE_REQUEST_CODE){
            String addr = data.getStringExtra("address");
            // A missing address extra means a POI was picked; a present one means typed text, and
            // empty text falls back to the fix address.
            if (addr ==null){
                currentPoiItem = data.getParcelableExtra("poiItem");
                sceneLocation.setText(currentPoiItem.getPoiTitle());
                tvLocation.setText(currentPoiItem.getPoiTitle());
                userEdit = false;
            }else {
                if(!TextUtils.isEmpty(addr)){
                    sceneLocation.setText(addr);
                    tvLocation.setText(addr);
                    userEditAddress = addr;
                }else{
                    sceneLocation.setText(mLocation.getAddress());
                    tvLocation.setText(mLocation.getAddress());
                    userEditAddress = mLocation.getAddress();
                }
                userEdit = true;
            }
        }else if (requestCode == REQUEST_FOR_USER_LOCATION && data.hasExtra("poiItem")){
            userPoiItem = data.getParcelableExtra("poiItem");
            userLocation.setText(userPoiItem.getPoiTitle());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissing after the default handling closes the dialog even when it is set as not
        // cancelable.
        this.dismiss();
    }

}
