/*
 * Static helpers for device identity, hashing, domain strings and the home-screen widget, plus a
 * method that picks the WebView start page. getUniqueDeviceId builds a stable id by hashing
 * telephony and system identifiers through md5Hex. buildStartUrl reads the preferences written by
 * the JavaScript bridge (registration state, stored PIN, PIN flag, login cookie) to choose the
 * login, pin-login or main page.
 */
package app.bridge;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrazo.cloudgroupware.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import com.belrazo.cloudgroupware.Activity.WidgetProvider;

public class DeviceUtils {

    /**
     * Drops the first dot-separated label and keeps the leading dot, e.g. "mail.example.com" gives
     * ".example.com" and a single label such as "localhost" gives "". Dots are swapped for '!'
     * first because split takes a regex in which '.' matches any character.
     */
    public static String stripFirstLabel(final String domain) {
        final String[] arr = domain.replace('.', '!').split("!");
        String host = "";
        for (int i = 1; i < arr.length; i++) {
            host = host + "." + arr[i];
        }
        return host;
    }

    // DEVICE UNIQUE ID (MD5 Encoded)
    public static String getUniqueDeviceId(Context context) {
        // If the telephony lookup throws, for example without phone permission, both telephony
        // parts fall back to empty strings; a null result from any getter becomes the text "null"
        // through the "" + concatenation.
        String deviceId = "";
        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = "" + telephonyManager.getDeviceId();
            simSerialNumber = "" + telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            deviceId = "";
            simSerialNumber = "";
        }
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The high half is the ANDROID_ID hash; the low half puts the device id hash in the upper
        // 32 bits and ORs in the SIM hash. A negative SIM hash sign-extends and sets all upper 32
        // bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());

        String deviceIdStrAdded = deviceUuid.toString();

        Logger.logInfo("================================================");
        Logger.logInfo("getDeviceID : " + deviceId);
        Logger.logInfo("getSimSerialNumber : " + simSerialNumber);
        Logger.logInfo("androidId : " + androidId);
        Logger.logInfo("deviceId : " + deviceIdStrAdded);

        // A fixed literal prefix followed by four 32-character hashes is hashed once more, so the
        // result is always 32 lowercase hex characters, provided MD5 is available.
        String uuid = "";
        uuid += "abcdefg";
        uuid += md5Hex(deviceIdStrAdded);
        uuid += md5Hex(deviceId);
        uuid += md5Hex(simSerialNumber);
        uuid += md5Hex(androidId);

        Logger.logInfo("before final id : " + uuid);

        String finalDevId = md5Hex(uuid);
        Log.e("getUniqueIdOfDevice", finalDevId);
        Logger.logInfo("================================================");

        return finalDevId;
    }

    /**
     * Writes each digest byte as two lowercase hex digits, high nibble first, so byte 0x0A gives
     * "0a" and the 16-byte digest gives 32 characters. The text is encoded with the platform
     * default charset; if MD5 is unavailable, an empty string is returned.
     */
    public static String md5Hex(String message) {
        MessageDigest md;
        StringBuffer hexString = new StringBuffer();
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes());
            for (int i = 0; i < (hash.length); i++) {
                hexString.append(Integer.toString((hash[i] & 0xf0) >> 4, 16));
                hexString.append(Integer.toString(hash[i] & 0xf, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    // widget
    public static void updateWidget(Context context, String msgCount) {
        try {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

            updateViews.setTextViewText(R.id.txtCount, msgCount);

            /** Getting an instance of WidgetManager. */
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, updateViews);
        } catch (Exception e) {
            Log.e("error : ", "widget");
        }
    }

    /**
     * With no registration state the user goes to the login page. With no stored PIN the PIN flag
     * decides between the login page and the main page. With a PIN and flag "YES" the pin-login
     * page gets the saved cookie (the text "null" if empty) and the device id; otherwise the main
     * page opens.
     */
    public String buildStartUrl(Context context) {

        String startUrl = AppUtil.getServerUrl(context, false);

        String cookie = null;
        String pin = AppUtil.getStringPref(context, "StoredPin");
        String state = AppUtil.getStringPref(context, "MobileRegState");
        String isPin = AppUtil.getStringPref(context, "pinUseFlag");
        String language = AppUtil.getUserLanguageCode(context);

        Logger.logInfo("regState : " + state);

        if (state.equalsIgnoreCase("")) {
            startUrl = startUrl + "/Login.aspx?isapp=YES&lang=" + language;
        } else if (pin.equalsIgnoreCase("")) {
            startUrl = isPin.equalsIgnoreCase("YES") ? (startUrl + "/Login.aspx?isapp=YES&lang=" + language) : (startUrl + "/snsmobile/snsMobileMain.aspx");

        } else if (isPin.equalsIgnoreCase("YES")) {
            cookie = AppUtil.getStringPref(context, "LoginCookie");
            if (TextUtils.isEmpty(cookie)) {
                cookie = "null";
            }
            // For example, language "en" gives base + "/pinLogin.aspx?lang=en&logincookie=" +
            // cookie + "&devid=" + the 32-character id.
            startUrl = startUrl + "/pinLogin.aspx?lang=" + language + "&logincookie=" + cookie + "&devid=" + DeviceUtils.getUniqueDeviceId(context);

        } else {
            startUrl = startUrl + "/snsmobile/snsMobileMain.aspx";
        }
        return startUrl;
    }


}
