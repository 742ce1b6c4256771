/*
 * Base class for the app's Robolectric tests. Each test class gets one GroupwareServer in a
 * temporary folder, and before each test fresh settings send the app to that server with a new
 * device id. Helpers drive the main looper, start the main screen, set a GPS fix, record
 * certificate-error answers, and reach the main WebView and its JavaScript bridge. After each test
 * the SessionStore singleton is dropped, so the next test's store reads its settings again.
 */
package com.belrazo.cloudgroupware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.bridge.AndroidBridge;
import app.bridge.AppUtil;
import app.bridge.SessionStore;
import groupware.GroupwareServer;

/** The app pointed at the groupware stand-in, on a non-rooted device with its own id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRootBeer.class)
public abstract class AppTestBase {

    protected static GroupwareServer server;
    protected static File serverFolder;
    protected Application app;
    protected String deviceId;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, so every test in it shares the server's
        // state.
        serverFolder = Files.createTempDirectory("groupware").toFile();
        server = new GroupwareServer(0, serverFolder, "1.0.44");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Reset before each test, so a test that sets rooted doesn't carry over into the next.
        ShadowRootBeer.rooted = false;
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new DeviceUniqueID, which SessionStore sends with every call.
        deviceId = UUID.randomUUID().toString();
        // Makes getServerUrl return this server's address.
        AppUtil.putPref(app, "ServerUrl", server.getUrl());
        AppUtil.putPref(app, "DeviceUniqueID", deviceId);
        // on a device, creating a WebView allows CookieSyncManager.getInstance(); Robolectric's does not
        CookieSyncManager.createInstance(app);
    }

    @After
    public void releaseSession() {
        // Clears the singleton so the next test's store reads "compid" and "userid" again.
        SessionStore.getInstance(app).release();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms looper time plus a 20 ms sleep, about 4 seconds, for work on
        // other threads. It returns without failing when the condition stays false, so callers
        // must assert it themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected BelrazoHybridActivity startMain() {
        return Robolectric.buildActivity(BelrazoHybridActivity.class).setup().get();
    }

    /**
     * One point with a radius of 100 metres, in the shape LocationHelper.buildResult reads.
     */
    protected static final String POINT = "<points><point><latitude>37.5665</latitude><longitude>126.978</longitude><radius>100</radius></point></points>";

    protected void setGps(BelrazoHybridActivity main, boolean on, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The activity's and the application's LocationManager get the same state, so code that
        // uses either context sees this fix.
        for (LocationManager manager : new LocationManager[]{main.getSystemService(LocationManager.class), app.getSystemService(LocationManager.class)}) {
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** Records the answer to a certificate error. */
    protected static class Handler extends SslErrorHandler {
        /**
         * Stays empty until the WebView client answers.
         */
        String answer = "";

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    protected static WebView webViewOf(android.app.Activity activity) {
        return activity.findViewById(R.id.wviewKI);
    }

    protected static String lastUrl(android.app.Activity activity) {
        return shadowOf(webViewOf(activity)).getLastLoadedUrl();
    }

    /** The bridge that the page calls as "android". */
    protected static AndroidBridge bridge(android.app.Activity activity) {
        // The page calls this object as "android", and the cast fails if anything else is
        // registered under that name.
        return (AndroidBridge) shadowOf(webViewOf(activity)).getJavascriptInterface("android");
    }
}
