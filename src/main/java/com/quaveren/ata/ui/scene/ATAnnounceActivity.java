/*
 * Shows a web page in a WebView under a toolbar whose background color or drawable, white-icon
 * styling and URL come from intent extras packed by start. initView reads the extras, styles the
 * toolbar and status bar and creates the gesture detector. initData then configures the WebView,
 * routes link loads and loads the target URL, relying on the views, anchor and detector that
 * initView set. A long press on an image moves the anchor view to the touch point and pops a menu
 * there whose download item saves the image and asks the media scanner to index it. Back steps
 * through web history before leaving.
 */
package com.quaveren.ata.ui.scene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.SystemBarTintManager;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;

public class ATAnnounceActivity extends ATBaseActivity {

    /**
     * Extra keys shared by start and initView. For color and drawable, -1 means "not given".
     */
    public static final String WEB_URL = "web_url";
    public static final String WEB_COLOR = "web_color";
    public static final String WEB_TAB_RES = "web_tab_res";
    public static final String WEB_TITLE = "web_title";
    public static final String DARK_THEME = "dark_theme";
    private WebView webView;
    private GestureDetector gestureDetector;
    private String targetUrl;
    /**
     * The value -1 means no color was given. Opaque white is also the int -1 (0xFFFFFFFF), so
     * passing it looks the same as passing no color.
     */
    private int themeColor;
    private int tabRes;
    private Toolbar toolbar;
    private View anchor;
    private String sceneTitle;
    private TextView tbTitle;
    private boolean darkTheme;
    /**
     * Packs every argument into the intent's extras. The title may be null.
     */
    public static void start(Context context,@Nullable String title, String url, @ColorInt int color,
                             @DrawableRes int resId, boolean dark) {
        Intent starter = new Intent(context, ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(WEB_TITLE, title);
        bundle.putString(WEB_URL, url);
        bundle.putInt(WEB_COLOR, color);
        bundle.putInt(WEB_TAB_RES, resId);
        bundle.putBoolean(DARK_THEME,dark);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }
    public static void start(Context context, String title, String url) {
        // Passes -1 for both the color and the drawable, so the toolbar keeps its layout
        // background and the status bar is not tinted. Passes false for dark, so the icons stay in
        // their default style.
        start(context,title, url, -1, -1, false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atannounce;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            targetUrl = bundle.getString(WEB_URL);
            themeColor = bundle.getInt(WEB_COLOR, -1);
            tabRes = bundle.getInt(WEB_TAB_RES, -1);
            darkTheme = bundle.getBoolean(DARK_THEME);
        }
        webView = (WebView) findViewById(R.id.webView);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Either a color or a drawable triggers tinting. fillStatusBar prefers the color when both
        // are given.
        if (themeColor != -1 || tabRes != -1) {
            setFillStatusBar(false);
            fillStatusBar();

        }
        // For dark toolbars, swaps the return icon for a white one and turns the title and close
        // texts white.
        if (darkTheme) {
            ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_return);
            btnReturn.setImageResource(R.drawable.topmenu_fanhuiicon_white);
            tbTitle.setTextColor(Color.WHITE);
            TextView tvClose = (TextView) findViewById(R.id.tv_close);
            tvClose.setTextColor(Color.WHITE);
        }

        anchor = findViewById(R.id.anchor);
        // Records the long-press point on the anchor view, so the image popup menu opens where the
        // finger is. The coordinates are relative to the WebView.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                anchor.setX(x);
                anchor.setY(y);
            }
        });

    }

    /**
     * Tints the status bar and the toolbar with the same value, so the two look continuous.
     * Example: color 0xFF2196F3 sets both to that blue, and tabRes is then ignored.
     */
    private void fillStatusBar() {
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        if (themeColor != -1) {
            systemBarTintManager.setStatusBarTintColor(themeColor);
            toolbar.setBackgroundColor(themeColor);
        } else {
            systemBarTintManager.setStatusBarTintResource(tabRes);
            toolbar.setBackgroundResource(tabRes);
        }

    }

    @Override
    protected void initListener() {
        // The return button goes through onBackPressed, so it steps back in web history first.
        // Close finishes the screen at once.
        toolbar.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initData() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the loaded pages' scripts to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        if (sceneTitle != null) {
            tbTitle.setText(sceneTitle);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上允许https页面加载http图片
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals(ATConstants.USER_FEEDBACK_CLOSE)) {
                    finish();
                } else if (url.startsWith("ata://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When no fixed title is set, the page's own title fills the toolbar once loading
                // finishes.
                if (sceneTitle == null) {
                    tbTitle.setText(view.getTitle());
                }
            }
        });
        webView.loadUrl(targetUrl);
        // Feeds every touch to the gesture detector so onLongPress can move the anchor. Returning
        // false leaves the WebView to scroll and click as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits are handled, and getExtra holds the image URL. Returning true
                // consumes the long click. For any other hit type, false lets the WebView's
                // default long-press behavior run.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                boolean result_deal = false;
                if (null != result) {
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE) {// 图片类型
                        showPopupMenu(result.getExtra());
                        result_deal = true;
                    }
                }

                return result_deal;
            }
        });
    }

    /**
     * The menu is anchored on the view that onLongPress moved, so it appears at the press point.
     * Only the download item does anything.
     */
    private void showPopupMenu(final String url) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_webview_pic);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.download:
                        downloadPic(url);
                        break;
                }

                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * 下载网页图片
     */
    private void downloadPic(String url) {
        IRequest.download(this, url)
                .fileName(url.substring(url.lastIndexOf("/")))
                .fileFolder(FileManager.getVideoSaveDir())
                .isDeleteOld(true)
                .execute(new SimpleDownloadListener() {

                    @Override
                    public void onFinish(int what, String filePath) {
                        // A successful save shows a toast and passes the saved path to the media
                        // scanner.
                        Toast.makeText(ATAnnounceActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        notifySysPicInserted(filePath);
                    }

                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        Toast.makeText(ATAnnounceActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(int what) {
                        Toast.makeText(ATAnnounceActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Passing null MIME types lets the scanner infer the type. The null callback means the scan
     * runs without reporting back.
     */
    private void notifySysPicInserted(String filePath) {
        // 通知图库更新
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
