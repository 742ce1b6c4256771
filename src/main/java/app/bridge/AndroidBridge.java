/*
 * Exposes native Android features to JavaScript running in a WebView: PIN and login-lock counters,
 * biometric prompts, cookies, downloads, network checks, browser launches and session state. Most
 * values live in app preferences through AppUtil or in SessionStore, so state written by one call
 * (such as StoredPin, AuthFail or LoginCookie) is read back by later calls here and by
 * DeviceUtils.buildStartUrl. The context passed in is expected to be one of two activity types.
 * Many methods cast to the main activity first and fall back to the lock-check activity when that
 * cast throws. Methods called from JavaScript run off the UI thread, so UI work is handed to the
 * activity or posted with runOnUiThread.
 */
package app.bridge;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Activity.LockCheckActivity;
import com.belrazo.cloudgroupware.ImageViewer;
import com.belrazo.cloudgroupware.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

/**
 * JavaScript interface for WebView bridge
 */
public class AndroidBridge {

    WebView                    webView;
    Context                    appContext;
    SessionStore               session;
    /**
     * Obtained once in the constructor and used by both downloadFile overloads, directly or
     * through enqueueDownload.
     */
    private DownloadManager    downloadManager;
    /**
     * Holds the request most recently built by either downloadFile overload; each call replaces it
     * before enqueueing.
     */
    private DownloadManager.Request downloadRequest;

    private String       pendingText  = "";
    private String       pendingTitle = "";
    private String       pendingValue = "";

    /**
     * Id returned by the last successful enqueue, or -1 if nothing has been enqueued yet; it stays
     * unchanged when enqueueDownload is refused storage permission.
     */
    private long         lastDownloadId = -1;
    private int          failCount = 0;

    public AndroidBridge(Context context, WebView webView) {
        appContext = context;
        this.webView = webView;
        this.session = SessionStore.getInstance(context);
        this.downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Stores the flag under pinUseFlag; buildStartUrl compares it with "YES" to choose between the
     * login, pin-login and main start pages.
     */
    @JavascriptInterface
    private void setPinFlag(final String flag) {
        Logger.logInfo("setPinFlag : " + flag);
        AppUtil.putPref(appContext, "pinUseFlag", flag);
    }

    /**
     * Enqueues only when write-storage permission is already granted. Otherwise it asks the
     * activity for the permission (request code 1) and returns the id it was given, so the
     * caller's last id is kept and this download is not queued.
     */
    private long enqueueDownload(long lastdownid, DownloadManager.Request dr) {
        long returnid = lastdownid;
        if (appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Logger.logInfo("sam: WRITE_EXTERNAL_STORAGE" + " YES");
            lastdownid = downloadManager.enqueue(dr);
            returnid = lastdownid;
        } else {
            Logger.logInfo("sam: WRITE_EXTERNAL_STORAGE"+ " NO");
            ActivityCompat.requestPermissions((BelrazoHybridActivity) appContext, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return returnid;  // lastdownload id
    }


    // biometric ----------------------
    @JavascriptInterface
    public void Biometric() {
        // A ClassCastException from the first cast sends the call to the lock-check activity, so
        // this works from either screen.
        try{
            Logger.logInfo("Biometric1");
            ((BelrazoHybridActivity) appContext).showBiometricActivity();
        } catch(Exception e){
            Logger.logInfo("Biometric2");
            ((LockCheckActivity) appContext).startBiometric();
        }
    }

    /**
     * Reports biometric availability from whichever of the two activity types hosts the bridge,
     * using the same cast-then-fallback order as Biometric.
     */
    @JavascriptInterface
    public boolean Biometric_check() {
        try{
            Logger.logInfo("Biometric_check");
            return ((BelrazoHybridActivity) appContext).isFingerprintAvailable();
        } catch(Exception e){
            Logger.logInfo("BiometricLock_check");
            return ((LockCheckActivity) appContext).isBiometricAvailable();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, and the first child that cannot be
     * deleted stops the walk and returns false. A plain file skips the loop and is deleted
     * directly.
     */
    protected boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] list = file.list();
            for (String name : list) {
                File child = new File(file, name);
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Clears every WebView cookie and marks the session logged out before closing the activity, so
     * a later start does not reuse the old login.
     */
    @JavascriptInterface
    public void appExit(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        SessionStore.getInstance(appContext).setLogout();

        try {
            ((BelrazoHybridActivity) appContext).finishAfterTransition();
        }catch (Exception e){
            Logger.logInfo("hit this appExit?");
            ((LockCheckActivity) appContext).finish();
        }
    }

    /**
     * Returns "OK" only when SessionStore.deleteMobileReg reports "true"; otherwise nothing is
     * touched and "ERROR" is returned.
     */
    @JavascriptInterface
    public String changeUser() {
        String result = "ERROR";
        if (SessionStore.getInstance(appContext).deleteMobileReg().equalsIgnoreCase("true")) {
            try {
                File cacheDir = appContext.getCacheDir();
                // The parent of the cache directory is the app's data directory, so this sweeps
                // all app data except the folders skipped below.
                File file = new File(cacheDir.getParent());
                if (file.exists()) {
                    for (String name : file.list()) {
                        // Databases, native libraries and shared preferences are kept, so the
                        // preference writes that follow still take effect.
                        if (name.equals("databases") || name.equals("lib") || name.equals("shared_prefs")) {
                            continue;
                        }
                        deleteRecursively(new File(file, name));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty StoredPin and MobileRegState make buildStartUrl send the next start to the
            // login page.
            AppUtil.putPref(appContext, "StoredPin", "");
            AppUtil.putPref(appContext, "MobileRegState", "");
            result = "OK";
        }
        return result;
    }

    @JavascriptInterface
    public void changeWebView(final String state) {
        Logger.logInfo("changeWebView");
        // In the main activity the call just finishes it; in the lock-check activity hideLock must
        // run on the UI thread because JavaScript calls arrive on a background thread.
        try {
            Logger.logInfo("changeWebView1");
            ((BelrazoHybridActivity) appContext).finish();
        }catch(Exception ex){
            ((LockCheckActivity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logInfo("changeWebView2");
                    ((LockCheckActivity) appContext).hideLock(state);
                }
            });
        }
    }



    /**
     * Hands the XML string to the main activity, which checks location permission on the UI
     * thread; only the main activity type is supported here.
     */
    @JavascriptInterface
    public void checkGPSPoint(final String xmlString) {
        Logger.logInfo("call this? and xmlString : " + xmlString);
        ((BelrazoHybridActivity) appContext).checkGpsPermissionOnUi(xmlString);
    }

    /**
     * Returns true when a mobile, WiMAX or Wi-Fi connection is connected or connecting, using the
     * connectivity manager held statically by the main activity; if that manager is null, the
     * result is false.
     */
    @JavascriptInterface
    public boolean checkNetwork() {
        boolean isMobile = false;
        try {
            if (BelrazoHybridActivity.connectivityManager != null) {
                // getNetworkInfo may return null for a network type the device lacks; the
                // resulting exception is caught and counts as not connected.
                isMobile = BelrazoHybridActivity.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                if (!isMobile) {
                    isMobile = BelrazoHybridActivity.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
                }
            }
        } catch (Exception e) {
            isMobile = false;
        }
        boolean isWifi = BelrazoHybridActivity.connectivityManager != null && BelrazoHybridActivity.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if (isMobile || isWifi) {
            return true;
        }
        return false;
    }

    /**
     * Device registration state wins over the PIN: "3" gives "LOST" and "2" gives "NOTUSE" before
     * the PIN is compared. A match returns "OK"; a mismatch returns the new failure count as a
     * string.
     */
    @JavascriptInterface
    public String checkPin(final String pin) {
        String storedPin = AppUtil.getStringPref(appContext,"StoredPin");
        String regState = SessionStore.getInstance(appContext).getDeviceRegState();

        if (regState.equalsIgnoreCase("3")) {
            return "LOST";
        }
        if (regState.equalsIgnoreCase("2")) {
            return "NOTUSE";
        }
        if (storedPin.equalsIgnoreCase(pin)) return "OK";

        int pinFail = AppUtil.getIntPref(appContext,"PinFail");
        pinFail += 1;
        Logger.logInfo("pinFail : " + pinFail);
        // The counter is saved only while below 5. For example, a stored 4 yields "5" without
        // saving, so every later wrong PIN also returns "5" until unlockToPinLogin resets it.
        if (pinFail < 5) {
            AppUtil.putPref(appContext, "PinFail", pinFail);
        }
        return String.valueOf(pinFail);
    }


    /**
     * Removes the WebView database files and then sweeps the data directory with the same
     * keep-list as changeUser, leaving databases, lib and shared_prefs.
     */
    @JavascriptInterface
    public void clearCache() {
        appContext.deleteDatabase("webview.db");
        appContext.deleteDatabase("webviewCache.db");
        try {
            File cacheDir = appContext.getCacheDir();
            File file = new File(cacheDir.getParent());
            if (file.exists()) {
                String[] list = file.list();
                for (String name : list) {
                    if (name.equals("databases") || name.equals("lib") || name.equals("shared_prefs")) {
                        continue;
                    }
                    Log.e("clearCache", name);
                    deleteRecursively(new File(file, name));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a URL through DownloadManager, naming the file after the last "/" piece of the URL
     * and recording that name under StoredFilePath.
     */
    @JavascriptInterface
    public void downloadFile(final String url) {
        String name;
        try {
            Uri uri = Uri.parse(url);
            List<String> pathSegments = uri.getPathSegments();
            this.downloadRequest = new DownloadManager.Request(uri);
            this.downloadRequest.setTitle("Cloud Groupware");
            this.downloadRequest.setDescription(url);
            name = url.replace("http://", "").split("\\/")[url.replace("http://", "").split("\\/").length - 1];
            if (name.contains("#")) {
                name = name.replace("#", "%23");
            }
            this.downloadRequest.allowScanningByMediaScanner();
            this.downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            this.downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pathSegments.get(pathSegments.size() - 1));
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

            // On API 30 and up the file goes to the app's own external Downloads folder, otherwise
            // to the public Downloads folder. The destination set here replaces the one set a few
            // lines earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.downloadRequest.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, name);
            }else{
                this.downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            }

            // Depending on storage permission, the request may not be enqueued; lastDownloadId
            // then keeps its previous value.
            lastDownloadId = enqueueDownload(lastDownloadId, downloadRequest);
            Logger.logInfo("lastestId : " + lastDownloadId);
            Logger.logInfo("stored file path : "+  name);
            AppUtil.putPref(appContext,"StoredFilePath",name);
            return;
        }
        catch (Exception e1) {
            Logger.logDebug("downloadFile Exception : " + e1.toString());
        }
    }

    /**
     * Downloads with the WebView's cookies attached so that pages requiring a login still succeed;
     * unlike the one-argument overload, this enqueues directly without the permission check.
     */
    @JavascriptInterface
    public void downloadFile(final String filepath, final String filename,String useragent) {

        try {

            Logger.logInfo("check file name : "+filename);

            downloadRequest = new DownloadManager.Request(Uri.parse(filepath));

            // Takes the text after the last dot, e.g. "report.v2.xlsx" gives "xlsx"; a name with
            // no dot yields the whole name. An unknown extension gives a null MIME type.
            String fileExtension = filename.substring(filename.lastIndexOf(".")+1);
            Logger.logInfo("fileExtension : "+fileExtension);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(fileExtension);
            Logger.logInfo("mimeType : "+mimeType);

            String downloadFileName = "";
            // 파일명에 % 혹은 # 가 들어가면 URL 인코딩하여 처리
            if ( filename.contains("%") || filename.contains("#") ) {
                Logger.logInfo("hit % or #" + filename);
                // This is form encoding, so spaces also change: "my file#1.txt" becomes
                // "my+file%231.txt".
                downloadFileName = URLEncoder.encode(filename , "UTF-8");
            }
            else {
                downloadFileName = filename;
            }
            Logger.logInfo("downloadFileName : "+downloadFileName);

            // The cookie string for the file URL is sent as a request header because
            // DownloadManager does not share the WebView's cookie store.
            String cookie = CookieManager.getInstance().getCookie(filepath);
            Logger.logInfo("cookie : " + (cookie == null ? "null" : "***"));



            downloadRequest.addRequestHeader("Cookie", cookie);
            downloadRequest.setMimeType(mimeType);
            downloadRequest.setTitle(filename);
            downloadRequest.setDescription(appContext.getString(R.string.DOWNLOAD));
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
            lastDownloadId = downloadManager.enqueue(downloadRequest);
        } catch (Exception e) {
            Logger.logDebug("downloadFile Exception : " + e.toString());
        }
    }

    @JavascriptInterface
    public void enableGPSLocation() {}

    /**
     * Derives the auth-failure count from the device login lock. A locked device forces the PIN
     * counter to 5 and PinLock to "YES"; otherwise both are reset. The count is written to
     * AuthFail and read back, giving 5 or 0.
     */
    @JavascriptInterface
    public int getAuthFail() {
        Logger.logInfo("AndroidBridge f>getAuthFail");

        // This local count replaces the field of the same name within this method.
        int failCount = 0;
        String isUse = SessionStore.getInstance(appContext).getLoginLockToDevice();
        if (isUse.equalsIgnoreCase("TRUE")) {
            failCount = 5;

            AppUtil.putPref(appContext,"PinFail", 5);
            AppUtil.putPref(appContext,"PinLock", "YES");
        } else{

            AppUtil.putPref(appContext,"PinFail", 0);
            AppUtil.putPref(appContext,"PinLock", "NO");
        }

        AppUtil.putPref(appContext,"AuthFail", failCount);
        return AppUtil.getIntPref(appContext,"AuthFail");
    }

    /**
     * True only when the session store's biometric state equals "TRUE", ignoring case.
     */
    @JavascriptInterface
    public boolean getBiometric() {
        String biometricState = SessionStore.getInstance(appContext).getBioState();
        Logger.logInfo("getBiometric:" + biometricState);
        return biometricState.equalsIgnoreCase("TRUE");
    }

    @JavascriptInterface
    public String getCompID() {
        return AppUtil.getStringPref(appContext,"compid");
    }

    @JavascriptInterface
    public String getDevID() {
        return AppUtil.getStringPref(appContext,"DeviceUniqueID");
    }

    @JavascriptInterface
    public String getLockState() {
        Logger.logInfo("AndroidBridge getLockState : " + AppUtil.getStringPref(appContext,"LockState"));

        return AppUtil.getStringPref(appContext,"LockState");
    }

    @JavascriptInterface
    public void getLoginCheckValue(String mobileNotUse,String ipCheckPass) {

        AppUtil.putPref(appContext,"MOBILENOTUSE", mobileNotUse);
        AppUtil.putPref(appContext,"IPCHECKPASS", ipCheckPass);
    }




    /**
     * An empty stored state is reported as "1"; setPushState writes this preference only after the
     * session store accepts the change.
     */
    @JavascriptInterface
    public String getPushState() {
        String pushState = AppUtil.getStringPref(appContext,"curPushState");
        Logger.logInfo("[AndroidBridge] getPushState check : " + pushState);
        if(pushState.isEmpty()) {
            pushState = "1";
        }

        Logger.logInfo("[AndroidBridge] getPushState Result : " + pushState);
        return pushState;
    }

    @JavascriptInterface
    public String getUserID() {
        return AppUtil.getStringPref(appContext,"userid");
    }

    @JavascriptInterface
    public String getVersion() {
        return "1.0.44";
    }

    @JavascriptInterface
    public void hideLoading() {
        ((BelrazoHybridActivity) appContext).hideLoading();
    }

    /**
     * "YES" means a PIN has been stored by setPin; an empty stored value means none.
     */
    @JavascriptInterface
    public String isSavePin() {
        return AppUtil.getStringPref(appContext,"StoredPin").equalsIgnoreCase("") ? "NO" : "YES";
    }

    @JavascriptInterface
    public void isUseMobilePin(final String s) {
        this.setPinFlag(s);
    }

    /**
     * Opens the photo-selection dialog on the main activity and returns an empty string at once,
     * without waiting for the user's choice.
     */
    @JavascriptInterface
    public String nativeFileUpload()
    {
        ((BelrazoHybridActivity)appContext).showSelectPhotoDialog();
        return "";
    }

    /**
     * Opens the URL in an external app. It prefers the package named below, and the intent is left
     * untargeted when that package is not installed.
     */
    @JavascriptInterface
    public void openBrowser(String url) {

        PackageManager pm = appContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)) ;
        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);

        // getPackageInfo throws when the package is missing; the empty catch keeps the intent
        // without a target package so the system chooses the app.
        try {
            pm.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            intent.setPackage("com.android.chrome");
        } catch (Exception e) {}
        appContext.startActivity(intent);
    }


    /**
     * Sets "key=value" for the given domain in the WebView cookie store and logs only whether the
     * value is null.
     */
    @JavascriptInterface
    public void setAuthCookie(String CookieKey, String CookieValue,String domain) {

        CookieManager cookieManager = CookieManager.getInstance();

        String cookieStr = CookieKey + "=" + CookieValue;

        cookieManager.setCookie(domain, cookieStr);

        Logger.logInfo("SetAuthCookie CookieValue :: " + (CookieValue == null ? "null" : "***"));
        // Saved so buildStartUrl can put it in the pin-login URL; the sync call flushes the cookie
        // to storage.
        AppUtil.putPref(appContext,"LoginCookie",CookieValue);
        CookieSyncManager.getInstance().sync();
    }



    /**
     * Increments AuthFail. Reaching 5 locks login to the device through the session store instead
     * of saving the count, so AuthFail stays at 4 and getAuthFail then reports the lock as 5.
     */
    @JavascriptInterface
    public void setAuthFail() {

        int failCount = AppUtil.getIntPref(appContext,"AuthFail");
        failCount += 1;
        if (failCount == 5) {
            SessionStore.getInstance(appContext).setLoginLockToDevice();
        } else if (failCount <= 5) {

            AppUtil.putPref(appContext,"AuthFail",failCount);
        }
    }

    @JavascriptInterface
    public String setBiometric(final String state) {
        String setBioState = SessionStore.getInstance(appContext).setBioState(state);
        return setBioState.equalsIgnoreCase("OK") ? "OK" : "ERROR";
    }

    /**
     * The preference gets the trimmed id, while the session store receives the value as passed.
     */
    @JavascriptInterface
    public void setCompID(final String compid) {

        AppUtil.putPref(appContext,"compid", compid.trim());
        SessionStore.getInstance(appContext).setCompId(compid);
    }

    /**
     * Saves the state in the LockState preference, which getLockState returns, and passes on the
     * session store's result string.
     */
    @JavascriptInterface
    public String setLockState(final String state) {
        Logger.logInfo("AndroidBridge setLockState : " + state);
        String setLoginLock = SessionStore.getInstance(appContext).setLoginLock(state);
        AppUtil.putPref(appContext,"LockState", state);
        return setLoginLock;
    }

    @JavascriptInterface
    public String setNotiClear(final String state) {
        Logger.logInfo("AndroidBridge setNotiClear : " + state);
        AppUtil.putPref(appContext,"NOTI_CLEAR", state);
        return "OK";
    }

    @JavascriptInterface
    public void setPassReAuth() {
        SessionStore.getInstance(appContext).setPasswordReAuth();
    }

    @JavascriptInterface
    public String setPin(final String pin) {
        AppUtil.putPref(appContext,"StoredPin", pin);
        return "OK";
    }

    /**
     * Returns "OK" only when the session store reports "true"; the local preference is updated
     * only then.
     */
    @JavascriptInterface
    public String setPushState(final String pushUse) {
        String result = SessionStore.getInstance(appContext).setPushUse(pushUse);
        if (result.equalsIgnoreCase("true")) {
            AppUtil.putPref(appContext,"curPushState", pushUse);
            return "OK";
        }
        return "ERROR";
    }

    @JavascriptInterface
    public void setRefreshFlag(final String flag) {
        // "y" and "true", in any case, enable refresh; any other value disables it. The call goes
        // to the main activity's static context, not this bridge's context.
        boolean refresh = flag.equalsIgnoreCase("y") || flag.equalsIgnoreCase("true");
        ((BelrazoHybridActivity) BelrazoHybridActivity.appContext).setRefreshEnabledOnUi(refresh);

    }

    @JavascriptInterface
    public void setUserID(final String userid) {

        AppUtil.putPref(appContext,"userid", userid.trim());
        SessionStore.getInstance(appContext).setUserId(userid);
    }

    /**
     * Saves both ids, then maps the device registration state to a result. "1" or "4" registers
     * for push, sets MobileRegState to "1" and returns "OK". "3" returns "LOST", "2" returns
     * "NOTUSE", and any other state or exception returns "ERROR".
     */
    @JavascriptInterface
    public String setUserInfo(final String compid, final String userid) {
        String result = "ERROR";
        try {
            this.setCompID(compid);
            this.setUserID(userid);
            String deviceRegState = SessionStore.getInstance(appContext).getDeviceRegState();
            if (deviceRegState.equalsIgnoreCase("4") || deviceRegState.equalsIgnoreCase("1")) {
                SessionStore.getInstance(appContext).registerPush();
                result = "OK";

                AppUtil.putPref(appContext,"MobileRegState", "1");

                return result;
            }
            if (deviceRegState.equalsIgnoreCase("3")) {
                return "LOST";
            }
            if (deviceRegState.equalsIgnoreCase("2")) {
                return "NOTUSE";
            }
        }
        catch (Exception ex) {}
        return result;
    }

    @JavascriptInterface
    public void setUserLang(final String lang) {
        String localeFromCode = AppUtil.getLocaleFromCode(lang);
        AppUtil.setLanguage(appContext, localeFromCode);
    }

    /**
     * Clears the ImageViewInit preference, then starts the image viewer with the trimmed value in
     * the "imgParam" extra, giving the viewer this context first.
     */
    @JavascriptInterface
    public void showImageView(String img)
    {
        AppUtil.putPref(appContext,"ImageViewInit","");
        Intent intent = new Intent(appContext, ImageViewer.class);
        Bundle extras = new Bundle();
        img = img.trim();
        extras.putString("imgParam", img);
        intent.putExtras(extras);
        ImageViewer.setContext(appContext);
        appContext.startActivity(intent);
    }

    /**
     * Restores the same unlocked values that getAuthFail writes for a device without a login lock:
     * PinFail 0 and PinLock "NO".
     */
    @JavascriptInterface
    public void unlockToPinLogin() {
        AppUtil.putPref(appContext,"PinFail", 0);
        AppUtil.putPref(appContext,"PinLock", "NO");
    }

    /**
     * Unlike openBrowser, no target package is set, so the system chooses which app opens the URL.
     */
    @JavascriptInterface
    public void webBrowserOpen(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)) ;
        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
        appContext.startActivity(intent);
    }

}
