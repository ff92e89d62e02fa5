/*
 * Activity for account-and-password login that can instead show only a registration dialog,
 * depending on the boolean "register" extra. Login requests go through LoginAPI with this activity
 * as listener. Success parses the reply, stores the account in the ConfigUtil list, notifies
 * RaldaTorSDK.iLoginListener and closes. Any other close in login mode goes back to
 * NewLoginActivity, while the success path calls super.finish to avoid that. RegisterDialog is
 * given this activity, and its RefreshUI call either hides the login form or closes the activity.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.RegisterDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaldatorAccountActivity extends Activity implements INetListener, IDialogListener {

    private RelativeLayout rl_login;
    private EditText et_login_account;
    private EditText et_login_pass;
    private LinearLayout ll_register;
    private LinearLayout ll_forget;
    private Button btn_login;
    private ImageView iv_account_close;
    private ImageView iv_pass_close;
    private LoginAPI loginAPI;

    /**
     * Request codes passed to LoginAPI.post come back in Success, where both codes take the same
     * parse-and-save path. REGISTER_CODE is public, so code outside this class can use it.
     */
    private static final int LOGIN_CODE=301;
    public static final int REGISTER_CODE=302;
    private ConfigUtil cfg;
    private ImageView iv_login_exit;
    private RegisterDialog registerDialog;
    /**
     * Set once from the intent in onCreate. It decides whether init builds the form and how finish
     * and RefreshUI behave.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Util.getIdByName(this,"layout", "raldator_account"));
        // Must be read before init, which returns early in register mode.
        isRegister = getIntent().getBooleanExtra("register", false);

        loginAPI = new LoginAPI();


        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }

        init();

    }


    private void init() {

        rl_login = findViewById(Util.getIdByName(this,"id", "rl_login"));

        // In register mode only rl_login is looked up. The other views stay null and get no
        // listeners, so nothing in this mode may touch them. The dialog is shown at once.
        if (isRegister) {
            registerDialog = new RegisterDialog(this, this);
            rl_login.setVisibility(View.GONE);
            registerDialog.show();
            return;
        }

        et_login_account = findViewById(Util.getIdByName(this,"id", "et_login_account"));
        et_login_pass = findViewById(Util.getIdByName(this,"id", "et_login_pass"));
        ll_register = findViewById(Util.getIdByName(this,"id", "ll_register"));
        ll_forget = findViewById(Util.getIdByName(this,"id", "ll_forget"));
        btn_login = findViewById(Util.getIdByName(this,"id", "btn_login"));
        iv_account_close = findViewById(Util.getIdByName(this,"id", "iv_account_close"));
        iv_pass_close = findViewById(Util.getIdByName(this,"id", "iv_pass_close"));
        iv_login_exit=findViewById(Util.getIdByName(this,"id","iv_login_exit"));


        initListener();

    }

    private void initListener() {

        // Both fields share one watcher, because the button state depends on both values.
        et_login_pass.addTextChangedListener(mWatcherLogin);
        et_login_account.addTextChangedListener(mWatcherLogin);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getLogin();
            }
        });

        ll_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is created on the first tap and reused afterwards. Success sets it
                // back to null after a registration.
                if (registerDialog == null) {
                    registerDialog = new RegisterDialog(RaldatorAccountActivity.this, RaldatorAccountActivity.this);
                }
                rl_login.setVisibility(View.GONE);
                registerDialog.show();
            }
        });

        iv_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_login_account.setText("");
            }
        });

        ll_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password-change screen on top of this one; this activity stays
                // underneath.
                startActivity(new Intent(
                        RaldatorAccountActivity.this,
                        ChangePassActivity.class));
            }
        });

        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_login_pass.setText("");
            }
        });

        iv_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes through the overridden finish, so in login mode NewLoginActivity is
                // reopened.
                finish();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish, which in login mode also reopens NewLoginActivity, and is consumed
        // here so the default handling does not finish a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        // Register mode just closes. Login mode first reopens NewLoginActivity, so leaving the
        // form returns there.
        if (isRegister) {
            super.finish();
        } else {
            startActivity(new Intent(this, NewLoginActivity.class));
            super.finish();
        }
    }

    /**
     * Login request
     */
    private void getLogin() {

        String account = et_login_account.getText().toString().trim();
        String pass = et_login_pass.getText().toString().trim();

        // Both values are trimmed first, so whitespace-only input counts as empty and shows the
        // hint without sending a request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
            ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_or_password_not_null_hint")));
        } else {

            Map<String, String> map = new HashMap<>();
            map.put("user", account);

            map.put("pass", pass);

            // Sent with this activity as listener and LOGIN_CODE as the request code; the reply
            // arrives in Success or Error.
            loginAPI.post("/login", map, true, this, LOGIN_CODE,this);

        }

    }

    @Override
    public void Success(int what, String result) {

        if (what==LOGIN_CODE||what==REGISTER_CODE){

            // If this returns null, the activity stays open and shows no message.
            LoginInfo loginInfo = loginAPI.JsonLogin(this,result);

            if (loginInfo != null) {
                if (what==LOGIN_CODE){
                    ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_success_hint")));
                }else{
                    // Only register replies reach this branch, and registerDialog is always
                    // created before a registration can be sent, in both modes.
                    registerDialog.dismiss();
                    registerDialog = null;
                    ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_register_success")));
                }

                // Another login screen, held in a static field, is closed too if one exists.
                if (MobileAccountActivity.activity!=null){
                    MobileAccountActivity.activity.finish();

                }
                //Record the account number information
                saveAccount(loginInfo.user, loginInfo.token, loginInfo.userid);
                // RaldaTorSDK.iLoginListener must have been set through startLogin; if it is null,
                // this line throws NullPointerException.
                RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
                // super.finish skips the override, so a successful login closes without reopening
                // NewLoginActivity.
                super.finish();
            }
        }
    }

    @Override
    public void Error(int code) {
        // Every error code shows the same network message, and the screen stays open for a retry.
        ToastView.toastInfo(this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_connection_exception")));
    }

    /**
     * Keeps one entry per account name. An existing entry with the same name is removed and the
     * new one is appended, so the latest login is last. For example, a stored list [a, b] followed
     * by a login as a gives [b, a], with a's new token.
     */
    private void saveAccount(String user, String token, String userId) {

        // An empty user name saves nothing.
        if (TextUtils.isEmpty(user)) {
            return;
        }

        String users = UserInfo.getAccount(cfg);


        // If no list is stored yet, a new one starts with this single entry.
        if (!TextUtils.isEmpty(users)) {

            ArrayList<Account> list = AccountParse.stringToList(users);
            int num = -1;
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getAccount().equals(user)) {
                    num = i;
                    break;
                }
            }
            if (num != -1) {
                list.remove(num);
            }
            list.add(new Account(token, user, userId));
            UserInfo.setAccount(cfg, AccountParse.listToString(list));

        } else {
            ArrayList<Account> list = new ArrayList<>();
            list.add(new Account(token, user, userId));
            UserInfo.setAccount(cfg, AccountParse.listToString(list));

        }

    }

    @Override
    public void RefreshUI(int show) {
        // In register mode the dialog's callback closes the activity without reopening
        // NewLoginActivity. In login mode, show is applied as the login form's visibility, for
        // example to show the form again after the dialog.
        if (isRegister) {
            super.finish();
        } else {
            rl_login.setVisibility(show);
        }
    }

    @Override
    public void Exit() {

    }

    /**
     * Created with the activity but runs only on text changes. Those happen after initListener,
     * once all the views it reads have been looked up.
     */
    private TextWatcher mWatcherLogin = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * 内容变化的借口
         * @param s 改变后的内容
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = et_login_account.getText().toString().trim();
            String pass = et_login_pass.getText().toString().trim();

            // The button is enabled only when both trimmed fields are non-empty.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)) {
                btn_login.setEnabled(true);
            } else {
                btn_login.setEnabled(false);
            }

            // Each clear icon shows only while its field holds non-blank text.
            iv_account_close.setVisibility(account.length() == 0 ? View.GONE : View.VISIBLE);
            iv_pass_close.setVisibility(pass.length() == 0 ? View.GONE : View.VISIBLE);


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
