/*
 * Second-step confirmation shown when the user declines the agreement. Cancel closes only this
 * dialog and returns to the agreement. Confirm closes this dialog and the agreement dialog passed
 * in, if it is still showing. Neither button calls the agreement listener.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.raldator.sdk.app.util.Util;

public class LoginSecondAlertDialog extends AlertDialog {

    private Context mContext;
    private LoginAlertDialog mLoginAlertDialog;

    /**
     * Protected, so it is created from this package, as LoginAlertDialog does when its disagree
     * button is tapped.
     */
    protected LoginSecondAlertDialog(Context context,LoginAlertDialog mLoginAlertDialog) {
        super(context, Util.getIdByName(context, "style", "MyDialog"));
        this.mContext = context;
        this.mLoginAlertDialog = mLoginAlertDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_second_alert"), null);
        setContentView(view);
        init();
    }

    private void init(){
        //点击“取消”按钮
        findViewById(Util.getIdByName("btn_cancle","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //点击“确定”按钮
        findViewById(Util.getIdByName("btn_sure","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The showing check skips dismissing an agreement dialog that is null or already
                // gone.
                if (mLoginAlertDialog != null && mLoginAlertDialog.isShowing()) {
                    mLoginAlertDialog.dismiss();
                }
            }
        });
    }
}
