/*
 * Non-cancelable prompt that asks the user to bind a phone (auth 1) or an identity card (auth 2).
 * It offers an exit button and a go-to-binding button. Exit dismisses the dialog and calls the
 * activity's IDialogListener.Exit. The binding button opens BoundPhoneDialog as an activity or a
 * BoundCardDialog, depending on auth.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

public class BoundDialog extends BaseDialog {

    private Activity mContext;
    private int auth;
    private IDialogListener iDialogListener;

    /**
     * The activity must implement IDialogListener, or the cast throws ClassCastException.
     */
    public BoundDialog(Activity context,int auth) {
        super(context);
        mContext = context;
        this.auth = auth;
        iDialogListener = (IDialogListener) context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialog = inflater.inflate(Util.getIdByName(mContext, "layout", "raldator_bound_dialog"), null);
        setContentView(dialog);
        init();
    }

    private void init() {
        // The back key cannot close the dialog, so only the two buttons close it.
        setCancelable(false);
        TextView tv_info = findViewById(Util.getIdByName(mContext, "id", "tv_bound_info"));
        // 1: bind phone, 2: bind identity card
        if(auth==1){
            tv_info.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_phone_number_to_data_security")));
        }
        else if(auth==2){
            tv_info.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_unbinding_cant_consume")));
        }
        //exit
        findViewById(Util.getIdByName(mContext, "id", "btn_bound_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iDialogListener != null) {
                    iDialogListener.Exit();
                }
            }
        });
        //bound
        findViewById(Util.getIdByName(mContext, "id", "btn_goto_bound")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With auth 1, Exit() is called right after the phone screen starts. With auth 2,
                // the card dialog gets a null listener, so it calls Exit() through the activity
                // when it closes. Any other auth value only dismisses.
                dismiss();
                if(auth==1){
                    mContext.startActivity(new Intent(mContext, BoundPhoneDialog.class));
                    if (iDialogListener != null) {
                        iDialogListener.Exit();
                    }
                }
                else if(auth==2){
                    BoundCardDialog dlg = new BoundCardDialog(mContext,null);
                    dlg.show();
                }
            }
        });
    }
}
