/*
 * Handles push intents one at a time on the IntentService worker thread, sending registration
 * intents to token storage and receive intents to notification display. The message path checks
 * that notifications are enabled, increments the stored badge count and parses the payload into
 * NotificationData. It then makes sure an Android O channel exists and posts a per-message
 * notification plus a group summary under a fixed ID. The static appContext set by
 * GCMBroadCastReceiver serves prefs, resources and service lookups, so it must be set before a
 * message is handled. showNotification assigns notificationManager, which configureChannel and
 * postNotifications read, so those calls depend on that order.
 */
package com.belrazo.cloudgroupware.Service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bridge.AppUtil;
import app.bridge.DeviceUtils;
import app.bridge.Logger;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.R;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

/**
 * Background service that processes incoming push registration and message intents.
 *
 * <pre>
 * 1. <b>Register</b>: Store the registration token.
 * 2. <b>Build</b>: Create notification channels (Android O+), the per-message notification and the group summary.
 * 3. <b>Limit</b>: Cancel one active notification when more than 24 are active.
 * 4. <b>Badge</b>: Update the stored badge count.
 * </pre>
 *
 * @see GCMBroadCastReceiver
 */
public class GCMIntentService extends IntentService {

    /**
     * Holds notification payload fields.
     *
     * <pre>
     * This class carries the parsed message, app name, and link URL extracted
     * from an incoming push intent. Field validation uses
     * {@link lombok.NonNull} to ensure no field contains a null value.
     * </pre>
     *
     * @see GCMIntentService#parseNotification
     */
    private static class NotificationData {
        @NonNull
        private String appName, message, linkURL;

        /**
         * Creates a notification bundle.
         *
         * @param appName application name from strings.xml
         * @param message notification message body text
         * @param linkURL optional deep-link URL for the notification tap
         */
        public NotificationData(@NonNull String appName, @NonNull String message, @NonNull String linkURL) {
            // Lombok turns the @NonNull parameters into null checks at the start of this
            // constructor, so a null argument throws NullPointerException. parseNotification
            // passes "" for a missing link to satisfy this.
            this.appName = appName;
            this.message = message;
            this.linkURL = linkURL;
        }

        @NonNull
        public String getAppName() {
            return appName;
        }
        @NonNull
        public String getLinkUrl() {
            return linkURL;
        }
        @NonNull
        public String getMessage() {
            return message;
        }
    }

    // ========================================================================
    // Constants
    // ========================================================================

    /** Groups all push notifications under a single key. */
    private final String groupKey = "group"; // 그룹 키 고정

    // ========================================================================
    // Fields
    // ========================================================================

    /** Context used for notification building. */
    private static Context appContext;

    /** Reference to the Android NotificationManager system service. */
    private NotificationManager notificationManager; // 안드로이드 시스템 노티피케이션 매니저

    /** Link URL field, initialized empty. */
    String linkDefault = "";

    // ========================================================================
    // Constructor
    // ========================================================================

    /**
     * Default constructor.
     *
     * <pre>
     * Sets the IntentService name.
     * </pre>
     */
    public GCMIntentService() {
        // IntentService uses this name for its worker thread, on which intents are handled one at
        // a time in arrival order.
        super("GCMIntentService");
    }

    // ========================================================================
    // Notification building methods
    // ========================================================================

    /**
     * Builds a notification for a received push message.
     *
     */
    private Notification buildNotification(NotificationData notifications, int notifyID, String channelID) {

        // notifyID doubles as the PendingIntent request code, so each message gets its own
        // PendingIntent; with FLAG_UPDATE_CURRENT, a shared code would overwrite the linkURL extra
        // of earlier notifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelID);

        // LARGE ICON
        builder.setLargeIcon(BitmapFactory.decodeResource(
                        appContext.getResources(),
                        R.drawable.icon)
        )
                // CONTENT INTENT
                .setContentIntent(buildContentIntent(notifications.getLinkUrl(), notifyID))
                .setContentTitle(notifications.getAppName())
                .setContentText(notifications.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifications.getMessage()))
                // SUMMARY NOTIFICATION GROUP KEY
                .setGroup(groupKey)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                // SET AUTO CANCEL
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_noti)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setTicker(notifications.getAppName() + " : " + notifications.getMessage());

        return builder.build();
    }

    /**
     * Builds the group summary notification shown above all per-message notifications.
     *
     */
    private Notification buildSummaryNotification(String channelID) {
        // The summary has no title or text of its own and opens the activity without a link.
        // GROUP_ALERT_CHILDREN keeps it silent, so only the per-message notification sounds.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelID);

        builder
                .setAutoCancel(false)
                .setContentIntent(buildContentIntent("", (int)System.currentTimeMillis()))
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup(groupKey)
                .setSmallIcon(R.drawable.icon_noti)
                .setGroupSummary(true);

        return builder.build();
    }

    /**
     * Registers the system notification channel on Android O+.
     *
     */
    private String configureChannel(String appName) {
        // Below Android O the ID stays "" and no channel is made. On O and later the ID is the app
        // name plus a fixed suffix, so an app name X gives "X.com.belrazo.cloudgroupware".
        String channelID = "";

        // 채널을 먼저 만든다.
        Logger.logInfo("configureNotificationChannel >> CHECK POINT");

        // 채널을 등록한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel;

            channelID = appName + ".com.belrazo.cloudgroupware";

            // The channel is created only when the system has none with this ID, so later changes
            // in buildChannel are not passed to an existing channel. This reads
            // notificationManager, which showNotification must assign first.
            if (notificationManager.getNotificationChannel(channelID) == null) {
                channel = buildChannel(appName, channelID);

                notificationManager.createNotificationChannel(channel);

                Logger.logInfo("create notificationChannel >> true");
            } else {
                channel = notificationManager.getNotificationChannel(channelID);
            }

            Logger.logInfo("check importance : " + channel.getImportance());
            Logger.logInfo("channelId : " + channel.getId());
        }
        return channelID;
    }

    /**
     * Constructs the notification channel with vibration (Android O+).
     *
     */
    private NotificationChannel buildChannel(String appName, String channelID) {
        // Returns null below O, but configureChannel calls it only inside its own O check.
        // IMPORTANCE_HIGH allows a heads-up display, and VISIBILITY_PRIVATE hides the content on a
        // secure lock screen.
        NotificationChannel notificationChannel = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.logInfo("ChannelID : " + channelID);
            Logger.logInfo("channelName : " + appName);
            Logger.logInfo("ChannelImportance : " + NotificationManager.IMPORTANCE_HIGH);

            notificationChannel = new NotificationChannel(channelID, appName, NotificationManager.IMPORTANCE_HIGH);

            // 진동만 활성화한다.
            notificationChannel.enableVibration(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(appContext.getString(R.string.app_name));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }

        return notificationChannel;
    }

    /**
     * Builds a PendingIntent for the notification tap action.
     *
     */
    private PendingIntent buildContentIntent(String linkUrl, int notifyID) {
        // linkUrl must be non-null because equalsIgnoreCase is called on it; an empty string means
        // the extra is left out. CLEAR_TOP closes any activities above an existing
        // BelrazoHybridActivity instead of stacking a new one over them.
        Intent intent = new Intent(appContext, BelrazoHybridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 푸쉬 노티로부터 받은 url이 있을 경우 intent 에 담아 폰의 alarm 채널로 넘긴다.
        if (!linkUrl.equalsIgnoreCase("")) {
            intent.putExtra("linkURL", linkUrl);
            Logger.logInfo("GCMPUTEXTRA::::::::::::::::::::: " + linkUrl);
        } else {
            Logger.logInfo("linkURL is empty. Not insert putExtra");
        }

        PendingIntent contentIntent = null;

        // Android 12 (S) and later require a mutability flag, so FLAG_IMMUTABLE is added there.
        // FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent that already exists for the
        // same request code and intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(
                    appContext,
                    notifyID,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            contentIntent = PendingIntent.getActivity(
                    appContext,
                    notifyID,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        return contentIntent;
    }

    /**
     * Extracts notification payload fields from a push intent.
     *
     */
    private NotificationData parseNotification(Intent intent, String appName) {

        // msg must be present, which processMessage has already checked. &amp; is decoded first,
        // so "&amp;lt;" becomes "&lt;" and then "<".
        String message = intent.getStringExtra("msg");
        message = message.replace("&amp;", "&");
        message = message.replace("&lt;", "<");
        message = message.replace("&gt;", ">");

        String linkURL = "";
        // Only &amp; is decoded in the link, so "p?a=1&amp;b=2" becomes "p?a=1&b=2". A missing or
        // empty extra leaves linkURL as "", which buildContentIntent treats as having no link.
        if ((intent.getStringExtra("linkURL") != null) && !(intent.getStringExtra("linkURL").equalsIgnoreCase(""))) {
            linkURL = intent.getStringExtra("linkURL");
            linkURL = linkURL.replace("&amp;", "&");
        }

        Logger.logInfo("Notification linkURL : " + linkURL);

        return new NotificationData(appName, message, linkURL);
    }

    // ========================================================================
    // Intent handling methods
    // ========================================================================

    /**
     * Validates notification permission before processing a message intent.
     */
    private void handleMessage(Intent intent) {

        // When the user has blocked the app's notifications, the message is dropped and the badge
        // is not incremented. Any exception from processing, such as a non-numeric stored badge,
        // is logged here and the intent is still consumed.
        try {
            Logger.logInfo("areNotificationsEnabled() : " + NotificationManagerCompat.from(appContext).areNotificationsEnabled());

            if (NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                processMessage(intent);
            }

        } catch (Exception ex) {
            Logger.logInfo("handleMessage Exception : " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Stores the token under DeviceUniqueToken; an intent without registration_id leaves any
     * stored token unchanged.
     */
    private void handleRegistration(Intent intent) {

        Logger.logInfo("handleRegistration ");

        String registration = intent.getStringExtra("registration_id");
        if (registration != null) {
            AppUtil.putPref(appContext, "DeviceUniqueToken", registration);
        }
    }

    /** Comparator that orders notifications oldest first, by the time they were posted. */
    private static int compareByPostTime(StatusBarNotification arg0, StatusBarNotification arg1) {
        // Long.compare avoids the overflow that a long subtraction cast to int could cause.
        // Sorting with it puts the oldest notification at index 0.
        return Long.compare(arg0.getPostTime(), arg1.getPostTime());
    }

    // ========================================================================
    // Static methods
    // ========================================================================

    /**
     * Forwards a push intent to this service via explicit intent.
     *
     */
    static void runIntentInService(Context context, Intent intent) {

        // setClassName turns the received broadcast intent into an explicit intent for this
        // service, keeping its action and extras for onHandleIntent.
        Logger.logInfo("runIntentInService ");
        intent.setClassName(context, GCMIntentService.class.getName());
        context.startService(intent);
    }

    /**
     * Stores the context used for building notifications.
     */
    public static void setContext(Context context) {
        // The static field is shared by all instances and holds the context until the next call
        // replaces it.
        appContext = context;
    }

    // ========================================================================
    // Core logic methods
    // ========================================================================

    /**
     * Updates the badge count and builds notifications for the application process.
     */
    private void processMessage(Intent data) {

        // GCM 의 payload 에 "msg" 필드가 있지 않으면 날릴 푸쉬메세지가 없는것이므로 Alarm 을 발송하지 않는다.
        if (data.getStringExtra("msg") != null && !data.getStringExtra("msg").equalsIgnoreCase("")) {

            // 여기서 카운트 처리한다.
            String curBadge = AppUtil.getStringPref(appContext, "curBadge", "0");
            // The badge is kept as a string pref, and a missing value counts as 0, so the first
            // message gives "1" and a stored "4" becomes "5". The new value is saved and pushed to
            // the widget before any notification is built.
            int count = Integer.parseInt(curBadge) + 1;
            curBadge = String.valueOf(count);

            // curBadge를 저장한다.
            AppUtil.putPref(appContext, "curBadge", curBadge);

            // 위젯 갱신.
            DeviceUtils.updateWidget(appContext, curBadge);

            // One notification is posted for each running process whose name equals the package
            // name, and none when no such entry is listed. The entry's importance later decides
            // how the badge is set.
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : processList) {
                if (info.processName.equalsIgnoreCase("com.belrazo.cloudgroupware")) {
                    NotificationData parameter = parseNotification(data, appContext.getString(R.string.app_name));
                    Logger.logInfo("info.processName : " + info.processName);
                    showNotification(info, parameter);
                }
            }
        } else {
            Logger.logInfo("Notification Payload not include msg");
        }
    }

    /**
     * Shows the notification on the system tray via NotificationManager.
     *
     */
    private void showNotification(ActivityManager.RunningAppProcessInfo info, NotificationData parameter) {

        Logger.logInfo("Application ID : com.belrazo.cloudgroupware");
        Logger.logInfo("Message : " + parameter.getMessage());

        // get system feature NotificationManager
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // (Android O) build notification channel
        String channelId = configureChannel(parameter.getAppName());
        // CHECK Channel Builder

        Logger.logDebug("channel builder : " + channelId);

        // build individual notification, notification summary
        int notifyId = Math.abs((int) System.currentTimeMillis());
        // notifyId takes the low 32 bits of the current time with the sign dropped by Math.abs, so
        // messages a millisecond apart get different IDs and do not replace each other.
        Notification notification = buildNotification(parameter, notifyId, channelId);

        // The summary is rebuilt for every message and posted under the fixed ID 0 in
        // postNotifications, so it replaces the previous summary instead of adding another.
        Notification summaryNotification = buildSummaryNotification(channelId);

        postNotifications(info, notifyId, notification, summaryNotification);
    }

    /**
     * Updates the badge count and posts notifications, cancelling one when at capacity.
     *
     */
    private void postNotifications(ActivityManager.RunningAppProcessInfo procInfo, int notifyId, Notification notification, Notification summaryNotification) {
        String badgeCount;

        // notify badge counter
        if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            // With the app process in the foreground, the count is reset to 0 and saved, which
            // undoes the increment from processMessage; otherwise the stored, already incremented
            // count is shown.
            Logger.logInfo("IMPORTANCE_FOREGROUND");
            // init badge counter
            badgeCount = "0";
            AppUtil.putPref(appContext, "curBadge", badgeCount);
            // set application badge counter
            AppUtil.setBadgeNumber(appContext, badgeCount);
            Logger.logInfo("init badge count");
        } else {
            // update badge counter
            badgeCount = AppUtil.getStringPref(appContext, "curBadge", "0");
            // set application badge counter
            AppUtil.setBadgeNumber(appContext, badgeCount);
            Logger.logInfo("set badge count >> " + badgeCount);
        }

        // check active notification count and clear old one
        StatusBarNotification[] activeList = notificationManager.getActiveNotifications();

        // More than 24 active means 25 or more, counting the summary. Only the oldest one is
        // cancelled before the new one is posted, so 25 active become 24 and then 25 again.
        if (activeList.length > 24) {
            Arrays.sort(activeList, GCMIntentService::compareByPostTime);

            int cancelId = activeList[0].getId();

            Logger.logInfo("max active list.... remove old active notification");
            Logger.logInfo("max active list.... notify id : " + notifyId + " || cancel id : " + cancelId);

            notificationManager.cancel(cancelId);
        }

        // notify individual notification
        notificationManager.notify(notifyId, notification);
        // notify summary notification
        notificationManager.notify(0/* 고정값 */, summaryNotification);
    }

    /**
     * Main dispatch entry — routes the intent to {@link #handleRegistration} or {@link #handleMessage}.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        Logger.logInfo("onHandleIntent : intent Action : " + intent.getAction());
        try {
            // An intent with no action makes equals throw; that and any other exception is logged
            // and the intent is dropped. Actions other than the two c2dm ones are ignored.
            String intentAction = intent.getAction();
            if (intentAction.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                handleRegistration(intent);
            } else if (intentAction.equals("com.google.android.c2dm.intent.RECEIVE")) {
                handleMessage(intent);
            }
        } catch (Exception e) {
            Logger.logError("onHandleIntent Error : " + e.toString());
        }
    }
}
