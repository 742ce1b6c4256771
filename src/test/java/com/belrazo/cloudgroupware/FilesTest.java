/*
 * Exercises the main screen's file handling with the test server. Downloads started by the page or
 * by the bridge land in the DownloadManager shadow. Uploads go through a picture-select dialog and
 * an activity result, and end with a JavaScript callback carrying the stored name. The page's own
 * file chooser hands Uris back through a ValueCallback, and the image viewer loads pictures
 * written into the server folder. Helpers hold the shared steps: pickFor opens the upload dialog
 * and taps one side, uploaded waits for the page callback and cuts out the name, openChooser opens
 * the chooser, and event builds two-finger touches. ShadowRootBeer and ShadowFileChooserParams
 * apply to every test in the class.
 */
package com.belrazo.cloudgroupware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrazo.cloudgroupware.Activity.BelrazoHybridActivity;
import com.belrazo.cloudgroupware.Util.ZoomImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.bridge.AppUtil;

/** Download, upload, the page's file chooser and the image viewer. */
@Config(shadows = {ShadowRootBeer.class, ShadowFileChooserParams.class})
public class FilesTest extends AppTestBase {

    // Uses the request count minus one as the id of the newest request, so each call reads
    // whatever was enqueued last.
    private ShadowDownloadManager.ShadowRequest lastDownload(Activity activity) {
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    @Test
    public void pageDownloadIsHandedToTheDownloadManagerWithTheCookie() {
        BelrazoHybridActivity activity = startMain();
        // The cookie is set for the download URL and must reach the DownloadManager request as a
        // header, because the download runs outside the WebView.
        String url = server.getUrl() + "/downloadattach.aspx?id=1";
        CookieManager.getInstance().setCookie(url, "LoginCookie=abc");
        // The Content-Disposition carries a percent-encoded file name. The assertions expect it
        // decoded both in the request title and at the end of the destination under the Downloads
        // folder.
        shadowOf(webViewOf(activity)).getDownloadListener().onDownloadStart(url, "agent",
                "attachment; filename=\"%EB%AC%B8%EC%84%9C.pdf\"", "application/pdf", 10);

        ShadowDownloadManager.ShadowRequest request = lastDownload(activity);
        assertEquals("문서.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().toString().contains("LoginCookie=abc"));
        assertTrue(request.getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/문서.pdf"));

        // An "inline" disposition has no filename part, and the attempt is reported with the
        // DOWNLOADFAIL toast.
        shadowOf(webViewOf(activity)).getDownloadListener().onDownloadStart(url, "agent", "inline", "application/pdf", 10);
        assertEquals(activity.getString(R.string.DOWNLOADFAIL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeDownloadTakesTheNameFromTheUrl() {
        // Storage permission is granted before start, so downloadFile can enqueue without asking.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        BelrazoHybridActivity activity = startMain();
        bridge(activity).downloadFile(server.getUrl() + "/files/report.xlsx");
        assertEquals(server.getUrl() + "/files/report.xlsx", lastDownload(activity).getUri().toString());
        // The name is the last path segment of the URL, and it is also kept in StoredFilePath.
        assertEquals("report.xlsx", AppUtil.getStringPref(app, "StoredFilePath"));
    }

    @Test
    public void failedDownloadIsReported() {
        BelrazoHybridActivity activity = startMain();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The request is enqueued here directly, so only the app's completion receiver is under
        // test. Its status is set to failed and the completion broadcast carries its id.
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(server.getUrl() + "/x.pdf")));
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // idle runs the broadcast on the main looper before the toast is read.
        idle();
        assertEquals(activity.getString(R.string.DOWNLOADFAIL), ShadowToast.getTextOfLatestToast());
    }

    /** Asks for the upload from the given page and picks the gallery or the camera. */
    private Intent pickFor(BelrazoHybridActivity activity, String page, int side) {
        // Camera permission is granted up front, so picking the camera side starts the capture
        // without a permission prompt.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // The page is loaded first because the upload target depends on it; the mail page and the
        // SNS page are both used below.
        webViewOf(activity).loadUrl(server.getUrl() + page);
        bridge(activity).nativeFileUpload();
        idle();
        // side is a view id in the picture-select dialog, either the gallery or the camera button.
        ShadowDialog.getLatestDialog().findViewById(side).performClick();
        // The started intent is returned so the caller can answer it with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private String uploaded(BelrazoHybridActivity activity) throws Exception {
        // The upload runs in the background and ends with a javascript:completeUploadCB call on
        // the WebView, so the test polls for that URL.
        waitFor(() -> lastUrl(activity).startsWith("javascript:completeUploadCB"));
        String url = lastUrl(activity);
        // Cuts out the text between the first (' and the first ')—for
        // javascript:completeUploadCB('a/photo.jpg') it gives a/photo.jpg, the path under the
        // server's upload folder.
        return url.substring(url.indexOf("('") + 2, url.indexOf("')"));
    }

    @Test
    public void galleryPictureIsUploadedAndTheAnswerReachesThePage() throws Exception {
        AppUtil.putPref(app, "userid", "user");
        AppUtil.putPref(app, "compid", "comp");
        BelrazoHybridActivity activity = startMain();
        File picture = new File(app.getCacheDir(), "photo.jpg");
        Files.write(picture.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));

        Intent pick = pickFor(activity, "/snsmobile/snsMobileMain.aspx", R.id.dialog_picture_select_gallery);
        // The gallery side starts ACTION_PICK, and the picked file comes back as the result's data
        // Uri.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        String stored = uploaded(activity);
        assertTrue(stored.endsWith("photo.jpg"));
        // The server must hold the same bytes under upload/ with the name the page received.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(serverFolder, "upload/" + stored).toPath()));

        // a failed upload closes its progress dialog too
        AppUtil.putPref(app, "ServerUrl", "http://127.0.0.1:1");
        // With ServerUrl on a closed port the upload fails, and the progress dialog shown for it
        // must still close.
        pick = pickFor(activity, "/snsmobile/snsMobileMain.aspx", R.id.dialog_picture_select_gallery);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The progress dialog is taken right after the result, while it is still the latest
        // dialog, and then polled until it is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cameraShotFromTheMailPageGoesToTheMailAttachmentPage() throws Exception {
        BelrazoHybridActivity activity = startMain();
        // From the mail write page the camera side starts ACTION_IMAGE_CAPTURE with an output Uri
        // chosen by the app.
        Intent capture = pickFor(activity, "/EmailWrite.aspx", R.id.dialog_picture_select_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes three bytes into that output file as the shot. It then answers with a
        // null intent, because the capture result lives in the output file.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The mail-page upload also ends in completeUploadCB and leaves a file under upload/.
        assertTrue(new File(serverFolder, "upload/" + uploaded(activity)).isFile());
    }

    @Test
    public void wrongTypeOrTooLargeFileIsRefused() throws Exception {
        BelrazoHybridActivity activity = startMain();
        // An empty .exe file is refused by its type with the string5 message, whatever its size.
        File program = new File(app.getCacheDir(), "setup.exe");
        program.createNewFile();
        Intent pick = pickFor(activity, "/snsmobile/snsMobileMain.aspx", R.id.dialog_picture_select_gallery);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(program)));
        assertEquals(activity.getString(R.string.string5), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        File large = new File(app.getCacheDir(), "large.pdf");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // One byte over 10 MiB (10 * 1024 * 1024 + 1 = 10485761 bytes) is refused with
            // FileSizeMessage even though the type is allowed.
            file.setLength(10 * 1024 * 1024 + 1);
        }
        pick = pickFor(activity, "/snsmobile/snsMobileMain.aspx", R.id.dialog_picture_select_gallery);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        assertEquals(activity.getString(R.string.FileSizeMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // Records the Uris the page's file chooser receives; called separates a null answer from no
    // answer at all.
    private static class Chosen implements ValueCallback<Uri[]> {
        Uri[] value;
        boolean called;

        @Override
        public void onReceiveValue(Uri[] value) {
            this.value = value;
            called = true;
        }
    }

    private Intent openChooser(BelrazoHybridActivity activity, Chosen chosen) {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // as on a device, the public DCIM folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        WebView webView = webViewOf(activity);
        // Opens the chooser as the page would, with null params. The app answers by starting an
        // ACTION_CHOOSER intent for result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void fileChooserHandsThePickedFilesOrTheCameraShotToThePage() {
        BelrazoHybridActivity activity = startMain();
        Chosen chosen = new Chosen();
        Intent chooser = openChooser(activity, chosen);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked content Uri in the result data reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.value);

        chosen = new Chosen();
        chooser = openChooser(activity, chosen);
        // The camera intent is the first of the chooser's initial intents, and its output Uri uses
        // the app's HybridFileProvider authority.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrazo.cloudgroupware.Util.HybridFileProvider", output.getAuthority());
        // A null result intent with RESULT_OK means the camera was used, so the page receives the
        // prepared output Uri.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen.value);

        chosen = new Chosen();
        chooser = openChooser(activity, chosen);
        // Cancelling still calls the callback, with null, and WebView needs that call before it
        // shows another chooser.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(chosen.called);
        assertNull(chosen.value);
    }

    private static void writePicture(File file) throws Exception {
        // A 40 x 30 PNG of one color gives the viewer a picture it can decode and a width the test
        // can check.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E5AA8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private ImageViewer openViewer() throws Exception {
        // Both pictures are written into the server folder, so the viewer paths /a.jpg and /b.jpg
        // resolve to them.
        writePicture(new File(serverFolder, "a.jpg"));
        writePicture(new File(serverFolder, "b.jpg"));
        BelrazoHybridActivity main = startMain();
        // showImageView takes a "|"-separated string. The first field is "n" here and the two
        // remaining paths become two pages.
        bridge(main).showImageView("n|/a.jpg|/b.jpg");
        // Robolectric does not launch the next activity itself, so the started intent is used to
        // build the ImageViewer.
        return Robolectric.buildActivity(ImageViewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void imageViewerShowsEachPictureOfTheServerAndFollowsThePaging() throws Exception {
        ImageViewer viewer = openViewer();
        TextView paging = viewer.findViewById(R.id.paging);
        // The paging text reads "current / total". bitmaps is a static array indexed by page, and
        // the first entry keeps the picture's 40-pixel width.
        assertEquals("1 / 2", paging.getText().toString());
        assertNotNull(ImageViewer.bitmaps[0]);
        assertEquals(40, ImageViewer.bitmaps[0].getWidth());

        TouchViewPager pager = viewer.findViewById(R.id.viewpager);
        // Moving the pager to index 1 updates the paging text once the looper idles, and fills the
        // second bitmap.
        pager.setCurrentItem(1);
        idle();
        assertEquals("2 / 2", paging.getText().toString());
        assertNotNull(ImageViewer.bitmaps[1]);
    }

    private static float scaleOf(ZoomImageView view) {
        // Reads the horizontal scale from the image matrix; a value above 1 means zoomed in.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void zoomImageViewZoomsWithTwoFingers() throws Exception {
        // The view has no parent, so a layout of 800 x 800 around a 100 x 100 bitmap is set by
        // hand and touches are fed to onTouchEvent directly.
        ZoomImageView view = new ZoomImageView(app, null);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 800, 800);
        long t = SystemClock.uptimeMillis();
        // Fingers start at (100,100) and (200,200). The second moves 60 along each axis five times
        // to (500,500), so their distance grows from about 141 to about 566, and the scale must
        // pass 1.5.
        view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 100, 200, 200));
        view.onTouchEvent(event(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        for (int i = 1; i <= 5; i++) {
            view.onTouchEvent(event(t + 10 + i * 20, MotionEvent.ACTION_MOVE, 100, 100, 200 + i * 60, 200 + i * 60));
        }
        assertTrue("zoomed to " + scaleOf(view), scaleOf(view) > 1.5f);

        // in the viewer, a horizontal spread zooms the image and leaves the page as it is
        ImageViewer viewer = openViewer();
        TouchViewPager pager = viewer.findViewById(R.id.viewpager);
        // In the pager the fingers start 20 pixels apart on one row and spread 25 each way five
        // times to 25 and 295, a distance of 270. The first image must zoom while the page stays
        // "1 / 2".
        pager.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 150, 150, 170, 150));
        pager.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 170, 150));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(event(t + 10 + i * 20, MotionEvent.ACTION_MOVE, 150 - i * 25, 150, 170 + i * 25, 150));
        }
        pager.dispatchTouchEvent(event(t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 25, 150, 295, 150));
        pager.dispatchTouchEvent(event(t + 140, MotionEvent.ACTION_UP, 25, 150, 295, 150));
        idle();
        // The image on page 0 is found by its tag "image#0".
        assertTrue("zoomed to " + scaleOf(pager.findViewWithTag("image#0")), scaleOf(pager.findViewWithTag("image#0")) > 1f);
        assertEquals("1 / 2", ((TextView) viewer.findViewById(R.id.paging)).getText().toString());
    }

    /** Two fingers at (x0,y0) and (x1,y1); only the first is down on ACTION_DOWN and ACTION_UP. */
    private static MotionEvent event(long time, int action, float x0, float y0, float x1, float y1) {
        // Both pointers are always built, but count decides how many the event carries.
        // ACTION_DOWN and ACTION_UP get only the first; pointer events at index 1 and moves get
        // both.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        // Down time and event time are equal. After the coords come meta state 0, button state 0,
        // x and y precision 1, then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
