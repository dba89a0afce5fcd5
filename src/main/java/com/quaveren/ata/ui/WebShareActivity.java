/*
 * Shows a web page inside the app, configured by a JSON string passed in the "jump" extra. The
 * base class drives the order: initView finds the views, then initData parses the JSON into fields
 * (analyzeData), styles the header from them (setConfigData) and only then loads the page
 * (initWebview), so the fields are filled before the WebView starts loading. A WebViewClient
 * handles navigation and shows or hides the back/forward bar. A bottom menu dialog calls back into
 * refresh, external browser, complaint and share actions, and these all read the same url and
 * share fields.
 */
package com.quaveren.ata.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.module.bean.WebShareDataBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.dialog.WebMenuBottomDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.utils.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebShareActivity extends ATBaseActivity implements
    View.OnClickListener {

  /**
   * Intent extra key for the JSON config; both start helpers write it and analyzeData reads it.
   */
  private static final String JUMP = "jump";
  private WebView web_wv;
  private RelativeLayout function_bottom_control_rl;
  private Toolbar toolbar;
  private WebMenuBottomDialog webMenuBottomDialog;
  private TextView title_tv;
  private ProgressBar load_pb;
  // config
  private String url = "https://www.bilibili.com/";

  /**
   * Header settings from the JSON: h_enable 1 shows the toolbar and any other value hides it;
   * colors end up as "#rrggbb" or "#aarrggbb" strings, or null when expandColorString rejects the
   * input.
   */
  private int h_enable = 1;
  private String h_bg_color = "#ffffffff";
  private String h_font_color = "#ff00ff00";
  private String h_title = "";
  /**
   * Menu option flags handed unchanged to WebMenuBottomDialog.setMenuOption each time the menu
   * opens.
   */
  private int option_refresh = 1;
  private int option_browser = 1;
  private int option_complain = 1;
  private int option_share = 1;

  // share
  private String share_title = "";
  /**
   * Share fields copied from the JSON and passed to ShareDialog as they are.
   */
  private String share_url = "";
  private String share_img = "";
  private String share_desc = "";

  @Override
  public int getLayoutResId() {
    // The base onCreate calls this before it checks fillStatusBar, so turning it off here stops
    // the base from repainting the status bar white after setConfigData has applied the configured
    // header color.
    setFillStatusBar(false);
    return R.layout.activity_web_share;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    ImageButton topMenuIb = (ImageButton) findViewById(R.id.top_menu_ib);
    topMenuIb.setOnClickListener(this);
    ImageButton leftControlIb = (ImageButton) findViewById(R.id.left_control_ib);
    leftControlIb.setOnClickListener(this);
    ImageButton rightControlIb = (ImageButton) findViewById(R.id.right_control_ib);
    rightControlIb.setOnClickListener(this);
    web_wv = (WebView) findViewById(R.id.web_wv);
    function_bottom_control_rl = (RelativeLayout) findViewById(R.id.function_bottom_control_rl);
    title_tv = (TextView) findViewById(R.id.title_tv);
    load_pb = (ProgressBar) findViewById(R.id.load_pb);
    // The bar stays visible until the first onPageFinished hides it; later page loads never show
    // it again.
    load_pb.setVisibility(View.VISIBLE);
    hideVirtualKey();
  }

  private void initWebview() {
    WebSettings webSettings = web_wv.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBlockNetworkImage(false);

    // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load some
    // HTTP resources.
    if (Build.VERSION.SDK_INT >= 21) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    web_wv.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("ata://")) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);
        } else {
          view.loadUrl(url);
        }
        // Returning true tells the WebView the load was handled here, so it never opens a link on
        // its own.
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String loadUrl) {
        if (load_pb.getVisibility() == View.VISIBLE) {
          load_pb.setVisibility(View.GONE);
        }

        // The page's title is used only when no header title was set: h_title "" shows the
        // document title, while "Help" keeps "Help" on every page.
        if (TextUtils.isEmpty(title_tv.getText())) {
          title_tv.setText(view.getTitle());
        }

        Log.e("sjq", "onPageFinished: " + loadUrl);
        // Here url is the activity field, the start address. The bar shows only when there is
        // history and the finished page is not the start page: going from start page A to page B
        // gives canGoBack true and B differs from A, so the bar shows; going back to A hides it
        // again.
        if (web_wv.canGoForward() || web_wv.canGoBack()) {
          if (!url.equals(loadUrl)) {
              function_bottom_control_rl.setVisibility(View.VISIBLE);
          } else {
              function_bottom_control_rl.setVisibility(View.GONE);
          }
        } else {
          function_bottom_control_rl.setVisibility(View.GONE);
        }
      }
    });
    web_wv.loadUrl(url);
  }

  @Override
  protected void initListener() {

  }

  @Override
  protected void initData() {
    // Order matters: setConfigData and initWebview read the fields that analyzeData fills.
    analyzeData();
    setConfigData();
    initWebview();
  }

  private void fillStatusBar() {
    // set status bar text black
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    SystemBarTintManager tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);
    tintManager.setStatusBarTintColor(getResources().getColor(
        R.color.divider_gray));
    toolbar.setBackgroundColor(getResources().getColor(R.color.divider_gray));

  }

  /**
   * Writes the flags into the window's layout params rather than the decor view; with
   * SYSTEM_UI_FLAG_IMMERSIVE the navigation bar stays hidden while the user interacts, until an
   * edge swipe reveals it.
   */
  private void hideVirtualKey() {
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
        .SYSTEM_UI_FLAG_IMMERSIVE;
    window.setAttributes(params);
  }

  @Override
  public void onInnerClick(View v) {
    super.onInnerClick(v);
    switch (v.getId()) {
      case R.id.top_menu_ib:
        showMenuDialog();
        break;
      case R.id.left_control_ib:
        controlWeb(1);
        break;
      case R.id.right_control_ib:
        controlWeb(0);
        break;
    }
  }

  private void showMenuDialog() {
    // The flags are set on every opening, so the dialog always reflects the current option fields.
    webMenuBottomDialog.show();
    webMenuBottomDialog.setMenuOption(option_refresh, option_browser,
        option_complain, option_share);
  }

  private void shareContent() {
    ShareDialog shareDialog = new ShareDialog(this, "share_web");
    shareDialog.setShareData(share_title, share_url, share_img, share_desc);
    shareDialog.show();
  }

  /**
   * @param controlType
   *          1 as back 0 as forward
   */
  private void controlWeb(int controlType) {
    // Any value other than 0 or 1 does nothing, and a move is skipped when the history has no
    // entry in that direction.
    if (controlType == 0) {
      if (web_wv.canGoForward()) {
        web_wv.goForward();
      }
    } else if (controlType == 1) {
      if (web_wv.canGoBack()) {
        web_wv.goBack();
      }
    }
  }

  private void openBySysBrowser() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);

    // Hands the url field to whichever app handles ACTION_VIEW for it, including any auth
    // parameters added in analyzeData.
    Uri CONTENT_URI_BROWSERS = Uri.parse(url);

    intent.setData(CONTENT_URI_BROWSERS);
    startActivity(intent);
  }

  private void goComplain() throws UnsupportedEncodingException {
    Intent announceIntent = new Intent(this, ATAnnounceActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("web_title", getString(R.string.complaint));
    // Token and uin come from the "userInfo" preferences; the finished address goes to
    // ATAnnounceActivity as "web_url", with the complaint string as "web_title".
    SPUtils sp = new SPUtils(MyApplication.getInstance(), "userInfo");
    String token = sp.getString("token");
    String uin = sp.getString("uin");
    String encodeUrl = URLEncoder.encode(url, "utf-8");
    String complainUrl = ATConstants.USER_REPORT + "?" +
        "type=3&"+
        "url=" + encodeUrl + "&" +
        "token="+token+"&" +
        "uin=" + uin + "&" +
        "appid="+ "YOUR_APP_ID";
    bundle.putString("web_url", complainUrl);
    announceIntent.putExtras(bundle);
    startActivity(announceIntent);

  }

  private void analyzeData() {
    String jumpJson = getIntent().getStringExtra(JUMP);
    // A missing or empty extra calls finish() and leaves every field at its default.
    if (TextUtils.isEmpty(jumpJson)) {
      finish();
    } else {
      // 是json
      Gson gson = new Gson();
      // Gson maps the JSON keys onto WebShareDataBean. getSetting() and getH_options() are
      // dereferenced directly, so the JSON must contain those objects.
      WebShareDataBean webShareDataBean = gson.fromJson(jumpJson,
          WebShareDataBean.class);
      url = webShareDataBean.getUrl();
      h_enable = webShareDataBean.getSetting().getH_enable();
      // Normalised to a form Color.parseColor accepts, or null so that setConfigData falls back to
      // a resource color.
      h_bg_color = expandColorString(webShareDataBean.getSetting()
          .getH_bg_color());
      h_font_color = expandColorString(webShareDataBean.getSetting()
          .getH_font_color());
      h_title = webShareDataBean.getSetting().getH_title();
      option_refresh = webShareDataBean.getSetting().getH_options()
          .getRefresh();
      option_browser = webShareDataBean.getSetting().getH_options()
          .getBrowser();
      option_complain = webShareDataBean.getSetting().getH_options()
          .getReport();
      option_share = webShareDataBean.getSetting().getH_options().getShare();
      share_url = webShareDataBean.getShare_url();
      share_title = webShareDataBean.getShare_title();
      share_img = webShareDataBean.getShare_img();
      share_desc = webShareDataBean.getShare_desc();
      if (webShareDataBean.getNeed_auth() == 1) {
        SPUtils sp = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = sp.getString("token");
        String uin = sp.getString("uin");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("uin", uin);
        builder.appendQueryParameter("appid", "YOUR_APP_ID");
        url = builder.build().toString();
      }

      // The menu dialog is created only on this branch, once per activity, and wired to the
      // listener below.
      webMenuBottomDialog = new WebMenuBottomDialog(WebShareActivity.this);
      webMenuBottomDialog
          .setOnWebMenuBottomClickListener(onWebMenuBottomClickListener);
    }
  }

  private void setConfigData() {
    // Any h_enable other than 1 hides the whole toolbar and leaves the status bar as the base set
    // it.
    if (h_enable != 1) {
      // title hide
      toolbar.setVisibility(View.GONE);
    } else {
      // title config
      title_tv.setText(h_title);
      // An empty font color, including a null from expandColorString, falls back to
      // R.color.text_color.
      title_tv.setTextColor(TextUtils.isEmpty(h_font_color) ? getResources()
          .getColor(R.color.text_color) : Color.parseColor(h_font_color));
      // set status bar text black
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      // The status bar tint and the toolbar background get the same color so they read as one
      // header, and both are white when no valid color was given.
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      tintManager.setStatusBarTintEnabled(true);
      tintManager
          .setStatusBarTintColor(TextUtils.isEmpty(h_bg_color) ? getResources()
              .getColor(R.color.white) : Color.parseColor(h_bg_color));
      toolbar.setBackgroundColor(TextUtils
          .isEmpty(h_bg_color) ? getResources()
          .getColor(R.color.white) : Color.parseColor(h_bg_color));
    }
  }

  /**
   * Accepts only strings starting with '#'. "#abc" doubles each digit to "#aabbcc", and lengths 7
   * or 9 pass through unchanged. Anything else, such as "red" or "#abcd", returns null.
   */
  private String expandColorString(String color) {
    String result = null;
    if (TextUtils.isEmpty(color) || (color.charAt(0) != '#')) {
    } else {
      if (color.length() == 4) {
        result = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2)
            + color.charAt(2) + color.charAt(3) + color.charAt(3);
      } else if (color.length() == 7 || color.length() == 9) {
        result = color;
      }
    }
    return result;
  }

  /**
   * Callbacks the menu dialog invokes for its four entries; each forwards to the matching action
   * in this activity.
   */
  private WebMenuBottomDialog.OnWebMenuBottomClickListener onWebMenuBottomClickListener = new WebMenuBottomDialog.OnWebMenuBottomClickListener() {

    @Override
    public void refresh() {
      web_wv.reload();
    }

    @Override
    public void openByBrowser() {
      openBySysBrowser();
    }

    @Override
    public void complain() {
      try {
        // The checked exception comes only from URLEncoder.encode with a charset name, and every
        // Java platform must support UTF-8.
        goComplain();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void share() {
      shareContent();
    }
  };

  /**
   * Callers pass the raw JSON; it is parsed only when analyzeData runs in the new activity.
   */
  public static void start(Context context, String jsonString) {
    Intent intent = new Intent(context, WebShareActivity.class);
    intent.putExtra(JUMP, jsonString);
    context.startActivity(intent);
  }

  /**
   * Like start, except the result returns to the fragment's onActivityResult with requestCode.
   */
  public static void startForResult(Fragment fragment, String jsonString, int requestCode) {
    Intent intent = new Intent(fragment.getContext(), WebShareActivity.class);
    intent.putExtra(JUMP, jsonString);
    fragment.startActivityForResult(intent, requestCode);
  }
}
