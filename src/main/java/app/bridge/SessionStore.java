/*
 * One shared instance wraps the device-management web-service calls, and every public method goes
 * through call(). call() adds the company id, user id and saved DeviceUniqueID as name/value
 * pairs, then the method's own pairs. The company and user ids are read from settings only when
 * the instance is made. A later change to "compid" or "userid" reaches the calls through the
 * setters, or after release() and a new getInstance.
 */
package app.bridge;

import android.content.Context;

import app.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.belrazo.cloudgroupware.Util.data.AppData;

/**
 * Client of the device-management service: each call sends the company id, the user id and the
 * device's unique id, and returns the service's result, or "" when the call fails.
 */
public class SessionStore {

    private static SessionStore instance;

    private final Context context;
    private String compId;
    private String userId;

    private SessionStore(Context context) {
        // The application context is kept so the long-lived singleton doesn't hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.compId = AppUtil.getStringPref(this.context, "compid");
        this.userId = AppUtil.getStringPref(this.context, "userid");
    }

    /**
     * Synchronized, so two threads can't both create an instance.
     */
    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Only clears the static reference, and an instance already handed out keeps its old ids.
     */
    public synchronized void release() {
        instance = null;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Example: call("SetPushUse", "value", "Y") sends compid, userid, DeviceUniqueID and value, in
     * that order.
     */
    private String call(String method, Object... extra) {
        try {
            // DeviceUniqueID is read from settings on every call, unlike compid and userid, which
            // are cached in the fields.
            List<Object> values = new ArrayList<>(Arrays.asList("compid", compId, "userid", userId,
                    "DeviceUniqueID", AppUtil.getStringPref(context, "DeviceUniqueID")));
            values.addAll(Arrays.asList(extra));
            SoapClient client = new SoapClient(context, AppData.WEB_SERVICE_URL);
            client.invoke(method, values.toArray());
            // Any exception, including a null or non-String result, ends in "", so callers can't
            // tell a failure from an empty answer.
            return ((String) client.getResult(String.class)).trim();
        } catch (Exception e) {
            Logger.logError("SessionStore " + method + " : " + e);
            return "";
        }
    }

    /** "1" registered, "2" not in use, "3" lost, "4" not yet registered. */
    public String getDeviceRegState() {
        return call("GetDeviceRegState");
    }

    public String registerPush() {
        // The push token is read from settings at call time.
        return call("RegisterPush", "DeviceUniqueToken", AppUtil.getStringPref(context, "DeviceUniqueToken"));
    }

    /** "YES" when a newer version than this one is published. */
    public String checkUpdate() {
        // getVersionName can give null, which is then sent as the version.
        return call("CheckUpdate", "version", AppUtil.getVersionName(context));
    }

    public String setPushUse(String pushUse) {
        return call("SetPushUse", "value", pushUse);
    }

    public String deleteMobileReg() {
        return call("DeleteMobileReg");
    }

    public String setBioState(String state) {
        return call("SetBioState", "value", state);
    }

    public String getBioState() {
        return call("GetBioState");
    }

    public String setLoginLock(String state) {
        return call("SetLoginLock", "value", state);
    }

    public String getLoginLockToDevice() {
        return call("GetLoginLockToDevice");
    }

    public String setLoginLockToDevice() {
        return call("SetLoginLockToDevice");
    }

    public String getPasswordChange() {
        return call("GetPasswordChange");
    }

    public String setPasswordReAuth() {
        return call("SetPasswordReAuth");
    }

    public String setLogin() {
        return call("SetLogin");
    }

    public String setLogout() {
        return call("SetLogout");
    }
}
