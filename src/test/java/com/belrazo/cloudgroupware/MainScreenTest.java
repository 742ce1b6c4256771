/*
 * Checks how the main screen's WebView clients and bridge react to page events and user input,
 * with the test server as the app's own host. Each test starts the main screen and calls
 * WebViewClient, WebChromeClient or bridge methods directly. It reads the outcome from the last
 * URL loaded, the next started activity, the latest dialog or toast, or the preferences. Helpers
 * hold the repeated steps: client fetches the WebViewClient, browserFor expects a link to leave
 * the app, back presses the back key on a page, and fling swipes across the WebView. POINT, setGps
 * and the server come from the base class.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Util.AlertUtil;
import com.belrazo.cloudgroupware.dialog.BasicDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppUtil;
import app.bridge.DeviceUtils;
import permission.PermissionActivity;

/** GPS attendance, links, page events, the back key, the network check and swipes. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void gpsPointCheckAsksForLocationThenAnswersInOrOutOfThePoint() {
        BelrazoHybridActivity main = startMain();
        setGps(main, true, 37.5666, 126.9781);
        // Without location permission, checkGPSPoint starts PermissionActivity with the
        // permissions it needs. Granting them there under request code 1000 lets the check run and
        // answer the page.
        bridge(main).checkGPSPoint(POINT);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        String[] asked = ask.getStringArrayExtra("permissions");
        permissions.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The answer is Y for inside the point, then the position with longitude first and
        // latitude second, the reverse of the order given to setGps.
        assertEquals("javascript:gpsCheckResult('Y|126.9781|37.5666');", lastUrl(main));

        // A position far from the same point answers N.
        setGps(main, true, 35.1796, 129.0756);
        bridge(main).checkGPSPoint(POINT);
        assertEquals("javascript:gpsCheckResult('N|129.0756|35.1796');", lastUrl(main));

        // An empty point skips the comparison and calls gpsCheckResult2 with the position only.
        bridge(main).checkGPSPoint("");
        assertEquals("javascript:gpsCheckResult2('129.0756|35.1796');", lastUrl(main));
    }

    @Test
    public void gpsOffOffersTheLocationSettings() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        BelrazoHybridActivity main = startMain();
        // With GPS off, the check shows a dialog. Its negative button tells the page
        // stopGPSPointCheck and shows a toast starting with "GPS".
        setGps(main, false, 37.5666, 126.9781);
        bridge(main).checkGPSPoint(POINT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:stopGPSPointCheck()", lastUrl(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GPS"));

        bridge(main).checkGPSPoint(POINT);
        // The positive button opens the location settings for result. Coming back with GPS on asks
        // the page to run callGPSPointCheck again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        setGps(main, true, 37.5666, 126.9781);
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals("javascript:callGPSPointCheck()", lastUrl(main));
    }

    @Test
    public void geolocationPromptIsAnsweredWithThePermission() {
        BelrazoHybridActivity main = startMain();
        boolean[] answer = new boolean[2];
        // answer[0] records that the callback ran, and answer[1] records the allow flag it got.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> {
            answer[0] = true;
            answer[1] = allow;
        };
        // Without the permission the prompt waits for the result under request code 7123, and a
        // denial answers not allowed.
        shadowOf(webViewOf(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.getUrl(), callback);
        assertFalse(answer[0]);
        main.onRequestPermissionsResult(7123, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answer[0]);
        assertFalse(answer[1]);

        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        // When the permission is already held, the prompt is answered allowed at once.
        shadowOf(webViewOf(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.getUrl(), callback);
        assertTrue(answer[1]);
    }

    private static WebViewClient client(BelrazoHybridActivity main) {
        return shadowOf(webViewOf(main)).getWebViewClient();
    }

    private static Intent browserFor(BelrazoHybridActivity main, String url) {
        // Requires the client to take over the link, and returns the intent it started.
        assertTrue(client(main).shouldOverrideUrlLoading(webViewOf(main), url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheDialerTheBrowserOrStayInTheApp() {
        BelrazoHybridActivity main = startMain();
        WebView webView = webViewOf(main);
        // tel: links open the dialer, while attachment download links stay in the WebView.
        assertEquals(Intent.ACTION_DIAL, browserFor(main, "tel:0212345678").getAction());
        assertFalse(client(main).shouldOverrideUrlLoading(webView, server.getUrl() + "/DownloadAttach.aspx?id=1"));

        // With userid and compid stored, an SSO link on the app's own host opens outside the app
        // with a USERID parameter appended. The same path on another host opens unchanged.
        AppUtil.putPref(app, "userid", "dXNlcg==");
        AppUtil.putPref(app, "compid", "Y29tcA==");
        assertEquals(server.getUrl() + "/ezviewx/seaha_get_sso.aspx?a=1&USERID=user@comp",
                browserFor(main, server.getUrl() + "/ezviewx/seaha_get_sso.aspx?a=1").getDataString());
        assertEquals("https://sso.example/ezviewx/seaha_get_sso.aspx?a=1",
                browserFor(main, "https://sso.example/ezviewx/seaha_get_sso.aspx?a=1").getDataString());
        // Links to other hosts open in the browser whatever their query or subdomain holds.
        assertEquals("https://news.example/?to=worksuite.example", browserFor(main, "https://news.example/?to=worksuite.example").getDataString());
        assertEquals("https://meet.worksuite.example/room", browserFor(main, "https://meet.worksuite.example/room").getDataString());
        assertEquals("https://news.example/", browserFor(main, "https://news.example/").getDataString());

        // Other pages on the app's host stay in the WebView and start nothing.
        assertFalse(client(main).shouldOverrideUrlLoading(webView, server.getUrl() + "/board.aspx"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // pinLogin.aspx is taken over and reloaded in the WebView with devid set to the device's
        // unique id.
        assertTrue(client(main).shouldOverrideUrlLoading(webView, server.getUrl() + "/pinLogin.aspx?lang=2"));
        assertEquals(server.getUrl() + "/pinLogin.aspx?lang=2&devid=" + DeviceUtils.getUniqueDeviceId(main), lastUrl(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageStartedOffTheServerGoesBackAndOpensInTheBrowser() {
        BelrazoHybridActivity main = startMain();
        // lastMoveUrl is the page to return to. A page started on another host sends the WebView
        // back there and opens the foreign URL in the browser.
        AppUtil.putPref(app, "lastMoveUrl", server.getUrl() + "/snsmobile/snsMobileMain.aspx");
        webViewOf(main).loadUrl("https://news.example/a?from=worksuite.example");
        client(main).onPageStarted(webViewOf(main), "https://news.example/a?from=worksuite.example", null);
        assertEquals(server.getUrl() + "/snsmobile/snsMobileMain.aspx", lastUrl(main));
        assertEquals("https://news.example/a?from=worksuite.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainPageMarksTheLoginAndResetsTheFailures() {
        BelrazoHybridActivity main = startMain();
        AppUtil.putPref(app, "PinFail", 3);
        AppUtil.putPref(app, "AuthFail", 2);
        // The main page URL, with its query and fragment, is stored whole as lastMoveUrl.
        // Finishing it sets isLogin "1" and resets PinFail and AuthFail to 0.
        String page = server.getUrl() + "/snsmobile/snsMobileMain.aspx?_call=al#_al";
        client(main).onPageFinished(webViewOf(main), page);
        assertEquals(page, AppUtil.getStringPref(app, "lastMoveUrl"));
        assertEquals("1", AppUtil.getStringPref(app, "isLogin"));
        assertEquals(0, AppUtil.getIntPref(app, "PinFail"));
        assertEquals(0, AppUtil.getIntPref(app, "AuthFail"));
    }

    private static String latestMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void certificateAndLoadErrorsAreShown() {
        BelrazoHybridActivity main = startMain();
        Handler handler = new Handler();
        // An untrusted certificate shows string11. Confirming cancels the request, and the WebView
        // keeps MIXED_CONTENT_NEVER_ALLOW.
        client(main).onReceivedSslError(webViewOf(main), handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, server.getUrl()));
        assertEquals(app.getString(R.string.string11), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("cancel", handler.answer);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webViewOf(main).getSettings().getMixedContentMode());

        handler = new Handler();
        // An invalid certificate shows string12, and the negative button cancels too.
        client(main).onReceivedSslError(webViewOf(main), handler, new SslError(SslError.SSL_INVALID, (SslCertificate) null, server.getUrl()));
        assertEquals(app.getString(R.string.string12), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", handler.answer);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error hides the WebView and shows the
        // NetworkError alert.
        client(main).onReceivedError(webViewOf(main), -2, "host lookup", server.getUrl() + "/snsmobile/snsMobileMain.aspx");
        assertEquals(app.getString(R.string.NetworkError), latestMessage());
        assertEquals(View.GONE, webViewOf(main).getVisibility());
    }

    @Test
    public void javaScriptAlertAndConfirmBecomeDialogs() {
        BelrazoHybridActivity main = startMain();
        // The shadow of each JsResult records whether it was cancelled. The alert's positive
        // button confirms it, and the confirm dialog's negative button cancels.
        JsResult alert = new JsResult(r -> { });
        shadowOf(webViewOf(main)).getWebChromeClient().onJsAlert(webViewOf(main), server.getUrl(), "saved", alert);
        assertEquals("saved", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shadowOf(alert).wasCancelled());

        JsResult confirm = new JsResult(r -> { });
        shadowOf(webViewOf(main)).getWebChromeClient().onJsConfirm(webViewOf(main), server.getUrl(), "delete?", confirm);
        assertEquals("delete?", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void basicDialogShowsItsTextsAndButtons() {
        BelrazoHybridActivity main = startMain();
        boolean[] confirmed = {false};
        // With a single button the left one is hidden, the right one runs the listener, and close
        // dismisses the dialog.
        BasicDialog dialog = AlertUtil.showAlert(main, "알림", "저장했습니다.", "확인", v -> confirmed[0] = true, false);
        assertTrue(dialog.isShowing());
        assertEquals("저장했습니다.", ((TextView) dialog.findViewById(R.id.dialog_basic_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_basic_left).getVisibility());
        dialog.findViewById(R.id.dialog_basic_right).performClick();
        assertTrue(confirmed[0]);
        dialog.findViewById(R.id.dialog_basic_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private String back(BelrazoHybridActivity main, String page) {
        // Loads the page, allows going back, then presses back; the last URL shows where back led.
        webViewOf(main).loadUrl(page);
        shadowOf(webViewOf(main)).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return lastUrl(main);
    }

    @Test
    public void backKeyLeadsEachViewPageToItsList() {
        BelrazoHybridActivity main = startMain();
        String s = server.getUrl();
        // View pages lead back to their list with the list's parameters. Approval adds
        // iscontent=YES, board adds a fragment naming the board, and NoticeView with issort C or D
        // gives gubun 1 or 2.
        assertEquals(s + "/ApprovalMobileMain.aspx?page=2&gubun=3&docid=d&appid=a&filename=f&iscontent=YES",
                back(main, s + "/ApprovalContent.aspx?page=2&gubun=3&docid=d&appid=a&filename=f"));
        assertEquals(s + "/BoardMobileMain.aspx?boardid=b1&page=4#_bdl_b1", back(main, s + "/BoardView.aspx?BoardID=b1&page=4"));
        assertEquals(s + "/ReportMobileMain.aspx?gubun=g", back(main, s + "/ReportView.aspx?Gubun=g"));
        assertEquals(s + "/NoticeMobileMain.aspx?gubun=1", back(main, s + "/NoticeView.aspx?issort=C"));
        assertEquals(s + "/NoticeMobileMain.aspx?gubun=2", back(main, s + "/NoticeView.aspx?issort=D"));
        // The email view opens the left menu instead of going back. Other pages go back through
        // window.history in JavaScript.
        assertEquals("javascript:$('#showLeftMenu').click()", back(main, s + "/EmailView.aspx?id=1"));
        assertEquals("Javascript:window.history.back();", back(main, s + "/Schedule.aspx?id=1"));
    }

    @Test
    public void backKeyOnLoginOrMainPageAsksToExit() {
        BelrazoHybridActivity main = startMain();
        // The login page and the main page ask to exit instead of going back; the dialog record is
        // reset so each round reads its own alert.
        for (String page : new String[]{"/Login.aspx?isapp=YES&lang=2", "/snsmobile/snsMobileMain.aspx"}) {
            ShadowAlertDialog.reset();
            back(main, server.getUrl() + page);
            assertEquals(app.getString(R.string.ProgramExit), latestMessage());
        }
    }

    @Test
    public void startWithoutANetworkShowsTheNetworkError() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With both mobile and Wi-Fi disconnected, the start shows NetworkError and loads no URL.
        // The controller is torn down afterwards.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ActivityController<BelrazoHybridActivity> controller = Robolectric.buildActivity(BelrazoHybridActivity.class).setup();
        assertEquals(app.getString(R.string.NetworkError), latestMessage());
        assertNull(lastUrl(controller.get()));
        controller.pause().stop().destroy();
    }

    private static void fling(View view, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // Four events 10 ms apart, all at y 300: down at fromX, two moves, then up at toX. The
        // listener must consume none of them, so they still reach the WebView.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * i / 3, 300, 0);
            assertFalse(listener.onTouch(view, event));
        }
    }

    @Test
    public void swipeCallsThePageSwipeFunctions() {
        BelrazoHybridActivity main = startMain();
        // A right-to-left swipe of 400 pixels calls iosCallSwipeLeft, and the reverse swipe calls
        // iosCallSwipeRight.
        fling(webViewOf(main), 500, 100);
        assertEquals("javascript:iosCallSwipeLeft('')", lastUrl(main));
        fling(webViewOf(main), 100, 500);
        assertEquals("javascript:iosCallSwipeRight('')", lastUrl(main));
    }
}
