/*
 * Launches one system chooser for picking images after the camera permission is granted. The
 * chooser offers the gallery, the camera and the document picker. Before launching, it reserves a
 * timestamp-named file URI for a camera shot. The caller reads that URI back with getCaptureUri
 * once the result arrives.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.belrazo.cloudgroupware.R;

import java.io.File;
import java.util.ArrayList;

import permission.PermissionCallback;
import permission.PermissionRequest;

public class ImagePicker {
    /**
     * Replaced on every startImageChooser call, so it only describes the most recent chooser
     * launch.
     */
    private Uri captureUri;
    private static ImagePicker instance;

    /**
     * Lazily creates one shared instance, so the capture URI survives between launching the
     * chooser and handling its result.
     */
    public static ImagePicker getInstance() {
        if (instance == null)
            instance = new ImagePicker();
        return instance;
    }

    private void startImageChooser(Context context, Activity activity) {

        //showing a select image dialog using camera and gallery

        //create an intent to show camera pic
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/");
        long tick = System.currentTimeMillis();
        // The file name is the current millisecond count, so separate launches get distinct names;
        // the file is not created here, and the camera app writes to it.
        File image = new File(imagesFolder, tick + ".png");

        // FileProvider throws IllegalArgumentException unless this authority matches a provider
        // declared for the app whose paths cover the DCIM folder.
        captureUri = FileProvider.getUriForFile(context, context.getPackageName() + ".Util.HybridFileProvider", image);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        //create an intent to show image gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("vnd.android.cursor.dir/image");
        galleryIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        documentIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The gallery intent is the chooser's main target, and the camera and document intents are
        // added as extra initial entries.
        Intent chooser = Intent.createChooser(galleryIntent, " ");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent, documentIntent});
        // Request code 1 is what the activity's onActivityResult receives for this pick.
        activity.startActivityForResult(chooser, 1);
    }

    public void checkCameraPermissionAndPick(Context context, Activity activity) {
        PermissionRequest permissionRequest = PermissionRequest.with(context);
        permissionRequest.setListener(new PermissionCallback() {
            @Override
            public void onGranted() {
                // The chooser opens only after the camera permission is granted.
                startImageChooser(context, activity);
            }

            @Override
            public void onDenied(ArrayList<String> deniedPermissions) {

            }
        });
        permissionRequest.setMessage(context.getString(R.string.permission));
        permissionRequest.setPermissions("android.permission.CAMERA");
        permissionRequest.check();
    }

    public Uri getCaptureUri() {
        return captureUri;
    }

}
