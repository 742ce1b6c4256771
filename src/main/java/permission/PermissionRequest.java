/*
 * Built with with() and the chained setters, then started by check(). When something is missing,
 * the request parks itself in the static pending field and starts PermissionActivity, which picks
 * it up and answers the listener.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission request: check() answers onGranted() at once when every permission is held,
 * else {@link PermissionActivity} asks the user for the missing ones.
 */
public class PermissionRequest {

    /** The request that PermissionActivity is asking for. */
    static PermissionRequest pending;

    final Context context;
    PermissionCallback listener;
    String message;
    /**
     * Empty by default, so check() with no permissions set calls onGranted() at once.
     */
    String[] permissions = new String[0];

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest setListener(PermissionCallback listener) {
        this.listener = listener;
        return this;
    }

    /** Shown when a permission is denied. */
    public PermissionRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * setListener must come before check(), since both outcomes call the listener.
     */
    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // Only one request can wait: a second check() before the answer replaces pending, and the
        // first listener hears nothing.
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Only the missing permissions are passed, so permissions already held aren't asked again.
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        // NEW_TASK lets a context that isn't an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
