/*
 * Shows one user's profile page: who the user is, their album, their like and scene counts, and
 * the scenes they joined. initView decides from the intent extra whether the page is the signed-in
 * user's own (isSelf). For someone else, it reads the local ObjectBox data to choose between an
 * invite row and an add-friend row. initView must run before initListener and initData, because
 * both use the viewHolder and views it looks up. initData fires independent POST requests whose
 * callbacks fill the views in whatever order they answer. Photo picks, album uploads, theme
 * changes and profile edits all return through onActivityResult, keyed by request code.
 */
package com.quaveren.ata.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.AlbumPhotoAdapter;
import com.quaveren.ata.adapter.HotSceneAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.AppBarStateChangeListener;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.AlbumPhotoBean;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.BlacklistIdBean_;
import com.quaveren.ata.module.bean.HotSceneBean;
import com.quaveren.ata.module.bean.PrivateSceneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.AvatarPreviewDialog;
import com.quaveren.ata.ui.dialog.HomepageMoreDialog;
import com.quaveren.ata.ui.dialog.SendCardDialog;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.fragment.ATMyProfileActivity;
import com.quaveren.ata.ui.fragment.GenerationQRCodeActivity;
import com.quaveren.ata.ui.playground.CardListActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATMySceneActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.utils.AnimHelper;
import com.quaveren.ata.utils.DateUtils;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FormatHelper;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.GridItemDecoration;

import io.objectbox.Box;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The page's state is shared across callbacks: user_id, isSelf, userInfo, the album URL list and
 * the like state. user_id is kept as a String but is parsed with Long.valueOf and Integer.parseInt
 * in several places, so it must hold a numeric id.
 */
public class HomepageActivity extends ATBaseActivity {

    private static final String TAG = "HomepageActivity";
    private RecyclerView photoList;
    /**
     * Original-size album photo URLs, kept in the same order as the adapter's items so that one
     * position indexes both. It is created in initData and rebuilt by requestAlbum.
     */
    private ArrayList<String> albumPhotoUrls;
    private AlbumPhotoAdapter albumPhotoAdapter;
    private HomepageViewHolder viewHolder;
    /**
     * Like state, set from the USER_INFO response and flipped after a successful like; while it is
     * true, requestZan sends nothing.
     */
    private boolean isLiked;
    /**
     * Id of the user shown; when the intent carries none, initView sets it to the signed-in user's
     * id.
     */
    private String user_id;
    /**
     * Window decor view whose system UI flags the app bar listener changes to switch the status
     * bar text style.
     */
    private View decorView;
    private HotSceneAdapter hotSceneAdapter;
    private RecyclerView sceneList;
    private TextView tvSceneCount;
    /**
     * Last known like count; after a successful like it is changed locally instead of being
     * fetched again.
     */
    private int like_num;
    /**
     * View animated once each time a like succeeds.
     */
    private ImageView ivAnimZan;

    /**
     * Receives the album adapter's callbacks: delete, add, preview and edit-mode changes.
     */
    private AlbumPhotoAdapter.OnAlbumActionListener onAlbumActionListener = new AlbumPhotoAdapter.OnAlbumActionListener() {
        @Override
        public void onDeleteClick(final int position, int photo_id) {
            // 删除照片
            ((PostRequest) ((PostRequest) IRequest.post(HomepageActivity.this, ATConstants.DEL_ALBUM_PHOTO)
                    .params("photo_id", String.valueOf(photo_id))))
                    .execute(new AbstractResponse<String>() {
                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int errno = jsonObject.getInt("errno");
                                if (errno == 0) {
                                    // The item is removed from the URL list and from the adapter
                                    // at the same position, so the two stay aligned. This happens
                                    // only after the server answers errno 0, so a failed delete
                                    // leaves both untouched. The position is the one captured at
                                    // tap time.
                                    albumPhotoUrls.remove(position);
                                    albumPhotoAdapter.delItem(position);
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged; the album is left as it
                                // was.
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onAddPhotoClick() {
            // No request code is given here, so the pick comes back to onActivityResult under
            // PhotoPicker.REQUEST_CODE. There it is compressed and uploaded. Only one photo can be
            // chosen.
            PhotoPicker.builder()
                    .setShowGif(false)
                    .setPhotoCount(1)
                    .setPreviewEnabled(true)
                    .start(HomepageActivity.this);

        }

        @Override
        public void onItemClick(int position) {
            showAlbum(position);
        }

        @Override
        public void onEditModeChange(boolean isEditMod) {
            // The manage button's label follows the mode the adapter reports, so toggling from
            // either the button or the adapter keeps the label in step.
            if (isEditMod) {
                btnShowAlbum.setText("完成");
            } else {
                btnShowAlbum.setText("管理");
            }
        }
    };

    /**
     * Opens the read-only photo viewer at the tapped position, closing any album edit mode first.
     * An empty URL list shows a toast instead of the viewer.
     */
    private void showAlbum(int position) {

        if (albumPhotoAdapter.inEditMod()) {
            albumPhotoAdapter.exitEditMod();
        }

        if (albumPhotoUrls.size() == 0) {
            Toast.makeText(this, "暂时没有照片", Toast.LENGTH_SHORT).show();
        } else {
            // The position comes from the adapter and is used directly as an index into
            // albumPhotoUrls, which relies on both lists having the same order.
            PhotoPreview.builder()
                    .setPhotos(albumPhotoUrls)
                    .setCurrentItem(position)
                    .setShowDeleteButton(false)
                    .start(this);
        }
    }

    /**
     * Created in initData; uploadPic uses it for album photos and onActivityResult uses it for the
     * background image.
     */
    private UploadPictureToQiNiu uploadPictureToQiNiu;

    /**
     * Request code for the background picker, kept apart from 561, 196 and
     * PhotoPicker.REQUEST_CODE in onActivityResult.
     */
    public static final int REQUEST_FOR_BG = 122;
    /**
     * Result code set when the friend is deleted or blacklisted from the more dialog.
     */
    public static final int RESULT_DEL_FRIEDN = 90;
    /**
     * Local ObjectBox box of UserPersonalBean rows that isFriend queries.
     */
    private Box<UserPersonalBean> beanBox;
    /**
     * Local ObjectBox box of blacklisted ids that isBlacklist queries.
     */
    private Box<BlacklistIdBean> blacklistIdBeanBox;
    /**
     * Cached result of the last isFriend() call.
     */
    private boolean isFriend;
    /**
     * Profile of the shown user. It stays null until getUserInfo succeeds or the profile editor
     * returns one, so click handlers check it before use.
     */
    private UserInfoBean.DataBean userInfo;
    /**
     * True when the page shows the signed-in user; it gates editing, the background picker and the
     * self-only buttons.
     */
    private boolean isSelf;
    /**
     * Album manage/finish toggle, hidden on other users' pages.
     */
    private TextView btnShowAlbum;


    /**
     * Opens the page for user_id; a null or empty id opens the signed-in user's own page.
     */
    public static void start(Context context, String user_id) {
        Intent starter = new Intent(context, HomepageActivity.class);
        starter.putExtra("user_id", user_id);
        context.startActivity(starter);
    }

    /**
     * Same as start, but the caller can receive RESULT_OK, RESULT_DEL_FRIEDN or -100 from this
     * screen.
     */
    public static void startForResult(Activity context, String user_id, int requestCode) {
        Intent starter = new Intent(context, HomepageActivity.class);
        starter.putExtra("user_id", user_id);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    public int getLayoutResId() {
        // setFillStatusBar(false) is called before the layout id is handed back.
        setFillStatusBar(false);
        return R.layout.activity_homepage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both boxes must be opened before the isFriend and isBlacklist checks further down.
        beanBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);
        blacklistIdBeanBox = MyApplication.getBoxStore().boxFor(BlacklistIdBean.class);
        user_id = getIntent().getStringExtra("user_id");
        // With a missing or empty extra, the page falls back to the signed-in id and is the user's
        // own. Otherwise the ids are compared as strings: "42" against sUserId 42 gives isSelf
        // true, but "042" gives false.
        if (TextUtils.isEmpty(user_id)) {
            user_id = String.valueOf(ATMainActivity.sUserId);
            isSelf = true;
        } else {
            isSelf = user_id.equals(String.valueOf(ATMainActivity.sUserId));
        }


        photoList = (RecyclerView) findViewById(R.id.list_photo);
        sceneList = (RecyclerView) findViewById(R.id.list_scene);

        AppBarLayout app_bar = (AppBarLayout) findViewById(R.id.app_bar);

        // Views inside the app bar are looked up once through the holder; views outside it are
        // found on the activity.
        viewHolder = new HomepageViewHolder(app_bar);
        decorView = getWindow().getDecorView();
        // Collapse and expand events restyle the status bar and top buttons.
        app_bar.addOnOffsetChangedListener(appBarStateChangeListener);

        btnShowAlbum = (TextView) findViewById(R.id.btn_show_album);

        // On another user's page, the self-only controls are hidden. A friend gets the invite row;
        // a non-friend gets the add-friend row unless blacklisted, and a blacklisted non-friend
        // gets neither. Example: friend = false, blacklisted = true shows no row.
        if (!isSelf) {
            viewHolder.btnEditProfile.setVisibility(View.GONE);
            viewHolder.btnMore.setVisibility(View.VISIBLE);
            viewHolder.tvCard.setText("发卡片");
            viewHolder.btnQrCode.setVisibility(View.GONE);
            btnShowAlbum.setVisibility(View.GONE);
            if(isFriend()){
                findViewById(R.id.ll_invite).setVisibility(View.VISIBLE);
            }
            else if (!isBlacklist()) {
                findViewById(R.id.ll_add_friends).setVisibility(View.VISIBLE);
            }
            // Click listeners are set even on rows left hidden, so showing a row later, as
            // mActionListener does, needs no extra wiring.
            findViewById(R.id.ll_add_friends).setOnClickListener(this);
            findViewById(R.id.ll_invite_friend).setOnClickListener(this);
            findViewById(R.id.ll_private_chat).setOnClickListener(this);
            findViewById(R.id.footer_space).setVisibility(View.VISIBLE);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(HomepageActivity.this, 3);
        photoList.setLayoutManager(gridLayoutManager);
        // The adapter starts with no data; isSelf decides whether it offers editing. The value 20
        // is passed both to the adapter and to GridItemDecoration.
        albumPhotoAdapter = new AlbumPhotoAdapter(this, null, isSelf, gridLayoutManager, 20);
        photoList.setAdapter(albumPhotoAdapter);
        photoList.addItemDecoration(new GridItemDecoration(20));
        // Nested scrolling is turned off on both grids, so they do not dispatch nested scroll
        // events to the parent.
        photoList.setNestedScrollingEnabled(false);

        albumPhotoAdapter.setOnAlbumActionListener(onAlbumActionListener);

        // Five-column grid of joined scenes; tapping one opens that scene's homepage by scene id.
        sceneList.setLayoutManager(new GridLayoutManager(this, 5));
        sceneList.setNestedScrollingEnabled(false);
        hotSceneAdapter = new HotSceneAdapter(HomepageActivity.this);
        hotSceneAdapter.setOnItemClickListener(new HotSceneAdapter.OnItemClickListener() {
            @Override
            public void onClick(String scene_id) {
                SceneHomepageActivity.start(HomepageActivity.this, scene_id, null);
            }
        });
        sceneList.setAdapter(hotSceneAdapter);
        sceneList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every scene item gets a 20dp top gap, converted to pixels for the current
                // screen.
                outRect.top = ScreenUtils.dp2px(HomepageActivity.this, 20);
            }
        });

        tvSceneCount = (TextView) findViewById(R.id.tv_scene_count);
        ivAnimZan = (ImageView) findViewById(R.id.iv_anim_zan);
    }

    /**
     * True when any local blacklist row has this id. Long.valueOf throws NumberFormatException if
     * user_id is not numeric.
     */
    private boolean isBlacklist() {
        return blacklistIdBeanBox.query().equal(BlacklistIdBean_.id, Long.valueOf(user_id)).build().count() > 0;
    }

    /**
     * A user counts as a friend when a local UserPersonalBean row has this user_id and status 0.
     * Each call queries again and refreshes the isFriend field, so the more dialog sees the
     * current data.
     */
    private boolean isFriend() {
        isFriend = beanBox.query().equal(UserPersonalBean_.user_id, Long.valueOf(user_id))
                .equal(UserPersonalBean_.status, 0)
                .build().count() > 0;

        return isFriend;
    }

    @Override
    protected void initListener() {
        // All these clicks go to onInnerClick; the background only becomes clickable on the user's
        // own page.
        viewHolder.btnQrCode.setOnClickListener(this);
        viewHolder.btnEditProfile.setOnClickListener(this);
        viewHolder.btnBack.setOnClickListener(this);
        btnShowAlbum.setOnClickListener(this);
        viewHolder.btnLike.setOnClickListener(this);
        viewHolder.btnMore.setOnClickListener(this);
        viewHolder.personalScene.setOnClickListener(this);
        viewHolder.llCard.setOnClickListener(this);
        viewHolder.avatar.setOnClickListener(this);
        findViewById(R.id.ll_join_scene).setOnClickListener(this);
        viewHolder.tvSignature.setOnClickListener(this);
        if (isSelf) {
            viewHolder.bg.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Must exist before any upload callback in onActivityResult runs.
        uploadPictureToQiNiu = new UploadPictureToQiNiu(this);

        // Profile data is stored and bound only when errno is 0; other answers leave userInfo
        // null.
        final AbstractResponse<UserInfoBean> abs = new AbstractResponse<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean result) {
                if (result.getErrno() == 0) {
                    userInfo = result.getData();
                    bindUserInfo(userInfo);
                }
            }
        };

        ((PostRequest) IRequest.post(this, ATConstants.getUserInfo)
                .params("user_id", user_id)).execute(abs);

        //相册
        albumPhotoUrls = new ArrayList<>();
        // albumPhotoUrls is created before this call because the response fills it.
        requestAlbum();

        //点赞数和场景数
        ((PostRequest) IRequest.post(HomepageActivity.this, ATConstants.USER_INFO).params("user_id", user_id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.getInt("errno");
                            // Missing fields read as 0 through optInt. Only join_scene_no,
                            // like_num and is_like reach the screen. Example: is_like 0 on someone
                            // else's page draws the unliked button, while on the user's own page
                            // isSelf forces the liked look.
                            if (errno == 0) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                like_num = jsonObject1.optInt("like_num");
                                int card_num = jsonObject1.optInt("card_num");
                                int is_like = jsonObject1.optInt("is_like");
                                int create_scene_no = jsonObject1.optInt("create_scene_no");
                                int join_scene_no = jsonObject1.optInt("join_scene_no");
                                tvSceneCount.setText(String.valueOf(join_scene_no));
                                updateZanStatusAndNum(isSelf ? true : is_like == 1, like_num);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        //参与的场景
        ((PostRequest) IRequest.post(HomepageActivity.this, ATConstants.USER_JOINED_SCENE).params("user_id", user_id))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.getInt("errno");
                            //errno=3 表示没有参与的场景
                            if (errno == 0) {
                                Gson gson = new Gson();
                                // The whole response is mapped to HotSceneBean and its data.list
                                // feeds the scene grid.
                                HotSceneBean hotSceneBean = gson.fromJson(result, HotSceneBean.class);
                                hotSceneAdapter.setData(hotSceneBean.data.list);
                            } else if (errno == 3) {
                                // Swaps the grid for an empty-state view; other non-zero errno
                                // values leave the grid as it is.
                                sceneList.setVisibility(View.GONE);
                                findViewById(R.id.ll_no_scene).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Single place that stores the like state and count and redraws the button background, count
     * text, text colour and icon to match.
     */
    private void updateZanStatusAndNum(boolean is_like, int like_num) {
        isLiked = is_like;
        this.like_num = like_num;
        viewHolder.btnLike.setBackgroundResource(is_like
                ? R.drawable.shape_homepage_like_bg_pre : R.drawable.shape_homepage_like_bg_nor);

        viewHolder.tvCount.setText(FormatHelper.formatUnit(like_num));
        viewHolder.tvCount.setTextColor(getResources().getColor(is_like
                ? R.color.like_text_color : R.color.white));
        viewHolder.ivLike.setImageResource(is_like
                ? R.drawable.grzy_dianzan_pre : R.drawable.grzy_dianzan_nor);
    }

    /**
     * Formats a like count: values below 999 print as is, so 998 gives "998". Below 10000 they
     * print in thousands with one decimal, so 999 gives "1.0k". Larger values use a ten-thousand
     * unit, so 12345 gives "1.2w". Locale.CHINA keeps '.' as the decimal separator.
     */
    @NonNull
    private String getLikeCountString(int like_num) {
        String count;
        if (like_num < 999) {
            count = String.valueOf(like_num);
        } else if (like_num < 10000) {
            count = String.format(Locale.CHINA, "%.1fk", like_num / 1000f);
        } else {
            count = String.format(Locale.CHINA, "%.1fw", like_num / 10000f);
        }
        return count;
    }

    /**
     * Loads the album and refills the adapter and the URL list. initData calls it, and uploadPic
     * calls it again after each upload.
     */
    private void requestAlbum() {
        //相册
        PostRequest albumRequest = (PostRequest) IRequest.post(this, ATConstants.GET_ALBUM_LIST).params("user_id", user_id);
        albumRequest.execute(new AbstractResponse<AlbumPhotoBean>() {
            @Override
            public void onSuccess(AlbumPhotoBean result) {
                if (result.errno == 0) {
                    // An empty album on someone else's page swaps the grid for an empty-state
                    // view. The user's own empty album still reaches the adapter.
                    if (!isSelf && result.data.photo_list.size() == 0) {
                        photoList.setVisibility(View.GONE);
                        findViewById(R.id.ll_no_photo).setVisibility(View.VISIBLE);
                    } else {
                        albumPhotoAdapter.setData(result.data.photo_list);
                        // Clearing first stops repeated calls from appending the same URLs again.
                        albumPhotoUrls.clear();
                        for (AlbumPhotoBean.DataBean.PhotoListBean photoListBean : result.data.photo_list) {
                            albumPhotoUrls.add(photoListBean.photo_url_org);
                        }
                    }
                }
            }
        });
    }

    private void bindUserInfo(UserInfoBean.DataBean data) {
        //头像等
        if (data.getHead_img().contains("!") && data.getHead_img_big_suffix() != null) {
            // The head image URL is cut at its first "!" and the big-size suffix is appended.
            // Example: "p.jpg!s1" with suffix "!s2" gives "p.jpg!s2". The value is written back
            // into data, which is the same object as userInfo, so the avatar preview and the QR
            // screen use it too.
            String headImg = data.getHead_img().split("!")[0] + data.getHead_img_big_suffix();
            data.setHead_img(headImg);
        }
        // A failed load shows the bundled default avatar.
        Glide.with(this).load(data.getHead_img()).dontAnimate().error(R.drawable.touxiang120x120).into(viewHolder.avatar);
        viewHolder.titleView.setText(data.getNickname());
        viewHolder.tv_title.setText(data.getNickname());

        // Sex 0 shows the unknown icon, 2 shows the female icon, and any other value shows the
        // male icon.
        if (data.getSex() == 0) {
            //未知性别
            viewHolder.ivGender.setImageResource(R.drawable.xbbmicon_32x32);
        } else {
            viewHolder.ivGender.setImageResource(data.getSex() == 2 ? R.drawable.female_icon : R.drawable.male_icon);
        }
        viewHolder.tvId.setText(getString(R.string.ata_id, data.getId()));

        SpannableString spannableSignature = getSpannableSignature(data.getSignature());
        viewHolder.tvSignature.setText(spannableSignature);

        Date birthday;
        // A birthday of 0 means none is set, so a fixed default date feeds the constellation and
        // age. Otherwise the value is seconds and is scaled to milliseconds; the 1000L literal
        // makes the product a long. Example: 1000 s becomes 1000000 ms.
        if (data.getBirthday() == 0) {
            Calendar instance = Calendar.getInstance();
            //用户还没设置生日
            instance.set(1998, Calendar.JANUARY, 1);
            birthday = instance.getTime();
        } else {
            birthday = new Date(data.getBirthday() * 1000L);
        }

        viewHolder.ivConstellation.setImageResource(DateUtils.getConstellationIcon(birthday));

        viewHolder.tvConstellation.setText(DateUtils.getConstellationName(birthday));
        viewHolder.tvAge.setText(DateUtils.getAge(birthday) + "岁");

        viewHolder.tvLevel.setText("LV." + data.getLevel());
        viewHolder.tvIntegral.setText(data.getScore() + "分");


        // The theme URL fills the background, with a bundled image if it fails.
        Glide.with(this).load(data.getTheme_url()).error(R.drawable.grzy_bg).dontAnimate().into(viewHolder.bg);
    }

    @NonNull
    private SpannableString getSpannableSignature(String signature) {

        // A null, blank or whitespace-only signature uses the default text, and the entire quoted
        // string is greyed.
        boolean isDefaultSignature = signature == null || TextUtils.isEmpty(signature.trim());
        String signatureTmp = isDefaultSignature ? getString(R.string.default_signature) : signature;

        // The non-default branch greys index 0 and the last index, so the double_quotes_string
        // format must put one quote character at each end of the text.
        SpannableString spannableSignature = new SpannableString(getString(R.string.double_quotes_string, signatureTmp));
        ForegroundColorSpan quotesSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_hint));

        if (isDefaultSignature) {
            spannableSignature.setSpan(quotesSpan, 0, spannableSignature.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            //前引号
            spannableSignature.setSpan(quotesSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A second span object is needed because setting the same span again on a Spannable
            // moves it instead of adding a copy.
            ForegroundColorSpan tailQuotesSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_hint));
            //后引号
            spannableSignature.setSpan(tailQuotesSpan, spannableSignature.length() - 1, spannableSignature.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableSignature;
    }

    @Override
    public void onInnerClick(View v) {

        // The base class sees each click first; then the view id picks the action.
        super.onInnerClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.bg:
                //设置主题
                PhotoPicker.builder()
                        .setPreviewEnabled(true)
                        .setPhotoCount(1)
                        .setShowGif(false)
                        .start(this, REQUEST_FOR_BG);
                break;
            case R.id.btn_like:
                requestZan();
                break;
            case R.id.avatar:
                if (userInfo == null) {
                    break;
                }
                AvatarPreviewDialog dialog = new AvatarPreviewDialog(this);
                // The preview dialog gets the URL without any "!" suffix. It opens only once
                // userInfo has loaded.
                dialog.SetAvatarUrl(userInfo.getHead_img().split("!")[0]);
                dialog.show();
                break;
            case R.id.tv_signature:
                // Only a real, non-blank signature opens the full-text dialog; the default text
                // opens nothing.
                if (userInfo != null && userInfo.getSignature() != null && !TextUtils.isEmpty(userInfo.getSignature().trim())) {
                    SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(this);
                    singleButtonConfirmDialog.show();
                    singleButtonConfirmDialog.setContent(getString(R.string.signature), userInfo.getSignature());
                }
                break;
            case R.id.ll_card:
                // Own page opens the card list. Another user gets the send-card dialog with their
                // nickname, or "" before the profile loads. Integer.parseInt(user_id) must fit in
                // an int.
                if (isSelf) {
                    CardListActivity.start(this);
                } else {
                    SendCardDialog sendCardDialog = new SendCardDialog(userInfo == null ? "" : userInfo.getNickname(), Integer.parseInt(user_id));
                    sendCardDialog.show(getSupportFragmentManager(), "SendCardDialog");
                }
                break;
            case R.id.personal_scene:
                // Opens the scene homepage by user id, with no scene id.
                SceneHomepageActivity.start(this, null, user_id);
                break;
            case R.id.btn_qr_code:
                if (userInfo == null) {
                    break;
                }
                // The QR screen gets the QR URL, the head image as rewritten by bindUserInfo, the
                // nickname and the sex.
                GenerationQRCodeActivity.start(HomepageActivity.this, userInfo.getQrcode_url(), userInfo.getHead_img(),
                        userInfo.getNickname(), userInfo.getSex());
                break;
            case R.id.btn_edit_profile:
                startMyProfile();
                break;
            case R.id.btn_more:
                // Friend and blacklist state are read from local data each time the dialog opens;
                // its actions come back through mActionListener.
                HomepageMoreDialog homepageMoreDialog = new HomepageMoreDialog(this, user_id, isFriend(), isBlacklist(), mActionListener);
                homepageMoreDialog.show();
                break;
            case R.id.btn_show_album:
                // Toggles album edit mode; the button label then follows through onEditModeChange.
                if (albumPhotoAdapter.inEditMod()) {
                    albumPhotoAdapter.exitEditMod();
                } else {
                    albumPhotoAdapter.enterEditMod();
                }
                break;
            case R.id.ll_join_scene:
                // The nickname is passed only for another user whose profile has loaded; otherwise
                // null.
                ATMySceneActivity.start(this, user_id, isSelf, !(isSelf) && userInfo != null ? userInfo.getNickname() : null);
                break;
            case R.id.ll_add_friends:
                // The greeting is a fixed prefix plus the signed-in user's nickname from
                // ATMainActivity.userInfoBean.
                ATAddFriendMessageActivity.start(HomepageActivity.this, "我是" + ATMainActivity.userInfoBean.getData().getNickname(), user_id);
                break;
            case R.id.ll_invite_friend:
                // The invite is tied to ATMainActivity.currentScene, and the nickname is null
                // until the profile loads.
                ATInviteFriendActivity.start(HomepageActivity.this, user_id, userInfo != null ? userInfo.getNickname() : null, ATMainActivity.currentScene);
                break;
            case R.id.ll_private_chat:
                //直接私聊
                joinPrivateScene(user_id);
                break;
        }
    }

    /**
     * Asks the server for a private scene with the given user. errno 0 opens it, errno 9 shows a
     * rate-limit toast, and any other answer does nothing. The parameter shadows the field but
     * receives the same value.
     */
    private void joinPrivateScene(String user_id) {
        final AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        Gson gson = new Gson();
                        PrivateSceneBean privateSceneBean = gson.fromJson(result, PrivateSceneBean.class);
                        ProfileBean profileBean = privateSceneBean.getData().getProfile();
                        startPrivateScene(profileBean);
                    }else if(errno == 9){
                        Toast.makeText(HomepageActivity.this,"操作频繁",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.ENTER_PRIVATE_SCENE)
                .params("fuser_id", user_id);
        postRequest.execute(abstractResponse);
    }

    /**
     * Opens ATMainActivity with an explicit intent. The profile travels as a Parcelable under
     * "private_scene_info", with fixed values for "intent_type_key" and "is_enter_status".
     */
    private void startPrivateScene(ProfileBean profileBean) {
        Intent intent = new Intent();
        intent.setClass(this, ATMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_type_key", 1001);
        bundle.putParcelable("private_scene_info", profileBean);
        bundle.putInt("is_enter_status", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void requestZan() {
        if (isLiked) {
            //喜欢了就不能再点击
        } else {
            // This branch runs only while isLiked is false, so the endpoint chosen is
            // USER_LIKE_ADD.
            PostRequest request = (PostRequest) IRequest.post(HomepageActivity.this, isLiked ? ATConstants.USER_LIKE_DEL : ATConstants.USER_LIKE_ADD)
                    .params("user_id", user_id);

            request.execute(new AbstractResponse<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: zan " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject.getInt("errno");
                        if (errno == 0) {
                            // With isLiked false the pre-increment runs, so 41 becomes 42 and the
                            // button turns liked. The increment has already updated the field
                            // before updateZanStatusAndNum writes the same value again.
                            updateZanStatusAndNum(!isLiked, isLiked ? --like_num : ++like_num);
                            AnimHelper.startAnim(ivAnimZan);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private AppBarStateChangeListener appBarStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            switch (state) {
                // EXPANDED clears only the light-status-bar bit, which is API 23+, and keeps every
                // other flag. It then switches to the light icon set and hides the small title.
                // COLLAPSED sets the flags to exactly the light-status-bar bit, switches to grey
                // icons and shows the title. IDLE only hides the title.
                case EXPANDED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int flags = decorView.getSystemUiVisibility();
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        decorView.setSystemUiVisibility(flags);
                    }
                    viewHolder.btnQrCode.setImageResource(R.drawable.topmenu_erweimaicon_grzy);
                    viewHolder.btnEditProfile.setImageResource(R.drawable.topmenu_bianjiicon_grzy);
                    viewHolder.btnBack.setImageResource(R.drawable.topmenu_fanhuiicon_white);
                    viewHolder.btnMore.setImageResource(R.drawable.topmenu_moreiocn_grzy);
                    viewHolder.tv_title.setVisibility(View.GONE);
                    break;
                case COLLAPSED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //设置状态栏黑色字体
                    }

                    viewHolder.btnQrCode.setImageResource(R.drawable.topmenu_erweima_icon_gary);
                    viewHolder.btnEditProfile.setImageResource(R.drawable.topmenu_bianjiicon_grzy_gray);
                    viewHolder.btnBack.setImageResource(R.drawable.topmenu_fanhuiicon);
                    viewHolder.btnMore.setImageResource(R.drawable.topmenu_more_iocn_gary);
                    viewHolder.tv_title.setVisibility(View.VISIBLE);
                    break;
                case IDLE:
                    if (viewHolder.tv_title.getVisibility() == View.VISIBLE) {
                        viewHolder.tv_title.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first leaves album edit mode; a second press leaves the page.
        if (albumPhotoAdapter.inEditMod()) {
            albumPhotoAdapter.exitEditMod();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the profile editor with the current userInfo, which may still be null. Request code
     * 561 brings the edited profile back to onActivityResult.
     */
    private void startMyProfile() {
        Intent intent = new Intent();
        intent.setClass(this, ATMyProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_INFO", userInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 561);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles four request codes. Results other than RESULT_OK are dropped.
        if (requestCode == 561 && resultCode == Activity.RESULT_OK) {
            userInfo = data.getParcelableExtra("USER_INFO");
            bindUserInfo(userInfo);
            // The edited profile is rebound here and forwarded as this page's own result, so the
            // caller receives the same data.
            setResult(Activity.RESULT_OK, data);
        } else if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            //相册图片
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // Only the first selected photo is used. ignoreBy(500) skips compression below
                // that size threshold, and the compressed file is written to the picture cache. A
                // compression error is dropped, so nothing is uploaded.
                Luban.with(this)
                        .load(photos.get(0))                                   // 要压缩的图片
                        .ignoreBy(500)                                  // 忽略不压缩图片的大小
                        .setTargetDir(FileManager.getPictureCacheDir())                        // 设置压缩后文件存储位置
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后上传
                                uploadPic(file.getAbsolutePath());
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        }).launch();
            }
        } else if (requestCode == REQUEST_FOR_BG && resultCode == RESULT_OK) {
            // The background image is uploaded from its original path, uncompressed.
            ArrayList<String> photos =
                    data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

            uploadPictureToQiNiu.getThemeImageUrl(photos.get(0), new UpCompletionHandlerWrapper() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response, String domain) {
                    try {
                        // The server expects the change as a JSON string in the "data" parameter,
                        // here {"theme_url": key}. On errno 0 the background is reloaded from the
                        // theme URL the server returns.
                        String data = new JSONObject().put("theme_url", key).toString();
                        PostRequest postRequest = (PostRequest) IRequest.post(HomepageActivity.this, ATConstants.updateUserInfo)
                                .params("data", data);
                        postRequest.execute(new AbstractResponse<UserInfoBean>() {
                            @Override
                            public void onSuccess(UserInfoBean result) {
                                if (result.getErrno() == 0) {
                                    Glide.with(HomepageActivity.this)
                                            .load(result.getData().getTheme_url())
                                            .into(viewHolder.bg);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (requestCode == 196 && resultCode == RESULT_OK) {
            // A result carrying input_content and f_user_id is turned into a friend request with
            // that greeting.
            String greet = data.getStringExtra("input_content");
            String useId = data.getStringExtra("f_user_id");
            addFriendRequest(useId, greet);
        }
    }

    private void addFriendRequest(String fUser_id, String greet) {
        // Posts fuser_id and greet; the response is not examined.
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.addFriend)
                .params("fuser_id", fUser_id);
        postRequest.params("greet", greet)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }
                });
    }

    private void uploadPic(final String pic) {
        // Uploads the compressed file first, then registers the returned URL as an album photo
        // with empty title and sort. On errno 0 it shows a toast and reloads the whole album,
        // which rebuilds the adapter and the URL list in the same order.
        uploadPictureToQiNiu.getAlbumPhotoImageUrl(pic, new UpCompletionHandlerWrapper() {
            @Override
            public void complete(String url, ResponseInfo info, JSONObject response, String domain) {
                Log.d(TAG, "complete: ");
                PostRequest postRequest = (PostRequest) IRequest.post(HomepageActivity.this, ATConstants.ADD_ALBUM_PHOTO)
                        .params("photo_url", url);
                postRequest.params("title", "")
                        .params("sort", "")
                        .execute(new AbstractResponse<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Log.d(TAG, "onSuccess: " + result);

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int errno = jsonObject.getInt("errno");
                                    if (errno == 0) {
                                        Toast.makeText(HomepageActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                        requestAlbum();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Holds views found once under the root it is given, the app bar here. Views outside that
     * root, such as the album grid, are found on the activity instead.
     */
    public static class HomepageViewHolder {

        private final View rootView;

        private final ImageView bg;
        private final ImageView ivConstellation;
        private final ImageView ivLevel;
        private final ImageView ivIntegral;
        private final TextView tvAge;
        private final TextView tvConstellation;
        private final TextView tvLevel;
        private final TextView tvIntegral;

        private final ImageView bgCover;
        private final ATCircleImageView avatar;
        private final TextView titleView;
        private final ImageView ivGender;
        private final TextView tvId;
        private final TextView tvSignature;
        private final ImageView ivAge;
        private final CollapsingToolbarLayout toolbarLayout;
        private final View btnLike;
        private final ImageButton btnQrCode;
        private final ImageButton btnEditProfile;
        private final ImageButton btnBack;
        private final ImageButton btnMore;
        private final TextView tv_title;
        private final TextView tvCard;
        private final LinearLayout personalScene;
        private final LinearLayout llCard;
        private final TextView tvCount;
        private final ImageView ivLike;

        public HomepageViewHolder(View rootView) {

            this.rootView = rootView;

            this.bg = (ImageView) rootView.findViewById(R.id.bg);
            this.bgCover = (ImageView) rootView.findViewById(R.id.bg_cover);
            this.avatar = (ATCircleImageView) rootView.findViewById(R.id.avatar);
            this.titleView = (TextView) rootView.findViewById(R.id.title_view);
            this.ivGender = (ImageView) rootView.findViewById(R.id.iv_gender);
            this.tvId = (TextView) rootView.findViewById(R.id.tv_id);
            this.tvSignature = (TextView) rootView.findViewById(R.id.tv_signature);
            this.ivAge = (ImageView) rootView.findViewById(R.id.iv_age);
            this.ivConstellation = (ImageView) rootView.findViewById(R.id.iv_constellation);
            this.ivLevel = (ImageView) rootView.findViewById(R.id.iv_level);
            this.ivIntegral = (ImageView) rootView.findViewById(R.id.iv_integral);
            this.tvAge = (TextView) rootView.findViewById(R.id.tv_age);
            this.tvConstellation = (TextView) rootView.findViewById(R.id.tv_constellation);
            this.tvLevel = (TextView) rootView.findViewById(R.id.tv_level);
            this.tvIntegral = (TextView) rootView.findViewById(R.id.tv_integral);
            this.toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
            this.btnLike = (View) rootView.findViewById(R.id.btn_like);
            this.btnQrCode = (ImageButton) rootView.findViewById(R.id.btn_qr_code);
            this.btnEditProfile = (ImageButton) rootView.findViewById(R.id.btn_edit_profile);
            this.btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
            this.btnMore = (ImageButton) rootView.findViewById(R.id.btn_more);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tvCard = (TextView) rootView.findViewById(R.id.tv_card);
            this.personalScene = (LinearLayout) rootView.findViewById(R.id.personal_scene);
            this.llCard = (LinearLayout) rootView.findViewById(R.id.ll_card);
            this.tvCount = (TextView) rootView.findViewById(R.id.tv_count);
            this.ivLike = (ImageView) rootView.findViewById(R.id.iv_like);

        }

    }

    private HomepageMoreDialog.OnActionListener mActionListener = new HomepageMoreDialog.OnActionListener() {

        // Deleting the friend reports RESULT_DEL_FRIEDN and closes the page.
        @Override
        public void onDelFriend() {
            setResult(RESULT_DEL_FRIEDN);
            finish();
        }

        @Override
        public void onAddBlacklist() {
            // Blacklisting hides the invite row and reports RESULT_DEL_FRIEDN but keeps the page
            // open; the add-friend row is left as it is.
            findViewById(R.id.ll_invite).setVisibility(View.GONE);
            setResult(RESULT_DEL_FRIEDN);
        }

        @Override
        public void onRemoveBlacklist() {
            // Removing from the blacklist shows the invite row and reports -100.
            findViewById(R.id.ll_invite).setVisibility(View.VISIBLE);
            setResult(-100);
        }
    };

}
