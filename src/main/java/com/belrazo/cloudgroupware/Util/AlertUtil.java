/*
 * Builds and shows dialogs from static helpers, and keeps the latest ones in static fields so
 * other code can reach them later. Each helper clears its field, builds the dialog, sets whether
 * it can be cancelled and shows it. Any exception is printed, not thrown. The field's value is
 * then returned, so a caller gets null when construction fails and must check for it.
 */
package com.belrazo.cloudgroupware.Util;

import android.content.Context;
import android.view.View;

import com.belrazo.cloudgroupware.dialog.BasicDialog;
import com.belrazo.cloudgroupware.dialog.PictureSelectDialog;

public class AlertUtil {

    /**
     * Holds only the latest alert, because each showAlert call overwrites it.
     */
    public static BasicDialog dialog;
    public static PictureSelectDialog pictureSelectDialog;

    public static BasicDialog showAlert(Context context, String title, String content, String positiveBtn, View.OnClickListener positiveBtnClick, boolean cancel) {
        // Cleared first so that a failed constructor leaves null here; if only setCancelable or
        // show throws, the built but unshown dialog is still returned.
        dialog = null;
        try {
            dialog = new BasicDialog(context, title, content, positiveBtn, positiveBtnClick);
            dialog.setCancelable(cancel);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AlertUtil.dialog;
    }

    public static BasicDialog showAlert(Context context, String title, String content, String positiveBtn, View.OnClickListener positiveBtnClick, String negativeBtn, View.OnClickListener negativeBtnClick, boolean cancel) {
        dialog = null;
        try {
            dialog = new BasicDialog(context, title, content, positiveBtn, positiveBtnClick, negativeBtn, negativeBtnClick);
            dialog.setCancelable(cancel);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AlertUtil.dialog;
    }

    public static PictureSelectDialog showSelectPhoto(Context context, View.OnClickListener photo, View.OnClickListener gallery) {
        pictureSelectDialog = null;
        try {
            pictureSelectDialog = new PictureSelectDialog(context, photo, gallery);
            pictureSelectDialog.setCancelable(true);
            pictureSelectDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AlertUtil.pictureSelectDialog;
    }
}
