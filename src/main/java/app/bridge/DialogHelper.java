/*
 * Shows a cancelable picture-selection dialog and keeps the latest one in a static field so other
 * code can reach it.
 */
package app.bridge;

import android.content.Context;
import android.view.View;

import com.belrazo.cloudgroupware.dialog.PictureSelectDialog;

public class DialogHelper {
	public static PictureSelectDialog dialog;
    public static PictureSelectDialog showDialog(Context context,View.OnClickListener okListener, View.OnClickListener cancelListener){
        PictureSelectDialog confirmDialog = null;
        try {
            confirmDialog = new PictureSelectDialog(context, okListener, cancelListener);
            confirmDialog.setCancelable(true);
            confirmDialog.show();
        }catch(Exception ex){ ex.printStackTrace();}
        
        // If construction or show throws, null is both stored and returned.
        dialog = confirmDialog;
        return confirmDialog;
    }

}
