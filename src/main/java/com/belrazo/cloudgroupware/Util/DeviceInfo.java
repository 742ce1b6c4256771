/*
 * Holds device and server helpers for the app. It picks the first page to load from stored
 * registration, PIN and login preferences, and builds a device identifier by MD5-hashing telephony
 * and Android IDs. It also probes a server URL over HTTP, trims a host to its parent domain, and
 * refreshes the home-screen counter widget. getStartURL calls getUniqueIdOfDevice for the PIN
 * login link, which in turn uses makeMD5. Only the version getters and getStartURL need an
 * instance; the rest are static and share no state.
 */
package com.belrazo.cloudgroupware.Util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrazo.cloudgroupware.Activity.WidgetProvider;
import com.belrazo.cloudgroupware.R;

import app.bridge.AppUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {

    public static final String COMMON_PREFS = "ezMobileCommon";
    //Device operating system information stored and used in memory.
    public int getDeviceOSNum() {
        // Numeric API level, suited to comparisons against version codes.
        return android.os.Build.VERSION.SDK_INT;
    }

    //Device SDK version info.
    public String getDeviceSDKString() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Show mainurl to start the app.
     */
    public String getStartURL(Context c) {
        String mListURL = "";
        String mMobileRegState;
        String pinUseFlag;

        // Every preference value below has a method called on it, so each must be a non-null
        // string.
        String prefSelectDomain = AppUtil.getServerUrl(c, false);
        String prefStoredPin = AppUtil.getStringPref(c, "StoredPin");
        String prefMobileRegState = AppUtil.getStringPref(c, "MobileRegState");
        String prefPinUseFlag = AppUtil.getStringPref(c, "pinUseFlag");
        String sLang = AppUtil.getUserLanguageCode(c);

        mMobileRegState = prefMobileRegState;
        pinUseFlag = prefPinUseFlag;
        CustomLog.d("regState : " + mMobileRegState);
        // Decision table: no registration state gives the login page. A registered device with no
        // stored PIN gets the login page when pinUseFlag is YES, otherwise the main page. A stored
        // PIN with pinUseFlag YES gets the PIN login page; otherwise it gets the main page.
        if (mMobileRegState.equalsIgnoreCase("")) {  //DeviceRegister
            mListURL = prefSelectDomain + "/Login.aspx?isapp=YES&lang=" + sLang;
        } else {  //mMobileRegState == OK
            if (prefStoredPin.equalsIgnoreCase("")) { //not use pin setting.
                if (pinUseFlag.equalsIgnoreCase("YES")) {  //pinUseFlag on - site
                    mListURL = prefSelectDomain + "/Login.aspx?isapp=YES&lang=" + sLang;
                } else {  //pinUseFlag off
                    mListURL = prefSelectDomain + "/snsmobile/snsMobileMain.aspx";
                }
            } else {  //use pin setting.
                if (pinUseFlag.equalsIgnoreCase("YES")) {

                    String sCookie = AppUtil.getStringPref(c, "LoginCookie");
                    // An empty or missing cookie is sent as the literal text null, so the
                    // parameter is always present.
                    if (TextUtils.isEmpty(sCookie)) {
                        mListURL = prefSelectDomain + "/pinLogin.aspx?lang=" + sLang + "&logincookie=null&devid=" + getUniqueIdOfDevice(c);
                    } else {
                        mListURL = prefSelectDomain + "/pinLogin.aspx?lang=" + sLang + "&logincookie=" + sCookie + "&devid=" + getUniqueIdOfDevice(c);
                    }
                } else {
                    mListURL = prefSelectDomain + "/snsmobile/snsMobileMain.aspx";
                }
            }
        }

        return mListURL;
    }

    /**
     * Combines IMEI, SIM serial and Android ID into one 32-character lowercase hex string; the
     * same inputs always yield the same result.
     */
    public static String getUniqueIdOfDevice(Context con) {
        String Uid = "";
        String deviceId = "", simSerialNumber = "";
        try {
            final TelephonyManager tm = (TelephonyManager) con
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null result into the text "null" rather than leaving
            // it null.
            deviceId = "" + tm.getDeviceId();
            simSerialNumber = "" + tm.getSimSerialNumber();
        } catch (Exception e) {
            // Any failure in the telephony lookup falls back to empty strings, so the ID then
            // depends only on the Android ID.
            deviceId = "";
            simSerialNumber = "";
        }
        String androidId = ""
                + android.provider.Settings.Secure.getString(con.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the Android ID hash. The low 64 bits put the device ID hash
        // in the upper half, OR-ed with the SIM serial hash.
        String deviceUuid = new UUID(androidId.hashCode(),
                ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode()).toString();

        CustomLog.d("================================================");
        CustomLog.d("getDeviceID : " + deviceId);
        CustomLog.d("getSimSerialNumber : " + simSerialNumber);
        CustomLog.d("androidId : " + androidId);
        CustomLog.d("deviceId : " + deviceUuid);

        String baseString = "abcdefg";
        String deviceIDTemp = "";
        deviceIDTemp += baseString;
        deviceIDTemp += makeMD5(deviceUuid);
        deviceIDTemp += makeMD5(deviceId);
        deviceIDTemp += makeMD5(simSerialNumber);
        deviceIDTemp += makeMD5(androidId);
        CustomLog.d("before final id : " + deviceIDTemp);
        deviceIDTemp = makeMD5(deviceIDTemp);
        Uid = deviceIDTemp;

        Log.e("getUniqueIdOfDevice", Uid);
        CustomLog.d("================================================");
        return Uid;
    }

    private static String getRandomString(int sizeOfRandomString) {
        StringBuffer buf = new StringBuffer();
        Random r = new Random();
        String str = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,1,2,3,4," +
                "5,6,7,8,9,0";
        String[] buffer = str.split(",");
        for (int i = 0; i < sizeOfRandomString; i++) {
            // Each character is drawn uniformly from the 36 comma-split tokens.
            buf.append(buffer[r.nextInt(buffer.length)]);
        }
        return buf.toString();
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, using the platform default charset for
     * the input bytes.
     */
    public static String makeMD5(String para) {
        StringBuffer returnString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(para.getBytes());
            for (int i = 0; i < thedigest.length; i++) {
                // Each byte becomes two hex digits, high nibble first; for example, byte 0xAB
                // gives "a" then "b", and 0x0A gives "0" then "a".
                returnString.append(Integer.toString((thedigest[i] & 0xf0) >> 4, 16));
                returnString.append(Integer.toString(thedigest[i] & 0x0f, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, an empty string is returned.
            e.printStackTrace();
        }
        return returnString.toString();
    }

    public static String getDomain(String domain) {
        String changeDomain = "";
        // Drops the first label and keeps the rest with a leading dot.
        String[] dmGubun = domain.replace('.', '!').split("!");
        for (int i = 1; i < dmGubun.length; i++) {
            changeDomain += "." + dmGubun[i];
        }
        return changeDomain;
    }

    /*
    * 서버가 정상적으로 동작 중인지 url로 체크. http:// 로 체크
    * */
    public static int chkUrl(String pLink) {
        int result;
        String sMainURL = pLink;
        String sHeader = "http://";

        if (!sMainURL.contains("://")) {
            sMainURL = sHeader + sMainURL;
        }
        try {
            URL url = new URL(sMainURL);
            URLConnection conn = url.openConnection();
            if(conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection)conn;
                // Only the connect step is bounded, to two seconds.
                httpConn.setConnectTimeout(2000);
                httpConn.connect();
                result = httpConn.getResponseCode();
                httpConn.disconnect();
            }else{
                // Non-HTTP connections and any exception are both reported as 404, so callers test
                // one failure code.
                result = HttpURLConnection.HTTP_NOT_FOUND;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = HttpURLConnection.HTTP_NOT_FOUND;
        }

        return result;
    }

    /**
     * Update widget for show counter of receiving push message.
     *
     * @param context
     * @param strCount The String to show for counter.
     */
    public static void updateWidget(Context context, String strCount) {
        // Targets every placed instance of WidgetProvider at once.
        ComponentName me = new ComponentName(context, WidgetProvider.class);
        try {
            // A fresh RemoteViews is built that sets only the counter text; any failure is logged
            // and swallowed.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rv.setTextViewText(R.id.txtCount, strCount);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(me, rv);
        } catch (Exception e) {
            Log.e("error : ", "widget");
        }
    }
}
