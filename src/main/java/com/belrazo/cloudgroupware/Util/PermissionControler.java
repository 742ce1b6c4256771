package com.belrazo.cloudgroupware.Util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionControler {

    /**
     * 필수 권한들의 획득 여부를 체크한다.
     *
     * @param arrPermission 확인하고자 하는 권한 배열
     * @return 1개라도 허용되지 않은 권한이 있으면 false, 모두 허용이면 true
     */
    public static boolean isExistPermissions(
            @NonNull final Activity context,
            int requestCode,
            @NonNull final String[] arrPermission
    )
            throws Exception
    {
        // Same check without a toast message.
        return isExistPermissions(context, requestCode, null, arrPermission);
    }

    /**
     * 권한이 없을 경우 해당 permission 들에 대해 권한 요청을 진행한다.
     * 거부 이력이 없으면 요청 전에 사용자에게 toast 를 띄워준다.
     */
    public static boolean isExistPermissions(
            @NonNull final Activity context,
            int requestCode,
            @Nullable final String permissionDeny,
            @NonNull final String[] arrPermission
    )
            throws Exception
    {
        try {
            // Before API 23 permissions are granted at install, so there is nothing to ask.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            boolean result = true;

            for (int i = 0; i < arrPermission.length; i++) {
                int permissionCheck = ContextCompat.checkSelfPermission(
                        context,
                        arrPermission[i]
                );

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    result = false;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            context,
                            arrPermission[i])
                    ) {
                        // 이전에 한 번이라도 거부한 이력이 있으면 바로 다시 요청한다.
                        ActivityCompat.requestPermissions(
                                context,
                                arrPermission,
                                requestCode
                        );
                    } else {
                        if (!TextUtils.isEmpty(permissionDeny)) {
                            Toast.makeText(
                                    context,
                                    permissionDeny,
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        ActivityCompat.requestPermissions(
                                context,
                                arrPermission,
                                requestCode
                        );
                    }

                    // Stops at the first missing permission but requests the whole array. False
                    // means a request is now pending, and the answer arrives with requestCode.
                    break;
                }
            }

            return result;
        } catch (Exception e) {
            // Every failure is rewrapped as a checked Exception, so callers must catch it.
            throw new Exception(e);
        }
    }

    /**
     * True only if there are entries and none is denied. An empty array, which an interrupted
     * request returns, gives false.
     */
    public static boolean checkPermissionsState(int[] grantResults) {
        boolean result = grantResults.length > 0;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                result = false;
            }
        }

        return result;
    }
}
