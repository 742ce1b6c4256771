/*
 * PermissionRequest.check starts this activity with the missing permissions in the "permissions"
 * extra, and it asks for them on creation. On the answer, it takes the static pending request,
 * finishes, and tells that request's listener which permissions are still denied.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks the user for the permissions of the pending {@link PermissionRequest} and hands the answer
 * to its listener.
 */
public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pending is cleared first, so a later answer can't reach the same listener twice.
        PermissionRequest request = PermissionRequest.pending;
        PermissionRequest.pending = null;
        finish();
        // With no pending request, the activity just finishes and nothing is delivered.
        if (request == null) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        // Each permission is read back with checkSelfPermission, so grantResults and requestCode
        // aren't used.
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            request.listener.onGranted();
        } else {
            // The message shows only when something was denied and the message isn't empty.
            if (!TextUtils.isEmpty(request.message)) {
                Toast.makeText(getApplicationContext(), request.message, Toast.LENGTH_LONG).show();
            }
            request.listener.onDenied(denied);
        }
    }
}
