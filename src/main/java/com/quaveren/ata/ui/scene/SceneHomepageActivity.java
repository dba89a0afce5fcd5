/*
 * Shows a scene's home page: a collapsing header with theme image, title, member count and brief,
 * the creator's profile, a horizontal row of member avatars and, for map scenes, a static map with
 * a marker. It opens either by scene id or, with no scene id, by user id as that user's personal
 * scene. The detail request then supplies the real scene and user ids that later actions use.
 * Separate requests load members and creator info, toggle the favorite, and enter or leave the
 * scene. Many taps are ignored until the detail response has set profile, and a result from the
 * settings screen either rebinds the page or closes it.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.SceneMemberAvatarAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.AppBarStateChangeListener;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.module.bean.SceneMemberBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.SceneDetailMoreDialog;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.login.ATLocationActivity;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.AnimHelper;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景主页
 */
public class SceneHomepageActivity extends ATBaseActivity {

    /**
     * Intent extra keys read in initData; a missing SCENE_ID extra switches the page to
     * personal-scene mode keyed by USER_ID.
     */
    public static final String SCENE_ID = "SCENE_ID";
    public static final String USER_ID = "USER_ID";

    /**
     * 场景id
     * 个人主页场景id为空
     */
    private String sceneId;
    /**
     * Receives the member list from getSceneMemberList and stays empty if that request returns a
     * nonzero errno.
     */
    private SceneMemberAvatarAdapter adapter;

    /**
     * 用户id
     * 传入场景id时用户id为空
     */
    private String userId;
    /**
     * Holds most view lookups, built once in initView; binding and click code reach views through
     * it.
     */
    private ViewHolder viewHolder;
    /**
     * True when the scene's owner is the signed-in user, and decides whether the more button opens
     * settings or the more dialog. It is set from the user id extra first, then again from the
     * detail response.
     */
    private boolean isSelf;

    /**
     * 已经加入该场景
     */
    private boolean hasJoined;
    /**
     * Favorite state as the server last confirmed it: set from the detail response and flipped
     * only after a favorite request answers errno 0, while the button itself is redrawn at tap
     * time.
     */
    private boolean hasLiked;
    /**
     * Scene detail from the server; null until the detail request succeeds, which is why most
     * click cases check it. Replaced when settings returns RESULT_OK.
     */
    private ProfileBean profile;
    /**
     * Whether this scene matches ATMainActivity.currentScene by id; chooses between leaving and
     * entering on the join button.
     */
    private boolean inThisScene;

    /**
     * 个人主页
     */
    private boolean isPersonalScene;
    private MapView mMapView;
    /**
     * Longitude then latitude copied from the profile's geo coordinate; stays null for non-map
     * scenes, so the map mask tap does nothing.
     */
    private double[] locations;
    /**
     * Fetched lazily from mMapView in initMapView so the info window adapter is installed only
     * once.
     */
    private AMap aMap;
    private ImageView ivAnimShouCang;
    /**
     * Max width in pixels for the info window's two text lines; initView replaces it with
     * two-thirds of the screen width.
     */
    private int maxTextWidth = 200;
    /**
     * Cached window decor view whose system UI flags the app bar listener toggles.
     */
    private View decorView;
    private ShareDialog shareDialog;

    /**
     * Both ids go in as extras; pass a null sceneId to open the user's personal scene, since
     * initData only checks the scene id for null.
     */
    public static void start(Context context, String sceneId, String userId) {
        Intent starter = new Intent(context, SceneHomepageActivity.class);
        starter.putExtra(SCENE_ID, sceneId);
        starter.putExtra(USER_ID, userId);
        context.startActivity(starter);
    }

    /**
     * Same extras as start, but the caller can receive RESULT_DEL, which onActivityResult forwards
     * when the scene is deleted from settings.
     */
    public static void startForResult(Activity activity, String sceneId, String userId,int requestCode) {
        Intent starter = new Intent(activity, SceneHomepageActivity.class);
        starter.putExtra(SCENE_ID, sceneId);
        starter.putExtra(USER_ID, userId);
        activity.startActivityForResult(starter,requestCode);
    }

    @Override
    public int getLayoutResId() {
        setFillStatusBar(false);
        return R.layout.activity_scene_homepage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        decorView = getWindow().getDecorView();
        // Two-thirds of the screen width, e.g. 1080 px gives 720; if the integer result is 0 the
        // 200 px default is kept.
        maxTextWidth = ScreenUtils.getScreenWidth(this) * 2 / 3 == 0 ? 200 : ScreenUtils.getScreenWidth(this) * 2 / 3;
        //init viewHolder
        viewHolder = new ViewHolder(findViewById(R.id.rootView));

        // Swaps status bar and toolbar colours as the header moves: a white back icon and title
        // over the expanded image, dark ones once collapsed. Other states leave the current look
        // unchanged.
        viewHolder.appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        if(Build.VERSION.SDK_INT>=23){
                            // Clears only the light-status-bar bit, so other system UI flags
                            // survive and status bar icons turn light over the image; the flag
                            // exists from API 23.
                            int flag = decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            decorView.setSystemUiVisibility(flag);
                        }

                        viewHolder.btnBack.setImageResource(R.drawable.topmenu_fanhuiicon_white);
                        viewHolder.title.setTextColor(Color.WHITE);
                        //展开
                        break;
                    case COLLAPSED:
                        if(Build.VERSION.SDK_INT>=23) {
                            // Sets the light-status-bar flag so icons turn dark on the collapsed
                            // bar; this call replaces the whole flag set with that single bit.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                        viewHolder.btnBack.setImageResource(R.drawable.topmenu_fanhuiicon);
                        viewHolder.title.setTextColor(getResources().getColor(R.color.text_color));
                        //折叠
                        break;
                    default:
                        break;
                }
            }
        });

        // Horizontal avatar strip; its data arrives later from getSceneMemberList.
        viewHolder.listParticipant.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SceneMemberAvatarAdapter(this);
        viewHolder.listParticipant.setAdapter(adapter);


        //init mapView
        mMapView = (MapView) findViewById(R.id.map_view);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        ivAnimShouCang = (ImageView) findViewById(R.id.iv_anim_shoucang);
    }


    /**
     * The AMap MapView must receive the activity's pause, resume, destroy and save-state
     * callbacks, as it already does for create, so its rendering follows the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Each view registered here routes its click to onInnerClick, which switches on the view id.
     */
    @Override
    protected void initListener() {
        viewHolder.btnBack.setOnClickListener(this);
        viewHolder.btnLike.setOnClickListener(this);
        viewHolder.maskCreator.setOnClickListener(this);
        viewHolder.maskMembers.setOnClickListener(this);
        viewHolder.maskMapView.setOnClickListener(this);
        viewHolder.btnShare.setOnClickListener(this);
        viewHolder.btnMore.setOnClickListener(this);
        viewHolder.btnGonggao.setOnClickListener(this);
        viewHolder.btnLvjing.setOnClickListener(this);
        viewHolder.llEnter.setOnClickListener(this);
        viewHolder.tvName.setOnClickListener(this);
        viewHolder.tvBrief.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //获取参数
        sceneId = getIntent().getStringExtra(SCENE_ID);
        // No scene id means personal-scene mode: the user id extra is required here, the scene id
        // is sent empty and the server resolves the user's scene. The member list waits until the
        // detail response yields the real scene id.
        if (sceneId == null) {
            sceneId = "";
            userId = getIntent().getStringExtra(USER_ID);
            isPersonalScene = true;
            isSelf = userId.equals(String.valueOf(ATMainActivity.sUserId));
            updateMoreBtn(isSelf);
        } else {
            userId = "";
            // With a known scene id, the enter/exit button can be set right away by comparing it
            // with the scene the main screen is currently in.
            inThisScene = ATMainActivity.currentScene != null && sceneId.equals(String.valueOf(ATMainActivity.currentScene.getId()));
            updateEnterStatus(inThisScene);
        }

        //获取场景详情
        PostRequest postRequest = IRequest.post(this, ATConstants.getSceneDetail)
                .params("scene_id", sceneId)
                .params("user_id", userId);

        // Sends scene_id and user_id with exactly one of them empty, depending on the mode chosen
        // above.
        postRequest.execute(new AbstractResponse<SceneDetailBean>() {
            @Override
            public void onSuccess(SceneDetailBean result) {
                //请求数据成功
                if (result.getErrno() == 0) {
                    // The response's ids overwrite the intent values, so later clicks use server
                    // ids in both modes. The enter and more buttons are then recomputed from them.
                    profile = result.getData().getProfile();
                    sceneId = String.valueOf(profile.getId());
                    userId = String.valueOf(profile.getUser_id());
                    inThisScene = ATMainActivity.currentScene != null && sceneId.equals(String.valueOf(ATMainActivity.currentScene.getId()));
                    updateEnterStatus(inThisScene);

                    isSelf = profile.getUser_id() == ATMainActivity.sUserId;
                    updateMoreBtn(isSelf);

                    // Binds header text and like state first, then fetches the owner's avatar and
                    // signature with the now-known user id.
                    bindSceneData(profile);
                    requestUserInfo(userId);

                    //获取群成员信息(个人主页在此请求，其余情况已在initData中请求)
                    if (isPersonalScene) {
                        getSceneMemberList(sceneId);
                    }

                    //初始化地图
                    if (profile.getCate() == 0) {
                        // Category 0 is treated as a map scene, and initMapView must run first
                        // because setMapView uses aMap. Any other category hides the map and its
                        // tap mask and leaves locations null.
                        initMapView();
                        setMapView();
                    } else { //非地图场景，不显示地图相关的内容
                        mMapView.setVisibility(View.GONE);
                        viewHolder.maskMapView.setVisibility(View.GONE);
                    }


                    // Category 1 also hides the favorite and share buttons, so those clicks cannot
                    // happen for it.
                    if (profile.getCate() == 1) {
                        //设置收藏按钮不可见
                        viewHolder.btnLike.setVisibility(View.GONE);
                        //分享按钮
                        viewHolder.btnShare.setVisibility(View.GONE);
                    }
                }
            }
        });


        if (!isPersonalScene) {
            //获取场景成员信息
            getSceneMemberList(sceneId);
        }
    }

    /**
     * 初始化MapView属性
     */
    private void initMapView() {
        // Guarded so repeated calls reuse the same map object and adapter; the UI settings below
        // are reapplied each time.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Builds a custom window from profile at render time and hides the alias line
                    // when the alias is empty. Because this returns a view, getInfoContents is not
                    // used.
                    View infoWindow = LayoutInflater.from(SceneHomepageActivity.this).inflate(R.layout.scene_home_map_info_window, null);
                    TextView geo_name = (TextView) infoWindow.findViewById(R.id.geo_name);
                    TextView geo_name_alias = (TextView) infoWindow.findViewById(R.id.geo_name_alias);
                    geo_name.setMaxWidth(maxTextWidth);
                    geo_name_alias.setMaxWidth(maxTextWidth);
                    geo_name.setText(profile.getGeo_name());
                    if (TextUtils.isEmpty(profile.getGeo_name_alias())) {
                        geo_name_alias.setVisibility(View.GONE);
                    } else {
                        geo_name_alias.setText(profile.getGeo_name_alias());
                    }

                    return infoWindow;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    return null;
                }
            });
        }


        UiSettings uiSettings = aMap.getUiSettings();
        // Zoom buttons and all gestures are off, so the map acts as a static preview.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
    }

    private void setMapView() {

        // Index 0 of geo_coordinate is used as longitude and index 1 as latitude; the LatLng below
        // takes latitude first.
        locations = new double[]{(double) profile.getGeo_coordinate().get(0), (double) profile.getGeo_coordinate().get(1)};

        //设置缩放级别
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 3);
        // Zooms three levels short of the map's maximum before centring, e.g. a maximum of 19
        // gives 16.
        aMap.moveCamera(cameraUpdate);

        LatLng privateLatLng = new LatLng(locations[1], locations[0]);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(privateLatLng));

        MarkerOptions markerOption = new MarkerOptions().position(privateLatLng).title(profile.getGeo_name()).snippet(profile.getGeo_name_alias())
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scenezy_location_icon)));

        Marker marker = aMap.addMarker(markerOption);
        // Opens the custom info window at once so the place name shows without a tap.
        marker.showInfoWindow();
    }

    /**
     * 更新进入按钮状态
     *
     * @param inThisScene
     */
    private void updateEnterStatus(boolean inThisScene) {

        // True shows the exit label and icon, false the enter ones; callers keep inThisScene in
        // step with what is shown.
        viewHolder.tvEnterScene.setText(inThisScene ? R.string.exit_scene : R.string.enter_scene);
        viewHolder.ivAction.setImageResource(inThisScene ? R.drawable.scenezy_tccj_icon : R.drawable.addfriend_icon2);

    }


    private void updateMoreBtn(boolean isSelf) {

        viewHolder.btnMore.setText(isSelf ? R.string.setting : R.string.more);
        Drawable drawable = getResources().getDrawable(isSelf ? R.drawable.scenezy_shezhi_icon : R.drawable.scenezy_more_icon);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its own
        // minimum dimensions and placed above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.btnMore.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 获取场景群成员信息
     *
     * @param sceneId
     */
    private void getSceneMemberList(String sceneId) {
        // Asks for the members of the given scene. In personal mode this runs only after the
        // detail response, because sceneId is empty before that.
        PostRequest request = IRequest.post(this, ATConstants.getOnAllLineList)
                .params("scene_id", sceneId);

        request.execute(new AbstractResponse<SceneMemberBean>() {
            @Override
            public void onSuccess(SceneMemberBean result) {
                // A nonzero errno leaves the avatar strip as it was.
                if (result.errno == 0) {
                    adapter.setData(result.data.list);
                }
            }

        });
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo(String user_id) {
        // Called only from the detail response, with the owner's user id; the returned data is
        // bound without an errno check.
        PostRequest postRequest = IRequest.post(this, ATConstants.getUserInfo)
                .params("user_id", user_id);

        postRequest.execute(new AbstractResponse<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean result) {
                //请求数据成功
                bindUserInfo(result.getData());
            }
        });
    }

    /**
     * Fills header and creator name from a profile, both for the first detail response and when
     * settings returns an edited profile. It also sets hasJoined and hasLiked from the profile's
     * user status, where 1 means true.
     */
    private void bindSceneData(ProfileBean profile) {

        Glide.with(this).load(profile.getTheme_url()).error(R.drawable.cjzy_bg).dontAnimate().into(viewHolder.ivBg);
        Glide.with(this).load(profile.getIcon_url()).dontAnimate().error(R.drawable.cjtx160x160).into(viewHolder.avatar);

        viewHolder.tvName.setText(profile.getTitle());
        viewHolder.tvCount.setText(getString(R.string.scene_member_count, profile.getUser_no()));
        viewHolder.tvId.setText(getString(R.string.scene_id, profile.getId()));
        viewHolder.tvBrief.setText(profile.getBrief());
        viewHolder.tvUserName.setText(profile.getNickname());

        //获取个人状态
        hasJoined = profile.getUser_status().getJoined() == 1;
        hasLiked = profile.getUser_status().getLiked() == 1;

        //设置加入状态
        if (hasJoined) {
            // Only the joined case sets this label; otherwise the layout's own text stays.
            viewHolder.tvJoinStatus.setText(R.string.has_join);
        }

        updateLikeBtn(hasLiked);
    }

    private void bindUserInfo(UserInfoBean.DataBean data) {
        Glide.with(this).load(data.getHead_img())
                .dontAnimate()
                .placeholder(R.drawable.touxiang120x120)
                .error(R.drawable.touxiang120x120).into(viewHolder.ivUserAvatar);

        String signature = data.getSignature();
        if (TextUtils.isEmpty(signature)) {
            // A null or empty signature falls back to the default string.
            signature = getString(R.string.default_signature);
        }
        viewHolder.tvSignature.setText(signature);
    }

    private void updateLikeBtn(boolean liked) {
        // Every visual part of the button follows the single liked flag: background, label, label
        // colour and icon.
        viewHolder.btnLike.setBackgroundResource(liked ? R.drawable.shape_homepage_like_bg_pre : R.drawable.shape_homepage_like_bg_nor);
        viewHolder.tvLikeCount.setText(liked ? R.string.has_add_favorite : R.string.add_favorite);

        viewHolder.tvLikeCount.setTextColor(liked ? getResources().getColor(R.color.like_text_color) : Color.WHITE);
        viewHolder.ivLike.setImageResource(liked ? R.drawable.cjzy_collect_pre : R.drawable.cjzy_collect_nor);
    }

    @Override
    public void onInnerClick(View v) {
        super.onInnerClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // The button is redrawn and the request sent from the current hasLiked; hasLiked
            // itself flips only when addFavorite's request answers errno 0.
            case R.id.btn_like:
                //update收藏按钮
                updateLikeBtn(!hasLiked);
                //request收藏
                addFavorite(!hasLiked);

                // The animation plays only for the adding direction.
                if (!hasLiked) {
                    //播放收藏
                    startShoucangAnim();
                }

                break;

            case R.id.btn_more:
                //进入设置页面
                if (profile != null) {
                    // Owners go to the settings screen, whose results onActivityResult handles
                    // under its REQUEST_CODE; others get the more dialog.
                    if (isSelf) {

                        SceneSettingActivity.start(this, profile);

                    } else {
                        //   显示更多弹框
                        showMoreDialog();
                    }
                }

                break;

            case R.id.ll_join_scene:
                // Chooses leave or enter from inThisScene; the label changes only after a
                // successful leave, while a successful enter opens the main screen.
                if (inThisScene) {
                    exitScene(sceneId);
                } else {
                    enterScene(sceneId);
                }
                break;

            case R.id.tv_name: {
                // Name and brief taps open a dialog showing the full text, which needs profile to
                // be loaded.
                if (profile == null) break;
                //显示名称对话框
                SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(this);
                singleButtonConfirmDialog.show();

                singleButtonConfirmDialog.setContent(getString(R.string.scene_name_text), profile.getTitle());
                break;
            }
            case R.id.tv_brief: {
                if (profile == null) break;
                //显示简介对话框
                SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(this);
                singleButtonConfirmDialog.show();

                singleButtonConfirmDialog.setContent(getString(R.string.scenario_introduction), profile.getBrief());
                break;
            }
            case R.id.mask_creator:
                // userId is empty in scene-id mode until the detail response fills it, so earlier
                // taps do nothing.
                if (!TextUtils.isEmpty(userId)) {
                    //进入个人主页
                    HomepageActivity.start(this, userId);
                }
                break;

            case R.id.mask_participant:
                // sceneId is empty in personal mode until the detail response fills it, so earlier
                // taps do nothing.
                if (!TextUtils.isEmpty(sceneId)) {
                    //进入场景成员页面
                    Intent intent = new Intent(this, ATSceneMembersActivity.class);
                    intent.putExtra("sceneId", sceneId);
                    startActivity(intent);
                }
                break;

            case R.id.btn_gonggao:
                //进入互动公告页面
                if (profile != null) {
                    // Passes the title, the scene id as a string and the owner id to the
                    // announcement screen.
                    ATSceneAnnounceActivity.start(this, profile.getTitle(), String.valueOf(profile.getId()), profile.getUser_id());
                }
                break;

            case R.id.btn_lvjing:
                // Only shows a short toast with fixed text.
                Toast.makeText(this, "lvjing", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_share:
                //分享场景
                if (!TextUtils.isEmpty(sceneId)) {
                    // A new dialog is built on each tap with the scene id, and the latest one is
                    // kept in shareDialog.
                    shareDialog = new ShareDialog(this, "scene_share", sceneId);
                    shareDialog.show();
                    shareDialog.setShareArFriendVisible(true);
                }
                break;

            // The tap is ignored until a successful detail response for a map scene has set
            // locations and profile.
            case R.id.map_view_mask:
                //进入地图页面
                if (locations != null && profile != null) {
                    ATLocationActivity.start(this, locations, profile.getGeo_name(), profile.getGeo_name_alias());
                }
                break;


        }

    }

    private void startShoucangAnim() {
        AnimHelper.startAnim(ivAnimShouCang);
    }

    private void showMoreDialog() {
        //更多
        SceneDetailMoreDialog dialog = new SceneDetailMoreDialog(this, sceneId, hasJoined);
        dialog.show();
    }

    private void addFavorite(final boolean add) {
        // Does nothing until profile is loaded. act is "0" to add and "1" to remove, e.g. add=true
        // sends act 0 with the profile's scene id.
        if (profile != null) {
            String act;
            if (add) {
                act = "0";
            } else {
                act = "1";
            }
            PostRequest favoriteRequest = IRequest.post(this, ATConstants.addSceneToFavorite)
                    .params("act", act)
                    .params("scene_id", String.valueOf(profile.getId()));
            favoriteRequest.execute(new AbstractResponse<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws when errno is missing, which lands in the catch and leaves
                        // hasLiked unchanged.
                        int errno = jsonObject.getInt("errno");
                        if (errno == 0) {
                            // Flips rather than assigning add, so it follows each confirmed
                            // toggle.
                            hasLiked = !hasLiked;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * 退出场景
     *
     * @param sceneId
     */
    private void exitScene(String sceneId) {
        PostRequest request = IRequest.post(this, ATConstants.LEAVE_SCENE)
                .params("scene_id", sceneId)
                .loading(true);

        request.execute(new AbstractResponse<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 for a missing errno, so that case takes the success branch.
                    // Codes other than 0 and 12004 show no message.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        //退出场景成功
                        EventBus.getDefault().post(new EventScene(profile, true));
                        inThisScene = false;
                        updateEnterStatus(false);

                    } else if (errno == 12004) {
                        //退出场景失败
                        Toast.makeText(SceneHomepageActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 进入场景
     *
     * @param scene_id
     */
    private void enterScene(String scene_id) {
        AbstractResponse<String> enterSceneListener = new AbstractResponse<String>() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Success opens the main screen and posts an EventScene with the flag false;
                    // inThisScene is not changed here.
                    if (errno == 0) {
                        int status = data.optInt("status");
                        String tip = data.optString("tip");
                        startActivity(new Intent(SceneHomepageActivity.this, ATMainActivity.class));
                        //进入成功 发送消息 首页作出相应处理
                        EventBus.getDefault().post(new EventScene(profile, false));
                    } else {
                        // Error messages are looked up in the private preferences file named
                        // errno, keyed by the errno as text, e.g. errno 12004 reads key "12004";
                        // with no stored tip nothing is shown.
                        SharedPreferences sp = getSharedPreferences("errno", 0);
                        String tip = sp.getString(String.valueOf(errno), "");
                        if (!TextUtils.isEmpty(tip)) {
                            Toast.makeText(SceneHomepageActivity.this, tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        PostRequest enterRequest = IRequest.post(this, ATConstants.enterSceneDetail)
                .params("scene_id", scene_id).loading(true);

        enterRequest.execute(enterSceneListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the settings screen are handled. RESULT_OK carries the edited profile
        // under key_profile and rebinds the header, while RESULT_DEL is passed on to this
        // activity's caller and the page closes.
        if(requestCode == SceneSettingActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){

            profile = data.getParcelableExtra("key_profile");
            bindSceneData(profile);
        }else if(requestCode == SceneSettingActivity.REQUEST_CODE && resultCode == SceneSettingActivity.RESULT_DEL){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Looks up each view once from the root so binding and click code reach them through fields.
     * Several field names differ from their ids, e.g. maskMembers is mask_participant,
     * tvEnterScene is tv_join_scene and ivAction is iv_bottom_action.
     */
    public static class ViewHolder {
        private View rootView;
        private AppBarLayout appBar;
        private TextView title;
        private ImageButton btnBack;
        private ImageView ivBg;
        private ATCircleImageView avatar;
        private TextView tvName;
        private TextView tvCount;
        private TextView tvId;
        private TextView tvBrief;
        private TextView tvUserName;
        private TextView tvSignature;
        private TextView tvJoinStatus;
        private ATCircleImageView ivUserAvatar;
        private TextView textView3;
        private ImageView imageView2;
        private View maskCreator;
        private View maskMembers;
        private View maskMapView;
        private TextView textView4;
        private ImageView imageView3;
        private RecyclerView listParticipant;
        private TextView btnGonggao;
        private TextView btnLvjing;
        private TextView btnShare;
        private TextView btnMore;
        private TextView tvEnterScene;
        private View btnLike;
        private LinearLayout llEnter;
        private ImageView ivAction;
        private TextView tvLikeCount;
        private ImageView ivLike;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
            title = (TextView) rootView.findViewById(R.id.title);
            btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
            ivBg = (ImageView) rootView.findViewById(R.id.iv_bg);
            avatar = (ATCircleImageView) rootView.findViewById(R.id.avatar);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvCount = (TextView) rootView.findViewById(R.id.tv_count);
            tvId = (TextView) rootView.findViewById(R.id.tv_id);
            tvBrief = (TextView) rootView.findViewById(R.id.tv_brief);
            tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
            tvSignature = (TextView) rootView.findViewById(R.id.tv_signature);
            tvJoinStatus = (TextView) rootView.findViewById(R.id.tv_join_status);
            ivUserAvatar = (ATCircleImageView) rootView.findViewById(R.id.iv_user_avatar);
            textView3 = (TextView) rootView.findViewById(R.id.textView3);
            imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
            maskCreator = rootView.findViewById(R.id.mask_creator);
            maskMembers = rootView.findViewById(R.id.mask_participant);
            maskMapView = rootView.findViewById(R.id.map_view_mask);
            textView4 = (TextView) rootView.findViewById(R.id.textView4);
            imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);
            listParticipant = (RecyclerView) rootView.findViewById(R.id.list_participant);
            btnGonggao = (TextView) rootView.findViewById(R.id.btn_gonggao);
            btnLvjing = (TextView) rootView.findViewById(R.id.btn_lvjing);
            btnShare = (TextView) rootView.findViewById(R.id.btn_share);
            btnMore = (TextView) rootView.findViewById(R.id.btn_more);
            tvEnterScene = (TextView) rootView.findViewById(R.id.tv_join_scene);
            btnLike = rootView.findViewById(R.id.btn_like);
            llEnter = (LinearLayout) rootView.findViewById(R.id.ll_join_scene);
            ivAction = (ImageView) rootView.findViewById(R.id.iv_bottom_action);
            tvLikeCount = (TextView) rootView.findViewById(R.id.tv_like_count);
            ivLike = (ImageView) rootView.findViewById(R.id.iv_like);
        }
    }
}
