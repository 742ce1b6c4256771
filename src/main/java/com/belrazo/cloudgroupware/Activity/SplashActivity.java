/*
 * Drives the launch sequence as a chain of callbacks. onCreate shows a progress dialog and asks
 * for runtime permissions. A grant stores the device ID and runs the root check, and a clean
 * device starts the update check on a worker thread. A current version leads to the one-time data
 * charges notice, and once that is accepted or was already seen, onCheckFinished schedules the
 * switch to BelrazoHybridActivity after AppData.SPLASH_DELAY. A denied permission, a rooted device
 * or an available update stops the chain instead, with a toast, an exit dialog or a store link.
 */
package com.belrazo.cloudgroupware.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.bridge.AppUtil;
import app.bridge.DeviceUtils;
import app.bridge.Logger;
import app.bridge.SessionStore;

import com.belrazo.cloudgroupware.R;
import com.belrazo.cloudgroupware.Util.data.AppData;

import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionCallback;
import permission.PermissionRequest;

/**
 * Application Splash Screen Activity.
 *
 * <pre>
 * The splash screen runs the runtime permission request, rooting check,
 * update check and data charges notice before opening
 * {@link BelrazoHybridActivity}.
 * </pre>
 */
public class SplashActivity extends Activity {

    /**
     * Callback for async operations with a string result.
     *
     * <pre>
     * Simple single-method callback interface for passing
     * result values between async operations.
     * </pre>
     *
     */
    interface ResultCallback {
        /**
         * Called when the async operation completes.
         *
         * @param result The result string from the operation.
         */
        void onResult(String result);
    }

    // ========================================================================
    // Fields
    // ========================================================================

    /** Current loading progress dialog. */
    private ProgressDialog progressDialog;

    // ========================================================================
    // Permission and compatibility methods
    // ========================================================================

    /**
     * Checks whether the device is rooted.
     *
     * <pre>
     * A rooted device gets a dialog that exits the application;
     * otherwise the update check is started.
     * </pre>
     *
     */
    private void checkRooting() {
        // RootBeer inspects the device for signs of root; the result only chooses between the
        // blocking exit dialog and continuing to the update check.
        RootBeer rootChecker = new RootBeer(getApplicationContext());
        boolean isRooted = rootChecker.isRooted();

        Logger.logInfo("SplashActivity rooting check result : " + isRooted);

        if (isRooted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.ROOTEXIT));
            // exitApp matches the DialogInterface.OnClickListener signature, so pressing OK ends
            // the whole process rather than just this activity.
            builder.setPositiveButton(R.string.BUTTON_OK, SplashActivity::exitApp);
            builder.create();
            builder.show();
        } else {
            startUpdateCheck();
        }
    }

    /**
     * Shows a one-time data charges notice on first launch.
     *
     * @param callback Result callback invoked when the check completes or user accepts.
     */
    private void checkDataCharges(ResultCallback callback) {
        // A missing pref means the notice was never accepted; acceptCharges writes "YES" under
        // this key, so the dialog appears only until the first acceptance.
        boolean isCharges = AppUtil.getStringPref(this, "isChargesMessage", null) == null;

        if (isCharges) {
            // This method is reached from the update worker thread, so the dialog is posted to the
            // UI thread and the callback fires later from its button rather than from here.
            runOnUiThread(() -> showChargeDialog(callback));
        } else {
            if (callback != null) {
                callback.onResult("OK");
            }
        }
    }

    /**
     * Returns the Android runtime permissions required by this app.
     *
     * <pre>
     * Android 13+ requests the media and notification permissions;
     * older versions request the external storage write permission.
     * </pre>
     *
     */
    private String[] getRequiredPermissions() {
        // On Android 13 (TIRAMISU) and later, the per-media read permissions and notification
        // permission are requested; older versions get only the storage write permission, so the
        // two lists never mix.
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add("android.permission.READ_MEDIA_IMAGES");
            permissions.add("android.permission.READ_MEDIA_AUDIO");
            permissions.add("android.permission.READ_MEDIA_VIDEO");
            permissions.add("android.permission.POST_NOTIFICATIONS");
        } else {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        return permissions.toArray(new String[0]);
    }

    /**
     * Requests the runtime permissions.
     *
     * <pre>
     * When granted, the device unique ID is stored and the rooting check runs.
     * When denied, the denied permissions are shown and the splash screen closes.
     * </pre>
     *
     */
    private void requestPermissions() {
        // The listener decides the next step: onGranted continues the launch chain, while onDenied
        // ends it.
        PermissionRequest permissionRequest = PermissionRequest.with(getApplicationContext());
        permissionRequest.setListener(new PermissionCallback() {
            @Override
            public void onDenied(ArrayList<String> deniedPermissions) {
                showDeniedPermissions(deniedPermissions);
            }

            @Override
            public void onGranted() {
                // The ID is saved under DeviceUniqueID on every grant, before the root check runs,
                // so it is stored even when the device then turns out to be rooted.
                String udid = DeviceUtils.getUniqueDeviceId(SplashActivity.this);
                AppUtil.putPref(SplashActivity.this, "DeviceUniqueID", udid);
                checkRooting();
            }
        })
                .setMessage(getString(R.string.permission))
                .setPermissions(getRequiredPermissions())
                .check();
    }

    // ========================================================================
    // Dialog and navigation helper methods
    // ========================================================================

    /** Opens the Google Play Store listing for this app. */
    private void openMarket(DialogInterface dialog, int which) {
        // This runs on the update worker thread whose looper showed the dialog. After the store
        // listing opens and the splash finishes, quitSafely ends that looper so Looper.loop() in
        // performUpdateCheck returns and the thread exits.
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppData.MARKET_URL));
        startActivity(intent);
        finish();
        Looper.myLooper().quitSafely();
    }

    /** Terminates the application process. */
    private static void exitApp(DialogInterface dialog, int which) {
        // System.exit(0) kills the process, so nothing further in the launch chain runs.
        dialog.dismiss();
        System.exit(0);
    }

    /** Persists charges acknowledgment and invokes the result callback. */
    private void acceptCharges(ResultCallback callback, DialogInterface dialog, int which) {
        // Saving the flag first means checkDataCharges skips the notice on every later launch.
        AppUtil.putPref(this, "isChargesMessage", "YES");
        dialog.dismiss();
        if (callback != null) {
            callback.onResult("OK");
        }
    }

    /** Invokes the callback with an "OK" result. */
    private static void invokeCallback(ResultCallback callback, String result) {
        // The callback always receives "OK", whatever result is passed in, so every path through
        // here leads onCheckFinished to open the main screen.
        if (callback != null) {
            callback.onResult("OK");
        }
    }

    /** Displays a data-charges warning dialog on the UI thread. */
    private void showChargeDialog(ResultCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.DataChargeMessage);
        // Not cancelable, so OK is the only way out; without that click the callback never fires
        // and the launch does not continue.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.BUTTON_OK, (dialog, which) ->
                acceptCharges(callback, dialog, which)
        );
        builder.create();
        builder.show();
    }

    /** Launches the real application shell and closes the splash activity. */
    private void openMainActivity() {
        // The progress dialog from onCreate is dismissed only here, so it stays up through the
        // whole check chain and the splash delay.
        Intent intent = new Intent(this, BelrazoHybridActivity.class);
        startActivity(intent);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    // ========================================================================
    // Permission and update check methods
    // ========================================================================

    /** Continues splash processing after update verification. */
    private void onCheckFinished(String result) {
        // Only "OK" continues. The handler on the main looper delays the switch by
        // AppData.SPLASH_DELAY milliseconds and runs openMainActivity on the UI thread, even
        // though the callback may arrive from the worker thread.
        if (result.equals("OK")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::openMainActivity, AppData.SPLASH_DELAY);
        }
    }

    /** Displays a toast explaining denied permissions, then closes the splash screen. */
    private void showDeniedPermissions(ArrayList<String> deniedPermissions) {
        // Joins the denied names with ", ": ["A", "B"] gives "A, B". A null or empty list leaves
        // the text empty before it fills the string3 format.
        String permission = "";
        if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
            for (int i = 0; i < deniedPermissions.size(); i++) {
                if (!TextUtils.isEmpty(permission)) {
                    permission = permission + ", ";
                }
                permission = permission + deniedPermissions.get(i);
            }
        }
        String message = String.format(getString(R.string.string3), permission);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Finishing without starting another activity ends the launch here.
        finish();
    }

    /** Shows the indeterminate progress dialog. */
    private void showProgress() {
        // The dialog is created once and reused. custom_progress and the transparent background
        // are applied after show(), because ProgressDialog installs its own layout when it is
        // first shown and would otherwise replace them.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Starts a background update check thread. */
    private void startUpdateCheck() {
        // onCheckFinished becomes the final callback at the end of the update and charges checks.
        checkUpdate(this::onCheckFinished);
    }

    // ========================================================================
    // Update and charge methods
    // ========================================================================

    /** Executes the version check inside a background thread. */
    private void performUpdateCheck(ResultCallback callback) {
        // Runs on the thread started by checkUpdate; Looper.prepare gives that thread a message
        // queue so an AlertDialog can be shown from it.
        Looper.prepare();
        SessionStore api = SessionStore.getInstance(this);
        // checkResult must be non-null for equalsIgnoreCase; "YES" in any case leads to the update
        // dialog, and anything else continues to the charges notice.
        String checkResult = api.checkUpdate();

        Logger.logInfo("checkResult : " + checkResult);

        if (checkResult.equalsIgnoreCase("YES")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.UpdateMessage);
            builder.setCancelable(false);
            // The dialog has no other button and is not cancelable, so the only way on is the
            // store. Looper.loop() below keeps this thread alive until openMarket quits the
            // looper.
            builder.setPositiveButton(R.string.Update, this::openMarket);
            builder.show();
        } else {
            checkDataCharges(result -> invokeCallback(callback, result));
            // Calling quit() before loop() marks the queue as quitting, so Looper.loop() below
            // returns at once and the thread ends; the charges dialog lives on the UI thread
            // instead.
            Looper.myLooper().quit();
        }
        Looper.loop();
    }

    /**
     * Runs the update check on a background thread.
     *
     */
    public void checkUpdate(ResultCallback callback) {
        // A separate thread keeps the server call off the UI thread. The callback later runs on
        // this thread when the notice was already accepted, or on the UI thread after the dialog.
        new Thread(() -> performUpdateCheck(callback)).start();
    }

    // ========================================================================
    // Lifecycle
    // ========================================================================

    /**
     * Activity entry point. Initializes UI, stores the executed flag,
     * shows progress, and requests permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The executed flag is written on every launch, before any check can stop it.
        AppUtil.putPref(this, "executed", "1");

        showProgress();
        // All later steps of the launch run from the permission callbacks.
        requestPermissions();
    }
}
