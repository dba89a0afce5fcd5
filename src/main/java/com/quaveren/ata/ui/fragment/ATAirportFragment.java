/*
 * Runs the airport screen of the main activity. User taps become calls on the host's
 * commandManager (create, catch, break catch), and the commandCallback that the manager calls back
 * with plane events opens and closes dialogs, the reply ViewPager and the catch-mode controls. The
 * host must be ATMainActivity, and initView must run before any callback, because the size array
 * ints and the views are set there. Server calls fetch the catch count and nearby tips and send
 * one-to-one planes. hideBottomBar and showBottomBar are paired around each dialog or panel,
 * locking the host's drag and pager swipe while one is open.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.adapter.OpenPlaneAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventReceivePlane;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.module.bean.UIBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.CheckPicDetailActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.dialog.CaughtPlaneDialog;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.CreatePlaneDialog;
import com.quaveren.ata.ui.dialog.CreatePlaneDialogV2;
import com.quaveren.ata.ui.dialog.SendPlaneResultDialog;
import com.quaveren.ata.ui.dialog.redpacket.BaseRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.OpenRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendFriendHBDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendRandomHbDialog;
import com.quaveren.ata.ui.intro.AirportIntroFragment;
import com.quaveren.ata.ui.intro.IntroBaseFragment;
import com.quaveren.ata.ui.intro.IntroManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.PlaneListActivity;
import com.quaveren.ata.ui.scene.PlaneMapActivity;
import com.quaveren.ata.utils.FormatHelper;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATFrameLayout;
import com.quaveren.ata.widget.ATLimitEditText;
import com.quaveren.ata.widget.FixSpeedScroller;
import com.quaveren.ata.widget.MyPageTransformer;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATAirportFragment extends ATBaseFragment {
    private static final String TAG = "ATAirportFragment";
    public static final int OPEN_PLANE = 1;
    public static final int CATCH_PLANE = 0;
    public static final String USERINFO_FLAG = "userInfo";
    /**
     * Request code for PlaneListActivity; onActivityResult handles it the same way as the map
     * screen's code and opens the one-to-one plane dialog on RESULT_OK.
     */
    private static final int REQUEST_PLANE_LIST = 100;

    private GradientDrawable gradientDrawable;
    /**
     * ARGB colours for the left-to-right mask gradient set in initView. The first has alpha 0x60
     * and the second alpha 0, so the mask fades out towards the right.
     */
    private int[] gradientColors = new int[]{0x60fe648f, 0x00ffffff};

    private ImageView ivAirport;
    private ViewPager vpReplyPlane;
    private RelativeLayout airport_info_rl;
    private ImageView airport_info_iv;
    private TextView airport_info_tv;

    private ImageView catch_iv;
    private TextView catch_num_tv;
    private OpenPlaneAdapter adapter;
    private View btnPlaneList;
    private ATMainActivity context;
    private FrameLayout.LayoutParams params;
    /**
     * Holder for the reply panel that initView inflates and adds to the root; the panel starts
     * GONE.
     */
    private ReplyViewHolder replyViewHolder;
    private ATCircleImageView ivAvatar;

    private ImageButton btnClose;
    private View bottomContainer;
    private View flBtnTips;

    private UserInfoBean.DataBean userInfoBean;
    private AddFriendsDialog addFriendsDialog;
    private ATFrameLayout fl_parent;
    /**
     * Request code passed to the photo picker; onActivityResult loads the picked photo into
     * createPlaneDialogV2.
     */
    private static final int PHOTO_PICKER = 1001;

    /**
     * Stops a reply or a one-to-one plane from being sent twice. It is set when a send starts and
     * cleared only in hidePlane.
     */
    private boolean isSendingPlane;
    /**
     * Last plane opened or caught. The avatar click and the new-user case of showPlane read it, so
     * both need a plane first.
     */
    private PlaneBean planeBeanInfo;

    /**
     * Created in initData and used only to delay showing the send result dialog.
     */
    private Handler mHandler;
    private View hbContainer;
    private SendPlaneResultDialog sendPlaneResultDialog;
    private SendFriendHBDialog sendFriendHBDialog;
    private SendRandomHbDialog sendRandomHbDialog;
    private CreatePlaneDialog planeDialog;
    private OpenRedPacketDialog openRedPacketDialog;
    private CreatePlaneDialogV2 createPlaneDialogV2;

    //是否显示顶部tips
    private static boolean showTips = true;
    /**
     * Pending task that shows the send result dialog after its delay; it is kept so the
     * back-to-main button can cancel it with removeCallbacks.
     */
    private Runnable mSendPlaneResultRunnable;
    /**
     * Plane panel size from ScreenUtils: index 0 is the width, 1 the height and 2 how far the
     * panel is shifted up. It is also passed to the red-packet dialogs and used as the screenshot
     * size.
     */
    private int[] ints;
    public static ATAirportFragment getInstance() {
        ATAirportFragment atAirportFragment = new ATAirportFragment();
        return atAirportFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // setUserVisibleHint registers and unregisters with visibility, so detach unregisters only
        // if the fragment is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void init() {
        // This cast ties the fragment to ATMainActivity; attaching it to any other activity throws
        // ClassCastException here.
        context = (ATMainActivity) mContext;
    }

    /**
     * Receives plane events from the host's commandManager once registCallbackAdapter or
     * onActivityResult registers it. Each method makes the UI changes for one step of creating,
     * sending, opening or catching a plane.
     */
    private CommandCallbackAdapter commandCallback = new CommandCallbackAdapter() {
        @Override
        public void showPlane(boolean showPlane, int createPlaneType) {
            switch (createPlaneType) {
                //扔普通纸飞机
                case 0:
                    showCreatePlane();
                    break;
                //扔好友红包
                case 1:
                    // The red-packet dialogs get ints so they take the plane panel's size, and
                    // their dismiss listener restores the bottom bar hidden just before.
                    hideBottomBar();
                    sendFriendHBDialog = new SendFriendHBDialog(ints);
                    sendFriendHBDialog.setOnDialogDismissListener(onDialogDismissListener);
                    sendFriendHBDialog.show(getFragmentManager(), "SendFriendHBDialog");
                    break;
                case 2://随机
                    hideBottomBar();
                    sendRandomHbDialog = new SendRandomHbDialog(ints);
                    sendRandomHbDialog.setOnDialogDismissListener(onDialogDismissListener);
                    sendRandomHbDialog.show(getFragmentManager(), "SendRandomHbDialog");
                    // Random red packets report success through this listener, and the result
                    // dialog is built with isRedPack 1, so the catch count is left alone.
                    sendRandomHbDialog.setOnSuccessListener(new SendRandomHbDialog.OnSendSuccessListener() {
                        @Override
                        public void onSendSuccess(SendPlaneResultBean sendPlaneResultBean) {
                            initSendPlaneDialog(sendPlaneResultBean, 1);
                        }
                    });
                    break;

                case 3://拆红包
                    // Relies on openRedPacketDialog having been created by an earlier openPlane
                    // with a red packet. It reveals the content, then sends plane_e.
                    openRedPacketDialog.showContent();
                    context.commandManager.handlerCommand("plane_e", "{}");
                    break;
                case -1://新用户
                    // The new-user case does nothing until a plane has been opened or caught,
                    // because planeBeanInfo is null before that.
                    if (planeBeanInfo != null) {
                        showCreatePlane(true);
                        context.commandManager.handlerCommand("plane_e", "{}");
                    }
                    break;
            }
        }

        @Override
        public void updateUI(UIBean uiBean) {
            // Only beans marked isExtra are applied; all others are ignored.
            if (uiBean != null && uiBean.isExtra) {
                List<UIBean.SelectorPath> selectorPathList = uiBean.selectorPathList;
                for (int i = 0; i < selectorPathList.size(); i++) {
                    UIBean.SelectorPath selectorPath = selectorPathList.get(i);
                    // The create_plane image is only replaced while ivAirport is visible, and
                    // the key stored as its tag is later passed to createPlane.
                    if (selectorPath.key.equals("create_plane") && ivAirport.getVisibility() == View.VISIBLE) {
                        ivAirport.setImageDrawable(selectorPath.imageRes);
                        ivAirport.setTag(selectorPath.key);
                    }
                }
            }
        }

        @Override
        public void hidePlane() {
            // Closes whatever is showing in a fixed order (create dialog, reply pager, red-packet
            // dialogs, reply panel) before sending plane_h. It then clears isSendingPlane so the
            // next reply can go out.
            if (createPlaneDialogV2 != null && createPlaneDialogV2.getDialog() != null && createPlaneDialogV2.getDialog().isShowing()) {
                createPlaneDialogV2.dismiss();
            }
            if (vpReplyPlane.getVisibility() == View.VISIBLE) {
                // showReplyPlane with null empties the adapter and returns to page 0, and
                // showCreatePlane(false) hides the pager and restores the bottom bar.
                showReplyPlane(false, null);
                showCreatePlane(false);
            }
            if (sendFriendHBDialog != null && sendFriendHBDialog.getShowsDialog()) {
                sendFriendHBDialog.dismiss();
            }
            if (sendRandomHbDialog != null && sendRandomHbDialog.getShowsDialog()) {
                sendRandomHbDialog.dismiss();
            }
            if (replyViewHolder.rootView.getVisibility() == View.VISIBLE) {
                replyViewHolder.dismiss();
            }
            context.commandManager.handlerCommand("plane_h", "{}");
            isSendingPlane = false;
        }

        @Override
        public void openPlane(PlaneBean planeBean) {
            hideBottomBar();
            planeBeanInfo = planeBean;
            refreshAirportCount(1);
            // A plane with a red packet opens the red-packet dialog, which reports its own
            // screenshot path with plane_c. A plain plane is shown in the pager and its current
            // page is captured here instead.
            if (planeBean.getRedpack() != null) {
                openRedPacketDialog = new OpenRedPacketDialog(ints, planeBean, new OpenRedPacketDialog.OnShootViewListener() {
                    @Override
                    public void onShootView(String path) {
                        context.commandManager.handlerCommand("plane_c", path);
                    }
                }, planeBean.getTheme_id());
                openRedPacketDialog.setOnOpenRedPackDialogDismiss(onOpenRedPackDialogDismiss);
                openRedPacketDialog.show(getFragmentManager(), "OpenRedPacketDialog");
            } else {
                showReplyPlane(true, planeBean);
                View currentView = adapter.getCurrentView();
                // The screenshot is ints[0] wide and ints[1] high, the same size as the pager
                // panel, and the saved file path goes to the command manager.
                Bitmap bitmap = ScreenShotUtils.drawToBitmap(currentView, ints[0], ints[1]);
                String path = ScreenShotUtils.saveBitmap(getContext(), bitmap);
                context.commandManager.handlerCommand("plane_c", path);
                MobclickAgent.onEvent(mContext, "click_plane");
            }
        }

        @Override
        public void pushPlane() {
            // Advances the intro sequence started in setUserVisibleHint.
            IntroManager.getInstance().onNext();
            MobclickAgent.onEvent(mContext, "throw_plane");
        }

        @Override
        public void notifyServer(int createPlaneType, String angle, String distance) {
            // Only red-packet sends (types 1 and 2) are passed on here, through the dialog that
            // showPlane created for that type, so showPlane must run first. Other types do
            // nothing, and the angle and distance strings are passed on as received.
            switch (createPlaneType) {
                case 1:
                    sendFriendHBDialog.requestSendPlane(mContext, angle, distance);
                    break;
                case 2:
                    sendRandomHbDialog.requestSendPlane(mContext, angle, distance);
                    break;
            }
        }


        @Override
        public void onSendPlaneResult(SendPlaneResultBean sendPlaneResultBean) {
            // Ordinary plane sends use isRedPack 0, so the catch count is updated from the
            // response.
            initSendPlaneDialog(sendPlaneResultBean, 0);
        }

        @Override
        public void onSendPlaneAnimFinished() {
            if (sendPlaneResultDialog != null) {
                // After showResult the field is set to null, so a later animation end does not
                // show the result again. The delayed runnable holds its own reference, so a
                // pending show still works.
                sendPlaneResultDialog.showResult();
                sendPlaneResultDialog = null;
            }
            showBottomBar();
        }

        @Override
        public void onPlaneCaught(final PlaneBean planeBean) {
            planeBeanInfo = planeBean;
            // Catch mode is left before any outcome is shown, so the bottom bar, tab layout and
            // back button return in every branch.
            exitCatchPlaneMod();

            if (planeBean != null && planeBean.getErrno() == 13001) {
                // For errno 13001 the no-chance dialog is shown and the local count is set to
                // zero, so the catch button then goes straight to that dialog.
                showNoChanceDialog();//无次数
                setCatchNum(0);
            } else if (planeBean != null && (planeBean.getErrno() == 13001 || planeBean.getErrno() == 0)
                    && planeBean.getChat_id() != null) {
                //显示捕获成功框，点击确定后弹出红包或进入回复页面
                CaughtPlaneDialog caughtPlaneDialog = new CaughtPlaneDialog(getContext());
                // show() comes before the setters, which fill in views of the dialog once it is
                // shown.
                caughtPlaneDialog.show();
                caughtPlaneDialog.setAvatar(planeBean.getHead_img());
                caughtPlaneDialog.setGender(Integer.parseInt(planeBean.getSex()));
                caughtPlaneDialog.setContentText(FormatHelper.getSpanString(planeBean.getMsg(),getResources()));
                caughtPlaneDialog.setOnConfirmListener(new CaughtPlaneDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (planeBean.getRedpack() != null) {
                            //有红包， 弹出红包
                            openRedPacketDialog = new OpenRedPacketDialog(ints, planeBean, null, planeBean.getTheme_id());
                            openRedPacketDialog.setOnOpenRedPackDialogDismiss(onOpenRedPackDialogDismiss);
                            openRedPacketDialog.show(getFragmentManager(), "OpenRedPacketDialog");
                            openRedPacketDialog.showContent();
                        } else {
                            showReplyPlane(true, planeBean);
                            showCreatePlane(true);
                        }
                        // Example: fmsg_id 42 gives {"fmsg_id":"42"}, which is sent with plane_q
                        // after either branch.
                        String json = "{\"fmsg_id\":\"" + planeBean.getFmsg_id() + "\"}";

                        context.commandManager.handlerCommand("plane_q", json);
                    }
                });

                // Runs as soon as the dialog is shown, so the airport number and catch count
                // update before the user confirms.
                refreshAirportCount(0);
                setCatchNum(planeBean.getCatch_num());
            } else {
                showNoCatchDialog();
            }
        }

    };

    private void showNoChanceDialog() {
        // Shown when no catches are left. Confirming hides the button tips and starts an ordinary
        // plane (type 0) with the current airport image key.
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                hideBtnTips();
                context.commandManager.createPlane((String)ivAirport.getTag(),0);
                MobclickAgent.onEvent(mContext, "create_plane");
            }
        });
        confirmDialog.show();
        confirmDialog.setContent("很遗憾呢", "今天10次捕飞机的机会暂时用完了，成功发送纸飞机可以增加次数哦！", "我知道了", "发纸飞机");
    }

    private void showNoCatchDialog() {
        // Confirming tries again through startCatchPlane, which re-enters catch mode.
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                startCatchPlane();
            }
        });
        confirmDialog.show();
        confirmDialog.setContent("很遗憾呢", "暂时没有捕捉到纸飞机，再试一次吗？");
    }


    private void dismissReplyDialog() {
    }

    private SparseArray<String> postmarkArray;

    /**
     * Shared by both red-packet send dialogs to bring back the bottom bar they hid.
     */
    private BaseRedPacketDialog.OnDialogDismissListener onDialogDismissListener = new BaseRedPacketDialog.OnDialogDismissListener() {
        @Override
        public void dialogDismiss() {
            showBottomBar();
        }
    };

    /**
     * Handed to the pager adapter and to AddFriendsDialog; reacts to clicks inside the plane pages
     * and to reply sends.
     */
    private OnPlaneMessageListener onPlaneMessageListener = new OnPlaneMessageListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_hide_plane:
                    showCreatePlane(false);
                    break;
                case R.id.iv_avatar:
                    // Reads planeBeanInfo, so this relies on a plane having been opened or caught
                    // first.
                    showChatDialog(planeBeanInfo.getUser_id(), false);
                    break;
                case R.id.tv_reply:
                    // Moves the pager to its second page; showReplyPlane always returns it to the
                    // first.
                    vpReplyPlane.setCurrentItem(1);
                    break;
            }
        }

        @Override
        public void replyPanel(View replyView, String content, String postmarkId, String headImg) {
            // Ignored while a send is in progress; the flag stays set until hidePlane clears it.
            if (!isSendingPlane) {
                context.commandManager.setShotViewPath(content, postmarkId);
                // The command takes a string array holding the flag "true" and the avatar URL.
                String[] str = new String[]{"true", headImg};
                context.commandManager.handlerCommand("plane_f", str);
                MobclickAgent.onEvent(mContext, "reply_plane");
                isSendingPlane = true;
            }
        }
    };

    private OpenRedPacketDialog.OnOpenRedPackDialogDismiss onOpenRedPackDialogDismiss = new OpenRedPacketDialog.OnOpenRedPackDialogDismiss() {
        @Override
        public void onDismiss() {
            showBottomBar();
        }
    };

    private CreatePlaneDialogV2.OnDismissListener onDismissListener = new CreatePlaneDialogV2.OnDismissListener() {
        @Override
        public void onDismiss() {
            showBottomBar();
        }
    };
    //选取图片监听
    private CreatePlaneDialogV2.OpenPhotoPickerListener openPhotoPickerListener = new CreatePlaneDialogV2.OpenPhotoPickerListener() {
        @Override
        public void openPick() {
            // Single-photo pick with camera and no preview. The result comes back to this
            // fragment's onActivityResult under PHOTO_PICKER.
            PhotoPicker.builder()
                    .setCropColors(R.color.purple_start, R.color.purple_start)
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setShowCamera(true)
                    .start(getContext(), ATAirportFragment.this, PHOTO_PICKER);
        }

        @Override
        public void openPicDrtail(String path, View targetView) {
            CheckPicDetailActivity.startWithAnimation(getActivity(), path,targetView, 1);
        }
    };

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Turns off the base fragment's swipe-back gesture for this screen.
        getSwipeBackLayout().setEnableGesture(false);
        return inflater.inflate(R.layout.fragment_atairport, container, false);
    }

    @Override
    public void initView(View view) {
        fl_parent = (ATFrameLayout) view.findViewById(R.id.fl_parent);
        ivAirport = (ImageView) view.findViewById(R.id.iv_airport);

        vpReplyPlane = (ViewPager) view.findViewById(R.id.vp_reply_plane);
        hbContainer = view.findViewById(R.id.container_hb);
        //动态计算发纸飞机页面的布局参数
        ints = ScreenUtils.calculatePlaneWidthAndHeight(mContext);
        params = new FrameLayout.LayoutParams(ints[0], ints[1]);
        // A negative top margin moves the centred panel up by ints[2] pixels.
        params.topMargin = -ints[2];
        params.gravity = Gravity.CENTER;
        vpReplyPlane.setLayoutParams(params);

        btnPlaneList = view.findViewById(R.id.btn_plane_list);

        btnPlaneList.setOnClickListener(this);
        btn_back_air = (ImageButton) view.findViewById(R.id.btn_back_air);
        btn_back_air.setOnClickListener(this);
        view.findViewById(R.id.btn_plane).setOnClickListener(this);
        view.findViewById(R.id.btn_friend_hb).setOnClickListener(this);
        view.findViewById(R.id.btn_random_hb).setOnClickListener(this);
        view.findViewById(R.id.btn_catch_plane).setOnClickListener(this);

        // Inflated with the root as parent only to get layout params, then attached by hand with
        // the same params as the pager, so the two panels overlap.
        View replayView = LayoutInflater.from(view.getContext()).inflate(R.layout.viewpager_reply_plane, (ViewGroup) view, false);
        replayView.setVisibility(View.GONE);
        ((FrameLayout) view).addView(replayView, params);

        replyViewHolder = new ReplyViewHolder(replayView);
        btnClose = (ImageButton) view.findViewById(R.id.btn_close);
        bottomContainer = view.findViewById(R.id.bottom_btn_container);
        flBtnTips = view.findViewById(R.id.fl_btn_tips);

        air_mask_v = view.findViewById(R.id.air_mask_v);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        air_mask_v.setBackground(gradientDrawable);

        airport_info_rl = (RelativeLayout) view.findViewById(R.id.airport_info_rl);
        airport_info_rl.setOnClickListener(this);

        airport_info_iv = (ImageView) view.findViewById(R.id.airport_info_iv);
        airport_info_tv = (TextView) view.findViewById(R.id.airport_info_tv);
        catch_iv = (ImageView) view.findViewById(R.id.catch_iv);
        catch_num_tv = (TextView) view.findViewById(R.id.catch_num_tv);

        fl_parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The tips bar is hidden on the first touch anywhere on the root, and because
                // showTips is static it stays hidden for later instances too.
                if (showTips) {
                    airport_info_rl.setVisibility(View.GONE);
                    showTips = false;
                }
                return false;//这里只做是否隐藏顶部嵌入的提示条，事件处理返回false ，即事件不拦截
            }
        });
    }

    private void showBtnTips() {
        flBtnTips.setVisibility(View.VISIBLE);
    }

    private void hideBtnTips() {
        flBtnTips.setVisibility(View.GONE);
    }

    //隐藏画板底部栏
    private void hideBottomBar() {
        // Also hides the button tips, and showBottomBar does not bring them back; only showBtnTips
        // after the intro does.
        hideBtnTips();
        bottomContainer.setVisibility(View.GONE);
        ((ATMainActivity) getActivity()).lockDrag(true);
        ((ATMainActivity) getActivity()).setMainVpSlipable(false);
    }

    private void showBottomBar() {
        // Undoes hideBottomBar except for the button tips, unlocking the host's drag and main
        // pager swipe.
        bottomContainer.setVisibility(View.VISIBLE);
        ((ATMainActivity) getActivity()).lockDrag(false);
        ((ATMainActivity) getActivity()).setMainVpSlipable(true);
    }

    @Override
    protected void initData() {
        // The scroller and page transformer are set before the adapter. getCatchNumAndNearInfo
        // updates the catch views found in initView, so initView must already have run.
        adapter = new OpenPlaneAdapter(mContext, onPlaneMessageListener);
        setScroller();
        vpReplyPlane.setPageTransformer(false, new MyPageTransformer());
        vpReplyPlane.setAdapter(adapter);

        addFriendsDialog = new AddFriendsDialog(mContext, onPlaneMessageListener);
        // Handler on the calling thread's looper, used for the delayed result dialog.
        mHandler = new Handler();
        getCatchNumAndNearInfo();
    }

    @Override
    protected void initListener() {
        ivAirport.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    private void getPostmarkList() {
        AbstractResponse<String> listener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        postmarkArray = new SparseArray<>();

                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            int postmark_id = item.optInt("postmark_id");
                            String thumb_url = item.optString("thumb_url");
                            postmarkArray.append(postmark_id, thumb_url);
                        }
                    } else if (errno == 2) {
                        Toast.makeText(context, "没有登录", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        };

        PostRequest request = (PostRequest) IRequest
                .post(context, ATConstants.POSTMARK_LIST).cacheMode(CacheMode.DEFAULT);
        request.loading(true).isCloseDialog(false).execute(listener);
    }

    @Override
    public void OnInnerOnclick(View view) {
        //隐藏顶部嵌入提示信息条
        if (showTips) {
            airport_info_rl.setVisibility(View.GONE);
            showTips = false;
        }

        switch (view.getId()) {
            case R.id.btn_close:
                // Breaks the catch on the manager side before restoring the normal controls.
                context.commandManager.breakCatchPlane();
                exitCatchPlaneMod();
                break;
            case R.id.iv_airport:
                // The tag is the key stored by updateUI, or null if none has arrived. Type 0 is an
                // ordinary plane, 1 a friend red packet and 2 a random one, matching the cases in
                // showPlane.
                context.commandManager.createPlane((String)ivAirport.getTag(),0);
                MobclickAgent.onEvent(mContext, "create_plane");
                break;
            case R.id.btn_plane_list:
                startActivityForResult(new Intent(getContext(), PlaneListActivity.class), REQUEST_PLANE_LIST);
                break;
            case R.id.btn_back_air://转场到主页
                showBottomBar();
                ((ATMainActivity) getActivity()).showMainScene(1);
                // Cancels a result dialog still waiting out its 500 ms delay.
                mHandler.removeCallbacks(mSendPlaneResultRunnable);
                break;
            case R.id.btn_catch_plane:
                // catchChance comes from setCatchNum; it is zero before the server answers, after
                // the 13001 case, or when the server reports none left.
                if (catchChance == 0) {
                    showNoChanceDialog();
                } else {
                    hideBtnTips();
                    startCatchPlane();
                }
                break;
            case R.id.btn_plane:
                hideBtnTips();
                context.commandManager.createPlane((String)ivAirport.getTag(),0);
                MobclickAgent.onEvent(mContext, "create_plane");
                break;

            case R.id.btn_friend_hb:
                hideBtnTips();
                context.commandManager.createPlane((String)ivAirport.getTag(),1);
                break;
            case R.id.btn_random_hb:
                hideBtnTips();
                context.commandManager.createPlane((String)ivAirport.getTag(),2);
                break;

        }
    }

    private void startCatchPlane() {
        // The catch starts on the manager before the controls switch; onPlaneCaught later calls
        // exitCatchPlaneMod.
        context.commandManager.catchPlane();
        enterCatchPlaneMod();
    }

    private void enterCatchPlaneMod() {
        // Swaps the back button for the close button and hides the tab layout, plane list button
        // and bottom bar; exitCatchPlaneMod reverses each step.
        btn_back_air.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        context.hideTabLayout(true);
        btnPlaneList.setVisibility(View.GONE);
        hideBottomBar();
    }

    private void exitCatchPlaneMod() {
        btn_back_air.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.GONE);
        context.hideTabLayout(false);
        btnPlaneList.setVisibility(View.VISIBLE);
        showBottomBar();
    }

    private void setScroller() {
        try {
            // Replaces ViewPager's private mScroller field through reflection with a
            // FixSpeedScroller using an accelerate-decelerate curve. If the field is missing or
            // not accessible, the error is printed and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixSpeedScroller mScroller = new FixSpeedScroller(vpReplyPlane.getContext(), new AccelerateDecelerateInterpolator());
            mField.set(vpReplyPlane, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    private void markMessageRead() {
        AbstractResponse<String> markReadListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
            }

        };
        PostRequest request = (PostRequest) IRequest
                .post(mContext, ATConstants.markMessageRead)
                .params("fmsg_id", planeBeanInfo.getFmsg_id());
        request.execute(markReadListener);
    }


    private void replyPlaneMessage(String fmsg_id) {


    }

    public void registCallbackAdapter() {
        // Called by the host; each call registers commandCallback and refreshes the catch count
        // and tips.
        context.commandManager.registerCommand(commandCallback);
        getCatchNumAndNearInfo();
    }

    private void refreshAirportCount(int i) {
        context.setAirportCount(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the plane list and the plane map return here, and the callback is registered again
        // whatever the result code.
        if ((requestCode == REQUEST_PLANE_LIST || requestCode == PlaneMapActivity.REQUEST_PLANE_MAP)) {
            context.commandManager.registerCommand(commandCallback);
            if (resultCode == Activity.RESULT_OK) {
                // to_user_id is 0 when the extra is absent.
                final int to_user_id = data.getIntExtra("to_user_id", 0);
                final String chat_id = data.getStringExtra("chat_id");
                String head_img = data.getStringExtra("head_img");
                createPlaneDialogV2 = new CreatePlaneDialogV2();
                createPlaneDialogV2.setP2PPlane(head_img, new CreatePlaneDialogV2.OnSendClickListener() {
                    @Override
                    public void onSendClick(String content, String themeId) {
                        // Guarded by isSendingPlane, so repeated taps send only once.
                        if (!isSendingPlane) {
                            isSendingPlane = true;
                            sendP2pPlane(content, themeId, to_user_id, chat_id);
                        }
                    }
                });
                createPlaneDialogV2.setUserid(to_user_id + "");
                createPlaneDialogV2.setOnClickUserHead(new CreatePlaneDialogV2.OnClickUserHead() {
                    @Override
                    public void showUserInfo(String user_id) {
                        showChatDialog(user_id, true);
                    }
                });
                createPlaneDialogV2.setOnDismissListener(onDismissListener);
                hideBottomBar();
                createPlaneDialogV2.show(getFragmentManager(), "CreatePlaneDialogV2");
            }
        } else if (requestCode == PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
            // Only the first selected path is used. createPlaneDialogV2 must exist, which holds
            // when the picker was opened from that dialog's listener.
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() > 0) {
                String photoPath = photos.get(0);
                createPlaneDialogV2.loadPic(photoPath);
            }
        }
    }

    private void sendP2pPlane(String content, String postmarkId, int to_user_id, String chat_id) {
        // Posts the content, theme, receiver and chat id to replyPlaneMessage. The casts keep the
        // PostRequest type through the chained params calls.
        PostRequest mRequest = (PostRequest) ((PostRequest) IRequest.post(getContext(), ATConstants.replyPlaneMessage)
                .params("content", content)).params("theme_id", postmarkId)
                .params("to_user_id", String.valueOf(to_user_id)).params("chat_id", chat_id);
        mRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {

            }
        });

    }

    private int[] calculateWidthAndHeight() {
        int[] layoutParam = new int[3];

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int desireWidth = screenWidth * 5 / 6;
        int desireHeight = 4 * desireWidth / 3;
        int centerOffsetY = screenWidth / 18;

        layoutParam[0] = desireWidth;
        layoutParam[1] = desireHeight;
        layoutParam[2] = centerOffsetY;
        return layoutParam;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the airport intro is requested and the fragment
        // subscribes to EventBus. Hiding it unsubscribes, so received-plane events arrive only
        // while the page is visible.
        if (isVisibleToUser) {
            // 执行这里的操作 相当于在onResume()里面执行这些代码
            IntroManager.getInstance().showIntro(new AirportIntroFragment(), new IntroBaseFragment.OnNextListener() {
                @Override
                public void onNext() {
                    // Button tips appear only when the intro calls onNext.
                    showBtnTips();
                }
            });
            EventBus.getDefault().register(this);
        } else {
            //界面不可见的时候执行的操作
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnReceivePlane(EventReceivePlane event) {
        // Runs on the main thread and passes the message id to the command manager with the flag
        // true.
        context.commandManager.onReceivePlane(event.getFmsg_id(), true);
    }

    private void initSendPlaneDialog(SendPlaneResultBean sendPlaneResultBean, final int isRedPack) {
        // isRedPack 0 is an ordinary plane and 1 a random red packet; the value is passed on to
        // PlaneMapActivity from the details button.
        sendPlaneResultDialog = new SendPlaneResultDialog();
        sendPlaneResultDialog.setData(sendPlaneResultBean);
        sendPlaneResultDialog.setOnClickListener(new SendPlaneResultDialog.OnClickListener() {
            @Override
            public void onDetailClick(SendPlaneResultBean sendPlaneResultBean) {
                // Started with this fragment, so the map's result returns to onActivityResult
                // under REQUEST_PLANE_MAP.
                PlaneMapActivity.start(ATAirportFragment.this, sendPlaneResultBean.data.fmsg_id, sendPlaneResultBean.data.passkey, sendPlaneResultBean.data.theme_id, isRedPack);
            }
        });
        // A local copy, because onSendPlaneAnimFinished sets the field to null, possibly before
        // the delayed show runs.
        final SendPlaneResultDialog resultDialog = sendPlaneResultDialog;
        mSendPlaneResultRunnable = new Runnable() {
            @Override
            public void run() {
                resultDialog.show(getFragmentManager(), SendPlaneResultDialog.class.getSimpleName());
            }
        };
        // Shown 500 ms later; the back button removes this runnable if it has not yet run.
        mHandler.postDelayed(mSendPlaneResultRunnable, 500);

        if (isRedPack == 0) {
            setCatchNum(sendPlaneResultBean.data.catch_num);//更新可捕飞机数量
        }
    }

    private void showCreatePlane() {
        // A new dialog each time. The dismiss listener restores the bottom bar hidden below, and
        // the photo picker listener lets the dialog open PhotoPicker through this fragment.
        createPlaneDialogV2 = new CreatePlaneDialogV2();
        createPlaneDialogV2.show(getFragmentManager(), "CreatePlaneDialogV2");
        createPlaneDialogV2.setOnDismissListener(onDismissListener);
        createPlaneDialogV2.setOpenPhotoPickerListener(openPhotoPickerListener);
        hideBottomBar();
    }

    private void showChatDialog(String user_id, final boolean backDismiss) {
        // With backDismiss true, as from the one-to-one dialog, a message action closes this chat
        // dialog. With false, as from the reply page avatar, it moves the reply pager to its
        // second page instead.
        final ChatDialog chatDialog = new ChatDialog(getActivity(), false);
        chatDialog.getUserInfo(user_id);
        chatDialog.showDialog();
        chatDialog.onlyShowUserSign(true);
        chatDialog.hideIvAt();
        chatDialog.hideIvBlack();
        chatDialog.showReply();
        chatDialog.setOnSceneMessageClickListener(new OnSceneMessageClickListener() {
            @Override
            public void deleteContent(String userId) {

            }

            @Override
            public void sendATMessage(int fromPart, UserInfoBean.DataBean data1) {
                // Nothing happens when no user data is passed.
                if (data1 != null) {
                    if (backDismiss) {
                        chatDialog.dismiss();
                    } else {
                        vpReplyPlane.setCurrentItem(1);
                    }
                }
            }
        });
    }

    private void showReplyPlane(boolean isShow, PlaneBean planeBean) {
        // isShow only switches ivAirport on or off; the pager's visibility is left to
        // showCreatePlane. Callers pass a null planeBean when closing.
        ivAirport.setEnabled(!isShow);
        adapter.setData(planeBean);
        vpReplyPlane.setCurrentItem(0);
    }

    private void showCreatePlane(boolean isShow) {
        // INVISIBLE keeps the pager's layout space instead of removing it.
        vpReplyPlane.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        ivAirport.setEnabled(!isShow);
        // When shown, the bottom bar is hidden and the host's C interceptor is turned off; when
        // hidden, both are restored.
        if (isShow) {
            hideBottomBar();
            ((ATMainActivity) getActivity()).setIsInterceptorForC(false);
        } else {
            showBottomBar();
            ((ATMainActivity) getActivity()).setIsInterceptorForC(true);
        }
    }

    /**
     * Holds the reply panel's views. The send icon is hidden on creation, and the hide button
     * closes the panel.
     */
    class ReplyViewHolder {
        public final ImageView ivPostmark;
        public final View btnReplay;
        public final ATLimitEditText etContent;
        public View rootView;

        public final ATCircleImageView ivAvatar;

        public ReplyViewHolder(View rootView) {
            this.rootView = rootView;
            rootView.findViewById(R.id.itv_send).setVisibility(View.GONE);
            ivAvatar = (ATCircleImageView) rootView.findViewById(R.id.iv_avatar);
            ivPostmark = (ImageView) rootView.findViewById(R.id.iv_postmark);
            etContent = (ATLimitEditText) rootView.findViewById(R.id.at_edit_text);
            btnReplay = rootView.findViewById(R.id.iv_reply_plane);
            rootView.findViewById(R.id.iv_hide_plane).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

        public void dismiss() {
            // Restores the bottom bar before hiding the panel.
            showBottomBar();
            rootView.setVisibility(View.GONE);
        }


        private void reSet() {
            etContent.setText("");
            ivPostmark.setImageDrawable(null);
            ivAvatar.setImageDrawable(null);
        }
    }

    private View air_mask_v;
    private ImageButton btn_back_air;

    public void showMaskAnimation(float alpha) {
        // The mask's alpha is the inverse of the given value: 0.25 gives 0.75, and 1 leaves the
        // mask visible but fully transparent.
        air_mask_v.setVisibility(View.VISIBLE);
        air_mask_v.setAlpha(1 - alpha);
    }

    public void closeMask() {
        // The null check allows a call before initView has found the view.
        if (air_mask_v != null) {
            air_mask_v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Last known remaining catches. It starts at 0, so the catch button shows the no-chance dialog
     * until the server count arrives.
     */
    private int catchChance = 0;

    /**
     *  获取捕机次数以及附近的人
     */
    private void getCatchNumAndNearInfo() {
        IRequest.post(getContext(), ATConstants.AIRPORT_NEAR_INFO).execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: ");
                try {
                    JSONObject resuleData = new JSONObject(result);
                    // getInt throws for a missing key; the exception is caught and printed,
                    // leaving tips and count unchanged. A non-zero errno also leaves them
                    // unchanged.
                    int error = resuleData.getInt("errno");
                    if (error == 0) {
                        JSONObject data = resuleData.getJSONObject("data");
                        int user_num = data.getInt("user_num");
                        int catch_num = data.getInt("catch_num");
                        int receive_num = data.getInt("receive_num");
                        setTipsInfo(user_num, receive_num);
                        setCatchNum(catch_num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.e(TAG, "onFailed: ");
                super.onFailed(what, response);
            }
        });
    }

    /**
     * 设置顶部的提示信息
     *
     * @param user_num 距离范围内的人
     * @param back_num 接收的纸飞机
     */
    private void setTipsInfo(int user_num, int back_num) {
        // Runs only while tips are still allowed; once a touch or click clears showTips, later
        // data is not shown.
        if (showTips) {
            int showNum = 0;
            String showText = "";
            int resid = 0;
            // Received planes take priority over nearby users. Example: back_num 3 shows 3 with
            // the received-plane image; back_num 0 and user_num 150 shows "100+"; both 0 hide the
            // bar.
            if (back_num > 0) {
                showNum = back_num;
                resid = R.drawable.fjc_sdfj_chahua;
                showText = String.format(getString(R.string.receive_plane), showNum);
            } else if (user_num > 0) {
                showNum = user_num;
                resid = R.drawable.fjc_fjdr_chahua;
                showText = String.format(getString(R.string.Airport_near_by), showNum > 100 ? "100+" : showNum + "");
            }
            Log.e(TAG, "setTipsInfo: " + showNum);
            if (showNum <= 0) {
                airport_info_rl.setVisibility(View.GONE);
            } else {
                airport_info_rl.setVisibility(View.VISIBLE);
                airport_info_iv.setImageResource(resid);
                airport_info_tv.setText(showText);
            }
        }
    }

    /**
     * 设置捕机数量
     *
     * @param catch_num 剩余可捕飞机次数
     */
    private void setCatchNum(int catch_num) {
        Log.e(TAG, "setCatchNum: " + catch_num);
        // catchChance is what the catch button checks before starting a catch.
        catchChance = catch_num;
        // Zero or negative counts use the disabled icon and the hint text colour.
        catch_iv.setImageResource(catch_num > 0 ? R.drawable.bufeiji_icon : R.drawable.bufeiji_icon_disable);
        catch_num_tv.setText(String.format(getString(R.string.catch_num), catch_num));
        catch_num_tv.setTextColor(catch_num > 0 ? getResources().getColor(R.color.catch_num_color) : getResources().getColor(R.color.text_hint));
    }

}
