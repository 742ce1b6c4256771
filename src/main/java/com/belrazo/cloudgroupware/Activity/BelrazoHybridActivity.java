/*
 * Runs a groupware web client inside one full-screen WebView and connects it to device features:
 * file upload, downloads, camera and gallery, GPS, push registration, biometrics and an app lock.
 * onCreate first checks the network, then startWebView and configureWebView install a chrome
 * client, a navigation client and a download listener. Those callbacks decide which URLs stay in
 * the WebView and which open outside it. Native results go back to the page through "javascript:"
 * URLs that call named page functions, and the page reaches native code through the bridge
 * registered as "android". Login, lock and navigation state is shared between callbacks and
 * lifecycle methods through preference keys written and read with AppUtil, such as isLogin,
 * lastMoveUrl, isNeedCheckLock and LockState.
 */
package com.belrazo.cloudgroupware.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;

import app.util.ImagePicker;
import util.LocationHelper;
import app.util.PushTokenManager;

import app.bridge.AndroidBridge;
import app.bridge.AppUtil;
import app.bridge.DeviceUtils;
import app.bridge.DialogHelper;
import app.bridge.Logger;
import app.bridge.SessionStore;

import gesture.SwipeTouchListener;
import permission.PermissionCallback;
import permission.PermissionRequest;

import com.belrazo.cloudgroupware.R;
import com.belrazo.cloudgroupware.Util.BiometricDemoActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BelrazoHybridActivity extends FragmentActivity {
    /**
     * onActivityResult matches these three request codes by name. The other codes it handles (1,
     * 300, 301 and 900) appear there as literals.
     */
    private final int requestGallery = 100;
    private final int requestCamera = 200;
    private final int requestBiometric = 500;
    /**
     * Set in onCreate, so it holds the most recently created instance of this activity.
     */
    public static Context appContext;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * The pending WebView file-chooser callback. onShowFileChooser stores it, and the
     * request-code-1 branches of onActivityResult answer it and set it back to null. A callback
     * that is still pending is answered with null before a new one replaces it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private DeviceUtils deviceIdHelper;
    /**
     * The target file for a camera capture, set by captureFromCamera and launchImageChooser. The
     * requestCamera branch of onActivityResult reads its path back, because with EXTRA_OUTPUT the
     * captured image is written to this file rather than returned in the result intent.
     */
    private Uri imageUri;
    private ValueCallback<Uri> uploadMessage = null;
    private String cameraFileUrl = "";
    private SwipeRefreshLayout swipeLayout;
    private TelephonyManager telephonyManager;
    private AndroidBridge jsBridge;
    private RelativeLayout loadingLayout;

    /**
     * Captures the text after "filename=" in an attachment header, with any surrounding quotes
     * dropped. For example, attachment; filename="report.pdf" gives report.pdf, and
     * attachment;filename=a.txt gives a.txt. A header such as inline; filename=x does not match.
     */
    private static final Pattern contentDispositionPattern = Pattern
            .compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");

    /**
     * Set true by onPause once it has sent stopInterval to the time page, so later pauses do not
     * send it again. The GPS paths clear it.
     */
    private boolean pauseFlag = false;
    private String sDataPath;
    private PushTokenManager pushManager;
    private String biometricResultCode = "";
    private SessionStore deviceInfoManager;

    private LocationManager locationManager = null;

    public static ConnectivityManager connectivityManager = null;
    private DownloadManager downloadManager = null;

    /**
     * In-memory copy of the "lastMoveUrl" preference. onPageFinished writes the preference and
     * onPageStarted reads it back before using this field.
     */
    String lastMoveUrl = "";

    private static String acceptMimeType = "*/*";

    /**
     * Holds the geolocation prompt while the permission request with code 7123 is pending.
     * onRequestPermissionsResult then invokes it with geoOrigin.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = "";

    /**
     * onCreate calls this after initSwipeRefresh. On a first create webView has not been looked up
     * yet, so the jsBridge branch here is skipped. StrictMode is set to log, not crash, on disk
     * and network access from the main thread.
     */
    private void initWebEnvironment() {
        resetState();
        if (jsBridge == null && webView != null) {
            jsBridge = new AndroidBridge(this, webView);
        }
        overridePendingTransition(0, 0);
        CookieManager cookieManager = CookieManager.getInstance();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        AppUtil.initUserLanguage(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Each creation starts logged out. onPageFinished sets "1" once a main page loads, and
        // both onPause and onResume require "1" before any lock check is armed or run.
        AppUtil.putPref(this, "isLogin", "0");
        // The field is static, so a manager obtained by one instance is reused by later ones.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (deviceInfoManager == null) {
            deviceInfoManager = SessionStore.getInstance(this);
        }
        if (deviceIdHelper == null) {
            deviceIdHelper = new DeviceUtils();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Cancel action of the exit prompt. clearCache(false) clears only the in-memory cache and
     * leaves disk files.
     */
    private void clearCacheAndDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        webView.clearCache(false);
    }

    /**
     * Pull-to-refresh listener. The spinner is stopped as soon as the reload starts, not when the
     * page finishes.
     */
    private void reloadPage() {
        webView.reload();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Requests only the CAMERA permission, then shows a two-button dialog wired to the gallery and
     * camera actions below. Denial does nothing. Both actions end in onActivityResult
     * (requestGallery or requestCamera) and then in handleSelectedFile.
     */
    private void showPhotoPicker() {
        PermissionRequest.with(this)
                .setListener(new PermissionCallback() {
                    private void pickFromGallery(View view) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, requestGallery);
                        DialogHelper.dialog.dismiss();
                    }

                    private void captureFromCamera(View view) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        long time = System.currentTimeMillis();
                        // The file is named by the current time in milliseconds, so captures a
                        // millisecond apart cannot collide. It sits in the root of external
                        // storage.
                        File file = new File(Environment.getExternalStorageDirectory(), time + ".jpg");
                        imageUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, requestCamera);
                        DialogHelper.dialog.dismiss();
                    }

                    @Override
                    public void onDenied(ArrayList<String> deniedPermissions) {
                    }

                    @Override
                    public void onGranted() {
                        DialogHelper.showDialog(
                                BelrazoHybridActivity.this,
                                this::pickFromGallery,
                                this::captureFromCamera
                        );
                    }
                })
                .setMessage(getString(R.string.permission))
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    /**
     * Returns the first captured filename, or null when there is no attachment filename. The
     * IllegalStateException catch only logs, and the method then returns null. Its caller,
     * onDownloadStart, treats null as a failed download.
     */
    static String parseContentDispositionFileName(String contentDisposition) {
        try {
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException e) {
            Logger.logError("f> parseContentDisposition IllegalStateException : " + e.toString());
        }
        return null;
    }

    /**
     * Resets the widget, the stored "curBadge" preference and the launcher badge to "0". It runs
     * from resetState, from onDestroy, and from onPageFinished when MobileRegState is "1".
     */
    private void clearBadge() {
        DeviceUtils.updateWidget(this, "0");
        AppUtil.putPref(BelrazoHybridActivity.this, "curBadge", "0");
        AppUtil.setBadgeNumber(BelrazoHybridActivity.this, "0");
    }

    /**
     * Runs on every create and every resume, so the badge and all of this app's notifications are
     * cleared whenever the activity comes to the front.
     */
    private void resetState() {
        clearBadge();
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * A missing parameter becomes "", so the URLs rebuilt in onKeyDown never contain the word
     * null. For ?page=2, asking for "gubun" gives "". Uri.getQueryParameter matches parameter
     * names case-sensitively.
     */
    public static String getQueryParam(Uri uri, String param) {
        String value = uri.getQueryParameter(param);
        return value == null ? "" : value;
    }

    /**
     * Does anything only when a userid is stored and SessionStore reports device registration
     * state "1". In that case registerPush is called and its result is logged. It runs after each
     * push token is received.
     */
    private void checkUserRegistration() {
        String userId = AppUtil.getStringPref(this, "userid");
        Logger.logInfo("getUserid ::: " + userId);
        if (!userId.equalsIgnoreCase("")) {
            SessionStore deviceManager = SessionStore.getInstance(this);
            String deviceInfo = deviceManager.getDeviceRegState();
            Logger.logInfo("getDevinfo ::: " + deviceInfo);
            if (deviceInfo.equalsIgnoreCase("1")) {
                Logger.logError("User DeviceInfo Registered :::: " + deviceManager.registerPush());
            }
        }
    }

    /**
     * Must run before anything touches swipeLayout, which is why onCreate calls it before
     * initWebEnvironment and startWebView.
     */
    private void initSwipeRefresh() {
        swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this::reloadPage);
    }

    /**
     * Asks LocationHelper for a result string built from the given URL and passes it to the page
     * function gpsCheckResult as a single-quoted argument.
     */
    private void sendGpsCheckResult(String url) {
        LocationHelper helper = new LocationHelper(getApplicationContext());
        String result = helper.buildResult(url);
        webView.loadUrl("javascript:gpsCheckResult('" + result + "');");
    }

    /**
     * Returns true at once when the GPS provider is on. Otherwise it shows a dialog and returns
     * false. The user's choice arrives later through openLocationSettings (request 900) or
     * onGpsDeclined, never through this return value.
     */
    private boolean checkGpsEnabled() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            pauseFlag = false;
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The Korean text tells the user that GPS attendance needs location turned on and asks
        // whether to open the location settings.
        builder.setMessage("GPS 근태관리는 위치 기능 활성화가 필요합니다.\n 위치 기능 활성화 설정 하시겠습니까?");
        builder.setPositiveButton(R.string.BUTTON_OK, this::openLocationSettings);
        builder.setNegativeButton(R.string.BUTTON_CANCEL, this::onGpsDeclined);
        builder.show();
        return false;
    }

    /**
     * True only if every entry is PERMISSION_GRANTED. An empty array gives true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Mobile and WiMAX are checked inside the try, so any exception there leaves is3Gand4G false.
     * Wi-Fi is checked after the try. With no connection the dialog is shown without blocking and
     * false is returned at once, which makes onCreate skip startWebView. Pressing OK ends the
     * process through System.exit(0).
     */
    private boolean checkNetworkConnection() {
        boolean isWifi = false;
        boolean is3Gand4G = false;
        boolean returnvalue = false;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                is3Gand4G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                if (!is3Gand4G) {
                    is3Gand4G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
                }
            }
        } catch (Exception e) {
            // treated as no mobile connection
        }
        isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        Logger.logInfo("isWifi : " + isWifi + " |" + "is3Gand4G : " + is3Gand4G);
        if (is3Gand4G || isWifi) {
            returnvalue = true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.NetworkError));
            builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (webView != null)
                        webView.clearCache(true);
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            builder.create();
            builder.show();
        }
        return returnvalue;
    }

    /**
     * The extension is the text after the last dot of the last path segment, lowercased and given
     * a leading dot. "/DCIM/Photo.JPG" gives ".jpg", which is accepted. "README" has no dot and
     * gives ".readme", which is rejected with string5.
     */
    private void handleSelectedFile(String strAbsolutePath) {
        String[] arrFileName = Uri.decode(strAbsolutePath).split("\\/");
        String exec = "." + arrFileName[arrFileName.length - 1].split("\\.")[arrFileName[arrFileName.length - 1].split("\\.").length - 1].toLowerCase();
        if (exec.equalsIgnoreCase(".jpg") || exec.equalsIgnoreCase(".jpeg") || exec.equalsIgnoreCase(".gif") || exec.equalsIgnoreCase(".bmp") || exec.equalsIgnoreCase(".png")
                || exec.equalsIgnoreCase(".doc") || exec.equalsIgnoreCase(".docx") || exec.equalsIgnoreCase(".xls") || exec.equalsIgnoreCase(".xlsx") || exec.equalsIgnoreCase(".ppt")
                || exec.equalsIgnoreCase(".pptx") || exec.equalsIgnoreCase(".mht") || exec.equalsIgnoreCase(".pdf") || exec.equalsIgnoreCase(".hwp") || exec.equalsIgnoreCase(".txt")) {
            File f = new File(strAbsolutePath);
            long length = f.length();
            // The limit is 10 * 1024 * 1024 = 10485760 bytes, and a file of exactly that size
            // passes because the test is strictly greater. File.length() returns 0 for a missing
            // file, so such a path reaches uploadFile, where UploadTask's isFile check returns
            // null.
            if (length > (10 * 1024 * 1024)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.FileSizeMessage);
                builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                uploadFile(strAbsolutePath);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.string5));
            builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Sends "longitude|latitude" in that order, for example "126.97|37.56", to the page function
     * gpsCheckResult2. getLocation() is called once for each coordinate.
     */
    private void sendLocationToWeb() {
        LocationHelper helper = new LocationHelper(getApplicationContext());
        String location = helper.getLocation().getLongitude() + "|" + helper.getLocation().getLatitude();
        Logger.logInfo("위도 경도:" + location);
        webView.loadUrl("javascript:gpsCheckResult2('" + location + "');");
    }

    /**
     * Builds a chooser whose main entry is a GET_CONTENT picker filtered by acceptMimeType, with
     * camera capture added as an extra choice. The capture target under DCIM/Camera is prepared
     * only when some app can handle ACTION_IMAGE_CAPTURE. The result returns with request code 1.
     */
    private void launchImageChooser() {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            final long timestamp = System.currentTimeMillis();
            File photoFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/", timestamp + ".jpg");
            imageUri = Uri.fromFile(photoFile);
            cameraFileUrl = "file:" + photoFile.getAbsolutePath();
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        Log.e("testcode", "imageChooser imageUri : " + imageUri.toString());
        Intent selectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        selectionIntent.setType(acceptMimeType);
        Intent[] extraIntents = {captureIntent};
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, selectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "선택");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        Logger.logInfo("imageChooser take this");
        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Navigation client installed by configureWebView. It routes URLs, turns load errors into an
     * exit prompt, and records login and page state in preferences as pages start and finish.
     */
    public class HybridWebViewClient extends WebViewClient {

        Context context;
        SessionStore deviceManager;
        boolean pinChecked = false;

        public HybridWebViewClient(Context c) {
            context = c;
            deviceManager = SessionStore.getInstance(c);
        }

        private boolean isNotBlank(String s) {
            // Callers pass only the pieces from splitting a literal, and those are never null.
            return !s.trim().isEmpty();
        }

        /**
         * Matches the host exactly or as a subdomain, ignoring case. The suffix check includes the
         * leading dot, so for domain "a.example" the host "mail.a.example" matches but
         * "xa.example" does not. A null URL or one with no host gives false.
         */
        private boolean isOnDomain(String url, String domain) {
            String host = url == null ? null : Uri.parse(url).getHost();
            return host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain));
        }

        @Override
        @SuppressLint("MissingPermission")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // flag is true when the URL is on one of the two listed domains or its host equals the
            // configured server host. The branches below are tested in order, and the first that
            // applies decides.
            final String[] domain_list = "ardent.example;worksuite.example".split(";");
            String serverHost = Uri.parse(AppUtil.getServerUrl(BelrazoHybridActivity.this, false)).getHost();
            boolean flag = Arrays.stream(domain_list).filter(x -> isNotBlank(x)).anyMatch(s -> isOnDomain(url, s))
                    || (serverHost != null && serverHost.equalsIgnoreCase(Uri.parse(url).getHost()));
            // Any URL containing "call?" skips every branch and falls through to return false, so
            // the WebView loads it itself.
            if (url.contains("call?")) {
            } else {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // Attachment and temporary-upload URLs return false, so the WebView loads them
                    // and the DownloadListener set in configureWebView handles the response.
                    if (url.toLowerCase().contains("downloadattach") || url.toLowerCase().contains("mail_readattach") || url.toLowerCase().contains("upload_temp") || url.toLowerCase().contains("/mail_readattach_ews.aspx")) {
                        return false;
                    } else if (flag && url.toLowerCase().contains("/ezviewx/seaha_get_sso.aspx")) {
                        // The stored userid and compid are Base64-decoded and joined as
                        // "user@company", then appended with "&". The SSO URL is therefore
                        // expected to already have a query string. It opens in an outside app.
                        String sDecodedUserId = new String(Base64.decode(AppUtil.getStringPref(BelrazoHybridActivity.this, "userid"), Base64.DEFAULT));
                        String sDecodedCompId = new String(Base64.decode(AppUtil.getStringPref(BelrazoHybridActivity.this, "compid"), Base64.DEFAULT));
                        String sUserid = sDecodedUserId + "@" + sDecodedCompId;
                        String sTargetURL = url + "&USERID=" + sUserid;
                        Logger.logInfo("Check TargetURL : " + sTargetURL);
                        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(sTargetURL));
                        intentBrowser.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        startActivity(intentBrowser);
                        return true;
                    } else if (url.toLowerCase().contains("meet.worksuite.example") || url.toLowerCase().contains("conf.ezview.kr")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        startActivity(intent);
                        return true;
                    } else if (isOnDomain(url, "worksuite.example") || flag) {
                        if (url.toLowerCase().contains("/pinlogin.aspx") && !url.toLowerCase().contains("&devid=")) {
                            // Once "&devid=" has been added, the reloaded URL fails the
                            // "!contains" test next time, so this rewrite happens only once per
                            // URL.
                            view.loadUrl(url + "&devid=" + DeviceUtils.getUniqueDeviceId(BelrazoHybridActivity.this));
                            return true;
                        } else {
                            // With history, the URL is loaded explicitly and consumed. On the very
                            // first page there is no history, so execution reaches return false
                            // and the WebView loads it directly.
                            if (view.canGoBack()) {
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    } else {
                        // Any host that is not trusted opens in an outside app through
                        // ACTION_VIEW, and the WebView stays on its current page.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        startActivity(intent);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logInfo("onReceivedError");
            Logger.logInfo("onReceivedError errorCode : " + errorCode);
            Logger.logInfo("onReceivedError description : " + description);
            Logger.logInfo("onReceivedError failingUrl : " + failingUrl);
            if (failingUrl.toLowerCase().contains("mail_readattach_ews.aspx") || failingUrl.toLowerCase().contains("downloadattach.aspx")) {
                Logger.logError("File Download Attach URL : " + failingUrl);
            } else {
                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.NetworkError));
                builder.setPositiveButton(R.string.BUTTON_OK, this::onNetworkErrorConfirmed);
                builder.create();
                builder.show();
            }
        }

        /**
         * Clears the disk cache as well, then ends the whole process with System.exit(0), not just
         * this activity.
         */
        private void onNetworkErrorConfirmed(DialogInterface dialog, int which) {
            if (webView != null) webView.clearCache(true);
            dialog.dismiss();
            System.exit(0);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.logInfo("onReceivedHttpAuthRequest host : " + host);
            Logger.logInfo("onReceivedHttpAuthRequest realm : " + realm);
            Logger.logInfo("onReceivedHttpAuthRequest webview url : " + view.getUrl().toString());
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.string11);
                    break;
                default:
                    message = getString(R.string.string12);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.BUTTON_OK, (dialog, which) -> handler.cancel());
            builder.setNegativeButton(R.string.BUTTON_CANCEL, (dialog, which) -> handler.cancel());
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }

        /**
         * Runs on the background thread started by onPageFinished. When SessionStore reports a
         * password change ("TRUE", any case), the stored PIN is cleared and the dialog is posted
         * to the UI thread, because dialogs cannot be shown from a worker thread.
         */
        private void checkPinLogin() {
            SessionStore client = SessionStore.getInstance(BelrazoHybridActivity.this);
            if (client.getPasswordChange().equalsIgnoreCase("TRUE")) {
                AppUtil.putPref(BelrazoHybridActivity.this, "StoredPin", "");
                runOnUiThread(this::showPasswordChangeDialog);
            }
        }

        private void showPasswordChangeDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.PasswordChange));
            builder.setPositiveButton(R.string.BUTTON_OK, this::onPasswordChangeConfirmed);
            builder.create();
            builder.show();
        }

        /**
         * Sends the user to the server's login page with the password-change flag set.
         */
        private void onPasswordChangeConfirmed(DialogInterface dialog, int which) {
            dialog.dismiss();
            String url = AppUtil.getServerUrl(BelrazoHybridActivity.this, false) + "/Login.aspx?isapp=YES&lang=&ispasschange=YES";
            webView.loadUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtil.putPref(BelrazoHybridActivity.this, "lastMoveUrl", url);
            String regState = AppUtil.getStringPref(BelrazoHybridActivity.this, "MobileRegState");
            Logger.logInfo("onPageFinished check regState : " + regState);
            if (regState.equalsIgnoreCase("1")) {
                clearBadge();
            }
            if (url.toLowerCase().contains("/pinlogin.aspx")) {
                new Thread(this::checkPinLogin).start();
            }
            // A portal main page is a URL on either listed domain whose path contains "/main/".
            boolean isPortalMain = (url.toLowerCase().contains("worksuite.example") || url.toLowerCase().contains("ardent.example")) && url.toLowerCase().contains("/main/");
            // Reaching any main page marks the user logged in and resets PinFail and AuthFail to
            // 0. For non-portal main pages the history is also cleared, so canGoBack becomes false
            // and the back key shows the exit prompt instead of returning to login pages.
            if (isMainPage(url, isPortalMain)) {
                AppUtil.putPref(BelrazoHybridActivity.this, "isLogin", "1");
                AppUtil.putPref(BelrazoHybridActivity.this, "PinFail", 0);
                AppUtil.putPref(BelrazoHybridActivity.this, "AuthFail", 0);
                if (!isPortalMain) {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
            }
            if (url.toLowerCase().contains("createuserinfosns.aspx")) {
                clearLoginStateAsync();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Each test is a substring match on the lowercased URL. The first one also requires the
         * exact query and fragment that follow the page name.
         */
        private boolean isMainPage(String url, boolean isPortalMain) {
            return url.toLowerCase().contains("snsmobilemain.aspx?_call=al#_al")
                    || url.toLowerCase().contains("emailmobilemain.aspx")
                    || url.toLowerCase().contains("approvalmobilemain.aspx")
                    || url.toLowerCase().contains("boardmobilemain.aspx")
                    || url.toLowerCase().contains("addressmobilemain.aspx")
                    || url.toLowerCase().contains("schedulemobilemain.aspx")
                    || url.toLowerCase().contains("reportmobilemain.aspx")
                    || url.toLowerCase().contains("employeemobilemain.aspx")
                    || url.toLowerCase().contains("noticemobilemain.aspx")
                    || url.toLowerCase().contains("timemobilemain.aspx")
                    || isPortalMain;
        }

        public void clearLoginStateAsync() {
            // setLogin runs on a new thread so that onPageFinished does not block the UI thread.
            new Thread(() -> {
                SessionStore client = SessionStore.getInstance(BelrazoHybridActivity.this);
                client.setLogin();
            }).start();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logInfo("##########################################################################START PAGE URL");
            Logger.logInfo("START URL : " + url);
            Logger.logInfo("##########################################################################START PAGE URL");
            if (webView != null) {
                webView.clearCache(true);
            }
            String host = AppUtil.getServerUrl(BelrazoHybridActivity.this, false);
            lastMoveUrl = AppUtil.getStringPref(BelrazoHybridActivity.this, "lastMoveUrl");
            String currentUrl = webView.getUrl();
            final String[] domain_list = "ardent.example;worksuite.example".split(";");
            boolean flag = Arrays.stream(domain_list).filter(x -> isNotBlank(x)).anyMatch(s -> isOnDomain(currentUrl, s));
            if (currentUrl != null) {
                if (!isOnDomain(currentUrl, Uri.parse(host).getHost())) {
                    if (!isOnDomain(currentUrl, "worksuite.example") && !flag) {
                        // foreign page: return to the last page and open it in the browser
                        webView.loadUrl(lastMoveUrl);
                        jsBridge.openBrowser(currentUrl);
                    }
                }
            }
            if (webView != null) {
                webView.clearCache(true);
            }
            // Created lazily here because onProgressChanged sets the field to null each time
            // loading reaches 100.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BelrazoHybridActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            lastMoveUrl = AppUtil.getStringPref(BelrazoHybridActivity.this, "lastMoveUrl");
            // The spinner is skipped when the starting URL equals the last finished one (ignoring
            // case), for example on a reload of the same page. Pull-to-refresh is turned off only
            // on the approval content page.
            if (lastMoveUrl.equalsIgnoreCase(url)) {
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.custom_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                if (webView.getUrl().toLowerCase().contains("approvalcontent.aspx")) {
                    swipeLayout.setEnabled(false);
                } else {
                    swipeLayout.setEnabled(true);
                }
            }
        }
    }

    /**
     * Uploads one file as multipart/form-data. params[0] is the file path, and params[1] selects
     * the mail-attachment endpoint when it is "YES". The result is the response body when the
     * reason phrase is "OK", "" for any other response, and null when the path is not a file or an
     * exception occurs.
     */
    public class UploadTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // The upload name is the text after the last "/", so "/a/b/c.pdf" is sent as "c.pdf",
            // percent-encoded.
            String fileName = params[0].split("/")[params[0].split("/").length - 1];
            int maxBufferSize = 1024 * 1024;
            File sourceFile = new File(params[0]);
            if (sourceFile.isFile()) {
                try {
                    String serverUrl = AppUtil.getServerUrl(BelrazoHybridActivity.this, false);
                    String boundary = "*****";
                    FileInputStream fileInputStream = new FileInputStream(sourceFile);
                    String targetUrl = "";
                    if (params[1].equalsIgnoreCase("YES")) {
                        targetUrl = serverUrl + "/groupware/email/remote/uploadMailAttach.aspx";
                    } else {
                        // The other endpoint carries the stored userid and compid values as query
                        // parameters, exactly as they are stored.
                        targetUrl = serverUrl + "/attachfile_upload_android.aspx?userid=";
                        targetUrl += AppUtil.getStringPref(BelrazoHybridActivity.this, "userid") + "&compid=" +
                                AppUtil.getStringPref(BelrazoHybridActivity.this, "compid");
                    }
                    URL url = new URL(targetUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("uploaded_file", Uri.encode(fileName));
                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");
                    dataOutputStream.writeBytes("Content-Disposition:form-data;name=\"uploaded_file\";filename=\""
                            + Uri.encode(fileName) + "\"" + "\r\n");
                    dataOutputStream.writeBytes("\r\n");
                    // Reads in chunks of at most 1 MiB sized by available(). A 2.5 MiB file is
                    // sent as 1 MiB, 1 MiB and 0.5 MiB. Then available() is 0, bufferSize becomes
                    // 0, read returns 0 and the loop ends.
                    int bytesAvailable = fileInputStream.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        dataOutputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    dataOutputStream.writeBytes("\r\n");
                    dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");
                    // Reading the response message completes the request. The body is then read
                    // one byte at a time, with each byte appended as one char.
                    String serverResponseMessage = connection.getResponseMessage();
                    String responseBody = "";
                    if (serverResponseMessage.equalsIgnoreCase("OK")) {
                        InputStream responseStream = connection.getInputStream();
                        StringBuffer stringBuffer = new StringBuffer();
                        int c;
                        while ((c = responseStream.read()) != -1) {
                            stringBuffer.append((char) c);
                        }
                        responseBody = stringBuffer.toString();
                    }
                    fileInputStream.close();
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    return responseBody;
                } catch (Exception e) {
                    Log.e("upload Error : ", e.toString());
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(BelrazoHybridActivity.this, null, getString(R.string.string6));
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (result.toLowerCase().indexOf("errorpage.aspx") > -1) {
                            Toast.makeText(BelrazoHybridActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        } else {
                            webView.loadUrl("javascript:completeUploadCB('" + result + "')");
                            if (webView.getUrl().toLowerCase().indexOf("snsmobilemain.aspx") == -1) {
                                webView.clearView();
                            }
                        }
                        if (progressDialog != null || progressDialog.isShowing()) progressDialog.dismiss();
                    }
                });
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so only downloads that finish while the
     * activity is in the foreground are seen. It looks up the finished download by ID. Success
     * only logs the title and the local path, and failure shows DOWNLOADFAIL. Any exception, such
     * as missing extras, is logged.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.logInfo("completeReceiver downloadFileUrl : " + AppUtil.getStringPref(getApplicationContext(), "downloadFile"));
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

                Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(q);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Logger.logInfo("download Complete status : " + status);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Logger.logInfo("Download Complete!!!!!!!!");
                        String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String fileName2 = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        // COLUMN_LOCAL_URI holds a URI string, which is turned into an absolute
                        // file path for the log.
                        if (fileName2 != null) {
                            fileName2 = new File(Uri.parse(fileName2).getPath()).getAbsolutePath();
                        }

                        Logger.logInfo("fileName : " + fileName);
                        Logger.logInfo("fileName2 : " + fileName2);

                    } else if (status == DownloadManager.STATUS_FAILED) {
                        Toast.makeText(context, getString(R.string.DOWNLOADFAIL), Toast.LENGTH_SHORT).show();
                    }
                }
                c.close();

            } catch (Exception e) {
                Logger.logInfo("completeReceiver Exception : " + e.toString());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = BelrazoHybridActivity.this;
        setContentView(R.layout.main);
        initSwipeRefresh();
        initWebEnvironment();
        jsBridge = new AndroidBridge(this, webView);
        if (checkNetworkConnection()) {
            PreferenceManager.getDefaultSharedPreferences(this);
            startWebView();
        }
    }

    @Override
    protected void onDestroy() {
        clearBadge();
        if (webView != null) {
            webView.clearCache(false);
            if (webView.getUrl().toLowerCase().contains("/timemobilemain.aspx")) {
                webView.loadUrl("javascript:stopInterval()");
            }
        }
        SessionStore.getInstance(this).release();
        super.onDestroy();
    }

    /**
     * Wraps params in single quotes. callJavaScript("biometricResult", "0") loads
     * javascript:biometricResult('0'), and an empty params value gives name('').
     */
    public void callJavaScript(String methodName, String params) {
        Logger.logInfo("f>callFunctionInJavaScript : " + methodName);
        webView.loadUrl("javascript:" + methodName + "('" + params + "')");
    }

    /**
     * Forwards the code to the page function biometricResult and returns it unchanged.
     */
    public String onBiometricResult(String result) {
        callJavaScript("biometricResult", result);
        Logger.logInfo("CODE:" + result);
        return result;
    }

    /**
     * Confirm action of the exit prompt on login and main pages. It drops session cookies and
     * finishes the activity, while the no-history prompt in onKeyDown ends the process instead.
     */
    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        webView.clearCache(false);
        CookieManager.getInstance().removeSessionCookie();
        finishAfterTransition();
    }


    /**
     * Uses the mail-attachment endpoint when the current URL contains "EmailWrite.aspx". This
     * indexOf is case-sensitive, unlike most URL checks in this class.
     */
    public void uploadFile(String url) {
        String isEmail = "NO";
        if (webView.getUrl().indexOf("EmailWrite.aspx") > -1) {
            isEmail = "YES";
        }
        new UploadTask().execute(new String[]{url, isEmail});
    }

    /**
     * Runs only after checkNetworkConnection succeeds. Horizontal swipes call the page functions
     * iosCallSwipeRight and iosCallSwipeLeft. A "linkURL" intent extra replaces the start URL
     * built by deviceIdHelper.
     */
    public void startWebView() {
        Logger.logInfo("webViewStart f>");
        if (webView == null) {
            webView = findViewById(R.id.wviewKI);
        }
        if (webView != null) {
            SwipeTouchListener htcTouchListener = new SwipeTouchListener() {
                @Override
                public void onSwipeRight() {
                    callJavaScript("iosCallSwipeRight", "");
                }

                @Override
                public void onSwipeLeft() {
                    callJavaScript("iosCallSwipeLeft", "");
                }
            };
            webView.setOnTouchListener(htcTouchListener);
            configureWebView(webView);
            String strStartURL = deviceIdHelper.buildStartUrl(this);
            if (getIntent().hasExtra("linkURL")) {
                strStartURL = getIntent().getStringExtra("linkURL");
            }
            Logger.logInfo("strStartURL : " + strStartURL);
            webView.loadUrl(strStartURL);
        }
    }

    /**
     * The result comes back under requestBiometric, and onActivityResult passes its "result_code"
     * extra to onBiometricResult.
     */
    public void showBiometricActivity() {
        startActivityForResult(new Intent(this, BiometricDemoActivity.class), requestBiometric);
    }

    public void configureWebView(final WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                Logger.logInfo("call onGeolocationPermissionsShowPrompt");
                geoCallback = callback;
                geoOrigin = origin;
                int checkSelfPermission = ContextCompat.checkSelfPermission(webView.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
                Logger.logInfo("checkSelfPermission result : " + checkSelfPermission);
                if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 7123);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(BelrazoHybridActivity.this)
                                .setMessage(message)
                                .setPositiveButton(getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });
                Logger.logInfo("Message : " + message);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final android.webkit.JsResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(BelrazoHybridActivity.this)
                                .setMessage(message)
                                .setPositiveButton(getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setNegativeButton(getString(android.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.cancel();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    Logger.logInfo("Progress done");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } else {
                    Logger.logInfo("Progress : " + progress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.logDebug("OS Version : " + Build.VERSION.SDK_INT);

                if (BelrazoHybridActivity.this.filePathCallback != null) {
                    BelrazoHybridActivity.this.filePathCallback.onReceiveValue(null);
                }

                BelrazoHybridActivity.this.filePathCallback = filePathCallback;
                ImagePicker.getInstance().checkCameraPermissionAndPick(BelrazoHybridActivity.this, BelrazoHybridActivity.this);
                return true;

            }

        });
        webView.setWebViewClient(new HybridWebViewClient(this));
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // WebSettings database files are stored in this fixed path inside the app's data
        // directory.
        sDataPath = "/data/data/com.belrazo.cloudgroupware/databases/";
        Logger.logInfo("sDataPath : " + sDataPath);
        webView.getSettings().setDatabasePath(sDataPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.setVerticalScrollbarOverlay(true);
        // Exposes jsBridge to script in every page loaded in this WebView as the global object
        // "android".
        webView.addJavascriptInterface(jsBridge, "android");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // HTTPS pages may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        WebView.setWebContentsDebuggingEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        // A throwaway WebView supplies the default user agent, which gets a fixed app marker
        // appended so every request identifies itself as coming from this app.
        WebView mWebview = new WebView(this.getBaseContext());
        String agent = mWebview.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(agent + " BELRAZO_HYBRID_APP");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setDownloadListener(new DownloadListener() {
            // The filename comes from the Content-Disposition header and is URL-decoded as UTF-8,
            // so "report%20final.pdf" becomes "report final.pdf" and "a+b.pdf" becomes "a b.pdf".
            // The bridge then performs the download, and the URL and MIME type are saved for
            // downloadCompleteReceiver's log. A missing filename or any exception ends in the
            // DOWNLOADFAIL toast.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                Logger.logInfo("onDownloadStart url : " + url);
                Logger.logInfo("onDownloadStart userAgent : " + userAgent);
                Logger.logInfo("onDownloadStart contentDisposition : " + contentDisposition);
                Logger.logInfo("onDownloadStart mimetype : " + mimeType);
                Logger.logInfo("onDownloadStart contentLength : " + contentLength);

                try {
                    String fileName = parseContentDispositionFileName(contentDisposition);
                    Logger.logDebug("get Filename From ContentDisposition : " + fileName);
                    if (fileName != null) {
                        fileName = URLDecoder.decode(fileName, "UTF-8");
                        Logger.logInfo("f>setDownloadListener filename : " + fileName);
                        jsBridge.downloadFile(url, fileName, mimeType);

                        AppUtil.putPref(getApplicationContext(), "downloadFile", url);
                        AppUtil.putPref(getApplicationContext(), "downloadFileMimetype", mimeType);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.DOWNLOADFAIL), Toast.LENGTH_SHORT).show();
                    }

                } catch (UnsupportedEncodingException e) {
                    Logger.logError("f> onDownloadStart UnsupportedEncodingException : " + e.toString());

                    Toast.makeText(getApplicationContext(), getString(R.string.DOWNLOADFAIL), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logError("f> onDownloadStart Exception : " + e.toString());

                    Toast.makeText(getApplicationContext(), getString(R.string.DOWNLOADFAIL), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Calling overridePendingTransition(0, 0) right after finish() turns off the closing
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                // Login, PIN, PIN registration and any "mobilemain" page, or a user-creation page
                // by its original URL, show the exit prompt instead of going back.
                if (webView.getUrl().toLowerCase().indexOf("login.aspx") > -1 ||
                        webView.getUrl().toLowerCase().indexOf("pinlogin.aspx") > -1 ||
                        webView.getUrl().toLowerCase().indexOf("regpin.aspx") > -1 ||
                        webView.getUrl().toLowerCase().contains("mobilemain") ||
                        webView.getOriginalUrl().toLowerCase().contains("createuserinfosns.aspx") ||
                        webView.getOriginalUrl().toLowerCase().contains("createuserinfohybrid")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.ProgramExit);
                    builder.setPositiveButton(R.string.BUTTON_OK, this::exitApp);
                    builder.setNegativeButton(R.string.BUTTON_CANCEL, this::clearCacheAndDismiss);
                    builder.show();
                    retval = true;
                } else {
                    if (webView.canGoBack()) {
                        if (webView.getUrl().toLowerCase().contains("/approvalcontent.aspx")) {
                            // The base is cut at the index found in the lowercased URL and taken
                            // from the original URL, which works because lowercasing ASCII keeps
                            // the length. For example, ".../ApprovalContent.aspx?page=2&docid=7"
                            // becomes
                            // ".../ApprovalMobileMain.aspx?page=2&gubun=&docid=7&appid=&filename=&iscontent=YES".
                            String approvalURL = webView.getUrl().substring(0, webView.getUrl().toLowerCase().indexOf("/approvalcontent.aspx"));
                            Uri newUri = Uri.parse(webView.getUrl());
                            String page = getQueryParam(newUri, "page");
                            String gubun = getQueryParam(newUri, "gubun");
                            String docid = getQueryParam(newUri, "docid");
                            String appid = getQueryParam(newUri, "appid");
                            String filename = getQueryParam(newUri, "filename");
                            Logger.logInfo("goBack in approvalcontent.aspx");
                            Logger.logInfo("approvalURL : " + approvalURL);
                            Logger.logInfo("page : " + page + " gubun : " + gubun + " docid : " + docid + " appid : " + appid + " filename : " + filename);
                            Logger.logInfo("make Full Url : " + approvalURL + "/ApprovalMobileMain.aspx?page=" + page + "&gubun=" + gubun + "&docid=" + docid + "&appid=" + appid + "&filename=" + filename + "&iscontent=YES");
                            webView.loadUrl(approvalURL + "/ApprovalMobileMain.aspx?page=" + page + "&gubun=" + gubun + "&docid=" + docid + "&appid=" + appid + "&filename=" + filename + "&iscontent=YES");
                        } else if (webView.getUrl().toLowerCase().contains("/boardview.aspx")) {
                            String boardURL = webView.getUrl().substring(0, webView.getUrl().toLowerCase().indexOf("/boardview.aspx"));
                            Uri newUri = Uri.parse(webView.getUrl());
                            // The parameter is read as "BoardID", matched case-sensitively, and
                            // written back as lowercase "boardid" plus a "#_bdl_" fragment with
                            // the same ID.
                            String boardid = getQueryParam(newUri, "BoardID");
                            String page = getQueryParam(newUri, "page");
                            Logger.logInfo("goBack in boardview.aspx");
                            Logger.logInfo("boardURL : " + boardURL);
                            Logger.logInfo("page : " + page + " boardid : " + boardid);
                            Logger.logInfo("make Full Url : " + boardURL + "/BoardMobileMain.aspx?boardid=" + boardid + "&page=" + page + "#_bdl_" + boardid);
                            webView.loadUrl(boardURL + "/BoardMobileMain.aspx?boardid=" + boardid + "&page=" + page + "#_bdl_" + boardid);
                        } else if (webView.getUrl().toLowerCase().contains("/emailview.aspx")) {
                            Logger.logInfo("hit this");
                            // On the mail view, back clicks the page's left-menu button through
                            // jQuery instead of navigating.
                            webView.loadUrl("javascript:$('#showLeftMenu').click()");
                        } else if (webView.getUrl().toLowerCase().contains("/reportview.aspx")) {
                            String reportURL = webView.getUrl().substring(0, webView.getUrl().toLowerCase().indexOf("/reportview.aspx"));
                            Uri newUri = Uri.parse(webView.getUrl());
                            String gubun = getQueryParam(newUri, "Gubun");
                            Logger.logInfo("goBack in reportview.aspx");
                            Logger.logInfo("gubun : " + gubun);
                            Logger.logInfo("make Full Url : " + reportURL + "/ReportMobileMain.aspx?gubun=" + gubun);
                            webView.loadUrl(reportURL + "/ReportMobileMain.aspx?gubun=" + gubun);
                        } else if (webView.getUrl().toLowerCase().contains("/noticeview.aspx")) {
                            String noticeURL = webView.getUrl().substring(0, webView.getUrl().toLowerCase().indexOf("/noticeview.aspx"));
                            Uri newUri = Uri.parse(webView.getUrl());
                            // An issort of "C" (any case) returns to notice list gubun=1. Any
                            // other value, including a missing one, returns to gubun=2.
                            String isSort = getQueryParam(newUri, "issort");
                            Logger.logInfo("goBack in noticeview.aspx");
                            Logger.logInfo("isSort : " + isSort);
                            if (isSort.equalsIgnoreCase("C")) {
                                Logger.logError("make Full Url : " + noticeURL + "/NoticeMobileMain.aspx?gubun=1");
                                webView.loadUrl(noticeURL + "/NoticeMobileMain.aspx?gubun=1");
                            } else {
                                Logger.logError("make Full Url : " + noticeURL + "/NoticeMobileMain.aspx?gubun=2");
                                webView.loadUrl(noticeURL + "/NoticeMobileMain.aspx?gubun=2");
                            }
                        } else {
                            // Every other page uses the page's own history.back(), not
                            // WebView.goBack().
                            webView.loadUrl("Javascript:window.history.back();");
                        }
                        retval = true;
                    } else {
                        // With no history the prompt's OK ends the whole process, and Cancel only
                        // clears the cache.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.ProgramExit);
                        builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                webView.clearCache(true);
                                System.exit(0);
                            }
                        });
                        builder.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                webView.clearCache(true);
                            }
                        });
                        builder.show();
                        retval = true;
                    }
                }
            }
        } catch (Exception ex) {
            retval = false;
        }
        return retval;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadCompleteReceiver);
        CookieSyncManager.getInstance().stopSync();
        if (webView == null || webView.getUrl() == null) return;
        if (AppUtil.getStringPref(this, "isLogin").equalsIgnoreCase("1") && webView.getUrl().indexOf("login.aspx") == -1) {
            AppUtil.putPref(this, "isNeedCheckLock", "1");
        }
        if (webView.getUrl().toLowerCase().contains("/timemobilemain.aspx") && !pauseFlag) {
            pauseFlag = true;
            Logger.logInfo("Call onPause and pauseFlag : " + pauseFlag);
            webView.loadUrl("javascript:stopInterval()");
        }
    }

    /**
     * Can be called from any thread, because it moves to the UI thread before any dialog work.
     */
    public void showSelectPhotoDialog() {
        Logger.logInfo("showSelectPhoto f>");
        runOnUiThread(() -> showPhotoPicker());
    }

    public void setRefreshEnabledOnUi(boolean enabled) {
        runOnUiThread(() -> setRefreshEnabled(enabled));
    }

    /**
     * True only when the lock screen is secure, USE_FINGERPRINT is granted, and the device reports
     * the fingerprint feature. The checks run in that order and stop at the first failure.
     */
    public Boolean isFingerprintAvailable() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        PackageManager packageManager = this.getPackageManager();
        if (!keyguardManager.isKeyguardSecure()) {

            return Boolean.FALSE;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return Boolean.FALSE;
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public void checkGpsPermissionOnUi(final String url) {
        runOnUiThread(() -> checkGpsPermission(url));
    }

    /**
     * On grant, if GPS is on, an empty url sends raw coordinates and a non-empty one sends
     * LocationHelper's result for that URL. If GPS is off, the dialog takes over and request 900
     * restarts the page's check later. url must not be null.
     */
    private void checkGpsPermission(final String url) {
        PermissionRequest.with(getApplicationContext())
                .setListener(new PermissionCallback() {
                    @Override
                    public void onDenied(ArrayList<String> deniedPermissions) {
                    }

                    @Override
                    public void onGranted() {
                        boolean flag = checkGpsEnabled();
                        Logger.logInfo("GPS Enable Check : " + flag);
                        if (flag) {
                            if (url.length() == 0) {
                                sendLocationToWeb();
                            } else {
                                sendGpsCheckResult(url);
                            }
                            pauseFlag = false;
                        }
                    }
                })
                .setPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo("requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
        try {
            // Return from the location settings opened by openLocationSettings. GPS is checked
            // again. If it is on, the page's blockFlag is reset and callGPSPointCheck is called.
            // If it is still off, checkGpsEnabled shows its dialog again.
            if (requestCode == 900) {
                boolean isEnable = checkGpsEnabled();
                Logger.logInfo("onActivity Result : " + isEnable);
                if (isEnable) {
                    pauseFlag = false;
                    webView.loadUrl("javascript:blockFlag = false;");
                    webView.loadUrl("javascript:callGPSPointCheck()");
                }
            } else if (requestCode == requestGallery && resultCode == RESULT_OK) {
                String inputUrl = data.getDataString().replace("file://", "");
                String strAbsolutePath = Uri.decode(inputUrl);
                if (inputUrl.indexOf("content://") > -1) {
                    strAbsolutePath = Uri.decode(AppUtil.getFilePath(this, data.getData()));
                }
                handleSelectedFile(strAbsolutePath);
            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                // With no pending callback nothing is answered. A null intent is replaced by an
                // empty one so a camera capture that returns no data falls to ImagePicker's
                // capture URI. Multiple selections arrive through ClipData and are passed on
                // together.
                if (this.filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                if (data == null) {
                    Logger.logInfo("data is null then init data");
                    data = new Intent();
                }
                ClipData dataClip = data.getClipData();
                if (dataClip != null && dataClip.getItemCount() > 0) {
                    Uri[] results = new Uri[dataClip.getItemCount()];
                    for (int i = 0; i < dataClip.getItemCount(); i++) {
                        ClipData.Item item = dataClip.getItemAt(i);
                        results[i] = item.getUri();
                    }
                    this.filePathCallback.onReceiveValue(results);
                } else {
                    if (data.getData() == null) {
                        Logger.logInfo("data.getData is null then init setData");
                        data.setData(ImagePicker.getInstance().getCaptureUri());
                        this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    } else if (dataClip == null) {
                        Logger.logInfo("ClipData is null");
                        this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    }
                }
                Logger.logInfo("ImageURL get Path : " + ImagePicker.getInstance().getCaptureUri().getPath());
                Logger.logInfo("ImageURL to String : " + ImagePicker.getInstance().getCaptureUri().toString());
                this.filePathCallback = null;
            } else if (requestCode == 1 && uploadMessage != null) {
                // Reached only when some uploadMessage is pending. A cancel also makes the WebView
                // go back.
                Uri result = data == null || resultCode != RESULT_OK ? null
                        : data.getData();
                if (resultCode == RESULT_CANCELED)
                {
                    webView.goBack();
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else if (requestCode == requestCamera) {
                if (resultCode == RESULT_OK) {
                    String strAbsolutePath = imageUri.getPath();
                    Logger.logInfo("strAbsolutePath : " + strAbsolutePath);
                    handleSelectedFile(strAbsolutePath);
                }
            } else if (requestCode == 300) {
                // Return from LockCheckActivity, started by onResume. The pending lock flag is
                // cleared. If the current cookies lack any of the four named cookies, the string
                // stored under "COOKIES" is written back for the current URL and flushed.
                AppUtil.putPref(this, "isNeedCheckLock", "0");
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(webView.getUrl());

                Logger.logInfo("When Page Url is [" + webView.getUrl() + "]");
                if (cookies != null && cookies != "") {
                    if (!cookies.toLowerCase().contains("asp.net_sessionid=") || !cookies.toLowerCase().contains("clientisapp=")
                            || !cookies.toLowerCase().contains("logincookie=") || !cookies.toLowerCase().contains("ui=")) {
                        Logger.logInfo("this cookies not contains UI. So get Stored Perfect Cookies in Android Perference.");
                        String storedCookies = AppUtil.getStringPref(this, "COOKIES");
                        if (storedCookies != null && !storedCookies.isEmpty()) {
                            Logger.logInfo("Set Webview Cookie");
                            cookieManager.setCookie(webView.getUrl(), storedCookies);
                            CookieManager.getInstance().flush();
                        }
                        Logger.logInfo("SET After When Page Url is [" + webView.getUrl() + "]");
                    } else {
                        Logger.logInfo("this Cookie Perfect");
                    }
                }

            } else if (requestCode == 301) {
                finishAfterTransition();
            } else if (requestCode == 1 && resultCode == RESULT_CANCELED && data == null) {
                Logger.logInfo("Check Request 1 result 0 data null");
                Logger.logInfo("uploadMessage : " + uploadMessage);
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                filePathCallback = null;
                uploadMessage = null;
                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode != requestBiometric) {
                if (webView.getUrl().toLowerCase().indexOf("emailwrite.aspx") == -1) {
                    webView.goBack();
                }
            }
            // A null data intent or a missing "result_code" extra throws here and ends in the
            // outer catch, which only logs.
            if (requestCode == requestBiometric) {
                biometricResultCode = data.getStringExtra("result_code");
                if (!biometricResultCode.equals("")) {
                    onBiometricResult(biometricResultCode);
                }
            }
        } catch (Exception exc) {
            Log.e("error", exc.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7123:
                if (geoCallback != null) {
                    geoCallback.invoke(geoOrigin, allGranted(grantResults), false);
                }
                break;
            case 8123:
                if (allGranted(grantResults)) {
                    launchImageChooser();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        registerDevice();
        resetState();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            } else {
                this.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            String isLockAppExit = AppUtil.getStringPref(getApplicationContext(), "LOCK_APP_EXIT");
            if (!isLockAppExit.equalsIgnoreCase("")) {
                if (isLockAppExit.equalsIgnoreCase("Y")) {
                    AppUtil.putPref(getApplicationContext(), "LOCK_APP_EXIT", "N");
                    finishAfterTransition();
                }
            }
            Logger.logInfo("onResumeURL : " + webView.getUrl().toLowerCase());
            String isLock = AppUtil.getStringPref(this, "LockState");
            // numeric lock state is stored back as N/Y
            if (isLock.equalsIgnoreCase("0") || isLock.equalsIgnoreCase("1")) {
                Logger.logInfo("[LOCK_STATE UPDATE START]");
                String lockState = isLock;
                if (isLock.equalsIgnoreCase("0")) {
                    lockState = "N";
                } else if (isLock.equalsIgnoreCase("1")) {
                    lockState = "Y";
                }
                AppUtil.putPref(this, "LockState", lockState);
                isLock = lockState;
                Logger.logInfo("[LOCK_STATE UPDATE END]");
            }
            String isLogin = AppUtil.getStringPref(this, "isLogin");
            String isNeedCheckLock = AppUtil.getStringPref(this, "isNeedCheckLock");
            Logger.logInfo("onResume f> : isLock -> " + isLock + " | isLogin -> " + isLogin + "| isNeedCheckLock -> " + isNeedCheckLock);
            // The lock screen opens only when the lock is on, a main page has been reached since
            // creation, and onPause has armed the check. Its result (request 300) disarms it
            // again.
            if (isLock.equalsIgnoreCase("Y") && isLogin.equalsIgnoreCase("1") && isNeedCheckLock.equalsIgnoreCase("1")) {
                Intent intent = new Intent(this, LockCheckActivity.class);
                intent.putExtra("isLogin", "NO");
                Logger.logInfo("LOCK_CHECK_CONFIRM");
                startActivityForResult(intent, 300);
            }
        } catch (Exception e) {
            Logger.logError("onResume Error : " + e.toString());
        }
        super.onResume();
    }



    /**
     * The view is looked up once and cached. If the layout has no rl_loading, this does nothing.
     */
    public void hideLoading() {
        if (loadingLayout == null) {
            loadingLayout = findViewById(R.id.rl_loading);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every resume. The token callback saves the token first, then checks user
     * registration, so registerPush always sees the newest token.
     */
    private void registerDevice() {
        FirebaseApp.initializeApp(this);
        pushManager = PushTokenManager.getInstance();
        Logger.logInfo("isRegister : " + AppUtil.getStringPref(this, "DeviceUniqueToken"));
        pushManager.fetchToken(this, this::onDeviceTokenReceived);
    }

    private void onDeviceTokenReceived(String updatedToken) {
        pushManager.saveToken(this, updatedToken);
        checkUserRegistration();
    }

    /**
     * The result returns under request code 900, where GPS is checked again.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(gpsOptionsIntent, 900);
    }

    /**
     * Tells the page to stop its GPS point check. The long toast says GPS attendance cannot be
     * used while location is turned off.
     */
    private void onGpsDeclined(DialogInterface dialog, int which) {
        webView.loadUrl("javascript:stopGPSPointCheck()");
        Toast.makeText(getApplicationContext(), "GPS 근태관리는 위치 기능 비활성화시\n 사용하실 수 없습니다.", Toast.LENGTH_LONG).show();
    }
}
