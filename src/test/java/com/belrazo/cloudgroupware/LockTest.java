/*
 * Checks the lock screen that the main screen opens on resume, the fingerprint activity, and the
 * results each hands back. Tests keep an ActivityController to pause and resume the main screen.
 * They then give the started intents to Robolectric to build LockCheckActivity and
 * BiometricDemoActivity. Results return through receiveResult with the code and intent the child
 * set. State crosses screens in preferences such as LockState, isNeedCheckLock and LOCK_APP_EXIT,
 * which the main screen reads on resume, so the order of pause, receiveResult and resume matters.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Activity.LockCheckActivity;
import com.belrazo.cloudgroupware.Util.BiometricDemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import app.bridge.AppUtil;

/** The lock screen and the fingerprint. */
public class LockTest extends AppTestBase {

    @Test
    public void lockScreenOpensOnResumeAndClosesTheAppFromItsPage() {
        ActivityController<BelrazoHybridActivity> controller = Robolectric.buildActivity(BelrazoHybridActivity.class).setup();
        BelrazoHybridActivity main = controller.get();
        webViewOf(main).loadUrl(server.getUrl() + "/snsmobile/snsMobileMain.aspx");
        // With LockState "1", a login and a cookie, pausing stores isNeedCheckLock "1". The next
        // resume rewrites LockState to "Y" and starts the lock screen.
        AppUtil.putPref(app, "LockState", "1");
        AppUtil.putPref(app, "isLogin", "1");
        AppUtil.putPref(app, "LoginCookie", "ck");
        controller.pause();
        assertEquals("1", AppUtil.getStringPref(app, "isNeedCheckLock"));
        controller.resume();
        assertEquals("Y", AppUtil.getStringPref(app, "LockState"));

        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        // The lock screen is started for result with request code 300.
        assertEquals(300, lock.requestCode);
        assertEquals(LockCheckActivity.class.getName(), lock.intent.getComponent().getClassName());
        LockCheckActivity lockScreen = Robolectric.buildActivity(LockCheckActivity.class, lock.intent).setup().get();
        // The lock screen loads pinLogin.aspx with islock=YES and the stored LoginCookie as
        // logincookie.
        assertEquals(server.getUrl() + "/pinLogin.aspx?lang=2&islock=YES&logincookie=ck", lastUrl(lockScreen));
        // The test Handler keeps the answer it was given; confirming the expired-certificate alert
        // leaves "cancel".
        Handler handler = new Handler();
        shadowOf(webViewOf(lockScreen)).getWebViewClient().onReceivedSslError(webViewOf(lockScreen), handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, server.getUrl()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("cancel", handler.answer);

        // Back on the lock screen asks to exit the program instead of leaving the lock.
        lockScreen.onBackPressed();
        assertEquals(app.getString(R.string.ProgramExit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // changeWebView("Y") finishes the lock screen with result code 300 and stores
        // LOCK_APP_EXIT "Y".
        bridge(lockScreen).changeWebView("Y");
        idle();
        assertTrue(lockScreen.isFinishing());
        assertEquals(300, shadowOf(lockScreen).getResultCode());
        assertEquals("Y", AppUtil.getStringPref(app, "LOCK_APP_EXIT"));

        // The result is delivered between pause and resume. On resume the main screen sets
        // isNeedCheckLock "0" and LOCK_APP_EXIT "N", then finishes because an exit was asked.
        controller.pause();
        shadowOf(main).receiveResult(lock.intent, 300, shadowOf(lockScreen).getResultIntent());
        controller.resume();
        assertEquals("0", AppUtil.getStringPref(app, "isNeedCheckLock"));
        assertEquals("N", AppUtil.getStringPref(app, "LOCK_APP_EXIT"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterTheLockTheMainPageBridgeActsOnTheMainScreen() {
        ActivityController<BelrazoHybridActivity> controller = Robolectric.buildActivity(BelrazoHybridActivity.class).setup();
        // Paused right after setup; storing LockState "Y", isLogin and isNeedCheckLock directly
        // makes the next resume open the lock screen.
        BelrazoHybridActivity main = controller.pause().get();
        AppUtil.putPref(app, "LockState", "Y");
        AppUtil.putPref(app, "isLogin", "1");
        AppUtil.putPref(app, "isNeedCheckLock", "1");
        controller.resume();
        ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
        LockCheckActivity lockScreen = Robolectric.buildActivity(LockCheckActivity.class, lock.intent).setup().get();
        // changeWebView("N") closes the lock without asking to exit, and its real result code and
        // intent are passed back.
        bridge(lockScreen).changeWebView("N");
        idle();
        controller.pause();
        shadowOf(main).receiveResult(lock.intent, shadowOf(lockScreen).getResultCode(), shadowOf(lockScreen).getResultIntent());
        controller.resume();

        // After the lock, bridge calls must still act on the main screen: the GPS answer reaches
        // the main WebView, and Biometric starts the fingerprint activity from main.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        setGps(main, true, 37.5666, 126.9781);
        bridge(main).checkGPSPoint(POINT);
        assertEquals("javascript:gpsCheckResult('Y|126.9781|37.5666');", lastUrl(main));
        bridge(main).Biometric();
        assertEquals(BiometricDemoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void noLockWhenLockIsOff() {
        ActivityController<BelrazoHybridActivity> controller = Robolectric.buildActivity(BelrazoHybridActivity.class).setup();
        webViewOf(controller.get()).loadUrl(server.getUrl() + "/snsmobile/snsMobileMain.aspx");
        // LockState "0" means the lock is off. Resume stores "N" and starts nothing, while
        // isNeedCheckLock keeps the "1" set by pause.
        AppUtil.putPref(app, "LockState", "0");
        AppUtil.putPref(app, "isLogin", "1");
        controller.pause().resume();
        assertEquals("N", AppUtil.getStringPref(app, "LockState"));
        assertEquals("1", AppUtil.getStringPref(app, "isNeedCheckLock"));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void fingerprintNeedsASecureKeyguardAndThePermission() {
        BelrazoHybridActivity main = startMain();
        // Biometric_check needs a secure keyguard, the USE_FINGERPRINT permission and the
        // fingerprint feature. With only the keyguard it is still false.
        assertFalse(bridge(main).Biometric_check());
        shadowOf(main.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertFalse(bridge(main).Biometric_check());
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertTrue(bridge(main).Biometric_check());
    }

    private static BiometricDemoActivity askFinger(ShadowActivity.IntentForResult ask) {
        // The fingerprint activity is started with request code 500. The shadow fingerprint
        // manager reports success, and the activity then finishes itself.
        assertEquals(500, ask.requestCode);
        BiometricDemoActivity finger = Robolectric.buildActivity(BiometricDemoActivity.class, ask.intent).setup().get();
        ((ShadowFingerprintManager) Shadow.extract(finger.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        assertTrue(finger.isFinishing());
        return finger;
    }

    @Test
    public void recognisedFingerOrErrorCodeReachesThePage() {
        BelrazoHybridActivity main = startMain();
        // canGoBack is true so the test can check that a fingerprint result never moves the
        // WebView back.
        shadowOf(webViewOf(main)).setCanGoBack(true);
        bridge(main).Biometric();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        BiometricDemoActivity finger = askFinger(ask);
        // Success travels in result_code "OK" and reaches the page as biometricResult('OK').
        assertEquals("OK", shadowOf(finger).getResultIntent().getStringExtra("result_code"));
        shadowOf(main).receiveResult(ask.intent, shadowOf(finger).getResultCode(), shadowOf(finger).getResultIntent());
        assertEquals("javascript:biometricResult('OK')", lastUrl(main));

        // Any other result_code, here "7", is passed to the page as it is.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("result_code", "7"));
        assertEquals("javascript:biometricResult('7')", lastUrl(main));
        assertEquals(0, shadowOf(webViewOf(main)).getGoBackInvocations());

        // Back on the fingerprint activity answers result_code "CANCEL".
        BiometricDemoActivity cancelled = Robolectric.buildActivity(BiometricDemoActivity.class, ask.intent).setup().get();
        cancelled.onBackPressed();
        assertEquals("CANCEL", shadowOf(cancelled).getResultIntent().getStringExtra("result_code"));
    }

    @Test
    public void fingerOnTheLockScreenChecksTheLoginAndHidesTheLock() {
        startMain();
        LockCheckActivity lockScreen = Robolectric.buildActivity(LockCheckActivity.class,
                new Intent(app, LockCheckActivity.class).putExtra("isLogin", "NO")).setup().get();
        bridge(lockScreen).Biometric();
        ShadowActivity.IntentForResult ask = shadowOf(lockScreen).getNextStartedActivityForResult();
        // A cancelled fingerprint result leaves the lock screen open.
        shadowOf(lockScreen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lockScreen.isFinishing());
        BiometricDemoActivity finger = askFinger(ask);
        shadowOf(lockScreen).receiveResult(ask.intent, shadowOf(finger).getResultCode(), shadowOf(finger).getResultIntent());
        idle();
        // On success the lock screen calls the page's getLoginCheckValue through JavaScript. It
        // finishes only once the main looper is advanced 100 ms, and leaves LOCK_APP_EXIT "N".
        assertEquals("javascript:window.android.getLoginCheckValue(mobileNotUse, ipCheckPass);", lastUrl(lockScreen));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(lockScreen.isFinishing());
        assertEquals("N", AppUtil.getStringPref(app, "LOCK_APP_EXIT"));
    }
}
