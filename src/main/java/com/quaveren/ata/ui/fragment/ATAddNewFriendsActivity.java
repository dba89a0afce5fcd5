/*
 * Runs the add-friends screen, which offers several ways to reach another user. A numeric search
 * box and a QR scanner both produce a user id. That id goes to the profile request in getUserInfo,
 * and a good reply opens HomepageActivity. A list shows recommended users fetched in batches, and
 * the nextid and nextsign cursor fields carry the paging state from one load to the next. The
 * other rows fetch invite content from the server and share it to QQ or WeChat, or open contact
 * import. Scan results come back through onActivityResult to QRScannerHelper, which is given
 * mCallBack in initListener.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommendFriendAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.BaseUiListener;
import com.quaveren.ata.module.bean.RecommendBean;
import com.quaveren.ata.module.bean.ShareRequestBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.classification.AddFriendFromContactActivity;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.QRScannerHelper;
import com.quaveren.ata.utils.ShareUtils;
import com.quaveren.ata.widget.ATSearchEditText;
import com.quaveren.ata.zxing.integration.IntentIntegrator;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ATAddNewFriendsActivity extends ATBaseActivity {

    private ATSearchEditText editText;
    private CommendFriendAdapter adapter;
    private ListView listView;
    private TextView tbTitle;
    private AddFriendsDialog addFriendsDialog;
    private QRScannerHelper scannerHelper;
    /**
     * Marker looked for in scanned text. The run of digits that follows it is taken as the user
     * id.
     */
    private String qrUrl = "/api/user/profile?user_id=";

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_atadd_new_friends;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tbTitle = (TextView) findViewById(R.id.tb_title);
        listView = (ListView) findViewById(R.id.gv_tools);
        scannerHelper = new QRScannerHelper(this);
        editText = (ATSearchEditText) findViewById(R.id.at_search);
        editText.setHint(R.string.input_ata_search_friend);
        // Limits the keyboard to digits, because the search text is sent as the user_id parameter.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);  //设置输入类型
        addFriendsDialog = new AddFriendsDialog(this, null);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.rl_add_contacts_from_address).setOnClickListener(this);
        findViewById(R.id.rl_add_QQ).setOnClickListener(this);
        findViewById(R.id.rl_wechat).setOnClickListener(this);
        findViewById(R.id.rl_QRcode).setOnClickListener(this);
        findViewById(R.id.tv_change_data).setOnClickListener(this);
        // Gives the scanner helper the handler that turns scanned text into a profile lookup.
        scannerHelper.setCallBack(mCallBack);
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a lookup. The raw text is used
                // as the user id.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String str = editText.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        getUserInfo(str, null);
                    }
                }
                // Hides the keyboard after any editor action. Returning true consumes every
                // action, so the default editor handling never runs.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(tbTitle.getWindowToken(), 0); //隐藏键盘
                }
                return true;
            }
        });
    }

    /**
     * 用户信息
     *
     * @param userId
     */
    private void getUserInfo(String userId, String url) {
        // Handles the profile reply. When errno is 0, it opens the homepage for data.Id, converted
        // to a string. When errno is 3, it shows a short toast. Any other errno is ignored, and
        // malformed JSON only prints a stack trace.
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        HomepageActivity.start(ATAddNewFriendsActivity.this,String.valueOf(optJSONObject.optInt("Id")));
                    }else if (errno==3){
                        Toast.makeText(ATAddNewFriendsActivity.this, "哎呀没有数据了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // With no url, it posts user_id to the profile endpoint using the default cache mode.
        // Otherwise it posts to the given url with no parameters. Both callers here pass null, so
        // they always take the first branch.
        if (TextUtils.isEmpty(url)) {
            PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.getUserInfo).loading(true);
            postRequest.cacheMode(CacheMode.DEFAULT)
                    .params("user_id", userId)
                    .execute(abstractResponse);
        } else {
            PostRequest postRequest = (PostRequest) IRequest.post(this, url).loading(true);
            postRequest.execute(abstractResponse);
        }

    }

    @Override
    protected void initData() {
        adapter = new CommendFriendAdapter(this);
        listView.setAdapter(adapter);
        loadRecommend();
        tbTitle.setText(R.string.add_friends);
    }

    /**
     * 加载推荐
     */
    private void loadRecommend() {
        AbstractResponse<RecommendBean> abstractResponse = new AbstractResponse<RecommendBean>() {
            @Override
            public void onSuccess(RecommendBean result) {
                // A reply with an error or an empty list leaves both the cursor and the adapter
                // untouched. A later tap on "change batch" therefore resends the same cursor.
                if (result.getErrno() == 0 && result.getData().getList().size() > 0) {
                    List<RecommendBean.DataBean.ListBean> list = result.getData().getList();
                    // Stores the server's cursor, so the next call to loadRecommend asks for the
                    // batch after this one.
                    nextid = String.valueOf(result.getData().getNextid());
                    nextsign = result.getData().getNextsign();
                    // Replaces the shown list with the new batch.
                    adapter.setData(list);
                }
            }

            @Override
            public void onFailed(int what, Response<RecommendBean> response) {
                super.onFailed(what, response);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        };
        // On the first load, nextid and nextsign are still their empty initial strings.
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.USER_RECOMMEND).params("nextid", nextid);
        postRequest.params("nextsign", nextsign).execute(abstractResponse);
    }
    /**
     * Paging cursor for the recommendations. Only a successful non-empty recommend reply updates
     * it.
     */
    private String nextid = "";
    private String nextsign = "";
    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_QQ:
                // Fetches the invite content (url, title, description, image) with act
                // friend_request_share before sharing to QQ.
                PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.SHARE)
                        .params("act", "friend_request_share").loading(true);
                postRequest.execute(new AbstractResponse<ShareRequestBean>() {
                    @Override
                    public void onSuccess(ShareRequestBean result) {
                        final ShareRequestBean.DataBean data = result.data;
                        // Keeps the QQ listener in a field, so it is still reachable after this
                        // callback returns.
                        uiListener = new BaseUiListener();
                        ShareUtils.getInstance(ATAddNewFriendsActivity.this)
                                .setUiListener(uiListener)
                                .ShareToQQ(data.share_url, data.share_title, data.share_desc, data.share_img, "ata",
                                        0, ATAddNewFriendsActivity.this);

                    }
                });
                break;
            case R.id.rl_wechat:
                PostRequest postRequest1 = (PostRequest) IRequest.post(this, ATConstants.SHARE)
                        .params("act", "friend_request_share").loading(true);
                postRequest1.execute(new AbstractResponse<ShareRequestBean>() {
                    @Override
                    public void onSuccess(ShareRequestBean result) {
                        final ShareRequestBean.DataBean data = result.data;
                        // For WeChat, the share image is first downloaded as a bitmap through
                        // Glide, and the share is sent only when that load settles.
                        Glide.with(ATAddNewFriendsActivity.this)
                                .load(data.share_img)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        ShareUtils.getInstance(ATAddNewFriendsActivity.this)
                                                .type(0)
                                                .sendUrlReq(data.share_url, data.share_title, data.share_desc, resource);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // If the image download fails, the share still goes out,
                                        // using the round launcher icon as the thumbnail.
                                        ShareUtils.getInstance(ATAddNewFriendsActivity.this)
                                                .type(0)
                                                .sendUrlReq(data.share_url, data.share_title, data.share_desc, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
                                    }
                                });
                    }
                });

                break;
            case R.id.rl_add_contacts_from_address:
                startActivity(new Intent(this, AddFriendFromContactActivity.class));
                break;
            case R.id.rl_QRcode:
                // The scan result returns through onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                scannerHelper.startScanner();
                break;
            //换一批
            case R.id.tv_change_data:
                // Sends the stored nextid and nextsign, which returns the next batch of
                // recommendations.
                loadRecommend();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner results are passed to the helper. A null check guards the helper before it is
        // used.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (scannerHelper != null) {
                scannerHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 196 && resultCode == Activity.RESULT_OK) {
            String greet = data.getStringExtra("input_content");
            String useId = data.getStringExtra("f_user_id");
            addFriendRequest(useId, greet);
        }
    }

    private void addFriendRequest(String fUser_id, String greet) {
        // Posts the friend request with the target id and the greeting, and shows the loading
        // indicator while it runs.
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.addFriend)
                .params("fuser_id", fUser_id).params("greet", greet);
        postRequest.loading(true).execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int erron = jsonObject.optInt("errno");
                    String message = jsonObject.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });

    }

    /**
     * 扫码回来
     */
    private QRScannerHelper.OnScannerCallBack mCallBack = new QRScannerHelper.OnScannerCallBack() {
        @Override
        public void onScannerBack(final String result) {
            // Text that lacks the marker counts as not found and falls through to the toast. So
            // does text where no digits follow the marker, because that case gives an empty id.
            final String scannedUserId = result.contains(qrUrl) ? parseQrUserId(result) : null;
            if (!TextUtils.isEmpty(scannedUserId)) {
                // Starts the lookup 50 ms later through the title view's handler, so it runs on
                // the UI thread after this callback has returned.
                tbTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfo(scannedUserId, null);
                    }
                }, 50);
            } else {
                Toast.makeText(ATAddNewFriendsActivity.this, "未找到ARchat二维码", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private String parseQrUserId(String result) {
        // The id starts right after the first occurrence of the marker. This method is only called
        // when contains has already found that marker.
        int start = result.indexOf(qrUrl) + qrUrl.length();
        int end = start;
        // Stops at the first non-digit or at the end of the text. For example, if the marker is
        // followed by "42&k=1", the result is "42".
        while (end < result.length() && Character.isDigit(result.charAt(end))) {
            end++;
        }
        return result.substring(start, end);
    }

    /**
     * qq回调
     */
    private BaseUiListener uiListener;
}
