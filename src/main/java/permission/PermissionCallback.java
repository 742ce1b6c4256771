/*
 * Listener told once per request either that every asked permission is held or which ones are
 * still denied.
 */
package permission;

import java.util.ArrayList;

/**
 * Answer of a {@link PermissionRequest}.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(ArrayList<String> deniedPermissions);
}
