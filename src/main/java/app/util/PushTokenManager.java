/*
 * Fetches the Firebase Cloud Messaging registration token asynchronously and hands it to a
 * TokenCallback. A failed fetch reaches the callback as an empty string. saveToken stores the
 * token in app preferences. A refresh timestamp is also stored, but only when the token is
 * non-empty.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import app.bridge.AppUtil;
import app.bridge.Logger;

import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenManager {
    private static PushTokenManager instance;

    private PushTokenManager() {
    }

    public static PushTokenManager getInstance() {
        if (instance == null)
            instance = new PushTokenManager();
        return instance;
    }

    /**
     * Reports a fetched token; a failure is reported by onTokenFetchFailed as an empty token, so
     * callers must treat "" as "no token".
     */
    private static void onTokenFetched(TokenCallback callback, Task<String> task) {
        String token = "";
        if (!task.isSuccessful()) {
            Logger.logInfo("Fetching FCM registration token failed -> " + task.getException());
            // Returning here keeps this listener from calling back; the failure listener sends the
            // empty token instead, so the callback is not called twice.
            return;
        } else {
            token = task.getResult();
            Logger.logInfo("FirebaseMessaging FCM TOKEN -> " + token);
        }
        callback.onToken(token);
    }

    private static void onTokenFetchFailed(TokenCallback callback, Exception exception) {
        callback.onToken("");
    }

    public boolean isPushEnabled(Context context) {
        // Always true, so fetchToken never skips the request.
        return true;
    }

    /**
     * Returns immediately, and the callback runs later on completion of the Firebase task.
     */
    public void fetchToken(Context context, TokenCallback callback) {
        if (!isPushEnabled(context)){
            return;
        }
        // On failure the failure listener reports "" once.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenFetched(callback, task))
                .addOnFailureListener(exception -> onTokenFetchFailed(callback, exception));
    }

    public void saveToken(Context context, String token) {
        Logger.logInfo("Set Firebase Push Token -> " + token);
        // Written before the emptiness check, so an empty token still overwrites any previously
        // stored one.
        AppUtil.putPref(context, "DeviceUniqueToken", token);
        if (!TextUtils.isEmpty(token) && !token.equals("")) {
            // Stored as a decimal string of epoch milliseconds.
            AppUtil.putPref(context, "LAST_FCM_TOKEN_REFRESH_TIME", String.valueOf(System.currentTimeMillis()));
        }

    }

    public interface TokenCallback {
        void onToken(String token);
    }
}
