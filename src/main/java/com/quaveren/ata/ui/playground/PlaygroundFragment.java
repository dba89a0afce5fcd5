/*
 * Runs the playground screen: it builds a PlaygroundCmdManager in init, registers itself as that
 * manager's PlaygroundCmdCallback, and routes every view click through OnInnerOnclick. Sending a
 * card has two steps. First the typed text is stored in mContent and a screenshot of the card view
 * is passed to createCard. Later the callbacks enter send mode (onCardShouldDismiss), reveal the
 * send controls (onCardFoldFinish), and post mContent to the hit user (onSendCard). onGetUserLevel
 * records mGender and mPopularLevel, which index the level tables read by showPopularDialog.
 * Entering and leaving send mode toggles the host ATMainActivity's pager swiping, tab layout and
 * drag lock together.
 */
package com.quaveren.ata.ui.playground;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.PlaygroundCmdCallback;
import com.quaveren.ata.manager.PlaygroundCmdManager;
import com.quaveren.ata.module.bean.DailyLikeResultBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.SendCardDialog;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.dialog.SingleButtonPicDialog;
import com.quaveren.ata.ui.intro.IntroBaseFragment;
import com.quaveren.ata.ui.intro.IntroManager;
import com.quaveren.ata.ui.intro.PlaygroundIntroFragment;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.FormatHelper;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATFrameLayout;
import com.quaveren.ata.widget.ATLimitEditText;
import com.quaveren.ata.widget.BadgeView;
import com.quaveren.ata_native.ATAJNIInterface;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlaygroundCmdCallback so the manager created in init can report touches, card
 * folding, hits and the user's level back to this screen.
 */
public class PlaygroundFragment extends ATBaseFragment implements PlaygroundCmdCallback {

    private static final String TAG = "PlaygroundFragment";
    private LinearLayout llSendCard;
    private LinearLayout llNearby;
    private TextView tvPopularity;
    private TextView tvLike;
    private TextView tvCard;
    private ImageButton btnRefresh;
    private ImageButton btnHelp;
    private ImageButton btnBack;
    private View btnClose;

    private ATLimitEditText editText;
    private ATFrameLayout flParent;
    private View cardLayout;
    private View flControl;
    private View flSendCard;
    private SendCardDialog sendCardDialog;

    private FrameLayout card;
    private ATMainActivity mainActivity;
    private PlaygroundCmdManager playgroundCmdManager;
    private BadgeView badge;

    private SharedPreferences unreadSp;

    private View flBtnTips;

    /**
     * Text of the card most recently submitted, from either the on-page editor or SendCardDialog;
     * onSendCard reads it as the "content" parameter, so it must be set before createCard is
     * called.
     */
    private String mContent;
    private View play_right_mask_v;

    // 渐变的颜色
    private int[] gradientColors = {0x00FFFFFF, 0x60CCE114};
    /**
     * Built in initView as a left-to-right gradient over gradientColors, going from fully
     * transparent to partly opaque, and used as the background of the right-hand mask view.
     */
    private GradientDrawable gradientDrawable;

    /**
     * Arguments are an empty Bundle, so the fragment needs no parameters.
     */
    public static PlaygroundFragment newInstance() {
        Bundle args = new Bundle();
        PlaygroundFragment fragment = new PlaygroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mainActivity stays null unless the context is an ATMainActivity; the Toasts below pass it as
     * their context.
     */
    @Override
    protected void init() {
        if (mContext instanceof ATMainActivity) {
            mainActivity = (ATMainActivity) mContext;
        }

        // The manager is created here and this fragment is registered as its callback before any
        // native code can be handed the manager.
        playgroundCmdManager = new PlaygroundCmdManager(getContext());
        playgroundCmdManager.registerCmdCallback(this);
    }

    /**
     * Passes the manager to the native singleton; only meaningful after init, since
     * playgroundCmdManager is null before then.
     */
    public void setCallbackManagerForPlayground() {
        ATAJNIInterface.shared().nSetCallbackManager(playgroundCmdManager);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Swipe-back is turned off so horizontal drags on the playground are not taken as a back
        // gesture.
        getSwipeBackLayout().setEnableGesture(false);
        return inflater.inflate(R.layout.fragment_playground, container, false);
    }

    /**
     * 卡片可写字的最小字数
     */
    private int cardTextMinCount = 4;

    @Override
    public void initView(View view) {
        btnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
        btnHelp = (ImageButton) view.findViewById(R.id.btn_help);
        btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        llSendCard = (LinearLayout) view.findViewById(R.id.ll_send_card);
        llNearby = (LinearLayout) view.findViewById(R.id.ll_nearby);
        tvPopularity = (TextView) view.findViewById(R.id.tv_popularity);
        tvLike = (TextView) view.findViewById(R.id.tv_like);

        tvCard = (TextView) view.findViewById(R.id.tv_card);

        editText = (ATLimitEditText) view.findViewById(R.id.edit_text);
        btnClose = view.findViewById(R.id.btn_close);

        cardLayout = view.findViewById(R.id.fl_card_layout);
        flControl = view.findViewById(R.id.fl_control);
        flSendCard = view.findViewById(R.id.fl_send_card);

        card = (FrameLayout) view.findViewById(R.id.fl_card);
        // Per the assignments below, ints holds [0] card width, [1] card height and [2] top
        // margin, all in pixels.
        int[] ints = ScreenUtils.calculateCardWidthAndHeight(getActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) card.getLayoutParams();
        layoutParams.width = ints[0];
        layoutParams.height = ints[1];
        layoutParams.topMargin = ints[2];
        ImageButton btnCancel = (ImageButton) view.findViewById(R.id.btn_cancel);
        ImageButton btnConfirm = (ImageButton) view.findViewById(R.id.btn_confirm);


        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Cancel and confirm sit 47dp above the card's top edge. They get mirrored horizontal
        // offsets of half the card width minus 25dp: with a 600px card at density 2, 25dp is 50px,
        // so leftMargin is 250, cancel gets -250 and confirm +250.
        int topMargin = ints[2] - ScreenUtils.dp2px(getContext(), 47);
        int leftMargin = ints[0] / 2 - ScreenUtils.dp2px(getContext(), 25);

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) btnCancel.getLayoutParams();

        lp1.topMargin = topMargin;
        lp1.leftMargin = -leftMargin;

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) btnConfirm.getLayoutParams();
        lp2.topMargin = topMargin;
        lp2.leftMargin = leftMargin;

        // Keeps the editor's own minimum in step with the length check done on btn_confirm.
        editText.setMinLimitCount(cardTextMinCount);

        // The badge on tvCard shows the unread card count, which updateCardMsgCount sets on every
        // onResume.
        badge = new BadgeView(getActivity());
        badge.setTargetView(tvCard);

        // Private "unread_msg" preferences; only the "card_msg_count" key is read here, defaulting
        // to 0.
        unreadSp = getContext().getSharedPreferences("unread_msg", Context.MODE_PRIVATE);

        flBtnTips = view.findViewById(R.id.fl_btn_tips);

        play_right_mask_v = view.findViewById(R.id.play_right_mask_v);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        play_right_mask_v.setBackground(gradientDrawable);

    }

    /**
     * 显示底部xx图标的提示
     */
    private void showBtnTips() {
        flBtnTips.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏底部xx图标的提示
     */
    private void hideBtnTips() {
        flBtnTips.setVisibility(View.GONE);
    }

    /**
     * Every listener is this fragment, so clicks arrive in OnInnerOnclick; btn_cancel and
     * btn_confirm are wired separately in initView.
     */
    @Override
    protected void initListener() {
        btnRefresh.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        llSendCard.setOnClickListener(this);
        llNearby.setOnClickListener(this);
        tvPopularity.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        tvCard.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    /**
     * Fetches the user's like and card counts and is rerun each time the page becomes visible.
     * Counts are written only when errno is 0; optInt yields 0 for missing fields, and a malformed
     * body is only logged.
     */
    @Override
    protected void initData() {
        Log.e(TAG, "initData: "+getContext() );
        IRequest.post(getContext(), ATConstants.USER_INFO).execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (0 == errno) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int like_num = data.optInt("like_num");
                        int card_num = data.optInt("card_num");
                        tvLike.setText(FormatHelper.formatUnit(like_num));
                        tvCard.setText(FormatHelper.formatUnit(card_num));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up unread cards that arrived while another screen was on top.
        updateCardMsgCount();
    }

    private void updateCardMsgCount() {
        int cardMsgCount = unreadSp.getInt("card_msg_count", 0);
        badge.setBadgeCount(cardMsgCount);
    }

    /**
     * The base handler runs first, then dispatch by view id; ids not listed are ignored.
     */
    @Override
    public void OnInnerOnclick(View v) {
        super.OnInnerOnclick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Length is counted in chars: with the minimum of 4, a 3-character note shows the
                // hint and returns before any screenshot is taken.
                if (editText.getText().toString().length() < cardTextMinCount) {
                    Toast.makeText(mainActivity, "请至少输入" + cardTextMinCount + "个字", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The text is saved before the screenshot so onSendCard can post it once a user is
                // hit.
                mContent = editText.getText().toString();
                String path = ScreenShotUtils.shootView(getContext(), card);
                playgroundCmdManager.createCard(path);
                break;
            case R.id.btn_back:
                // Hands control back to the host activity's main scene with argument 1.
                mainActivity.showMainScene(1);
                break;
            case R.id.tv_card:
                CardListActivity.start(getContext());
                break;
            case R.id.btn_close:
                // Leaves send mode locally, then tells the manager with resend(false).
                exitSendCardMod();
                playgroundCmdManager.resend(false);
                break;
            case R.id.btn_cancel:
                // Only hides the on-page card editor; its text is kept, unlike the success and
                // failure paths, which clear it.
                cardLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_refresh:
                playgroundCmdManager.refresh();
                break;
            case R.id.btn_help:
                ATAnnounceActivity.start(getContext(), "广场帮助", SplashActivity.piazzaHelp);
                break;
            case R.id.ll_send_card:

                // Clears the on-page editor so leftover text there does not linger while the
                // dialog is used instead.
                editText.setText("");

                sendCardDialog = new SendCardDialog(null, -1);
                sendCardDialog.show(getFragmentManager(), sendCardDialog.getClass().getSimpleName());
                // The listener is attached after show(); clickSend screenshots the dialog's own
                // card view, not the on-page one.
                sendCardDialog.setOnPlaygroundSendCardListener(new SendCardDialog.OnPlaygroundSendCardListener() {

                    @Override
                    public void clickClose() {

                    }

                    @Override
                    public void clickSend(View card, String content) {
                        String path = ScreenShotUtils.shootView(getContext(), card);
                        playgroundCmdManager.createCard(path);
                        // The content is kept so that onSendCard can post it once a user is hit.
                        // The on-page editor sets it the same way when its card is confirmed.
                        mContent = content;
                    }
                });

                // 取消底部提示
                hideBtnTips();

                break;
            case R.id.ll_nearby:
                NearbyUserActivity.start(getContext());
                break;
            case R.id.tv_popularity:
                showPopularDialog();
                break;
            case R.id.tv_like:
                getCurrentLikeNum();
                break;
        }
    }

    /**
     * 人气程度显示
     */
    private void showPopularDialog() {
        // Indexes both tables with gender 1..2 and level 1..4 minus one. Before onGetUserLevel
        // runs, the defaults (gender 1, level 4) pick "普通等级".
        String title = levelText[mGender - 1][mPopularLevel - 1];


        String content;

        // Level 4 and any unexpected level share the "poor" text.
        switch (mPopularLevel) {
            case 1:
                content = getString(R.string.popular_dialog_level_highest);
                break;
            case 2:
                content = getString(R.string.popular_dialog_level_middle);
                break;
            case 3:
                content = getString(R.string.popular_dialog_level_normal);
                break;
            case 4:
                content = getString(R.string.popular_dialog_level_poor);
                break;
            default:
                content = getString(R.string.popular_dialog_level_poor);
                break;
        }

        String resultContent;
        // Levels 1 to 3 use format strings that take the title. For example, gender 2 at level 2
        // inserts "人气小仙女" into popular_dialog_level_middle; level 4 text is shown as is.
        if (mPopularLevel == 4) {
            resultContent = content;
        } else {
            resultContent = String.format(content, title);
        }


        SingleButtonPicDialog singleButtonPicDialog = new SingleButtonPicDialog(getContext());
        singleButtonPicDialog.show();
        // The picture comes from the same [gender-1][level-1] slot as the title, so titles and
        // images stay paired.
        singleButtonPicDialog.setContent(title, resultContent, topPicPopularDrawable[mGender - 1][mPopularLevel - 1]);
    }

    /**
     * 点赞程度显示
     */
    private void getCurrentLikeNum() {
        ((PostRequest) IRequest.post(getContext(), ATConstants.DAILY_LIKE_NUM).loading(true)).execute(new AbstractResponse<DailyLikeResultBean>() {
            @Override
            public void onSuccess(DailyLikeResultBean result) {
                // Title and tips come straight from the response, and like_level 1..4 selects one
                // of the four entries in topPicLikeDrawable.
                SingleButtonPicDialog singleButtonPicDialog = new SingleButtonPicDialog(getContext());
                singleButtonPicDialog.show();
                singleButtonPicDialog.setContent(result.getData().getTitle(), result.getData().getTips(), topPicLikeDrawable[result.getData().getLike_level() - 1]);
            }
        });
    }

    /**
     * A touched user opens that user's homepage.
     */
    @Override
    public void onTouchUser(String userId) {
        HomepageActivity.start(getContext(), userId);
    }

    /**
     * Send mode is entered before the manager is told the card was dismissed; the send layer
     * itself appears later in onCardFoldFinish.
     */
    @Override
    public void onCardShouldDismiss() {
        enterSendCardMod();
        playgroundCmdManager.cardDismissed();
    }

    /**
     * Reveals the send controls that enterSendCardMod left hidden, once the card fold has
     * finished.
     */
    @Override
    public void onCardFoldFinish() {
        flSendCard.setVisibility(View.VISIBLE);
    }

    /**
     * An empty user_id means the throw hit nobody: a hint is shown and send mode is kept, so the
     * user can throw again or press close.
     */
    @Override
    public void onSendCard(final String user_id, final String nick_name) {

        if (TextUtils.isEmpty(user_id)) {
            Toast.makeText(mainActivity, "没有击中任何人，再试一下吧", Toast.LENGTH_SHORT).show();
            return;
        }

        ((PostRequest) ((PostRequest) ((PostRequest) IRequest.post(getContext(), ATConstants.SEND_CARD).params
                ("user_id", user_id)).params("content", mContent)).params("type", "1")).execute(new
                AbstractResponse<String>() {
            // errno 0 shows a confirmation naming the recipient, then performs the same cleanup as
            // a failure: leave send mode and clear the editor.
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (0 == errno) {
                        SingleButtonConfirmDialog dialog = new SingleButtonConfirmDialog(getContext
                                ());
                        dialog.show();
                        dialog.setContent("发送成功", "卡片发送给了 " + nick_name);
                        exitSendCardMod();
                        editText.setText("");
                    } else {
                        sendCardFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendCardFailed();
                }
            }

            // Network-level failures also end in sendCardFailed, so send mode is always exited
            // once a request was made.
            @Override
            public void onFailed(int what, Response<String> response) {
                super.onFailed(what, response);
                sendCardFailed();
            }
        });
    }


    /**
     * Rows are gender (1 is row 0, 2 is row 1) and columns are level 1..4; level 4 uses the same
     * icon in both rows.
     */
    private int[][] levelIcons = new int[][]{
            {R.drawable.argc_no1male_icon, R.drawable.argc_no2male_icon, R.drawable.argc_no3male_icon, R.drawable.argc_ptdj_icon},
            {R.drawable.argc_no1famale_icon, R.drawable.argc_no2famale_icon, R.drawable.argc_no3famale_icon, R.drawable.argc_ptdj_icon},
    };

    /**
     * Same [gender-1][level-1] layout as levelIcons; serves as the label in onGetUserLevel and the
     * dialog title in showPopularDialog.
     */
    private String[][] levelText = new String[][]{
            {"人气男神", "人气小王子", "人气小哥哥", "普通等级"},
            {"人气女神", "人气小仙女", "人气小姐姐", "普通等级"},
    };

    /**
     * Indexed by like_level - 1 from the daily-like response.
     */
    private int[] topPicLikeDrawable = new int[]{// 赞颜色表情
            R.drawable.argc_zantsk_zan0,
            R.drawable.argc_zantsk_zan1,
            R.drawable.argc_zantsk_zan2,
            R.drawable.argc_zantsk_zan3,
    };

    /**
     * Same [gender-1][level-1] layout as levelText, used for the top picture of the popularity
     * dialog.
     */
    private int[][] topPicPopularDrawable = new int[][]{// 人气等级图片
            {
            R.drawable.argc_djtsk_malen01,
            R.drawable.argc_djtsk_malen02,
            R.drawable.argc_djtsk_malen03,
            R.drawable.argc_djtsk_ptdj,
            },
            {
                    R.drawable.argc_djtsk_femalen01,
                    R.drawable.argc_djtsk_femalen02,
                    R.drawable.argc_djtsk_femalen03,
                    R.drawable.argc_djtsk_ptdj,
            },
    };

    /**
     * Defaults used by showPopularDialog until onGetUserLevel supplies real values.
     */
    private int mPopularLevel = 4;
    private int mGender = 1;

    /**
     * Updates the label, puts the level icon above it, and stores gender and level for the
     * popularity dialog.
     */
    @Override
    public void onGetUserLevel(int gender, int level) {
        tvPopularity.setText(levelText[gender - 1][level - 1]);

        Drawable drawable = getResources().getDrawable(levelIcons[gender - 1][level - 1]);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic minimum size first or the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        tvPopularity.setCompoundDrawables(null, drawable, null, null);

        mPopularLevel = level;
        mGender = gender;

    }

    @Override
    public void makeViewPagerSlipable(boolean enable) {
        ((ATMainActivity) getActivity()).setMainVpSlipable(enable);
    }

    /**
     * 发卡片失败操作
     */
    private void sendCardFailed() {
        Toast.makeText(mainActivity, "发送失败", Toast.LENGTH_SHORT).show();
        exitSendCardMod();
        editText.setText("");
    }

    /**
     * Reverses enterSendCardMod step for step and also hides the send layer shown by
     * onCardFoldFinish.
     */
    private void exitSendCardMod() {
        isVpSlipable(true);
        flControl.setVisibility(View.VISIBLE);
        ((ATMainActivity) getActivity()).hideTabLayout(false);
        ((ATMainActivity) getActivity()).lockDrag(false);
        flSendCard.setVisibility(View.GONE);

    }

    /**
     * Also hides the card editor; flSendCard is not shown here but waits for onCardFoldFinish.
     */
    private void enterSendCardMod() {
        isVpSlipable(false);
        cardLayout.setVisibility(View.GONE);
        flControl.setVisibility(View.GONE);
        ((ATMainActivity) getActivity()).hideTabLayout(true);
        ((ATMainActivity) getActivity()).lockDrag(true);
    }

    public void afterMainSceneLogin() {

    }

    /**
     * Each time the page becomes visible the counts are reloaded and the intro is requested; the
     * bottom hint appears only after the intro's next step.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            initData();

            IntroManager.getInstance().showIntro(new PlaygroundIntroFragment(), new IntroBaseFragment.OnNextListener() {
                @Override
                public void onNext() {
                    showBtnTips();
                }
            });
        }
    }


    private void isVpSlipable(boolean isVpSlipable) {
        ((ATMainActivity) getActivity()).setMainVpSlipable(isVpSlipable);
    }


    /**
     * Mask opacity falls as progress rises: progress 0 gives alpha 1, 0.25 gives 0.75, and 1 gives
     * a still-visible but fully transparent mask.
     */
    public void showMaskAnimation(float progress) {
        play_right_mask_v.setVisibility(View.VISIBLE);
        play_right_mask_v.setAlpha(1 - progress);
    }

    /**
     * The null check allows this to be called before initView has found the mask view.
     */
    public void closeMask() {
        if (play_right_mask_v != null) {
            play_right_mask_v.setVisibility(View.INVISIBLE);
        }
    }
}
