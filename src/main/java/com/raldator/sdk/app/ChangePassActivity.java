/*
 * Password-reset screen: the user enters an account, requests an SMS code with a "/sms" call of
 * type reset, then submits account, code and new password to "/resets". Both requests go through
 * LoginAPI.post with this activity as listener, and the request tag GETCODE or CHANGECODE routes
 * each reply to its branch in Success. A successful code request starts a countdown that locks the
 * code button for the number of seconds the server returns. A successful reset closes the screen.
 * The submit button stays unclickable while a reset is pending, and the timer is cancelled when
 * the activity is destroyed.
 */
package com.raldator.sdk.app;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePassActivity extends FragmentActivity implements INetListener {

    /**忘记密码获取验证码*/
    private static final int GETCODE = 100 ;
    /**修改密码*/
    private static final int CHANGECODE = 101 ;


    /*输入账号*/
    private EditText et_change_account ;
    /*验证码*/
    private EditText et_pass_code ;
    /*输入新密码*/
    private EditText et_pass_change ;

    /*退出*/
    private ImageView iv_change_exit ;
    /*删除账号*/
    private ImageView iv_account_close ;
    /*删除密码*/
    private ImageView iv_change_close ;

    /*获取验证码*/
    private Button btn_get_code ;
    /*重置密码*/
    private Button btn_submit ;


    /**
     * Created only after a code is sent successfully, so it stays null until then; kept as a field
     * so onDestroy can stop its ticks.
     */
    private CountDownTimer mTimer;
    private LoginAPI loginAPI;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name through Util.getIdByName, so the layout and every view
        // name here must match the resource files exactly.
        setContentView(Util.getIdByName(this,"layout","raldator_change_pass"));

        // Created before init, because the click listeners that init installs call it.
        loginAPI = new LoginAPI();

        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen closed before any code was sent; cancelling stops onTick
        // from touching views after destruction.
        if(mTimer != null) mTimer.cancel();
    }

    private void init(){
        et_change_account = findViewById(Util.getIdByName(this,"id","et_change_account")) ;
        et_pass_code = findViewById(Util.getIdByName(this,"id","et_pass_code")) ;
        et_pass_change = findViewById(Util.getIdByName(this,"id","et_pass_change")) ;

        iv_change_exit = findViewById(Util.getIdByName(this,"id","iv_change_exit")) ;
        iv_account_close = findViewById(Util.getIdByName(this,"id","iv_account_close")) ;
        iv_change_close = findViewById(Util.getIdByName(this,"id","iv_change_close")) ;

        btn_get_code = findViewById(Util.getIdByName(this,"id","btn_get_code")) ;
        btn_submit = findViewById(Util.getIdByName(this,"id","btn_submit")) ;


        // Listeners are attached only after every view field is assigned, since they read those
        // fields.
        initListener();
    }

    private void initListener(){
        // One watcher serves both fields and rereads both on every change, so it does not matter
        // which field fired; the code field has no clear icon and is not watched.
        et_change_account.addTextChangedListener(mWatcherLogin);
        et_pass_change.addTextChangedListener(mWatcherLogin);

        //获取验证码
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_change_account.getText().toString().trim())) {
                    ToastView.toastInfo(ChangePassActivity.this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_account_not_null_hint")));
                    return;
                }

                Map<String, String> perMap = new HashMap<>();

                perMap.put("user", et_change_account.getText().toString().trim());
                perMap.put("type", "reset");
                // The country code is turned into a string by appending an empty string.
                perMap.put("sms_area",Util.mCountryCode+"");

                // The reply comes back through Success with type GETCODE, or through Error.
                loginAPI.post("/sms", perMap, true, ChangePassActivity.this, GETCODE,ChangePassActivity.this);

            }
        });

        //重置密码提交
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block repeated taps. Each path re-enables it: the empty-field
                // branch below, the CHANGECODE branch of Success, and Error.
                btn_submit.setClickable(false);
                String account = et_change_account.getText().toString().trim();
                String passcode = et_pass_code.getText().toString().trim();
                String password = et_pass_change.getText().toString().trim();
                // All three fields are required after trimming, so an input of only spaces counts
                // as empty.
                if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passcode)){
                    btn_submit.setClickable(true);
                    ToastView.toastInfo(ChangePassActivity.this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_account_or_password_verification_code_not_null_hint")));
                    return;
                }

                Map<String, String> perMap = new HashMap<>();

                perMap.put("user", account);
                perMap.put("code", passcode);
                perMap.put("pass", password);
                loginAPI.post("/resets", perMap, true, ChangePassActivity.this, CHANGECODE,ChangePassActivity.this);
            }
        });

        //退出
        iv_change_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //删除账号
        iv_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which then hides this icon.
                et_change_account.setText("");
            }
        });

        //删除输入密码
        iv_change_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pass_change.setText("");
            }
        });
    }


    private TextWatcher mWatcherLogin = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String account = et_change_account.getText().toString().trim();
            String password = et_pass_change.getText().toString().trim();

            //编辑框有字显示删除图标
            if (account.length() == 0) {
                iv_account_close.setVisibility(View.GONE);
            } else {
                iv_account_close.setVisibility(View.VISIBLE);
            }

            if (password.length() == 0) {
                iv_change_close.setVisibility(View.GONE);
            } else {
                iv_change_close.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void startTimer(int time){
        // The time is in seconds. For example, a time of 60 gives a 60000 ms countdown with a tick
        // every 1000 ms.
        mTimer = new CountDownTimer(time*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_get_code.setEnabled(false);
                // Integer division truncates, so the label shows whole seconds that are left,
                // rounded down.
                long time=millisUntilFinished / 1000;
                btn_get_code.setText(String.valueOf(time));
            }

            // Puts back the normal label and unlocks the button so a new code can be requested.
            public void onFinish() {
                btn_get_code.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_get_verification_code")));
                btn_get_code.setEnabled(true);
            }
        };
        mTimer.start();
    }


    @Override
    public void Success(int type, String data) {
        // The type is the tag that was passed to post, which tells a code reply from a reset
        // reply.
        switch (type){
            case GETCODE:
                try {
                    JSONObject obj = new JSONObject(data);
                    // Success is judged by the code field in the body, not by the transport; any
                    // other code shows the server's message.
                    if(obj.optInt("code") == 200){
                        ToastView.toastInfo(ChangePassActivity.this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_verification_code_success_hint")));
                        // If data or time is missing, getJSONObject or getInt throws. The catch
                        // below only logs, so the success toast has already shown but no countdown
                        // starts.
                        startTimer(obj.getJSONObject("data").getInt("time"));
                    }else{
                        ToastView.toastInfo(ChangePassActivity.this,obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHANGECODE:
                try {
                    // Re-enabled before parsing, so a malformed body still leaves the button
                    // usable.
                    if(!btn_submit.isClickable()){
                        btn_submit.setClickable(true);
                    }
                    JSONObject obj =new JSONObject(data);
                    if(obj.optInt("code") == 200) {
                        ToastView.toastInfo(ChangePassActivity.this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reset_password_success_hint")));
                        // The screen closes only on a 200 code; on failure it stays open with the
                        // inputs kept for another try.
                        finish();
                    }else{
                        ToastView.toastInfo(ChangePassActivity.this,obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void Error(int type) {
        // Error does not check the type, so submit is re-enabled after either kind of failed
        // request; both kinds show the same network message.
        if(!btn_submit.isClickable()){
            btn_submit.setClickable(true);
        }
        ToastView.toastInfo(ChangePassActivity.this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }
}
