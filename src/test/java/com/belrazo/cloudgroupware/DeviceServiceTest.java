/*
 * Drives the main screen's page bridge against the test server's device records. It checks both
 * the strings the bridge returns and what it leaves in the server record and in the app's
 * preferences. Each test starts the main screen through the base class and takes its bridge. It
 * then changes the server entry for deviceId with markDevice to see how the bridge answers. The
 * state codes are used only as the assertions show them: "1" after registration, "3" answered as
 * LOST, "2" as NOTUSE and "4" after changeUser. The bridge, the server and the assertions share
 * the preferences and the server record, so the steps must run in the order written.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.bridge.AndroidBridge;
import app.bridge.AppUtil;

/** The page's calls that go through the device-management service. */
public class DeviceServiceTest extends AppTestBase {

    @Test
    public void setUserInfoRegistersANewDeviceAndRefusesLostOrUnusedOnes() {
        AndroidBridge bridge = bridge(startMain());
        // First registration answers OK. The bridge stores MobileRegState "1" locally, and the
        // server record for this device moves to state "1".
        assertEquals("OK", bridge.setUserInfo("comp", "user"));
        assertEquals("1", AppUtil.getStringPref(app, "MobileRegState"));
        assertEquals("1", server.device(deviceId).state);
        // A second call for a device that is already registered still answers OK, so registration
        // can be repeated.
        assertEquals("OK", bridge.setUserInfo("comp", "user"));

        // markDevice changes the server record between calls, and the same setUserInfo call then
        // answers by that state: "3" gives LOST and "2" gives NOTUSE.
        server.markDevice(deviceId, "3");
        assertEquals("LOST", bridge.setUserInfo("comp", "user"));
        server.markDevice(deviceId, "2");
        assertEquals("NOTUSE", bridge.setUserInfo("comp", "user"));
    }

    @Test
    public void pinIsSavedAndCheckedAgainstTheDeviceState() {
        AndroidBridge bridge = bridge(startMain());
        // Before any setPin the answer is "NO"; after setPin it is "YES".
        assertEquals("NO", bridge.isSavePin());
        assertEquals("OK", bridge.setPin("1234"));
        assertEquals("YES", bridge.isSavePin());
        assertEquals("OK", bridge.checkPin("1234"));
        // A wrong PIN answers the failure count as a string, one higher on each wrong try: "1",
        // then "2". The right PIN answers OK.
        assertEquals("1", bridge.checkPin("0000"));
        assertEquals("2", bridge.checkPin("0000"));
        // The device state at the server decides before the PIN does: with state "3" or "2" even
        // the right PIN answers LOST or NOTUSE.
        server.markDevice(deviceId, "3");
        assertEquals("LOST", bridge.checkPin("1234"));
        server.markDevice(deviceId, "2");
        assertEquals("NOTUSE", bridge.checkPin("1234"));
    }

    @Test
    public void fiveAuthFailuresLockTheDeviceAtTheService() {
        AndroidBridge bridge = bridge(startMain());
        assertEquals(0, bridge.getAuthFail());
        // Four failures leave the server record unlocked. The fifth sets lockedToDevice, brings
        // the count to 5 and stores PinLock "YES".
        for (int i = 0; i < 4; i++) {
            bridge.setAuthFail();
        }
        assertFalse(server.device(deviceId).lockedToDevice);
        bridge.setAuthFail();
        assertTrue(server.device(deviceId).lockedToDevice);
        assertEquals(5, bridge.getAuthFail());
        assertEquals("YES", AppUtil.getStringPref(app, "PinLock"));
    }

    @Test
    public void passwordChangedAtTheServiceClearsThePinOnThePinLoginPage() throws Exception {
        BelrazoHybridActivity activity = startMain();
        AppUtil.putPref(app, "StoredPin", "1234");
        // setPassReAuth only marks the password change; nothing is shown until the PIN login page
        // reports it has finished loading.
        bridge(activity).setPassReAuth();
        WebView webView = webViewOf(activity);
        // Reporting pinLogin.aspx as finished through the WebViewClient is what raises the
        // password-change dialog and clears StoredPin.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.getUrl() + "/pinLogin.aspx?lang=2");
        // The dialog appears asynchronously, so the test polls until the latest dialog's message
        // equals the PasswordChange string.
        waitFor(() -> app.getString(R.string.PasswordChange).equals(messageOfLatestDialog()));
        assertEquals("", AppUtil.getStringPref(app, "StoredPin"));
        // Confirming the dialog sends the WebView to Login.aspx with ispasschange=YES and an empty
        // lang parameter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(server.getUrl() + "/Login.aspx?isapp=YES&lang=&ispasschange=YES", lastUrl(activity));
    }

    /**
     * Returns null while no alert exists, so waitFor can keep polling instead of failing on a null
     * dialog.
     */
    private static String messageOfLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void pushLockAndFingerprintSettingsAreKeptAtTheService() {
        AndroidBridge bridge = bridge(startMain());
        // Push use starts as "1". setPushState writes the value to the server, and getPushState
        // then reads the server's "0" back.
        assertEquals("1", bridge.getPushState());
        assertEquals("OK", bridge.setPushState("0"));
        assertEquals("0", server.device(deviceId).pushUse);
        assertEquals("0", bridge.getPushState());

        assertEquals("OK", bridge.setLockState("Y"));
        assertEquals("Y", server.device(deviceId).loginLock);
        assertEquals("Y", bridge.getLockState());
        // Any string is passed through: a non-ASCII value is stored at the server exactly as
        // given.
        bridge.setLockState("잠금");
        assertEquals("잠금", server.device(deviceId).loginLock);

        // Biometric starts off and reads true once setBiometric("Y") has answered OK.
        assertFalse(bridge.getBiometric());
        assertEquals("OK", bridge.setBiometric("Y"));
        assertTrue(bridge.getBiometric());
    }

    @Test
    public void settingsFailWithoutTheService() {
        AndroidBridge bridge = bridge(startMain());
        // Pointing ServerUrl at a closed local port makes every service call fail: the setters and
        // changeUser answer ERROR, and getPushState still answers "1".
        AppUtil.putPref(app, "ServerUrl", "http://127.0.0.1:1");
        assertEquals("ERROR", bridge.setPushState("0"));
        assertEquals("1", bridge.getPushState());
        assertEquals("ERROR", bridge.setBiometric("Y"));
        assertEquals("ERROR", bridge.changeUser());
    }

    @Test
    public void changeUserDeletesTheRegistrationAndTheAppFiles() throws Exception {
        AndroidBridge bridge = bridge(startMain());
        // Registering and setting a PIN first gives changeUser a registration and a PIN to remove.
        bridge.setUserInfo("comp", "user");
        bridge.setPin("1234");
        File file = new File(app.getFilesDir(), "note.txt");
        assertTrue(file.createNewFile());

        // changeUser deletes the files under the files folder but leaves the shared_prefs folder
        // in place. It empties StoredPin and MobileRegState and marks the device "4" at the
        // server.
        assertEquals("OK", bridge.changeUser());
        assertFalse(file.exists());
        assertTrue(new File(app.getFilesDir().getParent(), "shared_prefs").exists());
        assertEquals("", AppUtil.getStringPref(app, "StoredPin"));
        assertEquals("", AppUtil.getStringPref(app, "MobileRegState"));
        assertEquals("4", server.device(deviceId).state);
    }

    @Test
    public void appExitLogsOutAndClosesTheScreen() {
        BelrazoHybridActivity activity = startMain();
        CookieManager.getInstance().setCookie(server.getUrl(), "LoginCookie=abc");
        server.device(deviceId).loggedIn = true;
        // A login cookie and a logged-in server flag were set up, so the test can see appExit
        // remove all cookies, log out at the server and finish the activity.
        bridge(activity).appExit();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(server.device(deviceId).loggedIn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSendsTheKeptPushTokenForARegisteredUser() throws Exception {
        // userid, compid and server state "1" are set before start, so the user counts as
        // registered when the screen resumes and sends its kept token.
        AppUtil.putPref(app, "userid", "user");
        AppUtil.putPref(app, "compid", "comp");
        server.device(deviceId).state = "1";
        startMain();
        // The token is sent in the background, so the test polls the server record; the value in
        // DeviceUniqueToken must match the one received.
        waitFor(() -> !server.device(deviceId).token.isEmpty());
        String token = AppUtil.getStringPref(app, "DeviceUniqueToken");
        assertFalse(token.isEmpty());
        assertEquals(token, server.device(deviceId).token);
    }
}
