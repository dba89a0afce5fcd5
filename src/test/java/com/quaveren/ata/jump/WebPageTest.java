package com.quaveren.ata.jump;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.WebShareActivity;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.dialog.WebMenuBottomDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private BackendServer server;
    private Accounts.User user;
    private String pageUrl;
    private String nextUrl;

    @Before
    public void setUp() throws Exception {
        // Signing in comes first so that user.id exists for the deep link built below and
        // user.token for the auth parameters the tests expect.
        user = signedIn("阿青");
        server = com.quaveren.ata.AppTestSupport.backend();
        // The jump payload is URI-encoded because it sits inside an href query. link() returns it
        // still encoded, as the WebViewClient would receive it.
        String jump = Uri.encode("{\"page\":\"go_user_home\",\"user_id\":\"" + user.id + "\"}");
        nextUrl = server.shares.page("rules.html", "<html><head><title>规则</title></head><body>规则</body></html>");
        pageUrl = server.shares.page("event.html", "<html><head><title>活动页</title></head><body>"
                + "<a id=\"app\" href=\"ata://open?jump=" + jump + "\">打开ATA</a>"
                + "<a id=\"next\" href=\"" + nextUrl + "\">规则</a></body></html>");
    }

    /**
     * Opens with the header enabled (h_enable 1).
     */
    private WebShareActivity open(String options) throws Exception {
        return open(1, options);
    }

    /**
     * Builds a go_webpage jump with need_auth 1, header colours, a title and share fields, runs it
     * from a plain host Activity, and builds the WebShareActivity from the intent that jump
     * started. options is spliced in raw, so it must be a JSON object string with refresh,
     * browser, report and share flags. The test expects the three-digit #f00 to end up as
     * Color.RED on the toolbar and #336699 as the title's text colour. share_url is pageUrl
     * without auth parameters, which the clipboard check relies on.
     */
    private WebShareActivity open(int header, String options) throws Exception {
        String jump = "{\"page\":\"go_webpage\",\"url\":\"" + pageUrl + "\",\"need_auth\":1,"
                + "\"setting\":{\"h_enable\":" + header + ",\"h_bg_color\":\"#f00\",\"h_font_color\":\"#336699\",\"h_title\":\"活动\","
                + "\"h_options\":" + options + "},"
                + "\"share_url\":\"" + pageUrl + "\",\"share_title\":\"周末活动\",\"share_img\":\"\",\"share_desc\":\"一起来\"}";
        // A bare host Activity gives handleJump a Context, and its shadow records the intent the
        // jump starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpHelper.handleJump(from, new JSONObject(jump));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs the lifecycle through resume, so the page has already asked the WebView to
        // load before tests read getLastLoadedUrl.
        return Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();
    }

    /** The page as the WebView gets it from the stand-in. */
    private static String link(String url, String id) throws Exception {
        // Fetches the served HTML, the same bytes the WebView would load, and returns the href of
        // the anchor with the given id. The regex needs id directly followed by one space and
        // href, as setUp writes the anchors. If the anchor is missing, assertTrue fails the test.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void pageLoadsWithHeaderAuthLinksAndHistoryBar() throws Exception {
        // Refresh and share are on, browser and report are off; the menu rows are expected to
        // follow these flags.
        WebShareActivity page = open("{\"refresh\":1,\"browser\":0,\"report\":0,\"share\":1}");
        WebView web = page.findViewById(R.id.web_wv);
        ShadowWebView shadow = shadowOf(web);
        page.findViewById(R.id.top_menu_ib).performClick();
        WebMenuBottomDialog menu = (WebMenuBottomDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.refresh_tv).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.browser_tv).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.complain_tv).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_tv).getVisibility());
        menu.dismiss();
        // The loaded URL is pageUrl plus auth parameters. Clearing the query must give back
        // pageUrl exactly, and token, uin and appid must all be present.
        Uri loaded = Uri.parse(shadow.getLastLoadedUrl());
        assertEquals(pageUrl, loaded.buildUpon().clearQuery().build().toString());
        assertEquals(user.token, loaded.getQueryParameter("token"));
        assertEquals(String.valueOf(user.id), loaded.getQueryParameter("uin"));
        assertEquals("YOUR_APP_ID", loaded.getQueryParameter("appid"));

        TextView title = page.findViewById(R.id.title_tv);
        assertEquals("活动", title.getText().toString());
        assertEquals(Color.parseColor("#336699"), title.getCurrentTextColor());
        View toolbar = page.findViewById(R.id.tool_bar);
        assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());

        WebViewClient client = shadow.getWebViewClient();
        String appLink = link(pageUrl, "app");
        assertTrue(client.shouldOverrideUrlLoading(web, appLink));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(appLink, view.getDataString());
        assertEquals(SplashActivity.class.getName(),
                view.resolveActivity(page.getPackageManager()).getClassName());

        View bar = page.findViewById(R.id.function_bottom_control_rl);
        // the WebView keeps its history
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        // History is pushed before onPageFinished so the bar's visibility is worked out with the
        // entry already present. With one page in history the bar stays hidden.
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, bar.getVisibility());
        String next = link(pageUrl, "next");
        // An ordinary http link is not handed off to another app; it loads in the same WebView, so
        // getLastLoadedUrl becomes next.
        client.shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(next);
        client.onPageFinished(web, next);
        // With two history entries the bar appears, and its left button goes back exactly once.
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.findViewById(R.id.left_control_ib).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void menuRefreshesOpensBrowserReportsAndShares() throws Exception {
        // All four menu options are on here.
        WebShareActivity page = open("{\"refresh\":1,\"browser\":1,\"report\":1,\"share\":1}");
        WebView web = page.findViewById(R.id.web_wv);
        // Captured before using the menu, so the browser and report steps compare against the URL
        // actually loaded, auth parameters included.
        String loaded = shadowOf(web).getLastLoadedUrl();
        page.findViewById(R.id.top_menu_ib).performClick();
        WebMenuBottomDialog menu = (WebMenuBottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        menu.findViewById(R.id.refresh_tv).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The same menu reference is reused, so these steps expect top_menu_ib to show the same
        // WebMenuBottomDialog instance again.
        page.findViewById(R.id.top_menu_ib).performClick();
        menu.findViewById(R.id.browser_tv).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(loaded, browser.getDataString());

        page.findViewById(R.id.top_menu_ib).performClick();
        menu.findViewById(R.id.complain_tv).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        // The report row opens ATAnnounceActivity. Its web_url is ATConstants.USER_REPORT with
        // type 3, the loaded page URL as url, and the user's token.
        assertEquals(ATAnnounceActivity.class.getName(), report.getComponent().getClassName());
        Uri reportUrl = Uri.parse(report.getStringExtra("web_url"));
        assertEquals(ATConstants.USER_REPORT, reportUrl.buildUpon().clearQuery().build().toString());
        assertEquals("3", reportUrl.getQueryParameter("type"));
        assertEquals(loaded, reportUrl.getQueryParameter("url"));
        assertEquals(user.token, reportUrl.getQueryParameter("token"));

        page.findViewById(R.id.top_menu_ib).performClick();
        // The share row opens a ShareDialog. Its share_url row copies the jump's share_url, which
        // is pageUrl without auth parameters, to the clipboard.
        menu.findViewById(R.id.share_tv).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_url).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(pageUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void headerOffHidesTheTitleBarAndItsMenu() throws Exception {
        // With h_enable 0 the toolbar is gone but the page still loads. startsWith is used because
        // auth parameters follow pageUrl.
        WebShareActivity page = open(0, "{\"refresh\":1,\"browser\":1,\"report\":1,\"share\":1}");
        assertEquals(View.GONE, page.findViewById(R.id.tool_bar).getVisibility());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl().startsWith(pageUrl));
    }
}
