/*
 * Looks up the firebase-auth library version and reports "-1" whenever the lookup yields null, an
 * empty string or "UNKNOWN".
 */
package auth.api;

import android.text.TextUtils;

import internal.LibraryVersion;

public final class AuthVersionUtil {
  static String getLibraryVersion() {
    return getVersionFor("firebase-auth");
  }

  private static String getVersionFor(String libraryName) {
    String version = LibraryVersion.getInstance().getVersion(libraryName);
    if (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) {
      version = "-1";
    }
    return version;
  }
}
