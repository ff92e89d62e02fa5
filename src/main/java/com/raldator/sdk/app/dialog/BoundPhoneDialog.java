/*
 * Lets a logged-in user bind a phone number to their account by sending an SMS code and then
 * submitting it. The number field reformats itself as 3-4-4 groups while typing, and the bind
 * button is enabled only while both fields have text. "Get code" posts to /sms and "bind" posts to
 * /bind, each with the stored uid and token. Both requests call back into Success or Error with
 * tag 1 or 2. A successful code request starts a countdown on the button, and a successful bind
 * closes the screen.
 */
package com.raldator.sdk.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

/**
 * Description: 绑定手机
 */

public class BoundPhoneDialog extends FragmentActivity implements INetListener {

    /**
     * Application context, used for resource-id lookups and passed to every network post.
     */
    private Context mContext;
    private EditText ed_user;
    private ImageButton btn_exit;
    private ImageView iv_user, raldator_mobile_ivCountryCode;
    private Button btn_bound, btn_get_code;
    private EditText et_code;
    private ConfigUtil cfg;
    private LoginAPI loginAPI;
    private TextView raldator_mobile_tvCountryCode;
    /**
     * Countdown for the "get code" button; each successful code request replaces it with a new
     * timer.
     */
    private CountDownTimer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for lookups rather than the activity itself; toasts
        // still receive the activity.
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "raldator_bound_phone"));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no further ticks write to this screen's button after it is
        // destroyed.
        if (mTimer != null) mTimer.cancel();
    }

    private void init() {
        loginAPI = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);
        iv_user = findViewById(Util.getIdByName(mContext, "id", "iv_user"));
        btn_exit = findViewById(Util.getIdByName(mContext, "id", "btn_exit"));
        ed_user = findViewById(Util.getIdByName(mContext, "id", "ed_user"));
        et_code = findViewById(Util.getIdByName(mContext, "id", "et_code"));
        btn_get_code = findViewById(Util.getIdByName(mContext, "id", "btn_get_code"));
        btn_bound = findViewById(Util.getIdByName(mContext, "id", "btn_bound"));
        raldator_mobile_tvCountryCode = findViewById(Util.getIdByName(mContext, "id", "tvCountryCode"));
        raldator_mobile_ivCountryCode = findViewById(Util.getIdByName(mContext, "id", "ivCountryCode"));
        // Must run after the views are found, because the listeners and both text watchers read
        // ed_user, et_code, btn_bound and iv_user.
        setListener();
    }

    private void setListener() {
        ed_user.addTextChangedListener(mWatcherMobile);
        et_code.addTextChangedListener(mWatcherCode);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击国家代码文本
        raldator_mobile_tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryCode();
            }
        });
        //点击国家代码
        raldator_mobile_ivCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryCode();
            }
        });
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field shows formatted text such as "138 1234 5678", so the spaces are
                // stripped to send "13812345678".
                String user = ed_user.getText().toString().trim().replace(" ", "");
                Map<String, String> map = new HashMap<>();
                map.put("user", user);
                map.put("uid", UserInfo.getUserid(cfg));
                map.put("token", UserInfo.getToken(cfg));
                // Marks the code as a bind code and sends the area code chosen through the country
                // picker as a string.
                map.put("type", "bind");
                map.put("sms_area", Util.mCountryCode + "");
                // Tag 1 makes Success treat the reply as a code-send result.
                loginAPI.post("/sms", map, true, BoundPhoneDialog.this, 1, mContext);
            }
        });
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_user.setText("");
            }
        });
        btn_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBind();
            }
        });
    }

    private void showCountryCode() {
        Util.getCountryCode(this, raldator_mobile_tvCountryCode);
    }

    /**
     * The time comes from the server in seconds: 60 gives a 60000 ms countdown ticking once a
     * second. The button is made unclickable on each tick and clickable again, with its label
     * back, only when the count ends.
     */
    private void startTimer(int time) {
        // If the reply had no "time", optInt gave 0, and the timer finishes at once, restoring the
        // label without any ticks.
        mTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setClickable(false);
                // Integer division rounds down, so 59,400 ms left shows as 59.
                long seconds = millisUntilFinished / 1000;
                btn_get_code.setText(String.format(RaldaTorSDK.getContext().
                        getString(Util.getStringIdByName("str_reget_verification_code_count_down")), String.valueOf(seconds)));
            }

            @Override
            public void onFinish() {
                btn_get_code.setClickable(true);
                btn_get_code.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_get_verification_code")));
            }
        }.start();
    }

    private void getBind() {
        String user = ed_user.getText().toString().trim().replace(" ", "");
        String code = et_code.getText().toString().trim();
        // Emptiness is checked first, so an empty number gets the "not null" hint and not the
        // "illegal number" hint.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(code)) {
            ToastView.toastInfo(BoundPhoneDialog.this
                    , RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_phone_number_or_verification_code_not_null_hint")));
            return;
        }
        // The format check runs on the space-free number, so the display grouping never makes a
        // valid number fail.
        if (!Util.checkMobile(user)) {
            ToastView.toastInfo(BoundPhoneDialog.this
                    , RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_illegal_phone_number_hint")));
            return;
        }

        String uid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("user", user);
        map.put("code", code);
        // Tag 2 makes Success treat the reply as a bind result; the code is sent trimmed but
        // otherwise unchanged.
        loginAPI.post("/bind", map, true, this, 2, mContext);
    }

    /**
     * Re-evaluates the bind button when the code changes, reading the current number from the
     * other field.
     */
    private TextWatcher mWatcherCode = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String code = s.toString();
            String user = ed_user.getText().toString().trim();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(user)) {
                btn_bound.setEnabled(false);
            } else {
                btn_bound.setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Enables the bind button, shows or hides the clear icon, and regroups the digits as 3-4-4
     * with the caret kept in place.
     */
    private TextWatcher mWatcherMobile = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String user = s.toString();
            String code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(code)) {
                btn_bound.setEnabled(false);
            } else {
                btn_bound.setEnabled(true);
            }

            // The clear icon appears only while the number field has text.
            if (user != null) {
                if (user.length() > 0) {
                    iv_user.setVisibility(View.VISIBLE);
                } else {
                    iv_user.setVisibility(View.GONE);
                }
            }


            // An empty field needs no regrouping, which also keeps the sb.charAt(start) lookup
            // below out of reach.
            if (s == null || s.length() == 0) return;
            // 按 3-4-4 的格式插入空格
            StringBuilder sb = new StringBuilder();
            // Spaces are kept only at raw indexes 3 and 8; any other space, such as one pasted
            // mid-number, is dropped.
            for (int i = 0; i < s.length(); i++) {
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    // When the built text reaches length 4 or 9 and ends in a digit, a space goes
                    // before that digit. Typing "1381" gives "138 1", and "138 12345" gives "138
                    // 1234 5".
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // setText calls this watcher again, but the second pass sees already-grouped text and
            // skips this block, which ends the recursion.
            if (!sb.toString().equals(s.toString())) {
                // Places the caret after the edit and steps over a space that was inserted or
                // removed there. Typing '1' at start 3 into "138" gives index 4, and sb.charAt(3)
                // is a space with before 0, so the caret lands at 5, the end of "138 1".
                int index = start + 1;
                if (sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }

                ed_user.setText(sb.toString());
                ed_user.setSelection(index);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void Success(final int flag, String result) {
        // Handles the code-send reply. Code 200 starts the countdown and shows a success toast;
        // any other code shows the server's message.
        if (flag == 1) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 200) {
                    JSONObject dataJson = json.optJSONObject("data");
                    // The wait before another code can be requested, in seconds, taken from
                    // data.time.
                    int time = dataJson.optInt("time");
                    startTimer(time);

                    ToastView.toastInfo(BoundPhoneDialog.this,
                            RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_verification_code_send_success_hint")));
                } else {
                    // optString yields an empty toast, not an exception, when the reply has no
                    // message.
                    String message = json.optString("message");
                    ToastView.toastInfo(this, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_fail")));
            }
        } else if (flag == 2) {

            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                // Code 200 means the number is bound, so the screen toasts success and closes.
                if (code == 200) {
                    ToastView.toastInfo(BoundPhoneDialog.this,
                            RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_success_hint")));
                    finish();
                } else {
                    // getString throws when "message" is missing, which sends this case to the
                    // catch block and its generic bind-failure toast.
                    String message = json.getString("message");
                    ToastView.toastInfo(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(BoundPhoneDialog.this,
                        RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_fail_hint")));
            }
        }

    }

    @Override
    public void Error(int flag) {
        // Both request tags show the same network-failure toast; the tag is not used.
        ToastView.toastInfo(BoundPhoneDialog.this
                , RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }

}
