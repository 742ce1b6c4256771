/*
 * Runs the launch path end to end. It points "ServerUrl" at a local server, creates the splash
 * screen, answers the permission screen as granted, and accepts the first dialog that isn't a
 * progress dialog. It then opens the main screen from the intent the splash started and prints its
 * WebView's URL.
 */
package com.belrazo.cloudgroupware;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import app.bridge.AppUtil;
import permission.PermissionActivity;

/**
 * Starts the app as Android does, under Robolectric, and prints the URL that the main screen
 * loads: mvn -q test -Dtest=AppStart [-DserverUrl=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRootBeer.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getServerUrl returns this setting before any built-in address, so the app talks to this
        // server.
        AppUtil.putPref(app, "ServerUrl", System.getProperty("serverUrl", "http://127.0.0.1:8080"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The user grants what the permission screen asks for.
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The first activity the splash starts is expected to be PermissionActivity.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] permissions = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        // PermissionActivity reads the grants back with checkSelfPermission, so granting through
        // the shadow is what makes them count, and the granted array only fills out the call.
        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // 1000 matches PermissionActivity's request code.
        permissionActivity.onRequestPermissionsResult(1000, permissions, granted);
        System.out.println("Permissions granted: " + String.join(", ", permissions));

        // The user accepts the data-charges notice.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
            // The loop runs up to 250 rounds, about 5 seconds of sleeps, while the latest dialog
            // is a ProgressDialog. Each round runs queued main-thread work and gives other threads
            // 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 200 ms of looper time lets delayed work scheduled after the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent main = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the intent the splash started, so it gets the same extras.
        BelrazoHybridActivity activity = Robolectric.buildActivity(BelrazoHybridActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // R.id.wviewKI is the main WebView, and the shadow reports the last URL loaded into it.
        System.out.println("Main screen loaded: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.wviewKI)).getLastLoadedUrl());
    }
}
