/*
 * Shows a form for a name and a card number and posts them to "/card" with the stored uid and
 * token. The result is reported when the dialog closes. A text watcher enables the submit button
 * only while both fields hold text and shows a clear icon for each field that has text. Success
 * sets isSuccess and dismisses the dialog. The dismiss listener then calls IBoundListener.success
 * or IDialogListener.Exit, depending on which listener the constructor stored. Failures only show
 * a toast and keep the dialog open.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoundCardDialog extends BaseDialog implements INetListener {

    private ImageButton iv_exit;
    private Context mContext;
    private Button btn;
    private EditText et_name,et_card;
    private LoginAPI loginAPI;
    private IBoundListener iBoundListener;
    private ConfigUtil cfg;
    private ImageView iv_name,iv_card;
    /**
     * Set to true only on a code-200 response; read by the dismiss listener.
     */
    private boolean isSuccess;
    /**
     * Set only when no IBoundListener is passed.
     */
    private IDialogListener iDialogListener;

    /**
     * If listener is null, the activity must implement IDialogListener or the cast throws
     * ClassCastException. Exactly one of the two listeners is stored.
     */
    public BoundCardDialog(Activity context,IBoundListener listener) {
        super(context);
        if(listener != null){
            this.iBoundListener = listener;
        }
        else{
            iDialogListener = (IDialogListener) context;
        }
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name at run time, so the layout must exist in the host
        // app's resources.
        setContentView(Util.getIdByName(mContext, "layout", "raldator_bound_card"));
        init();
    }

    private void init(){
        // Success calls iBoundListener.success(), or Exit() when no bound listener was given.
        // Closing without success calls Exit() only in the IDialogListener case, so IBoundListener
        // callers get no callback on cancel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if(isSuccess){
                    if(iBoundListener!=null){
                        iBoundListener.success();
                    }
                    else{
                        iDialogListener.Exit();
                    }
                }
                else{
                    if(iDialogListener!=null){
                        iDialogListener.Exit();
                    }
                }
            }
        });
        // The views are found here, after setContentView in onCreate, so init must not run before
        // the layout is set.
        loginAPI = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);
        btn = findViewById(Util.getIdByName(mContext, "id", "btn"));
        iv_exit = findViewById(Util.getIdByName(mContext, "id", "iv_exit"));
        et_name = findViewById(Util.getIdByName(mContext, "id", "et_name"));
        et_card = findViewById(Util.getIdByName(mContext, "id", "et_card"));

        iv_name = findViewById(Util.getIdByName(mContext, "id", "iv_name"));
        iv_card = findViewById(Util.getIdByName(mContext, "id", "iv_card"));
        setListener();
    }

    private void setListener(){
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_name.setText("");
            }
        });

        iv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                et_card.setText("");
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getCard();

            }
        });

        // Both fields share one watcher, and it rereads both fields, so editing either one
        // re-evaluates the button.
        et_name.addTextChangedListener(mWatcherCard);
        et_card.addTextChangedListener(mWatcherCard);
    }

    /**
     * Trimmed text decides the state. For example, a name of "  " trims to empty, which disables
     * the button and hides the name's clear icon. Until the first edit, the button keeps whatever
     * state the layout gives it.
     */
    private TextWatcher mWatcherCard = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String name = et_name.getText().toString().trim();
            String card = et_card.getText().toString().trim();
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(card)){
                btn.setEnabled(true);
            }else{
                btn.setEnabled(false);
            }

            if(name.length() > 0){
                iv_name.setVisibility(View.VISIBLE);
            }
            else{
                iv_name.setVisibility(View.GONE);
            }

            if(card.length() > 0){
                iv_card.setVisibility(View.VISIBLE);
            }
            else{
                iv_card.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Repeats the watcher's empty check, which covers clicks made before any text change has run
     * the watcher.
     */
    private void getCard(){

        String name = et_name.getText().toString().trim();
        String card = et_card.getText().toString().trim();
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(card)){
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_and_id_number_not_null_hint")));
            return;
        }
        // uid and token come from the values UserInfo stored at login. A missing login leaves
        // whatever UserInfo returns for them.
        String userid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userid);
        map.put("token", token);
        map.put("name", name);
        map.put("card", card);
        // Request code 1, with a progress dialog shown; the reply arrives in Success or Error.
        loginAPI.post("/card", map, true, this, 1, mContext);
    }

    @Override
    public void Success(int what, String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if(code==200){
                isSuccess = true;
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_success_hint")));
                dismiss();
            }else{
                String message = json.getString("message");
                ToastView.toastInfo(mContext, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_fail_hint")));
        }
    }

    @Override
    public void Error(int what) {
        ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }
}
