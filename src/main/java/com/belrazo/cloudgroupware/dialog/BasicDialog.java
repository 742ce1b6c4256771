/*
 * A translucent, dim-backed dialog shows a title, a message, an optional email line and one or two
 * buttons. The constructors only store texts and listeners. The views exist only once onCreate
 * inflates basic_dialog and setLayout looks them up; then the stored values are written into them.
 * Which buttons stay visible depends on which listeners are null. Public setters that touch views
 * directly therefore work only after the dialog has been created, for example by show().
 */
package com.belrazo.cloudgroupware.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cloudgroupware.R;

public class BasicDialog extends Dialog {

    private String mTitle;
    private String mContent;
    private String okbtnText;
    private String cancelBtnText;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView tvRightName;
    private TextView tvLeftName;

    private TextView mEmail;
    private LinearLayout mEmailGroup;

    private ImageButton ibBtnX;
    private LinearLayout llBtnLeft;
    private LinearLayout llBtnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes as a whole. FLAG_DIM_BEHIND with
        // dimAmount 0.8 darkens what lies behind to 80 percent, where 0 is no dimming and 1 is
        // black.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.basic_dialog);

        // This must run before the setters below, because they write into the view fields it
        // fills; otherwise those fields are still null.
        setLayout();

        setTitle(mTitle);
        setContent(mContent);
        setLeftButtonText(cancelBtnText);
        setRightButtonText(okbtnText);

        setClickListener(mLeftClickListener, mRightClickListener);
    }


    public BasicDialog(Context context) {
        // This constructor stores no texts or listeners. onCreate then writes null texts, and
        // setClickListener takes its last branch: only the right button is shown, and it just
        // dismisses.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }


    /**
     * This is the single-button form. Only the right listener is stored, so the left button is
     * hidden in onCreate. The throws clause makes callers handle Exception.
     */
    public BasicDialog(Context context, String title, String content, String okbtnText
    , View.OnClickListener singleListener) throws Exception {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContent = content;
        this.okbtnText = okbtnText;
        this.mRightClickListener = singleListener;
    }

    /**
     * Passing null for one listener hides that button. Passing null for both leaves only the right
     * button, which dismisses.
     */
    public BasicDialog(Context context, String title, String content, String cancelBtnText
            , View.OnClickListener leftListener, String okbtnText, View.OnClickListener rightListener) throws Exception {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mContent = content;
        this.cancelBtnText = cancelBtnText;
        this.okbtnText = okbtnText;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    /**
     * This needs onCreate to have run; called before show(), mEmail is null and setText throws a
     * NullPointerException.
     */
    public void setEmail(String email){
        mEmail.setText(email);
        mEmailGroup.setVisibility(View.VISIBLE);
    }

    private void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Like setEmail, this works only after onCreate has looked up mTitleView.
     */
    public void setTitleColor(int color){
        mTitleView.setTextColor(color);
    }

    private void setContent(String content) {
        mContentView.setText(content);
    }

    private void setRightButtonText(String text) {
        tvRightName.setText(text);
    }

    private void setLeftButtonText(String text) {
        tvLeftName.setText(text);
    }

    private void setClickListener(View.OnClickListener leftlistener, View.OnClickListener rightlistener) {
        // Example: left null and right set hides the left button; left set and right null hides
        // the right button.
        if (leftlistener != null && rightlistener != null) {
            llBtnLeft.setOnClickListener(leftlistener);
            llBtnRight.setOnClickListener(rightlistener);
        } else if(leftlistener == null && rightlistener != null){
            llBtnRight.setOnClickListener(rightlistener);
            llBtnLeft.setVisibility(View.GONE);
        } else if(leftlistener != null && rightlistener == null){
            llBtnLeft.setOnClickListener(leftlistener);
            llBtnRight.setVisibility(View.GONE);
        } else{
            // With no listeners at all, the right button still closes the dialog, so at least one
            // button does something.
            llBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            llBtnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 레이아웃의 뷰를 찾고, 닫기(X) 버튼을 누르면 다이얼로그를 닫도록 설정하는 메소드
     */
    private void setLayout(){
        mTitleView = findViewById(R.id.dialog_basic_title);
        mContentView = findViewById(R.id.dialog_basic_content);
        tvLeftName = findViewById(R.id.dialog_basic_left_name);
        tvRightName = findViewById(R.id.dialog_basic_right_name);
        mEmail = findViewById(R.id.dialog_basic_email);
        mEmailGroup = findViewById(R.id.dialog_basic_email_group);
        ibBtnX = findViewById(R.id.dialog_basic_close);
        llBtnLeft = findViewById(R.id.dialog_basic_left);
        llBtnRight = findViewById(R.id.dialog_basic_right);
        // The X button always dismisses. Listeners passed in for the two buttons get no dismiss
        // call added by the dialog, so they must call dismiss themselves if they want it closed.
        ibBtnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
