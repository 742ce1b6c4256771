/*
 * Exposes native operations to JavaScript in a WebView. Page scripts call these annotated methods
 * to store login and PIN data in preferences and to exchange registration, lock, push and
 * biometric states with the server through RegistDevInfo. They also start downloads, clear app
 * data and drive the hosting screen. Most state lives in preferences under fixed keys, so methods
 * work together by reading keys that others write, such as StoredPin, PinFail and AuthFail. The
 * host may be a BelrazoHybridActivity or a LockCheckActivity, so screen actions try the first cast
 * and fall back to the second when it fails.
 */
package com.belrazo.cloudgroupware.Util;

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
 * 웹뷰와 네이티브 인터페이스를 제공한다.
 *
 */
public class AndroidBridge {

    /**
     * Static, so the latest bridge built replaces the context seen by every instance; methods also
     * cast it to the hosting activity.
     */
    static Context m_context = null;


    static boolean isOK = false;
    private String m_strUserID = "";
    private String m_strCompID = "";

    WebView m_wviewKI = null;
    RegistDevInfo m_registDevInfo = null;

    private DownloadManager dmgr;
    /**
     * Both downloadFile overloads reuse and reassign this request on every call; latestId holds
     * the last enqueued download ID and is -1 before any.
     */
    private DownloadManager.Request request;
    private long latestId = -1;
    private String bio_code = "";


    private int curOpenMenu = 0;

    /**
     * Looks up the RegistDevInfo singleton and the system DownloadManager once; both downloadFile
     * overloads enqueue through dmgr.
     */
    public AndroidBridge(Context context, WebView ws) {
        m_context = context;
        m_wviewKI = ws;
        m_registDevInfo = RegistDevInfo.getInstance(m_context);
        dmgr = (DownloadManager) m_context.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    // 사용자 아이디를 입력하고, 인증을 처리한다.
    @JavascriptInterface
    public String setUserInfo(String strCompID, String strUserID) {
        String strResult = "";
        try {

            // The company and user IDs are stored before the server query, so they stay saved even
            // when the result is LOST, NOTUSE or ERROR.
            setCompID(strCompID);
            setUserID(strUserID);

            String strRegState = m_registDevInfo.getInstance(m_context).getPINRegStateFromMDMServer();
            // Only states "4" and "1" register the device and set MobileRegState to "1"; other
            // values map to fixed strings, and any thrown exception, including one from a null
            // state, yields ERROR.
            if (strRegState.equalsIgnoreCase("4") || strRegState.equalsIgnoreCase("1")) {
                m_registDevInfo.getInstance(m_context).registerDeviceIDToMDMServer();
                strResult = "OK";
                BelrazoCommon.setPreference(m_context, "MobileRegState", "1");
            } else if (strRegState.equalsIgnoreCase("3")) {
                strResult = "LOST";
            } else if (strRegState.equalsIgnoreCase("2")) {
                strResult = "NOTUSE";
            } else {
                strResult = "ERROR";
            }
        } catch (Exception e) {
            strResult = "ERROR";
        }

        return strResult;
    }

    // 회사 아이디 입력
    @JavascriptInterface
    public void setCompID(String strCompID) {
        // Saved both to preferences, where getCompID reads it back, and to the RegistDevInfo
        // singleton for its server calls.
        BelrazoCommon.setPreference(m_context, "compid", strCompID);
        m_registDevInfo.getInstance(m_context).setCompID(strCompID);
    }

    // 사용자 아이디 입력
    @JavascriptInterface
    public void setUserID(String strUserID) {

        // Works like setCompID: the "userid" preference feeds getUserID, and the singleton keeps a
        // copy for server calls.
        BelrazoCommon.setPreference(m_context, "userid", strUserID);
        m_registDevInfo.getInstance(m_context).setUserID(strUserID);
    }

    // mobile pin 사용 여부 확인/설정 > 0=미사용, 1=사용
    @JavascriptInterface
    public void isUseMobilePin(String strPinFlag) {
        setPinFlag(strPinFlag);
    }

    @JavascriptInterface
    private void setPinFlag(String strPinFlag){
        CustomLog.d("setPinFlag : "+strPinFlag);
        // Stored as the string given, with no check that it is 0 or 1.
        BelrazoCommon.setPreference(m_context, "pinUseFlag", strPinFlag);


    }


    // mobile에 pin을 저장한다.
    @JavascriptInterface
    public String setPin(String strPin) {
        // The PIN is stored as given and overwrites any earlier one; checkPin compares against
        // this value, and "OK" is returned in every case.
        BelrazoCommon.setPreference(m_context, "StoredPin", strPin);
        return "OK";

    }

    // 저장된 pin과 일치하는지 확인한다.
    @JavascriptInterface
    public String checkPin(String strPin) {
        String strResult = "";
        String strPreviousPin = BelrazoCommon.getPreferenceString(m_context, "StoredPin");
        // The server state is checked before the PIN, so LOST or NOTUSE wins even when the entered
        // PIN matches.
        String strRegState = m_registDevInfo.getInstance(m_context).getPINRegStateFromMDMServer();
        if (strRegState.equalsIgnoreCase("3")) {
            strResult = "LOST";
        } else if (strRegState.equalsIgnoreCase("2")) {
            strResult = "NOTUSE";
        } else {
            // The comparison ignores case; a match returns OK but leaves PinFail unchanged.
            if (strPreviousPin.equalsIgnoreCase(strPin)) {
                strResult = "OK";
            } else {
                int pinFailCount = BelrazoCommon.getPreferenceInteger(m_context, "PinFail");
                pinFailCount = pinFailCount + 1;
                CustomLog.d("pinFail : " + pinFailCount);
                // The count is stored only while it is below 5, so the stored value never goes
                // past 4 here: with 4 stored, a wrong PIN returns "5" without saving it, and every
                // later wrong PIN also returns "5".
                if (pinFailCount < 5) {
                    BelrazoCommon.setPreference(m_context, "PinFail", pinFailCount);
                }
                strResult = String.valueOf(pinFailCount);
            }

        }
        return strResult;
    }


    @JavascriptInterface
    // mobile에 pin이 저장되어 있는지 확인한다.
    public String isSavePin() {
        String strResult = "";
        String strPreviousPin = BelrazoCommon.getPreferenceString(m_context, "StoredPin");
        // An empty stored value means no PIN; changeUser writes this empty string when it wipes
        // the PIN.
        if (strPreviousPin.equalsIgnoreCase("")) {
            strResult = "NO";
        } else {
            strResult = "YES";
        }
        return strResult;

    }

    @JavascriptInterface
    public void setAuthFail() {
        // Each call adds one failure. The fifth sets the login lock through the server without
        // storing 5, and earlier calls store the new count, so AuthFail stays between 1 and 4
        // here.
        int iAuthCount = BelrazoCommon.getPreferenceInteger(m_context, "AuthFail");
        iAuthCount = iAuthCount + 1;
        if (iAuthCount == 5) {
            m_registDevInfo.getInstance(m_context).SetLoginLockToDevice();

        } else if (iAuthCount <= 5) {
            BelrazoCommon.setPreference(m_context, "AuthFail", iAuthCount);
        }
    }

    @JavascriptInterface
    public int getAuthFail() {
        CustomLog.d("AndroidBridge f>getAuthFail");
        int iResult = 0;

        // The server's lock answer overwrites all local counters: "TRUE" sets both counts to 5 and
        // PinLock to YES, anything else resets them to 0 and NO, so the value read back is 5 or 0.
        String strResult = m_registDevInfo.getInstance(m_context).CheckLoginLock();

        if (strResult.equalsIgnoreCase("TRUE")) {
            BelrazoCommon.setPreference(m_context, "PinFail", 5);
            BelrazoCommon.setPreference(m_context, "PinLock", "YES");
            BelrazoCommon.setPreference(m_context, "AuthFail", 5);
        } else {
            BelrazoCommon.setPreference(m_context, "PinFail", 0);
            BelrazoCommon.setPreference(m_context, "PinLock", "NO");
            BelrazoCommon.setPreference(m_context, "AuthFail", 0);
        }

        iResult = BelrazoCommon.getPreferenceInteger(m_context, "AuthFail");

        return iResult;
    }

    @JavascriptInterface
    public void unlockToPinLogin() {
        // Clears only the PIN counters; AuthFail is left as it is.
        BelrazoCommon.setPreference(m_context, "PinFail", 0);
        BelrazoCommon.setPreference(m_context, "PinLock", "NO");
    }

    @JavascriptInterface
    public void setPassReAuth(){
        // Delegates straight to the server call and stores nothing locally.
        m_registDevInfo.getInstance(m_context).SetLoginPasswordReAuth();
    }




    // 푸시 설정
    @JavascriptInterface
    public String getPushState() {
        String strResult = "";
        String strPushState = BelrazoCommon.getPreferenceString(m_context, "curPushState");
        CustomLog.d("[AndroidBridge] getPushState check : " + strPushState);
        // An unset state defaults to "1", but the default is not written back to preferences.
        if (strPushState.isEmpty()) {
            strPushState = "1";
        }

        strResult = strPushState;
        CustomLog.d("[AndroidBridge] getPushState Result : " + strResult);
        return strResult;
    }

    @JavascriptInterface
    public String setPushState(String strPushState) {
        String strResult = "";
        String strMDMResult = m_registDevInfo.getInstance(m_context).updatePushUse(strPushState);

        // The local state changes only after the server replies "true", so after a failed update
        // getPushState still returns the old value.
        if (strMDMResult.equalsIgnoreCase("true")) {

            strResult = "OK";
            BelrazoCommon.setPreference(m_context, "curPushState", strPushState);
        } else {
            strResult = "ERROR";
        }
        return strResult;
    }


    @JavascriptInterface
    public String setLockState(String strLockState) {
        CustomLog.d("AndroidBridge setLockState : " + strLockState);
        String strResult = m_registDevInfo.getInstance(m_context).setLoginLock(strLockState);
        // Stored locally whatever the server replies, and that reply is returned to the page
        // unchanged.
        BelrazoCommon.setPreference(m_context, "LockState", strLockState);
        return strResult;

    }

    @JavascriptInterface
    public String getLockState() {
        CustomLog.d("AndroidBridge getLockState : " + BelrazoCommon.getPreferenceString(m_context, "LockState"));
        return BelrazoCommon.getPreferenceString(m_context, "LockState");
    }

    @JavascriptInterface
    public void changeWebView(String data) {
        CustomLog.d("changeWebView");
        // Finishing throws a class cast exception when the host is the lock screen. The fallback
        // then hides the lock through that activity on the UI thread, because bridge calls arrive
        // on a background thread.
        try {
            CustomLog.d("changeWebView1");
            ((BelrazoHybridActivity) m_context).finish();
        } catch (Exception e) {
            ((LockCheckActivity) m_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomLog.d("changeWebView2");
                    ((LockCheckActivity) m_context).lockHide(data);
                }
            });
        }
    }

    @JavascriptInterface
    public void enableGPSLocation() {
    }



    // 사용자 변경
    @JavascriptInterface
    public String changeUser() {
        String strResult = "";
        // Local data is wiped only when the server confirms that the registration was deleted;
        // otherwise nothing changes and ERROR is returned.
        String strDeleteMdmResult = m_registDevInfo.getInstance(m_context).deleteMobileReg();

        if (strDeleteMdmResult.equalsIgnoreCase("true")) {
            strResult = "OK";
            try {
                File cache = m_context.getCacheDir();
                // The cache directory's parent is the app's data directory. Everything in it
                // except databases, lib and shared_prefs is removed recursively, so preferences
                // survive and can be edited below.
                File appDir = new File(cache.getParent());
                if (appDir.exists()) {
                    String[] children = appDir.list();
                    for (String s : children) {
                        if (!s.equals("databases") && !s.equals("lib") && !s.equals("shared_prefs")) {
                            deleteDir(new File(appDir, s));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing these makes isSavePin answer NO afterwards and blanks the stored
            // registration state.
            BelrazoCommon.setPreference(m_context, "StoredPin", "");
            BelrazoCommon.setPreference(m_context, "MobileRegState", "");
        } else {
            strResult = "ERROR";
        }
        return strResult;

    }

    // 인증을 처리한다.
    // value = 값, url = webview Url

    @JavascriptInterface
    public void setAuthCookie(String key, String value, String url) {
        CookieManager monster = CookieManager.getInstance();
        // The cookie is set as key=value for the given URL and the value is also kept in
        // preferences as LoginCookie; sync then pushes the cookie store to persistent storage.
        monster.setCookie(url, key + "=" + value);
        CustomLog.d("SetAuthCookie CookieValue set");
        BelrazoCommon.setPreference(m_context, "LoginCookie", value);
        CookieSyncManager.getInstance().sync();

    }

    @JavascriptInterface
    public void downloadFile(String filepath) {
        try {
            Uri uri = Uri.parse(filepath);
            List<String> pathSegments = uri.getPathSegments();
            request = new DownloadManager.Request(uri);
            request.setTitle("Cloud Groupware");
            request.setDescription(filepath);
            String storeFileName = filepath.replace("http://", "").split("\\/")[filepath.replace("http://", "").split("\\/").length - 1];
            if(storeFileName.contains("#")){
                storeFileName = storeFileName.replace("#","%23");
            }

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // This destination is replaced by the SDK-specific call below; of these two lines,
            // only the mkdirs on the public Downloads folder has a lasting effect.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pathSegments.get(pathSegments.size() - 1));
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

            // From Android 11 (API 30) the file goes to the app's own external Downloads folder;
            // earlier versions use the shared public one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                request.setDestinationInExternalFilesDir(m_context, Environment.DIRECTORY_DOWNLOADS, storeFileName);
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storeFileName);
            }
            // If storage permission is missing, the request is not enqueued and latestId keeps its
            // old value, yet StoredFilePath below is still updated.
            latestId = enqueueDownloadRequest(latestId, request);

            CustomLog.d("lastestId : " + latestId);
            CustomLog.d("stored file path : " + storeFileName);
            BelrazoCommon.setPreference(m_context, "StoredFilePath", storeFileName);
        } catch (Exception e) {
            CustomLog.i("downloadFile Exception : " + e.toString());
        }
    }

    @JavascriptInterface
    public void downloadFile(String fileUrl, String fileName, String checkfileList) {

        try {

            CustomLog.d("check file name : " + fileName);


            request = new DownloadManager.Request(Uri.parse(fileUrl));
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and
            // the whole name is used; an unknown extension gives a null MIME type.
            String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            CustomLog.d("fileExtension : " + fileExtension);
            String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            CustomLog.d("mineType : " + mineType);
            String downloadFileName = fileName;
            // Only names that contain % or # are URL-encoded, and then fully: "50% off.pdf"
            // becomes "50%25+off.pdf". Other names keep their spaces and special characters.
            if (fileName.contains("%") || fileName.contains("#")) {
                CustomLog.d("hit % or #" + fileName);
                downloadFileName = URLEncoder.encode(fileName, "UTF-8");

            }


            CustomLog.d("downloadFileName : " + downloadFileName);


            request.setMimeType(mineType);
            request.setTitle(fileName);
            request.setDescription(m_context.getString(R.string.DOWNLOAD));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);



            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
            // This overload enqueues directly, without the permission check of the single-argument
            // version, and always targets the public Downloads folder.
            latestId = dmgr.enqueue(request);

        } catch (Exception exd) {
            CustomLog.i("downloadFile Exception : " + exd.toString());

        }
    }


    // 권한이 없으면 권한을 요청하고 기존 id를 그대로 돌려준다.
    private long enqueueDownloadRequest(long latestdId, DownloadManager.Request request) {
        // Returns the new download ID when the request is enqueued, or the ID passed in when
        // permission is missing. The permission request uses code 1 and needs the host to be
        // BelrazoHybridActivity; otherwise the cast throws to the caller's catch.
        long downloadObid = latestdId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (m_context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                CustomLog.d("jay: WRITE_EXTERNAL_STORAGE YES");
                downloadObid = dmgr.enqueue(request);
            } else {
                CustomLog.d("jay: WRITE_EXTERNAL_STORAGE NO");
                ActivityCompat.requestPermissions((BelrazoHybridActivity) m_context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            downloadObid = dmgr.enqueue(request);
        }
        return downloadObid;
    }


    public boolean checkFilesList(String fileName) {
        boolean fileExist = false;


        try {
            String checkFiles = "";
            checkFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ File.separator;
            // The match is exact and case-sensitive within the public Downloads folder; if the
            // folder cannot be listed, the exception is caught and false is returned.
            String[] files = new File(checkFiles).list();
            for (int i = 0; i < files.length; i++) {
                if (files[i].toString().equals(fileName)) {
                    fileExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return fileExist;
    }

    // 앱 종료(로그아웃시 처리해야 할 내역)
    @JavascriptInterface
    public void appExit() {
        // Cookies are cleared and the server is told of the logout before the screen closes; when
        // the host is not BelrazoHybridActivity, the lock screen is finished instead.
        CookieManager.getInstance().removeAllCookie();
        m_registDevInfo.getInstance(m_context).setLogout();
        try {
            ((BelrazoHybridActivity) m_context).finishAfterTransition();
        } catch (Exception e) {
            CustomLog.d("hit this appExit?");
            ((LockCheckActivity) m_context).finish();
        }


    }


    //사용자 아이디 가져오기
    @JavascriptInterface
    public String getUserID() {
        String strResult = "";
        strResult = BelrazoCommon.getPreferenceString(m_context, "userid");
        return strResult;
    }

    // 회사 아이디 가져오기
    @JavascriptInterface
    public String getCompID() {
        String strResult = "";
        strResult = BelrazoCommon.getPreferenceString(m_context, "compid");
        return strResult;
    }


    //deviceUnique id 가져오기
    @JavascriptInterface
    public String getDevID() {


        // Only reads the preference; this bridge never writes DeviceUniqueID.
        return BelrazoCommon.getPreferenceString(m_context, "DeviceUniqueID");
    }

    // 네트워크 체크 하기
    @JavascriptInterface
    public boolean checkNetwork() {
        boolean is3g = false;
        boolean isWifi = false;
        boolean isOk = false;

        try {
            // Relies on the static ConnectivityManager held by BelrazoHybridActivity, and when it
            // is null every check stays false. Mobile is tried first, then WiMAX, and a failure in
            // either lookup is swallowed, leaving is3g as it was last set.
            if (BelrazoHybridActivity.manager != null) {
                is3g = BelrazoHybridActivity.manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                if (!is3g) {
                    is3g = BelrazoHybridActivity.manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
                }
            }
        } catch (Exception excp) {
            // do nothing...
        }

        isWifi = BelrazoHybridActivity.manager != null && BelrazoHybridActivity.manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        if (is3g == true || isWifi == true) {
            isOk = true;
        }

        return isOk;
    }


    // 파일 업로드(사진 선택)
    @JavascriptInterface
    public String nativeFileUpload() {
        // Always returns an empty string; the photo choice is started through the activity's
        // showSelectPhoto.
        String strResult = "";
        ((BelrazoHybridActivity) m_context).showSelectPhoto();
        return strResult;
    }


    // set language
    @JavascriptInterface
    public void setUserLang(String lang) {
        // The page's language value is first mapped to a code by getLanguageCode, and that code is
        // then applied to the context.
        String strLang = BelrazoCommon.getLanguageCode(lang);
        BelrazoCommon.setLanguage(m_context, strLang);

    }

    // clear cache
    @JavascriptInterface
    public void clearCache() {
        // Drops the two WebView databases by name, then removes the same app data entries as
        // changeUser, keeping databases, lib and shared_prefs. It neither contacts the server nor
        // touches preferences.
        m_context.deleteDatabase("webview.db");
        m_context.deleteDatabase("webviewCache.db");
        try {
            File cache = m_context.getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("databases") && !s.equals("lib") && !s.equals("shared_prefs")) {

                        Log.e("clearCache", s);
                        deleteDir(new File(appDir, s));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first, so each directory is empty before its own delete. The first child that
     * fails stops the walk and returns false, leaving the rest in place; a plain file is deleted
     * directly.
     */
    protected boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteDir(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @JavascriptInterface
    public void hideLoading() {
        ((BelrazoHybridActivity) m_context).hideLodingWebView();
    }

    //이미지 뷰어띄우기
    @JavascriptInterface
    public void showImageView(String url) {
        // ImageViewInit is reset before launch, and the trimmed URL is passed as imgParam;
        // ImageViewer.setContent receives the context before startActivity.
        BelrazoCommon.setPreference(m_context, "ImageViewInit", "");

        Intent _intent = new Intent(m_context, ImageViewer.class);

        Bundle bundle = new Bundle();

        bundle.putString("imgParam", url.trim());

        _intent.putExtras(bundle);

        ImageViewer.setContent(m_context);
        m_context.startActivity(_intent);
    }

    @JavascriptInterface
    public void openBrowser(String url) {

        PackageManager mgr_ = m_context.getPackageManager();
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        in.setFlags(Intent.FLAG_FROM_BACKGROUND);
        try {
            // If the package named here is installed, the intent is pinned to it; a failed lookup
            // leaves the intent unpinned, so the system picks a handler.
            mgr_.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            in.setPackage("com.android.chrome");
        } catch (Exception e) {
            // DO NOTHING....
        }
        m_context.startActivity(in);
    }


    @JavascriptInterface
    public void checkGPSPoint(String xmlString) {
        // The XML string is passed on unchanged to the activity, which requires the host to be
        // BelrazoHybridActivity.
        CustomLog.d("call this? and xmlString : " + xmlString);
        ((BelrazoHybridActivity) m_context).checkGPSPointMainActivity(xmlString);
    }

    @JavascriptInterface
    public void Biometric(){
        try {
            // Uses the same cast-then-fallback pattern as changeWebView, but here the fallback
            // runs on the calling thread.
            CustomLog.d("Biometric1");
            ((BelrazoHybridActivity) m_context).Biometric();
        } catch (Exception e) {
            CustomLog.d("Biometric2");
            ((LockCheckActivity) m_context).Biometric();
        }
    }

    @JavascriptInterface
    public boolean Biometric_check() {
        boolean BiometricYN = false;

        try {
            CustomLog.d("Biometric_check");
            // The support check is delegated to whichever of the two activities hosts the bridge.
            BiometricYN = ((BelrazoHybridActivity) m_context).checkBiometricSupport();
        } catch (Exception e) {
            CustomLog.d("BiometricLock_check");
            BiometricYN = ((LockCheckActivity) m_context).checkBiometricSupport();
        }


        return BiometricYN;
    }

    @JavascriptInterface
    public String setBiometric(String bio_code){
        String strResult="";
        // Any server reply other than OK, in any case, becomes ERROR; the parameter shadows the
        // bio_code field, which is left unchanged.
        String strReturn=m_registDevInfo.getInstance(m_context).SetBiometric(bio_code);
        if(strReturn.equalsIgnoreCase("OK")){
            strResult="OK";
        }else{
            strResult="ERROR";
        }
        return strResult;
    }

    @JavascriptInterface
    public boolean getBiometric(){
        String strResult="";
        strResult=m_registDevInfo.getInstance(m_context).GetBiometric();
        CustomLog.d("getBiometric:"+strResult);
        // Only a case-insensitive TRUE from the server gives true.
        if(strResult.equalsIgnoreCase("TRUE")){
            return true;
        }else{
            return false;
        }
    }

    @JavascriptInterface
    public void getLoginCheckValue(String mobile,String ipcheck){
        // Despite its name, this method only writes the two values the page passes into
        // preferences.
        BelrazoCommon.setPreference(m_context, "MOBILENOTUSE", mobile);
        BelrazoCommon.setPreference(m_context, "IPCHECKPASS", ipcheck);
    }



    @JavascriptInterface
    public String setNotiClear(String strNotiClear) {
        CustomLog.d("AndroidBridge setNotiClear : " + strNotiClear);
        // Stored as given; OK is returned without any check on the value.
        BelrazoCommon.setPreference(m_context, "NOTI_CLEAR",strNotiClear);
        return "OK";
    }

    @JavascriptInterface
    public String getVersion() {

        // A fixed literal, not read from the installed package, so it changes only when edited
        // here.
        return "1.0.35";
    }


}
