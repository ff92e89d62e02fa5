/*
 * Shows an account registration form with account, password and confirmation fields, an agreement
 * checkbox, and links to service and policy web pages. When created it binds the views and wires
 * listeners, and also asks OpenInstall for install data whose "inv" value becomes the promo code
 * sent with registration. Every text change and checkbox toggle runs one rule that enables the
 * register button and shows or hides each field's clear icon. Submitting validates locally, then
 * posts to "/register" with the host context as the network listener. Back and the exit icon both
 * ask the dialog listener to make the caller's UI visible again.
 */
package com.raldator.sdk.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorAccountActivity;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog{

    private CheckBox rb_register;
    private Button btn_register;
    private EditText et_account;
    private EditText et_pass;
    private EditText et_verify;
    private ImageView iv_user_close;
    private ImageView iv_pass_close;
    private ImageView iv_verify_close;
    private TextView tv_server;
    private TextView tv_policy;
    private Context mContext;
    private ImageView iv_register_exit;
    private LoginAPI loginAPI;
    /**
     * Sent as the "inv" parameter; it keeps its initial value until the asynchronous install
     * callback replaces it, so a registration sent before that callback arrives carries the
     * initial value.
     */
    private String mPromoCode = "";

    private IDialogListener iDialogListener;

    public RegisterDialog(Context context, IDialogListener iDialogListener) {
        super(context);
        this.mContext = context;
        this.iDialogListener = iDialogListener;
    }

    /**
     * Restores the caller's UI on back, then passes the key on to the superclass so its normal
     * back handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iDialogListener != null){
                iDialogListener.RefreshUI(View.VISIBLE);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in init(); a missing one leaves a null field,
        // and setListener() would then throw when it attaches a listener to it.
        setContentView(Util.getIdByName(mContext, "layout", "raldator_account_dialog"));
        init();
    }

    private void init() {
        loginAPI = new LoginAPI();
        // Started before the views are bound because the result arrives later through a callback
        // and only writes mPromoCode.
        getPromoCode();
        iv_user_close = findViewById(Util.getIdByName(mContext, "id", "iv_user_close"));
        iv_pass_close = findViewById(Util.getIdByName(mContext, "id", "iv_pass_close"));
        iv_verify_close = findViewById(Util.getIdByName(mContext, "id", "iv_verify_close"));
        iv_register_exit = findViewById(Util.getIdByName(mContext, "id", "iv_register_exit"));
        et_account = findViewById(Util.getIdByName(mContext, "id", "et_account"));
        et_pass = findViewById(Util.getIdByName(mContext, "id", "et_pass"));
        et_verify = findViewById(Util.getIdByName(mContext, "id", "et_verify"));
        tv_server = findViewById(Util.getIdByName(mContext, "id", "tv_server"));
        tv_policy = findViewById(Util.getIdByName(mContext, "id", "tv_policy"));
        btn_register = findViewById(Util.getIdByName(mContext, "id", "btn_register"));
        rb_register = findViewById(Util.getIdByName(mContext, "id", "rb_register"));
        setListener();
    }

    private void setListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegister();
            }
        });

        iv_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_account.setText("");
            }
        });

        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pass.setText("");
            }
        });

        iv_verify_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_verify.setText("");
            }
        });

        iv_register_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then asks the listener to show the caller's UI again, the same
                // signal the back key sends.
                dismiss();
                if (iDialogListener != null){
                    iDialogListener.RefreshUI(View.VISIBLE);
                }

            }
        });

        tv_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open the same web view activity and differ only in the flag extra (2
                // here, 3 for policy) and the page path resolved against the HTTP base URL.
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        });

        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/policy.html"));
                mContext.startActivity(intent);
            }
        });

        // The checkbox and all three fields feed the same enable rule, so the button state is
        // recomputed whichever input changes.
        rb_register.setOnCheckedChangeListener(onCheckedChangeListener);
        et_account.addTextChangedListener(textWatcher);
        et_pass.addTextChangedListener(textWatcher);
        et_verify.addTextChangedListener(textWatcher);
    }

    /**
     * Checks in order: all three trimmed fields non-empty, then password equals confirmation; only
     * when both pass is a request sent, otherwise one toast explains which check failed. Trimming
     * happens before comparing, so "abc " and "abc" count as equal and "abc" is what gets sent.
     */
    private void getRegister() {
        String user = et_account.getText().toString().trim();
        String pass = et_pass.getText().toString().trim();
        String verify = et_verify.getText().toString().trim();

        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass) && !TextUtils.isEmpty(verify)) {
            if (pass.equals(verify)) {
                Map<String, String> params = new HashMap<>();
                params.put("user", user);
                params.put("pass", pass);
                params.put("verify", verify);
                params.put("inv", mPromoCode);
                // The context is cast to INetListener, so it must implement that interface or this
                // throws ClassCastException; the response is tagged with
                // RaldatorAccountActivity.REGISTER_CODE so that listener can tell it apart.
                loginAPI.post("/register", params, true, (INetListener) mContext, RaldatorAccountActivity.REGISTER_CODE, mContext);
            } else {
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_password_unequal_hint")));
            }
        } else {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_or_password_not_null_hint")));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignores the callback arguments and re-reads all three fields, which is why the
            // checkbox listener can call it with dummy values.
            String user = et_account.getText().toString().trim();
            String pass = et_pass.getText().toString().trim();
            String verify = et_verify.getText().toString().trim();
            // Example: account "bob", password "x1", confirmation "x1" but checkbox unchecked
            // gives a disabled button; checking the box re-runs this and enables it.
            // Whitespace-only input counts as empty after trimming.
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass) && !TextUtils.isEmpty(verify) && rb_register.isChecked()) {
                btn_register.setEnabled(true);
            } else {
                btn_register.setEnabled(false);
            }
            // Each clear icon is hidden while its trimmed field is empty and shown as soon as it
            // holds a non-space character.
            iv_user_close.setVisibility(user.length() == 0 ? View.GONE : View.VISIBLE);
            iv_pass_close.setVisibility(pass.length() == 0 ? View.GONE : View.VISIBLE);
            iv_verify_close.setVisibility(verify.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The arguments passed are placeholders; the watcher only reads the current field and checkbox
     * state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The watcher's rule also needs all three fields filled.
            textWatcher.onTextChanged("", 0, 0, 0);
        }
    };

    public void getPromoCode() {

        // Only data that is present is parsed; it must be a JSON object with an "inv" string, and
        // if parsing fails or the key is missing the JSONException is caught and mPromoCode keeps
        // its previous value.
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                appData.getChannel();
                if (appData.getData() != null){
                    try {
                        JSONObject jsonObject = new JSONObject(appData.getData());
                        mPromoCode = jsonObject.getString("inv");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Logs the raw install data together with the resulting promo code, which is
                    // the previous value if parsing failed.
                    Log.d("OpenInstall", "appData.getData()= " + appData.getData() +"\n"+mPromoCode);
                }

            }

        });
    }
}
