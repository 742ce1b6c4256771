/*
 * Exercises push delivery end to end under Robolectric: each test sends a broadcast carrying
 * message or registration extras, lets the receiver start GCMIntentService, then runs that service
 * itself until it stops itself. The tests then check what it left behind: the "curBadge"
 * preference, the badge broadcast, the widget's count, the posted notifications and their tap
 * intent. Before every test a widget is placed and the app's process is reported as background, so
 * the badge counts up unless a test switches to foreground. ShadowWidgetHost passes updates
 * addressed by provider on to the placed widget, which is what widgetCount reads.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Activity.SplashActivity;
import com.belrazo.cloudgroupware.Activity.WidgetProvider;
import com.belrazo.cloudgroupware.Service.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.Collections;

import app.bridge.AppUtil;

/** Push messages from the broadcast on, the badge and the widget. */
@Config(shadows = {ShadowRootBeer.class, ShadowWidgetHost.class})
public class PushTest extends AppTestBase {

    private NotificationManager notificationManager;
    private ShadowAppWidgetManager widgets;
    // Id of the widget placed in placeWidget; widgetCount reads the views last applied to it.
    private int widgetId;

    @Before
    public void placeWidget() {
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before anything is delivered, so the app's refresh after a message has
        // a widget to update.
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Background is the default; appInTheForegroundResetsTheBadge switches to foreground,
        // where the badge becomes "0" instead of counting up.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
    }

    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // The entry is recognised by process name, so it must equal the app's package; the list
        // set here replaces what the shadow reported before.
        info.processName = "com.belrazo.cloudgroupware";
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private String widgetCount() {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.txtCount)).getText().toString();
    }

    /** Sends the broadcast and runs the service that the receiver starts, as Android would. */
    private void deliver(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        idle();
        // getNextStartedService removes the intent it returns, so each deliver consumes one start;
        // the assert fails if the receiver started anything other than GCMIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // very intent the receiver sent and given one start command (flags 0, startId 1).
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // The service's work is over once it has stopped itself, so the checks after deliver see
        // its final results.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static Intent message(String msg) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("msg", msg)
                .putExtra("linkURL", "http://127.0.0.1/boardview.aspx?a=1&amp;b=2");
    }

    @Test
    public void messageRaisesTheBadgeAndPostsANotification() throws Exception {
        // Starting from "2" shows the badge is raised from the stored value: 2 + 1 gives "3" in
        // the preference, the widget and the broadcast.
        AppUtil.putPref(app, "curBadge", "2");
        deliver(message("A &amp; B &lt;new&gt;"));

        assertEquals("3", AppUtil.getStringPref(app, "curBadge"));
        assertEquals("3", widgetCount());
        // reduce((a, b) -> b) keeps the last matching broadcast, so an earlier badge broadcast
        // cannot satisfy the check; get() fails if none was sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        Notification message = postedMessage();
        // Besides the message, a group summary notification must be posted; postedMessage tells
        // the two apart by the FLAG_GROUP_SUMMARY bit.
        assertTrue(shadowOf(notificationManager).getAllNotifications().stream().anyMatch(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0));
        assertEquals(app.getString(R.string.app_name), notificationManager.getNotificationChannel(message.getChannelId()).getName().toString());
        assertEquals(app.getString(R.string.app_name), message.extras.getString(Notification.EXTRA_TITLE));
        // The escaped text "A &amp; B &lt;new&gt;" must be shown decoded.
        assertEquals("A & B <new>", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(BelrazoHybridActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://127.0.0.1/boardview.aspx?a=1&b=2", tap.getStringExtra("linkURL"));
    }

    private Notification postedMessage() {
        return shadowOf(notificationManager).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().get();
    }

    @Test
    public void tapOnTheNotificationOpensItsLink() throws Exception {
        deliver(message("hello"));
        // send() fires the PendingIntent as a tap would; the activity it starts is then built for
        // real and must end up on the decoded link.
        postedMessage().contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        BelrazoHybridActivity main = Robolectric.buildActivity(BelrazoHybridActivity.class, tap).setup().get();
        assertEquals("http://127.0.0.1/boardview.aspx?a=1&b=2", lastUrl(main));
    }

    @Test
    public void pastTwentyFourActiveNotificationsTheOldestIsCancelled() throws Exception {
        // Ids 1 to 25 on channel "c", posted one second apart so their post times differ and id 1
        // is the oldest.
        for (int id = 1; id <= 25; id++) {
            notificationManager.notify(id, new Notification.Builder(app, "c").setSmallIcon(R.drawable.icon_noti).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        deliver(message("hello"));
        // 25 earlier ones, plus the message and its summary, make 27; 26 remain, so exactly one
        // was cancelled, and it is id 1, the oldest.
        assertEquals(26, shadowOf(notificationManager).size());
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertNotNull(shadowOf(notificationManager).getNotification(25));
    }

    @Test
    public void appInTheForegroundResetsTheBadge() throws Exception {
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        deliver(message("hello"));
        // Foreground gives "0" even though a message just arrived.
        assertEquals("0", AppUtil.getStringPref(app, "curBadge"));
    }

    @Test
    public void nothingIsPostedWithNotificationsOffOrWithoutMessage() throws Exception {
        // The first delivery has no "msg" extra; the second is a full message sent with
        // notifications switched off. Neither may post anything or touch the badge preference.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("linkURL", "x"));
        shadowOf(notificationManager).setNotificationsEnabled(false);
        deliver(message("hello"));
        assertEquals(0, shadowOf(notificationManager).size());
        assertEquals("", AppUtil.getStringPref(app, "curBadge"));
    }

    @Test
    public void registrationStoresTheToken() throws Exception {
        // Registration broadcasts take the same receiver-to-service path; registration_id is
        // stored as the "DeviceUniqueToken" preference.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", AppUtil.getStringPref(app, "DeviceUniqueToken"));
    }

    @Test
    public void widgetShowsTheStoredCountAndTheMainScreenClearsIt() {
        AppUtil.putPref(app, "curBadge", "7");
        // This second widget is placed after the preference is set, so its first update must
        // already show the stored "7".
        int placed = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        assertEquals("7", ((TextView) widgets.getViewFor(placed).findViewById(R.id.txtCount)).getText().toString());
        // A notification posted beforehand lets the test check that opening the main screen also
        // cancels notifications.
        notificationManager.notify(5, new Notification.Builder(app, "c").setSmallIcon(R.drawable.icon_noti).build());

        startMain();
        assertEquals("0", AppUtil.getStringPref(app, "curBadge"));
        assertEquals("0", widgetCount());
        assertEquals(0, shadowOf(notificationManager).size());
        // This only checks that some broadcast was sent, not which one.
        assertFalse(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
