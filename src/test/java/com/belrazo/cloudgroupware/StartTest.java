/*
 * Drives the app's start-up under Robolectric: the splash screen with its permission check, root
 * check, update check and one-time data-charges notice, then the hand-off to BelrazoHybridActivity
 * with the start URL. runSplash grants the permissions and waits until the splash's progress
 * dialog gives way to another dialog. startUrl then accepts the charges notice, builds the hybrid
 * activity from the intent the splash started and returns the URL it last loaded. The update check
 * runs on its own thread, and the tests find it by a performUpdateCheck frame in any live thread's
 * stack.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.bridge.AppUtil;
import groupware.GroupwareServer;
import permission.PermissionActivity;

public class StartTest extends AppTestBase {

    /**
     * The order matters: the permission test compares the requested array to this one exactly, and
     * the toast names the third and fourth entries.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.POST_NOTIFICATIONS"};

    /** Runs the splash screen with the permissions granted and answers its first dialog with OK. */
    private SplashActivity runSplash() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends once the latest dialog is anything but a ProgressDialog; it also ends at
        // once if no dialog was shown, since instanceof is false for null.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return splash;
    }

    private String startUrl() throws Exception {
        SplashActivity splash = runSplash();
        AlertDialog charges = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.DataChargeMessage), shadowOf(charges).getMessage());
        charges.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper by 200 ms lets work posted after the OK click run before the
        // started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BelrazoHybridActivity.class.getName(), next.getComponent().getClassName());
        // The hybrid activity is built from the exact intent the splash sent, so every extra it
        // carries reaches the activity.
        return lastUrl(Robolectric.buildActivity(BelrazoHybridActivity.class, next).setup().get());
    }

    private static boolean updateCheckRunning() {
        // True while any thread's stack holds a performUpdateCheck frame; false once that thread
        // has finished or if it never started.
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("performUpdateCheck")));
    }

    @Test
    public void freshInstallOpensTheLoginPageInTheDeviceLanguage() throws Exception {
        // The default locale asks for lang=2; the "ko" test below expects lang=1.
        assertEquals(server.getUrl() + "/Login.aspx?isapp=YES&lang=2", startUrl());
        // The update thread must end on its own after start-up; assertFalse fails the test if
        // waitFor returns while it still runs.
        waitFor(() -> !updateCheckRunning());
        assertFalse(updateCheckRunning());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDeviceAsksForKoreanLoginPage() throws Exception {
        assertEquals(server.getUrl() + "/Login.aspx?isapp=YES&lang=1", startUrl());
    }

    @Test
    public void chargesNoticeIsAcceptedOnceThenSkipped() throws Exception {
        startUrl();
        // Accepting stores "YES" under "isChargesMessage"; reset clears the recorded dialogs so
        // that only the second splash's dialogs are looked at.
        assertEquals("YES", AppUtil.getStringPref(app, "isChargesMessage"));
        ShadowAlertDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash must reach BelrazoHybridActivity with only its progress dialog shown
        // and no charges notice.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(BelrazoHybridActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void newerPublishedVersionSendsTheUserToTheMarket() throws Exception {
        // Port 0 takes a free port; this server publishes 1.0.45, so it answers the update check
        // with YES when the version the app sends is older.
        GroupwareServer newer = new GroupwareServer(0, serverFolder, "1.0.45");
        newer.start();
        try {
            // The stored ServerUrl points the app's requests at this second server.
            AppUtil.putPref(app, "ServerUrl", newer.getUrl());
            SplashActivity splash = runSplash();
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.UpdateMessage), shadowOf(update).getMessage());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the dialog runs on the update check's thread, which starts the market and then finishes
            waitFor(splash::isFinishing);
            // The market link names the app's package, and the splash finishes after starting it.
            assertEquals("market://details?id=com.belrazo.cloudgroupware", shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(splash.isFinishing());
            waitFor(() -> !updateCheckRunning());
            assertFalse(updateCheckRunning());
        } finally {
            // The second server is stopped even if an assert fails, which frees its port.
            newer.stop();
        }
    }

    @Test
    public void deniedPermissionsAreNamedAndTheSplashCloses() {
        // No permissions are granted here, so the splash first starts PermissionActivity with the
        // list to request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(PERMISSIONS, asked);
        shadowOf(app).grantPermissions(asked[0], asked[1]);
        // Request code 1000 with results 0 (PERMISSION_GRANTED) for the first two and -1
        // (PERMISSION_DENIED) for the last two; the toast formats string3 with the two denied
        // names joined by ", ".
        screen.onRequestPermissionsResult(1000, asked, new int[]{0, 0, -1, -1});
        assertEquals(String.format(app.getString(R.string.string3), asked[2] + ", " + asked[3]), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rootedDeviceGetsTheExitDialogOnly() throws Exception {
        // With the flag set, the exit dialog is the only thing shown: its message must be
        // ROOTEXIT, and no next screen may be started.
        ShadowRootBeer.rooted = true;
        SplashActivity splash = runSplash();
        assertEquals(app.getString(R.string.ROOTEXIT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
