/*
 * Shows the user's "me" page: avatar, gender, nickname with level, a daily sign-in button and a
 * three-column grid of entries that open other screens. User data comes from
 * ATMainActivity.userInfoBean, picked up by updateUserInfo when the page becomes visible or an
 * EventLogin arrives, and is drawn by updateUI. The profile screen can hand back edited data
 * through onActivityResult. checkSignIn asks the server for today's sign-in state and keeps it in
 * hasSignIn, which decides whether the sign-in button posts a sign-in or opens the score page. The
 * EventBus registration made in init is undone in onDetach, so the two must stay paired.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.MeSettingAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventLogin;
import com.quaveren.ata.event.EventSystemInfo;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATMySceneActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;
import com.quaveren.ata.ui.user.BlackListActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.MeSettingItemHelper;
import com.quaveren.ata.utils.NetworkUtils;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.LevelTextView;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMeFragment extends ATBaseFragment implements MeSettingAdapter.OnMeItemClickListener{

    /**
     * Request code used when the homepage is opened for a result; onActivityResult reads updated
     * profile data only for this code.
     */
    public static final int REQUEST_FOR_MY_PROFILE = 0x231;
    /**
     * Extra key under which the parcelable user data is sent and read back.
     */
    public static final String USER_INFO = "USER_INFO";

    private Toolbar toolbar;
    private ATCircleImageView civMyAvatar;
    private CheckBox cvGender;
    private LevelTextView ltvName;
    private ImageView iv_my_gender;
    private Button myProfile;
    private Button signIn;
    private RelativeLayout rlMyScene;
    private RelativeLayout rlMyScore;
    private RelativeLayout rlTools;
    private RelativeLayout rlSetting;
    private RelativeLayout rlShare;
    /**
     * userInfoBean ends up as the same object as ATMainActivity.userInfoBean once updateUserInfo
     * has run, and updateUserInfo compares references to notice a user change.
     */
    private RelativeLayout rlSysNotify;private UserInfoBean userInfoBean;
    private TextView tvSignStatus;
    private ImageView ivSignStatus;
    /**
     * False until the server reports a sign-in; while false, a tap on the sign-in button posts a
     * sign-in instead of opening the score page.
     */
    private boolean hasSignIn;
    private ShareDialog shareDialog;
    private NestedScrollView mScrollView;
    private RecyclerView mRecyclerView;
    private MeSettingAdapter meSettingAdapter;
    /**
     * Holds a count passed to setSysCount before the adapter exists, so initView can apply it
     * later.
     */
    private int sysCount = 0;
    private TextView tvScore;

    @Override
    protected void init() {
        // Without this registration onLogin and receveSysIfo would never be called.
        EventBus.getDefault().register(this);
    }

    public static ATMeFragment getInstance() {
        ATMeFragment fragment = new ATMeFragment();
        return fragment;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void initView(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_message_closeicon);
        //设置头像
        civMyAvatar = (ATCircleImageView) view.findViewById(R.id.civ_my_avatar);
        //设置性别
        cvGender = (CheckBox) view.findViewById(R.id.cv_my_gender);
        //设置用户名
        ltvName = (LevelTextView) view.findViewById(R.id.ltv_name);

        iv_my_gender = (ImageView) view.findViewById(R.id.iv_my_gender);
        // The ids sign_in and homepage are the two cases handled in OnInnerOnclick.
        view.findViewById(R.id.sign_in).setOnClickListener(this);
        view.findViewById(R.id.homepage).setOnClickListener(this);
        tvSignStatus = (TextView) view.findViewById(R.id.tv_sign_status);
        ivSignStatus = (ImageView) view.findViewById(R.id.iv_sign_status);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_setting);
        // Nested scrolling is turned off so the grid moves with the outer NestedScrollView instead
        // of scrolling on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager( new GridLayoutManager(getContext(), 3));
        // Grid entries come from MeSettingItemHelper; a tap reaches onItemClick with the entry's
        // ItemType.
        meSettingAdapter = new MeSettingAdapter(MeSettingItemHelper.getMeSettingItems());
        mRecyclerView.setAdapter(meSettingAdapter);
        meSettingAdapter.setOnMeItemClickListener(this);

        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        ((ATMainActivity)getActivity()).setDragControlView(mScrollView);

        // Applies any count that setSysCount stored before the adapter was created.
        meSettingAdapter.setSysInfoCount(sysCount);

    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ATMainActivity)getActivity()).hideMainLayout();
            }
        });
    }

    private void share() {
        shareDialog = new ShareDialog(getActivity(),"app_share");
        shareDialog.show();
    }

    @Override
    protected void initData() {
        // The sign-in state is fetched every time; user data is drawn here only if updateUserInfo
        // stored it before the views existed.
        checkSignIn();
        if (userInfoBean != null ) {
            updateUI(userInfoBean);
        }
    }

    private void loadUserInfo() {
        AbstractResponse<UserInfoBean> userInfoListener = new AbstractResponse<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean result) {
                if (result.getErrno() == 0) {
                    userInfoBean = result;
                    updateUI(result);
                }
            }

            @Override
            public void onFailed(int what, Response<UserInfoBean> response) {
                super.onFailed(what, response);
            }
        };
        IRequest.get(mContext, ATConstants.getUserInfo).execute(userInfoListener);
    }

    private void checkSignIn(){
        AbstractResponse<String> checkSignInListener  = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 for a missing key, so a response without errno is handled
                    // like a success.
                    int errno = jsonObject.optInt("errno");
                    if (errno==0){
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // is_sign goes straight to updateSignInButton, where 1 means not signed in
                        // and any other value means signed in.
                        int is_sign =  dataObject.optInt("is_sign");
                        updateSignInButton(is_sign);
                    } else {
                        // A non-zero errno is shown to the user and leaves the sign-in state as it
                        // was.
                        NetworkUtils.showErrnoInfo(getContext(), errno);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON leaves the button state unchanged.
                    e.printStackTrace();
                }
            }
        };
        IRequest.post(getContext(), ATConstants.check_sign_in).execute(checkSignInListener);
    }

    private void updateUI(UserInfoBean result) {
        GlideImageLoader.loadImage(getActivity(), result.getData().getHead_img(), civMyAvatar);
        // Sex 0 shows the plain gender image and hides the checkbox; otherwise the checkbox is
        // checked for 1 and unchecked for any other value.
        if (result.getData().getSex() == 0) {
            iv_my_gender.setVisibility(View.VISIBLE);
            cvGender.setVisibility(View.GONE);
        } else {
            cvGender.setChecked(result.getData().getSex() == 1);
            iv_my_gender.setVisibility(View.GONE);
        }
        // LevelTextView takes the nickname and level together, so both are set in one call.
        ltvName.setText(result.getData().getNickname(), result.getData().getLevel());
    }

    @Override
    public void OnInnerOnclick(View v) {
        switch (v.getId()){
            case R.id.sign_in:
                // Signed in already: open the score page with isSign false and zero level, days
                // and score change; not yet: post a sign-in.
                if (hasSignIn) {
                    gotoMyScorePage(false,0,0,0);
                } else {
                    signIn();
                }
                break;
            case R.id.homepage:
                // Uses the same request code as onActivityResult, so data returned by the homepage
                // is applied there.
                startActivityForResult(new Intent(getContext(), HomepageActivity.class), REQUEST_FOR_MY_PROFILE);
                break;
        }
    }

    /**
     * Opens ATAnnounceActivity, which reads the title and address from the web_title and web_url
     * extras.
     */
    private void startWebViewActivity(String title, String url){
        Intent intent=new Intent();
        intent.setClass(mContext, ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);

        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startMySetting(){
        Intent intent=new Intent();
        intent.setClass(mContext, ATMySettingActivity.class);
        mContext.startActivity(intent);
    }

    private void startMyScene(){
        Intent intent = new Intent(mContext, ATMySceneActivity.class);
        // Reads the user id from userInfoBean, so user data must have arrived before this entry is
        // tapped.
        intent.putExtra("user_id", String.valueOf(userInfoBean.getData().getId()));
        startActivity(intent);
    }

    private void startMyProfile(){
        Intent intent=new Intent();
        intent.setClass(mContext, ATMyProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_INFO, userInfoBean.getData());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOR_MY_PROFILE);
    }

    private void startMySticker(){
        Intent intent=new Intent();
        intent.setClass(mContext, ATStickersShopActivity.class);
        mContext.startActivity(intent);
    }

    // 签到逻辑
    private void signIn() {

        AbstractResponse<String> signInListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0){
                        JSONObject data = jsonObject.optJSONObject("data");
                        int score = data.optInt("score");
                        int level = data.optInt("level");
                        // Unlike the optInt calls, getInt throws when sign_days is missing, which
                        // jumps to the catch block: no score page, no button update and no
                        // analytics event.
                        int signDays = data.getInt("sign_days");
                        int scoreChange = data.optInt("score_change");
                        // Only a level rise is redrawn; userInfoBean itself keeps the old level.
                        if (level > userInfoBean.getData().getLevel()) {
                            ltvName.setText(userInfoBean.getData().getNickname(), level);
                        }
                        gotoMyScorePage(true, level, signDays, scoreChange);
                        // errno is 0 here, and updateSignInButton treats any value other than 1 as
                        // signed in, so the button switches to the signed state.
                        updateSignInButton(errno);
                    }
                    // Logged for every response that parses, whatever its errno.
                    MobclickAgent.onEvent(mContext,"sign");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IRequest.post(mContext, ATConstants.sign_in).execute(signInListener);
    }

    private void gotoMyScorePage(boolean isSign, int new_level, int sign_days, int score_change){
        String params = "&first_sign=" + (isSign ? 1 : 0) + "&new_level=" + new_level + "&org_level=" + userInfoBean.getData().getLevel()+ "&sign_days=" + sign_days + "&score_change=" + score_change;

        // token and uin come from the "userInfo" preferences and are appended as query parameters
        // to the user_score address.
        SPUtils sp_userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = sp_userInfo.getString("token");
        String uin = sp_userInfo.getString("uin");
        String url = SplashActivity.user_score + "?token="+token+"&uin="+uin+"&appid=YOUR_APP_ID";

        ATAnnounceActivity.start(mContext, mContext.getString(R.string.user_score), url, -1, R.drawable.shape_tab, true);
    }

    private void updateSignInButton(int errno) {
        // Only 1 means not signed in; for example the 0 passed after a successful sign-in gives
        // hasSignIn true, the signed text and the signed icon.
        hasSignIn = errno == 1 ? false : true;
        tvSignStatus.setText(!hasSignIn ? R.string.not_sign_in : R.string.signed);
        ivSignStatus.setImageResource(!hasSignIn ? R.drawable.mine_qiandao_iocn : R.drawable.mine_yiqiandao_iocn);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the matching request code and RESULT_OK; only the data part of the existing
        // bean is replaced, so userInfoBean must already be set before it is redrawn.
        if (requestCode==REQUEST_FOR_MY_PROFILE && resultCode==getActivity().RESULT_OK) {
            userInfoBean.setData(data.<UserInfoBean.DataBean>getParcelableExtra(USER_INFO));
            updateUI(userInfoBean);
        }
    }

    @Override
    public void onItemClick(MeSettingItemHelper.ItemType itemType) {
        // Each grid entry type opens its own screen or dialog; SCENE needs userInfoBean to be set.
        switch (itemType) {
            case SCENE:
                startMyScene();
                break;
            case STICKER:
                startMySticker();;
                break;
            case WALLET:
                startActivity(new Intent(mContext, ATWalletActivity.class));
                break;
            case NOTIFICATION:
                startActivity(new Intent(mContext, ATSysNotifyActivity.class));
                break;
            case SETTING:
                startMySetting();
                break;
            case HELP:
                gotoHelpPage();
                break;
            case BLACKLIST:
                startActivity(new Intent(mContext, BlackListActivity.class));
                break;
            case SHARE:
                share();
                break;
            case CONTACT_US:
                gotoContactPage();
                break;
        }
    }

    private void gotoContactPage() {
        startWebViewActivity( mContext.getString(R.string.contact_us),SplashActivity.contact);
    }

    private void gotoHelpPage() {
        String url = SplashActivity.quick_help;
        startWebViewActivity( mContext.getString(R.string.quick_help), url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in init so events stop after the fragment leaves its
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A non-null mRecyclerView means initView has run, so mScrollView exists and can be
            // handed to the activity again.
            if (mRecyclerView!=null) {
                ((ATMainActivity)getActivity()).setDragControlView(mScrollView);
            }

            // Runs on every show but redraws only when the main activity holds a different user
            // object.
            updateUserInfo();
        }

    }

    private void updateUserInfo() {
        // Reference comparison: the same object counts as no change even if its fields were
        // edited.
        if (userInfoBean != ATMainActivity.userInfoBean) {
            userInfoBean = ATMainActivity.userInfoBean;
            // Before the views exist the new user is only stored; initData draws it later.
            if (civMyAvatar!=null) {
                updateUI(userInfoBean);
                // A new user has their own sign-in state for the day.
                checkSignIn();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventLogin event){
        updateUserInfo();
    }

    public void setSysCount(int count) {
        sysCount = count;
        // Before initView has created the adapter the count is only kept in sysCount.
        if (meSettingAdapter != null) {
            meSettingAdapter.setSysInfoCount(count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receveSysIfo(EventSystemInfo eventSystemInfo){
        ((ATMainActivity)getParentFragment().getActivity()).getUnReadMessageCount();
    }
}
