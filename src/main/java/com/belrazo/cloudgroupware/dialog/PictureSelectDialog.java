/*
 * A translucent, dim-backed dialog from dialog_camera_select offers two choices: gallery on the
 * left and camera on the right. The constructor stores the two listeners, and onCreate inflates
 * the layout and binds them once the dialog is shown.
 */
package com.belrazo.cloudgroupware.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belrazo.cloudgroupware.R;

public class PictureSelectDialog extends Dialog{

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private LinearLayout llBtnLeft;
    private LinearLayout llBtnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_camera_select);

        llBtnLeft = findViewById(R.id.dialog_picture_select_gallery);
        llBtnRight = findViewById(R.id.dialog_picture_select_camera);

        setClickListener(mLeftClickListener, mRightClickListener);
    }


    /**
     * With this constructor both listeners are null, so tapping either option does nothing.
     */
    public PictureSelectDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public PictureSelectDialog(Context context, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    private void setClickListener(View.OnClickListener leftlistener, View.OnClickListener rightlistener) {
        // Listeners are passed through unchanged, null included. The dialog never dismisses itself
        // on a tap, so closing it is left to the listeners.
        llBtnLeft.setOnClickListener(leftlistener);
        llBtnRight.setOnClickListener(rightlistener);
    }
}
