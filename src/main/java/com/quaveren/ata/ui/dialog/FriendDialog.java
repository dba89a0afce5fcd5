/*
 * Shows another user's profile as a two-page ViewPager whose pages flip horizontally, and offers
 * delete-friend and blacklist actions. The caller builds it with an Activity and a profile, then
 * calls setData. setData sends three independent POST requests: user info, joined scenes and
 * common scene count. Each response fills the adapter on its own, in whatever order they arrive.
 * Clicks on the pages come back through onDialogClickListener. Showing the dialog plays a
 * two-stage 3D rotation, and closing plays another rotation before dismiss. A successful delete or
 * blacklist posts an EventFriendListChange on the default EventBus.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.FriendViewPagerAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.module.bean.UserJoinBean;
import com.quaveren.ata.widget.FixSpeedScroller;
import com.quaveren.ata.widget.FlipHorizontalTransformer;
import com.quaveren.ata.widget.Rotate3dAnimation;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDialog extends Dialog {

    /**
     * The profile passed to the constructor is handed to the adapter in onCreate as its current
     * data.
     */
    private ProfileBean sceneDetails;
    private ViewPager viewPager;
    private FriendViewPagerAdapter adapter;
    private LinearLayout llParent;
    private String userId;
    /**
     * This is filled only by a successful user info response. The blacklist action is ignored
     * until it is set, because its nickname goes into the confirmation text.
     */
    private UserInfoBean.DataBean userDataBean;

    /**
     * Only the public constructor calls this, to apply the transparent dialog theme.
     */
    private FriendDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public FriendDialog(@NonNull Activity activity, ProfileBean profileBean) {
        this(activity, R.style.Dialog_transparent_noInputMethod);
        // Recording the owner activity lets showAddToBlacklistDialog use it as the context for the
        // confirmation dialog.
        setOwnerActivity(activity);
        this.sceneDetails = profileBean;
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_friend_parent);
        viewPager = (ViewPager) findViewById(R.id.swipe_target);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);
        adapter = new FriendViewPagerAdapter(getContext());
        setScroller();
        viewPager.setPageTransformer(false,new FlipHorizontalTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a scroll is under way every child is made visible, so both pages can be
                // drawn during the flip.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    viewPager.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Once scrolling settles, each child whose index differs from the current item
                    // is hidden, leaving only the front page visible.
                    case ViewPager.SCROLL_STATE_IDLE: {
                        for (int i = 0; i < viewPager.getChildCount(); i++) {
                            if (viewPager.getCurrentItem() != i) {
                                viewPager.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        });
        viewPager.setAdapter(adapter);
        // The adapter is attached first and then given the profile passed to the constructor.
        adapter.setCurrentData(sceneDetails);
        initListener();
    }

    private void initListener() {
        // Dialog.onCreate runs during the first show, before the show listener fires, so
        // registering it here still catches the opening animation.
        setOnShowListener(listener);
        adapter.setOnDialogClickListener(onDialogClickListener);
    }

    /**
     * adapter is created in onCreate, so the response callbacks need the dialog to have been
     * shown. The id is kept for the delete and blacklist requests.
     */
    public void setData(String userId) {
        this.userId = userId;
        getUserInfo(userId);
        getUserScene(userId);
        getCommonScene(userId);
    }

    private void getCommonScene(String userId) {
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "errno" is absent, so such a response is treated as
                    // success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        int count = jsonData.optInt("count");
                        adapter.setCommonCount(count);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        PostRequest params = (PostRequest) IRequest.post(getContext(), ATConstants.USER_COMMON_SCENE)
                .params("fuser_id", userId);
        params.params("return_count", "1");
        params.execute(abstractResponse);
    }

    private void getUserScene(String userId) {
        AbstractResponse<UserJoinBean> abstractResponse = new AbstractResponse<UserJoinBean>() {
            @Override
            public void onSuccess(UserJoinBean result) {
                if (result.getErrno() == 0) {
                    List<ProfileBean> list = result.getData().getList();
                    List<ProfileBean> sublist;
                    // The list is trimmed only when it is longer than six. For example, 10 scenes
                    // become the first 5, since subList's end is exclusive, while 6 scenes are
                    // passed unchanged.
                    if (list.size() > 6) {
                        sublist = list.subList(0, 5);
                    } else {
                        sublist = list;
                    }
                    adapter.setSceneData(sublist);
                }
            }

            @Override
            public void onFailed(int what, Response<UserJoinBean> response) {
                super.onFailed(what, response);
            }
        };
        ((PostRequest) ((PostRequest) IRequest.post(getContext(), ATConstants.USER_JOINED_SCENE)
                .params("user_id", userId))
                .params("nextid", "")
                .params("nextsign", ""))
                .execute(abstractResponse);
    }

    private void getUserInfo(String userId) {
        AbstractResponse<UserInfoBean> abstractResponse = new AbstractResponse<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean result) {
                if (result.getErrno() == 0) {
                    // The bean is stored as well as passed on, so the blacklist action can read
                    // the nickname later.
                    userDataBean = result.getData();
                    adapter.setData(result.getData());
                }
            }
        };
        PostRequest params = IRequest.post(getContext(), ATConstants.getUserInfo);
        params.params("user_id", userId);
        params.execute(abstractResponse);
    }


    private DialogInterface.OnShowListener listener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            // The first stage turns from -180 to -270 with acceleration, and its end listener
            // turns from -270 to -360 with deceleration. The result is 180 degrees over 600 ms.
            openAnimation(-180, -270, new AccelerateInterpolator());
        }
    };


    private void openAnimation(float fromDegrees, final float toDegrees, Interpolator interpolator) {
        // The pivot is the centre of llParent, measured when the animation starts.
        final int centerX = llParent.getWidth() / 2;
        final int centerY = llParent.getHeight() / 2;

        Rotate3dAnimation mRotate3dAnimation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, llParent.getWidth(), true);
        mRotate3dAnimation.setDuration(300);
        // fillAfter keeps the end angle after each stage, so the view doesn't jump back before the
        // next stage or the dismiss.
        mRotate3dAnimation.setFillAfter(true);
        mRotate3dAnimation.setInterpolator(interpolator);
        llParent.startAnimation(mRotate3dAnimation);
        mRotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage passes centerX and false as its last two arguments, where the
                // first stage passes the width and true.
                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-270, -360, centerX, centerY, centerX, false);
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                llParent.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void closeAnimation() {
        int centerX = llParent.getWidth() / 2;
        int centerY = llParent.getHeight() / 2;
        // A 200 ms turn from 0 to 90 degrees runs, and the dialog is dismissed only when it ends
        // so the rotation stays visible.
        Rotate3dAnimation mRotate3dAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, llParent.getWidth(), true);
        mRotate3dAnimation.setDuration(200);
        mRotate3dAnimation.setFillAfter(true);
        mRotate3dAnimation.setInterpolator(new DecelerateInterpolator());
        llParent.startAnimation(mRotate3dAnimation);
        mRotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both the close button and a successful delete reach dismiss through this
                // animation.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void delFriend() {
        PostRequest post = IRequest.post(getContext(), ATConstants.delFriend);
        post.params("fuser_id", String.valueOf(userId));

        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "errno" is missing. The catch then only prints the trace,
                    // so no event is posted and the dialog stays open.
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        EventBus.getDefault().post(new EventFriendListChange());
                        closeAnimation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        post.execute(abstractResponse);
    }


    private void showAddToBlacklistDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getOwnerActivity());
        confirmDialog.show();
        // The caller checks userDataBean before calling this, so the nickname read here can't hit
        // a null bean.
        confirmDialog.setContent("加入黑名单", "将" + userDataBean.getNickname() + "加入黑名单后，\n将不会再接收到ta的消息和场景内容。");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                addToBlacklist();
            }
        });
    }

    private void addToBlacklist() {
        PostRequest post = IRequest.post(getContext(), ATConstants.ADD_BLACKLIST);
        post.params("target_user_id", userId);
        AbstractResponse<String> response = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        EventBus.getDefault().post(new EventFriendListChange());
                        // userId must be a decimal number: Long.valueOf throws
                        // NumberFormatException otherwise, and the JSONException catch doesn't
                        // handle it. The id is also saved in the local blacklist box.
                        MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).put(new BlacklistIdBean(Long.valueOf(userId)));

                        // These steps build {"blacklist":{"add":[id]}} and pass it to
                        // CommandManager under the "base_u" command. The dialog then closes
                        // straight away, without the close animation.
                        JSONArray userIds = new JSONArray().put(Long.valueOf(userId));
                        JSONObject addBlack = new JSONObject().put("add", userIds);
                        JSONObject send = new JSONObject().put("blacklist", addBlack);
                        CommandManager.getInstance(getContext()).handlerCommand("base_u", send.toString());
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        post.execute(response);
    }

    // Replace the ViewPager's private scroller to control the page switch speed
    private void setScroller() {
        try {
            // If the field can't be found or set, the exception is printed and the ViewPager keeps
            // its default scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");

            mField.setAccessible(true);
            FixSpeedScroller mScroller = new FixSpeedScroller(
                    viewPager.getContext(),
                    new AccelerateDecelerateInterpolator());

            mField.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private FriendViewPagerAdapter.OnDialogClickListener onDialogClickListener = new FriendViewPagerAdapter.OnDialogClickListener() {

        @Override
        public void onSwitchClick() {
            // Pages 0 and 1 swap, and any other position goes to 0.
            viewPager.setCurrentItem(viewPager.getCurrentItem() == 0 ? 1 : 0);
        }

        @Override
        public void onCloseClick() {
            closeAnimation();
        }

        @Override
        public void onDelFriendClick() {
            delFriend();
        }

        @Override
        public void onAddBlacklistClick() {
            // The click is ignored until user info has loaded.
            if (userDataBean != null) {
                showAddToBlacklistDialog();
            }
        }
    };


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting to the first page and detaching the adapter means a dialog shown again starts
        // on the first page.
        viewPager.setCurrentItem(0);
        adapter.onDetach();
    }
}
