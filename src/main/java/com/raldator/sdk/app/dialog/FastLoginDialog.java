/*
 * Shows the guest-login prompt above the login activity. On creation it asks OpenInstall,
 * asynchronously, for install data and keeps its "inv" value as a promo code. The confirm button
 * closes the dialog and posts /tourist with that code. The post uses the activity as both the
 * context and the result listener. A checkbox sets whether confirm is clickable, and two links
 * open the service and registration-protocol pages in the web view activity.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 快速登陆弹框
 */

public class FastLoginDialog extends AlertDialog {

    /**
     * The owning login activity, which also receives the /tourist result.
     */
    private NewLoginActivity mContext;
    private LoginAPI loginAPI;
    /**
     * Starts empty and is filled only if the OpenInstall callback arrives with an "inv" value; a
     * confirm before that sends "".
     */
    private String mPromoCode = "";

    public FastLoginDialog(NewLoginActivity context) {
        super(context, Util.getIdByName(context, "style", "MyDialog"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_dialog"), null);
        setContentView(view);
        init();
    }

    private void init() {
        loginAPI = new LoginAPI();
        // The lookup is started before the views are wired, so the code has as long as possible to
        // arrive before the user confirms.
        getPromoCode();
        Button raldator_dialog_btn2 = findViewById(Util.getIdByName(mContext, "id", "raldator_dialog_btn2"));
        CheckBox mobile_reg_rb = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rb"));
        View mobile_reg_clause = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_clause"));
        mobile_reg_clause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                // Flag 2 goes with the service page and flag 3 with the registration-protocol
                // page, both here and in the login alert dialog.
                intent.putExtra("flag", 2);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        });
        View mobile_reg_policy = findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_policy"));
        mobile_reg_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        });
        mobile_reg_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only clickability changes, so the button keeps its look while unchecked but
                // ignores taps.
                if (isChecked) {
                    raldator_dialog_btn2.setClickable(true);
                } else {
                    raldator_dialog_btn2.setClickable(false);
                }
            }
        });
        View btn_cancel = findViewById(Util.getIdByName(mContext, "id", "raldator_dialog_btn1"));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        raldator_dialog_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is posted, so the result is handled by the
                // activity alone.
                dismiss();
                Map<String, String> map = new HashMap<>();
                map.put("inv", mPromoCode);
                // LOGIN tags the reply for the activity's Success handler.
                loginAPI.post("/tourist", map, true, mContext, NewLoginActivity.LOGIN, mContext);
            }
        });


    }

    /**
     * The result arrives later through onInstall, so callers must not expect mPromoCode to be set
     * when this returns.
     */
    public void getPromoCode() {
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                appData.getChannel();
                //获取自定义数据
                if (appData.getData() != null) {
                    // Custom install data is expected to be a JSON object. A missing "inv" key or
                    // malformed JSON throws, is caught, and leaves mPromoCode unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(appData.getData());
                        mPromoCode = jsonObject.getString("inv");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("OpenInstall", "appData.getData()= " + appData.getData() + "\n" + mPromoCode);
                }
            }
        });
    }
}
