/*
 * Runs the SDK's login screen. On creation it either fetches server configuration from "/api" or
 * goes straight to loadData, which replays a stored token, offers the saved-account dialog, or
 * reveals the login panel. The buttons lead to the fast-login dialog, the mobile or account
 * screens, or Google, Facebook and LINE sign-in. Each provider result fills the shared mLoginData
 * and is posted to "/loginthird". Every network reply comes back through Success, which branches
 * on the request code; a successful login is saved to the account list, reported to
 * RaldaTorSDK.iLoginListener, and the screen finishes.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.raldator.sdk.R;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.FastLoginDialog;
import com.raldator.sdk.app.dialog.LoginAlertDialog;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;
import com.raldator.sdk.facebook.common.FacebookCallback;
import com.raldator.sdk.facebook.common.login.LoginManager;
import com.raldator.sdk.facebook.common.login.LoginResult;
import com.raldator.sdk.facebook.core.CallbackManager;
import com.raldator.sdk.facebook.core.FacebookException;
import com.raldator.sdk.facebook.core.GraphRequest;
import com.raldator.sdk.facebook.core.GraphResponse;
import com.raldator.sdk.otherlogin.LoginData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to api.post as the INetListener, so replies arrive in Success or Error tagged with
 * the int code given at post time. It also acts as the IDialogListener for dialogs that need to
 * change the panel (RefreshUI) or finish the login (Exit).
 */
public class NewLoginActivity extends Activity implements INetListener, IDialogListener {

    /**
     * Request code for the configuration request; only Success uses it, to branch to the
     * configuration handling.
     */
    private static final int API_CODE = -101;

    /**
     * Shared by the "/token" request in loadData and the "/authorize" request in onActivityResult,
     * so Success treats both replies identically.
     */
    public static final int LOGIN = -100;
    /**
     * Request code for "/auth"; a 200 reply carries the auth string that startBox forwards.
     */
    public static final int AUTH_LOGIN = -102;
    /**
     * startActivityForResult code for LINE login; RC_SIGN_IN plays the same role for Google, and
     * the literal 303 is used for the auth activity started by startBox.
     */
    private static final int LINE_REQUEST_CODE = 1;
    /**
     * Replies to this code are handled in the final branch of Success.
     */
    public static final int THIRD_LOGIN_CODE = 201;  //第三方登录
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "NewLoginActivity";
    private Context mContext;
    private LoginAPI api = null;
    private LoginInfo loginInfo;
    private FrameLayout raldator_login_fl;
    private TokenLoginDialog tokenLoginDialog;
    private ConfigUtil cfg;
    private PackageInfo packageInfo;
    private TextView mBtnTip;
    private CheckBox mCheckbox;
    private FastLoginDialog fastLoginDialog;

    /**
     * Key under which the protocol text from the "/api" reply is stored; if it is present, the
     * agreement dialog can appear.
     */
    public static final String PROTOCOL = "protocol";
    /**
     * Stored as 1 once the user agrees, so the agreement dialog appears at most until the first
     * agreement; the default 0 means not yet agreed.
     */
    public static final String IS_PROTOCOL_FIRST = "isProtocolFirst";

    /**
     * One instance reused by every provider; each callback overwrites type, openid and nickname
     * before calling onSuccessData, so fields never mix across providers.
     */
    private LoginData mLoginData;
    /**
     * Fed every onActivityResult so that Facebook's LoginManager can route its result to the
     * callback registered in onCreate.
     */
    private CallbackManager callbackManager ;
    private GoogleSignInClient mGoogleSignInClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context is used for resources, toasts and intents; dialogs receive the
        // activity itself because they need a window.
        mContext = this.getApplicationContext();
        //获取layout资源文件
        setContentView(Util.getIdByName(mContext, "layout", "raldator_login"));
        // Views are looked up and click handlers attached before api and cfg are assigned; the
        // handlers read those fields only when clicked, by which time onCreate has finished.
        init();
        initListener();

        api = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);
        // A null API_URL means configuration has not been loaded yet. The "/api" reply sets it in
        // Success and then calls loadData, so both paths end in loadData.
        if (HttpImpl.API_URL == null) {
            api.post("/api", null, true, this, API_CODE, this);
        } else {
            // Called only on this path, where configuration already exists, before the stored
            // token is examined.
            RaldaTorSDK.exitLogin(this);
            loadData();
        }
        /**
         * 第三方 登录
         */
        mLoginData = new LoginData();
         // Registered during onCreate so the callback is in place before the Facebook button can
         // start a login.
         callbackManager= CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {


                        // The login result carries only an access token, so a Graph "me" request
                        // is needed to get the user id and name. optString yields "" for a missing
                        // field rather than throwing.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        mLoginData.setType("facebook");
                                        mLoginData.setOpenID(object.optString("id"));
                                        mLoginData.setNickName(object.optString("name"));
                                        onSuccessData( mLoginData);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Only id and name are read back in onCompleted; the other requested
                        // fields are not used here.
                        parameters.putString("fields", "picture,name,id,email,permissions");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_cancle")));
                    }

                    @Override
                    public void onError(FacebookException e) {
                        ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_failure"))+": " + e.toString());
                    }
                });
        // Requests the account id and email; onActivityResult later uses only the id and display
        // name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);

    }

    private void init() {
        raldator_login_fl = findViewById(Util.getIdByName(mContext, "id", "raldator_login_fl"));
        mCheckbox = findViewById(Util.getIdByName(mContext, "id", "checkbox"));
    }

    private void initListener() {
        findViewById(Util.getIdByName(mContext, "id", "tv_other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every login button first requires the agreement checkbox to be ticked; otherwise
                // it shows R.string.tip and stops.
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
                // The agreement dialog shows only when protocol text is stored and the flag is not
                // 1. For example, with a stored protocol and flag 0 the dialog appears, and
                // agree() writes 1 and continues. On the next click the flag is 1 and the dialog
                // is skipped.
                if (cfg.hasShareData(PROTOCOL) && cfg.getIntShareData(IS_PROTOCOL_FIRST, 0) != 1) {
                    LoginAlertDialog loginAlertDialog = new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                        @Override
                        public void agree() {
                            cfg.storeIntShareData(IS_PROTOCOL_FIRST, 1);
                            showFastLoginDialog();
                        }
                    },cfg.getStringShareData(PROTOCOL));
                    loginAlertDialog.show();
                } else {
                    showFastLoginDialog();
                }


            }
        });


        // Same checkbox and agreement gate as above; after agreement it moves to the mobile login
        // screen.
        findViewById(Util.getIdByName(mContext,"id","ll_moble_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }

                if (cfg.hasShareData(PROTOCOL) && cfg.getIntShareData(IS_PROTOCOL_FIRST, 0) != 1) {
                    LoginAlertDialog loginAlertDialog = new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                        @Override
                        public void agree() {
                            cfg.storeIntShareData(IS_PROTOCOL_FIRST, 1);
                            mobileLogin();
                        }
                    },cfg.getStringShareData(PROTOCOL));
                    loginAlertDialog.show();
                } else {
                    mobileLogin();
                }



            }
        });

        // Same gate; after agreement it moves to the account/password login screen.
        findViewById(Util.getIdByName(mContext,"id","ll_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
                if (cfg.hasShareData(PROTOCOL) && cfg.getIntShareData(IS_PROTOCOL_FIRST, 0) != 1) {
                    LoginAlertDialog loginAlertDialog = new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                        @Override
                        public void agree() {
                            cfg.storeIntShareData(IS_PROTOCOL_FIRST, 1);
                            accountLogin();
                        }
                    }, cfg.getStringShareData(PROTOCOL));
                    loginAlertDialog.show();

                } else {
                    accountLogin();

                }

            }
        });

        findViewById(Util.getIdByName(mContext, "id", "btn_tip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy page URL is built from the current server base by
                // HttpImpl.getAbsoluteUrl and shown in PayWebViewActivity.
                Intent intent = new Intent(mContext, PayWebViewActivity.class);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/policy.html"));
                startActivity(intent);
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_google")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
                //谷歌登录
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result returns to onActivityResult with RC_SIGN_IN and is handled by
                // googleActivityResult.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_facebook")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
                //    登录
                LoginManager.getInstance().logInWithReadPermissions(NewLoginActivity.this,  Arrays.asList("public_profile", "email"));
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_twitter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_line")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
                //line登录
                Intent loginIntent = LineLoginApi.getLoginIntent(
                        v.getContext(),
                        "YOUR_LINE_CHANNEL_ID",
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE))
                                .build());
                // The result returns with LINE_REQUEST_CODE and is handled by lineActivityResult.
                startActivityForResult(loginIntent, LINE_REQUEST_CODE);
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_tiktok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();

                }
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "s_7wtv_youtube")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckbox.isChecked()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.tip), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    //第三方登录请求
    private void onSuccessData( LoginData data) {
        // The provider's user id goes under "openid_login_type" and the provider name under
        // "login_type"; the reply comes back to Success with THIRD_LOGIN_CODE.
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid_login_type", data.getOpenID());
        params.put("login_type", data.getType());
        params.put("nickname", data.getNickName());
        api.post("/loginthird", params, true, this, THIRD_LOGIN_CODE, this);
    }

    private void showFastLoginDialog() {
        // Created on first use and reused on later clicks, so repeated taps show the same dialog
        // instead of building a new one.
        if (fastLoginDialog==null){
            fastLoginDialog = new FastLoginDialog(this);
        }
        fastLoginDialog.show();
    }

    private void mobileLogin() {
        // The current screen finishes after starting the next, so back navigation does not return
        // to it.
        startActivity(new Intent(mContext, MobileAccountActivity.class));
        finish();
    }

    private void accountLogin() {
        startActivity(new Intent(mContext,RaldatorAccountActivity.class));
        finish();
    }


    /**
     * The "/auth" request is only sent when the package named by the box-package string resource
     * is installed. The PackageInfo found is kept in the field for startBox; otherwise a "not
     * installed" hint is toasted.
     */
    private void authLogin() {
        packageInfo = checkInstall();
        if (packageInfo != null) {
            api.post("/auth", null, true, this, AUTH_LOGIN, this);
        } else {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName( "str_uninstalled_box_hint")));
        }

    }

    /**
     * Has three outcomes. With a stored token the panel is shown and "/token" is posted with uid
     * and token under LOGIN. With no token but a non-empty saved-account list, TokenLoginDialog
     * offers those accounts. In all other cases only the panel is shown.
     */
    private void loadData() {
        String token = UserInfo.getToken(cfg);
        String userid = UserInfo.getUserid(cfg);
        if (!TextUtils.isEmpty(token)) {
            raldator_login_fl.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", userid);
            params.put("token", token);
            api.post("/token", params, true, this, LOGIN, this);
        } else {
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)) {
                // An account string that parses to an empty list is treated the same as no saved
                // accounts.
                ArrayList<Account> list = AccountParse.stringToList(account);
                if (list.size() != 0) {
                    tokenLoginDialog = new TokenLoginDialog(this, list, this);
                    tokenLoginDialog.show();
                } else {
                    raldator_login_fl.setVisibility(View.VISIBLE);
                }

            } else {
                raldator_login_fl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null when the package lookup throws NameNotFoundException, which authLogin treats as
     * not installed.
     */
    private PackageInfo checkInstall() {
        final PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(RaldaTorSDK.getContext().getString(Util.getIdByName(RaldaTorSDK.getContext(), "string", "yooxun_sdk_box_packagename")), 0);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Looks up launcher activities in the stored package, then starts a fixed auth component in
     * that package with request code 303, carrying the auth string and fixed state and type
     * values.
     */
    private void startBox(String auth) {
        if (auth.equals("") && packageInfo == null) {
            return;
        }
        final Intent resolveIntent = new Intent();
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        final PackageManager pm = getPackageManager();

        // Only the first resolved launcher activity is examined; its presence decides whether the
        // auth component is started.
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        final ResolveInfo ri = apps.iterator().next();

        if (ri != null) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putString("auth", auth);
            bundle.putString("state", "auth_login");
            bundle.putString("type", "auth_login");
            bundle.putInt("encrypt",1);
            intent.putExtras(bundle);
            intent.setAction("com.yooxun.auth");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName component = new ComponentName(RaldaTorSDK.getContext().getString(Util.getIdByName(RaldaTorSDK.getContext(), "string", "yooxun_sdk_box_packagename")), "com.hyhy.box.activity.AuthSplashActivity");
            intent.setComponent(component);
            startActivityForResult(intent, 303);
        }
    }

    /**
     * Keeps one entry per account name, most recent last. For example, the saved list [a, b]
     * becomes [b, a] after saving a again. An empty account name stores nothing.
     */
    private void saveAccount(String account, String paswd, String userid) {
        if (TextUtils.isEmpty(account)) return;
        String data = UserInfo.getAccount(cfg);
        if (!TextUtils.isEmpty(data)) {
            ArrayList<Account> list = AccountParse.stringToList(data);
            int exist = -1;
            for (int n = 0; n < list.size(); n++) {
                // Matching is by exact account string; at most the first match is removed.
                if (list.get(n).getAccount().equals(account)) {
                    exist = n;
                    break;
                }
            }
            if (exist != -1) {
                list.remove(exist);
            }
            // Success passes the login token into this password argument, so the saved entry holds
            // the token.
            list.add(new Account(paswd, account, userid));
            String result = AccountParse.listToString(list);
            UserInfo.setAccount(cfg, result);

        } else {
            ArrayList<Account> list = new ArrayList<>();
            list.add(new Account(paswd, account, userid));
            String result = AccountParse.listToString(list);
            UserInfo.setAccount(cfg, result);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code so Facebook results are delivered no matter which other
        // branch matches below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the auth activity's reply. The "state" extra must be "SUCCESS" and the "json"
        // extra must have code 200 before data.access is decrypted and posted to "/authorize"
        // under LOGIN. A non-200 code or a JSON parse error shows the login-failure toast.
        if (requestCode == 303) {
            if (resultCode == RESULT_OK) {
                String state = data.getStringExtra("state");
                String content = data.getStringExtra("json");
                if (state.equals("SUCCESS")) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (json.optInt("code") == 200) {
                            JSONObject access = json.optJSONObject("data");
                            // The first key argument is the reversed MD5 of RaldaTorSDK.mGame
                            // joined with the device UUID. The second is characters 12 to 27 (16
                            // characters) of the reversed MD5 of RaldaTorSDK.mKey.
                            String temp = ApiCrypter.decrypt(access.optString("access"), new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(this))).reverse().toString(), new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12, 28));
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("auth", temp);
                            api.post("/authorize", params, true, this, LOGIN, this);
                        }else{
                            ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
                    }

                } else {
                    //授权登录状态错误
                    ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
                }
            }
        }

        // LINE and Google results are checked by separate ifs after the 303 branch; Facebook was
        // already handled by callbackManager.
        if (requestCode == LINE_REQUEST_CODE) {
            lineActivityResult(data);
        }
        if (requestCode == RC_SIGN_IN) {
            googleActivityResult(data);
        }

    }

    /**
     * On SUCCESS with a profile, the LINE user id and display name become the openid and nickname
     * for "/loginthird". SUCCESS without a profile, CANCEL, and every other response code each
     * show a toast and send nothing.
     */
    private void lineActivityResult( Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        switch (result.getResponseCode()) {

            case SUCCESS:
                // Login successful
                if (result.getLineProfile() != null) {
                    mLoginData.setType("line");
                    mLoginData.setOpenID(result.getLineProfile().getUserId());
                    mLoginData.setNickName(result.getLineProfile().getDisplayName());
                    onSuccessData(mLoginData);
                } else {
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_failure")) + ": " + result.getErrorData());
                }
                break;

            case CANCEL:
                // Login canceled by user
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_cancle")));
                break;

            default:
                // Login canceled due to other error
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_failure")));

        }
    }

    /**
     * task.getResult throws ApiException when sign-in failed. A network error gets its own
     * message; any other failure shows the numeric status code.
     */
    private void googleActivityResult( Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);


            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                    mLoginData.setType("google");
                    mLoginData.setOpenID(account.getId());
                    mLoginData.setNickName(account.getDisplayName());
                    onSuccessData(mLoginData);
            } catch (ApiException e) {
                if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR){
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_failure")) + "\n網絡無法請求，請檢查網絡");
                }else{
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("login_auth_failure")) + "\nfailed code=" + e.getStatusCode());
                }

            }
        }


    @Override
    public void Success(int apiCode, final String response) {
        // Configuration reply. On code 200 it sets the server URL and name, commits the line,
        // facebook and email arrays, and stores or removes the protocol text. loadData runs
        // whether or not parsing succeeded, so the screen always moves on.
        if (apiCode == API_CODE) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject result = json.optJSONObject("data");
                if (json.optInt("code") == 200) {
                    HttpImpl.API_URL = result.optString("url");
                    HttpImpl.NAME = result.optString("name");
                    cfg.storeShareDataWithCommit("line",result.optJSONArray("line").toString());
                    cfg.storeShareDataWithCommit("facebook",result.optJSONArray("facebook").toString());
                    cfg.storeShareDataWithCommit("email",result.optJSONArray("email").toString());
                    // Removing the key when the reply has no protocol means hasShareData is false
                    // afterwards, which skips the agreement dialog on every button.
                    if (result.has("protocol")) cfg.storeShareDataWithCommit("protocol",result.optString("protocol"));
                    else cfg.removeShareData("protocol");
                }
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
                loadData();
            }
        } else if (apiCode == LOGIN) {
            // Used for both "/token" and "/authorize" replies; a null result from JsonLogin leaves
            // the screen as it is.
            loginInfo = api.JsonLogin(NewLoginActivity.this, response);
            if (loginInfo != null) {
                // The saved-account dialog is closed only on success, so a failed token login
                // leaves it open for another choice.
                if (tokenLoginDialog != null && tokenLoginDialog.isShowing()) {
                    tokenLoginDialog.dismiss();
                    tokenLoginDialog = null;
                }
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName( "str_login_success_hint")));
                saveAccount(loginInfo.user, loginInfo.token, loginInfo.userid);
                raldator_login_fl.setVisibility(View.GONE);
                // auth 0 finishes immediately with the login info; any other value opens
                // BoundDialog with that value, and finishing then goes through Exit.
                if (loginInfo.auth == 0) {
                    RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
                    NewLoginActivity.this.finish();
                } else {
                    BoundDialog boundDialog = new BoundDialog(this, loginInfo.auth);
                    boundDialog.show();
                }
            }
        } else if (apiCode == AUTH_LOGIN) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject result = json.optJSONObject("data");
                if (json.optInt("code") == 200) {
                    // The auth string from a code-200 reply is forwarded to startBox; other codes
                    // are ignored without a message.
                    startBox(result.optString("auth"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Unlike LOGIN, this path never opens BoundDialog or hides the panel; on a
                // non-null result it saves, reports and finishes directly.
                if (apiCode == THIRD_LOGIN_CODE) {
                    loginInfo = api.JsonLogin(NewLoginActivity.this, response);
                    if (loginInfo != null) {
                        ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName( "str_login_success_hint")));
                        saveAccount(loginInfo.user, loginInfo.token, loginInfo.userid);
                        RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
                        NewLoginActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Error(int apiCode) {
        // The same network-error toast is shown for every request code; no request is retried.
        ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName( "str_network_connection_exception")));
    }

    @Override
    public void RefreshUI(int visibility) {
        // Lets dialogs given this listener show or hide the login panel.
        raldator_login_fl.setVisibility(visibility);
    }

    @Override
    public void Exit() {
        // Reports the loginInfo stored by the last successful LOGIN reply, so it relies on such a
        // reply having arrived before the dialog calls Exit.
        RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
        NewLoginActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Does nothing beyond the framework call; the Facebook callback and Google client are not
        // released here.
        super.onDestroy();
    }
}
