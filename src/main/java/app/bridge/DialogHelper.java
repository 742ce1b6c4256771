package app.bridge;

import android.content.Context;
import android.view.View;

import e3.ConfirmDialog;

public class DialogHelper {
	public static ConfirmDialog dialog;
    public static ConfirmDialog showDialog(Context context,View.OnClickListener okListener, View.OnClickListener cancelListener){
        ConfirmDialog confirmDialog = null;
        try {
            confirmDialog = new ConfirmDialog(context, okListener, cancelListener);
            confirmDialog.setCancelable(true);
            confirmDialog.show();
        }catch(Exception ex){ ex.printStackTrace();}
        
        dialog = confirmDialog;
        return confirmDialog;
    }

}
