/*
 * Drives the home screen overlay. It binds the map, refresh, scene and playground controls, routes
 * their clicks to the hosting ATMainActivity, and exposes show and hide methods that the activity
 * calls back as the user enters scan mode, loads a scene or swipes between pages. View setup ends
 * by choosing between an intro, a tips bubble, recommended text and a first-scan hint. Whether the
 * last two have been seen is kept in the "app" SharedPreferences file, so each appears at most
 * once per stored value. The refresh button also serves as an animated status indicator whose
 * drawable the activity swaps, starts and stops.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.intro.IntroBaseFragment;
import com.quaveren.ata.ui.intro.IntroFragment;
import com.quaveren.ata.ui.intro.IntroManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.ATWaveCircle;

/**
 * Every host call casts getActivity() to ATMainActivity, so this fragment must only be attached to
 * that activity. Views register this fragment as their click listener, and OnInnerOnclick maps
 * their ids to actions.
 */
public class ATMainFragment extends ATBaseFragment {
    /**
     * 地图按钮
     */
    private View btnMap;
    /**
     * 刷新按钮
     */
    private ImageView btnRefresh;
    /**
     * 场景列表按钮
     */
    private ImageButton btnSceneList;
    /**
     * 按钮区域
     */
    private View controlLayout;
    /**
     * 自由场景按钮
     */
    private View llPlayground;
    /**
     * 场景列表按钮
     */
    private View llSceneList;
    /**
     * 首页按钮的提示
     */
    private View btnTips;
    /**
     * 推荐文字的容器
     */
    private View recommendTextContainer;
    /**
     * 刷新按钮的提示
     */
    private ImageView iv_refresh_tips;
    /**
     * 创建新场景
     */
    private ImageButton btn_create_scene;
    /**
     * 场景列表
     */
    private ImageButton btn_list_scene;
    /**
     * 推荐文字
     */
    private TextView tv_recommend;
    /**
     * left渐变蒙层
     */
    private View main_left_mask_v;
    /**
     * right渐变蒙层
     */
    private View main_right_mask_v;
    /**
     * 蒙层渐变drawable
     */
    private GradientDrawable leftGradientDrawable;
    /**
     * Paired with leftGradientDrawable: both are built in initView from the same colors and only
     * the orientation differs, so the two side masks mirror each other.
     */
    private GradientDrawable rightGradientDrawable;
    /**
     * 蒙层渐变颜色
     */
    private int[] gradientColors = new int[]{0x60648BFE, 0xffffff};
    /**
     * 扫描动画提示View
     */
    private ImageView refresh_tip_iv;
    /**
     * 扫描动画View
     */
    private ATWaveCircle scan_wc;


    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_atmain, container, false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView(View view) {
        btnMap = view.findViewById(R.id.btn_map);
        btnMap.setOnClickListener(this);

        btnRefresh = (ImageView) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        // The refresh button carries three handlers. A long press enters QR scan mode, lifting the
        // finger may leave it again through scanTouchListener, and a short tap still reaches
        // OnInnerOnclick as a refresh.
        btnRefresh.setOnTouchListener(scanTouchListener);
        btnRefresh.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((ATMainActivity) getActivity()).enterScanQRcodeMode();
                // Returning true consumes the long press, so the plain click for refresh does not
                // also fire when the finger lifts.
                return true;
            }
        });

        btnSceneList = (ImageButton) view.findViewById(R.id.btn_scene_list);

        controlLayout = view.findViewById(R.id.layout_control);
        llPlayground = view.findViewById(R.id.ll_playground);
        llSceneList = view.findViewById(R.id.ll_scene_list);
        llSceneList.setOnClickListener(this);
        llPlayground.setOnClickListener(this);
        btnTips = view.findViewById(R.id.fl_btn_tips);
        recommendTextContainer = view.findViewById(R.id.recommend_text_container);
        iv_refresh_tips = (ImageView) view.findViewById(R.id.iv_refresh_tips);

        //场景列表按钮
        btn_create_scene = (ImageButton) view.findViewById(R.id.btn_create_scene);
        btn_list_scene = (ImageButton) view.findViewById(R.id.btn_list_scene);
        btn_create_scene.setOnClickListener(this);
        btn_list_scene.setOnClickListener(this);
        //推荐文字
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        //蒙层
        main_left_mask_v = view.findViewById(R.id.main_left_mask_v);
        main_right_mask_v = view.findViewById(R.id.main_right_mask_v);
        // The first color has a partial alpha and the second has a zero alpha byte, so each mask
        // fades from a tint on its named side to transparent on the other.
        leftGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);//渐变颜色从左到右
        rightGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);//渐变颜色从右到左
        main_left_mask_v.setBackground(leftGradientDrawable);
        main_right_mask_v.setBackground(rightGradientDrawable);
        //扫描动画
        refresh_tip_iv = (ImageView) view.findViewById(R.id.refresh_tip_iv);
        scan_wc = (ATWaveCircle) view.findViewById(R.id.scan_wc);

        // Runs last so that every view it may reveal (btnTips, recommendTextContainer,
        // refresh_tip_iv) is already bound.
        showDiscoverIntro();

    }

    @Override
    public void OnInnerOnclick(View v) {
        super.OnInnerOnclick(v);
        switch (v.getId()) {
            case R.id.btn_map:
                clickMap();
                break;

            // Both entries open a main scene: the scene list passes type 2 and the playground
            // passes type 0, unchanged, to showMainScene.
            case R.id.ll_scene_list:
                chooseScene(2);
                break;

            case R.id.ll_playground:
                chooseScene(0);
                break;

            case R.id.btn_create_scene:
                createNewScene();
                break;

            case R.id.btn_list_scene:
                showSceneList();
                break;

            case R.id.btn_refresh:
                clickRefresh();
                break;

            default:

                break;
        }
    }

    private void chooseScene(int Scenetype) {
        ((ATMainActivity) getActivity()).showMainScene(Scenetype);
    }

    private void createNewScene() {
        ((ATMainActivity) getActivity()).createNewScene();
    }

    private void showSceneList() {
        ((ATMainActivity) getActivity()).showSceneList();
    }

    /**
     * 点击刷新，开启超级识别
     */
    private void clickRefresh() {
        // The first-scan hint is hidden as soon as refresh is tapped, before control passes to the
        // activity.
        iv_refresh_tips.setVisibility(View.GONE);
        ((ATMainActivity) getActivity()).clickRefreshBtn();

    }

    /**
     * 开启超级识别后，执行动画。
     */
    public void afterClickRefresh() {
        startBtnAnimation(R.drawable.anim_btn_switch_scene);
    }

    private void clickMap() {
        startBtnAnimation(R.drawable.anim_btn_switch_map);
        ((ATMainActivity) getActivity()).loadMapFra();
        hideBtnTips();
    }

    private void showBtnTips() {
        btnTips.setVisibility(View.VISIBLE);
    }

    public void hideBtnTips() {
        btnTips.setVisibility(View.GONE);
    }

    public void startBtnAnimation(int resId) {
        // Calls that arrive while isInitViewFinish is false are dropped, which keeps this away
        // from btnRefresh while it is still null before initView.
        if (isInitViewFinish) {
            btnRefresh.setImageResource(resId);
            // resId must name an animation-list drawable; any other drawable makes this cast throw
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) btnRefresh.getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }

    }

    /**
     * 停止动画并回到第一帧；
     */
    public void stopBtnAnimation() {
        if (isInitViewFinish) {
            // Casts whatever drawable the button currently holds, so this assumes the image set
            // last was an animation-list.
            AnimationDrawable animation = (AnimationDrawable) btnRefresh.getDrawable();
            if (animation.isRunning()) {
                // Selecting frame 0 before stopping leaves the button resting on its first frame
                // rather than on whatever frame was showing.
                animation.selectDrawable(0);
                animation.stop();
            }

        }
    }


    public static ATMainFragment getInstance() {
        ATMainFragment fragment = new ATMainFragment();
        return fragment;
    }

    /**
     * 虚拟场景加载后隐藏widget
     */
    public void afterLoadFragment(Fragment fragment) {
        // Loading SceneMapFragment hides only the map entry. Any other fragment hides the control
        // area and the refresh, create and list buttons. Either way the recommend text and tips
        // bubble are hidden.
        if (fragment instanceof SceneMapFragment) {
            btnMap.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            btn_create_scene.setVisibility(View.GONE);
            btn_list_scene.setVisibility(View.GONE);
        }
        hideRecommendText();
        hideBtnTips();
    }

    /**
     * 隐藏推荐文字
     */
    public void hideRecommendText() {
        recommendTextContainer.setVisibility(View.GONE);
    }

    /**
     * 显示虚拟地图入口
     */
    public void showBtnMap() {
        btnMap.setVisibility(View.VISIBLE);
    }

    /**
     * 扫码超级识别返回效果
     */
    public void showAllWidget() {
        controlLayout.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.VISIBLE);
        btn_create_scene.setVisibility(View.VISIBLE);
        btn_list_scene.setVisibility(View.VISIBLE);
        btnMap.setVisibility(View.VISIBLE);
    }

    /**
     * 显示发现地图引导
     */
    public void showDiscoverIntro() {
        // The OnNextListener runs later, whenever the intro calls onNext, and reveals the tips
        // bubble at that point.
        boolean isShow = IntroManager.getInstance().showIntro(new IntroFragment(), new IntroBaseFragment.OnNextListener() {
            @Override
            public void onNext() {
                showBtnTips();
            }
        });
        // The recommend text and first-scan hint are tried only when showIntro returns false and
        // the tips bubble is not already up, so they never start together with the intro.
        if (!isShow && btnTips.getVisibility() != View.VISIBLE) {
            showRecommendText();
            showScacnTips();

        }
    }

    private void showRecommendText() {
        SharedPreferences sp = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // recommend_text_id is the current text's id and last_time_text_id is the id shown last.
        // Both default to 0, so when nothing is stored they match and nothing is shown.
        int text_id = sp.getInt("recommend_text_id", 0);
        int last_time_text_id = sp.getInt("last_time_text_id", 0);
        // For example, stored ids 5 and 4 differ, so non-empty text is shown and last_time_text_id
        // becomes 5; the next call sees 5 and 5 and skips. Empty text leaves the id unrecorded, so
        // later calls try again.
        if (text_id != last_time_text_id) {//推荐文字改变后显示新的推荐文字
            String recommend_text = sp.getString("recommend_text", "");//首页-推荐文字
            if (!TextUtils.isEmpty(recommend_text)) {
                recommendTextContainer.setVisibility(View.VISIBLE);
                tv_recommend.setText(recommend_text);
                //更新上次显示推荐文字索引
                sp.edit().putInt("last_time_text_id", text_id).apply();
            }
        }
    }

    /**
     * 扫一扫后主页显示效果
     */
    public void afterScanShowWidget() {
        showAllWidget();
        // After scanning, this puts a refresh image and background back on the button and stops
        // the wave circle that hideWidgetForScan started.
        btnRefresh.setImageResource(R.drawable.anim_btn_scene_refresh);
        btnRefresh.setBackgroundResource(R.drawable.arscene_refresh_icon);
        scan_wc.stopAnimation();
        scan_wc.setVisibility(View.GONE);


    }

    /**
     * 进入扫码页面效果
     */
    public void hideWidgetForScan() {
        // closeScanTips also writes isFirstScan false, so entering scan mode retires the
        // first-scan hint for good.
        closeScanTips();
        btnMap.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        btn_create_scene.setVisibility(View.GONE);
        btn_list_scene.setVisibility(View.GONE);
        btnRefresh.setImageResource(R.drawable.arscene_recognition_icon);
        scan_wc.setVisibility(View.VISIBLE);
        scan_wc.startAnimation();


    }

    /**
     * 隐藏扫码按钮及动画
     */
    public void hideBtnScan() {
        btnRefresh.setVisibility(View.GONE);
        scan_wc.stopAnimation();
        scan_wc.setVisibility(View.GONE);
    }

    private View.OnTouchListener scanTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // On every finger lift, including after a short tap, scan mode is exited
                    // unless the activity reports a scan result.
                    if (!((ATMainActivity) getActivity()).getScanResult()) {

                        ((ATMainActivity) getActivity()).exitScanQRcodeMode();
                    }

                    break;

            }


            // Returning false leaves the event unconsumed, so the button's click and long-click
            // handling still run.
            return false;
        }
    };


    /**
     * 展示mask蒙层
     */
    public void showMaskAnimation(int positoin, float positionOffset) {
        // Both masks are null until initView runs, so earlier calls are ignored.
        if (main_right_mask_v != null && main_left_mask_v != null) {

            // Only positions 0 and 2 change the masks, and alpha falls as the offset grows. For
            // example, position 0 with offset 0.25 gives the left mask alpha 0.75 and makes the
            // right mask invisible. Any other position leaves both masks as they were.
            if (positoin == 0) {
                main_left_mask_v.setVisibility(View.VISIBLE);
                main_left_mask_v.setAlpha(1 - positionOffset);
                main_right_mask_v.setVisibility(View.INVISIBLE);
            } else if (positoin == 2) {
                main_right_mask_v.setVisibility(View.VISIBLE);
                main_right_mask_v.setAlpha(1 - positionOffset);
                main_left_mask_v.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 隐藏蒙层
     */
    public void closeMask() {
        if (main_left_mask_v != null && main_right_mask_v != null) {
            main_left_mask_v.setVisibility(View.INVISIBLE);
            main_right_mask_v.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 关闭所有提醒效果
     */
    public void closeAllTips() {
        hideBtnTips();
        hideRecommendText();
        closeScanTips();
        forceCloseRecommand();
    }

    /**
     * Records the current recommend text id as already shown, so showRecommendText will not bring
     * that text back even if it was never displayed.
     */
    private void forceCloseRecommand() {
        SharedPreferences sp = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        int text_id = sp.getInt("recommend_text_id", 0);
        sp.edit().putInt("last_time_text_id", text_id).apply();
    }

    public void closeScanTips() {
        SharedPreferences sp = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isFirstScan", false).apply();
        refresh_tip_iv.setVisibility(View.GONE);
    }

    public void showScacnTips() {
        SharedPreferences sp = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // isFirstScan defaults to true when absent, so the hint shows on the very first call. The
        // flag is then written false regardless, so no later call shows it.
        boolean isNeed = sp.getBoolean("isFirstScan", true);
        if (isNeed) {
            refresh_tip_iv.setVisibility(View.VISIBLE);
        }
        sp.edit().putBoolean("isFirstScan", false).apply();
    }
}
