/*
 * Entry point for a game SDK. init reads the game id, key and an encrypted server address from
 * string resources, decrypts the address into HttpImpl.API_SERVER, and starts OpenInstall in the
 * app's main process. Later calls share the static Activity, application Context, listeners and a
 * lazily created ConfigUtil. Login opens NewLoginActivity once storage and phone-state permissions
 * are granted; payment opens PayActivity only when a token is stored; logout starts third-party
 * sign-outs matched by username and then calls UserInfo.exitLogin. init must run first, because
 * getContext, startLogin and BoundPhone all depend on the fields it sets.
 */
package com.raldator.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fm.openinstall.OpenInstall;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.ILoginListener;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundCardDialog;
import com.raldator.sdk.app.dialog.BoundPhoneDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RaldaTorSDK {

    /**
     * Shared settings store. It is created on first use by exitLogin, startPay or uploadRole from
     * whatever Context they receive, then reused by all later static calls.
     */
    private static ConfigUtil cfg;
    /**
     * Login callback kept across calls. RaldatorAccountActivity reports a successful login or
     * registration through it.
     */
    public static ILoginListener iLoginListener;
    /**
     * Payment callback. startPay replaces it only when it is given a non-null listener.
     */
    public static IPayListener iPayListener;
    private static Context sContext;
    public static String mGame;
    public static String mKey;
    /**
     * Activity given to init. startLogin, BoundPhone and the Google sign-out listener all use it,
     * so it stays referenced until init is called again.
     */
    public static Activity mActivity;


    private RaldaTorSDK() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Order matters here. sContext must be set before the getContext calls, and mGame and mKey
     * must be read before getBaseUrl, which derives its decryption inputs from them.
     */
    public static void init(Activity mActivity){
        RaldaTorSDK.mActivity=mActivity;
        sContext=mActivity.getApplicationContext();
        mGame=getContext().getString(Util.getIdByName(getContext(),"string",
                "yooxun_game_id"));
        mKey=getContext().getString(Util.getIdByName(getContext(),"string",
                "yooxun_game_key"));
        HttpImpl.API_SERVER=getBaseUrl(getContext().getString(Util.getIdByName(getContext(),"string",
                "yooxun_sdk_base_url")));
        // OpenInstall starts only when the current process name equals the package name, so
        // secondary processes of the app skip it.
        if (isMainProcess()) {
            OpenInstall.init(sContext);
        }


    }

    /**
     * Analysis of the basic address
     */
    private static String getBaseUrl(String base_url){
        // The second argument is the MD5 of the game id, reversed. The third is the MD5 of the
        // game key, reversed and cut to characters 12 through 27, so 16 characters. Both rely on
        // init having loaded mGame and mKey first.
        return ApiCrypter.decrypt(base_url,
                new StringBuilder(MD5Util.MD5(mGame)).reverse().toString(),
                new StringBuilder(MD5Util.MD5(mKey)).reverse().toString().substring(12,28));

    }

    /**
     * User login interface
     */
    public static void startLogin(ILoginListener iLoginListener) {
        // A null listener keeps the one already stored. startPay relies on this when it sends a
        // user who has no token to login.
        if (iLoginListener!=null){
            RaldaTorSDK.iLoginListener=iLoginListener;
        }
        // Both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE must already be granted. If either is
        // missing, this call opens no login screen, and the caller has to call startLogin again
        // after the permission result.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {

            Intent intent=new Intent(mActivity,NewLoginActivity.class);
            mActivity.startActivity(intent);
        } else {
            // Permissions not granted yet: explain first if needed, then request
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.READ_PHONE_STATE)){
                // The rationale dialog has a single button. It sends the same permission request
                // as the branch below, with request code 1.
                new AlertDialog.Builder(mActivity)
                        .setTitle(getContext().getString(Util.getStringIdByName("str_apply_permission_hint")))
                        .setMessage(getContext().getString(Util.getStringIdByName("str_reject_permission_alert_two")))
                        .setNegativeButton(getContext().getString(Util.getStringIdByName("str_go_accredit")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    /**
     * Exit the login
     */
    public static void exitLogin(Activity activity) {
        RaldatorXF.onDestroy();
        if (cfg == null) {
            cfg =ConfigUtil.ins(activity);
        }

        // The checks run only when a non-empty username is stored. Each platform is matched by
        // substring, so a name containing several platform words starts several sign-outs.
        if (!"".equals(UserInfo.getUsername(cfg))&&UserInfo.getUsername(cfg) != null&&
                !TextUtils.isEmpty(UserInfo.getUsername(cfg))){
            if(UserInfo.getUsername(cfg).contains("facebook")){
                deleteFacebookTwitter("facebook");
            }
            if(UserInfo.getUsername(cfg).contains("twitter")){
                deleteFacebookTwitter("twitter");
            }
            if(UserInfo.getUsername(cfg).contains("line")){
                deleteLINE();
            }
            if(UserInfo.getUsername(cfg).contains("google")){
                deleteGoogle();
            }
        }

        // Runs right after the sign-outs are started. The Google and LINE sign-outs complete
        // asynchronously and may finish after this call.
        UserInfo.exitLogin(cfg);
    }

    /**
     * Pay with a fixed price
     */
    public static void startPay(Activity activity, IPayListener iPayListener, String info, String money,String order,String server) {
        // Fixed-price overload: googlePay is false, and googlePayId and ext are empty.
        startPay(activity, iPayListener,false,"", info, money, order, server, "");
    }

    /**
     * The price is not fixed
     */
    public static void startPay(Activity activity, IPayListener iPayListener, boolean googlePay, String googlePayId, String info, String money,String order,String server) {
        // Passes an empty ext to the full overload.
        startPay(activity, iPayListener, googlePay, googlePayId, info, money, order, server, "");
    }

    /**
     * Method implementation
     */
    public static void startPay(Activity activity, IPayListener iPayListener, boolean googlePay, String googlePayId, String info, String money,String order,String server, String ext) {

        if (cfg == null) {
            cfg = ConfigUtil.ins(activity);
        }
        if (iPayListener!=null){
            Log.e("yangyangyang","IPayListenerIPayListener");
            RaldaTorSDK.iPayListener=iPayListener;
        }
        // With no stored token, the user is sent to login and the payment is not started. A
        // listener passed in is still stored for a later startPay call.
        if (TextUtils.isEmpty(UserInfo.getToken(cfg))) {
            startLogin(null);
        } else {
            // All arguments go to PayActivity.newInstance unchanged. For example, the fixed-price
            // overload arrives here with googlePay false and with googlePayId and ext empty.
            activity.startActivity(PayActivity.newInstance(activity, googlePay, googlePayId, info, money,order,server, ext));

        }
    }

    /**
     * Bound phone number
     */
    public static void BoundPhone() {

        // Uses the Activity from init, not one supplied by the caller.
        mActivity.startActivity(new Intent(mActivity, BoundPhoneDialog.class));

    }

    /**
     *
     * Bind
     *
     */
    public static void BoundCard(Activity activity,IBoundListener iBoundListener){
        // Unlike BoundPhone, this dialog is shown on the caller's activity and reports through the
        // given listener.
        BoundCardDialog boundCardDialog = new BoundCardDialog(activity,iBoundListener);
        boundCardDialog.show();
    }

    /**
     * update
     */
    public static void updateDialog(final Context context, int versionnum,int type, String updatecontent, final String downloadurl) {

        // The installed update number comes from the yooxun_sdk_update_num string resource. A
        // non-integer value makes parseInt throw NumberFormatException.
        int user_versionnum = Integer.parseInt(getContext().getString(Util.getIdByName(getContext(),"string",
                "yooxun_sdk_update_num")));
        // A dialog appears only when the server number is strictly higher, for example versionnum
        // 5 against a resource value of 4. An equal or lower number shows nothing.
        if (versionnum > user_versionnum) {

            String appVersionName = AppInfo.getAppVersionName(context);


            // Type 0 is an optional update with update and skip buttons. Type 1 is a forced
            // update. Any other type shows no dialog.
            if (type == 0) {
                new AlertDialog.Builder(context)
                        .setTitle(getContext().getString(Util.getStringIdByName("str_app_update")))
                        .setMessage(String.format(getContext().getString(Util.getStringIdByName("str_app_update_message")),appVersionName,updatecontent))
                        .setPositiveButton(getContext().getString(Util.getStringIdByName("str_immediately_update")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(downloadurl);
                                intent.setData(content_url);
                                // The download link opens through ACTION_VIEW, so the given
                                // context must be able to start activities.
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getString(Util.getStringIdByName("str_not_update")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else if (type == 1) {
                // Forced update: the dialog cannot be cancelled, and its only button never
                // dismisses it, so it stays on screen after the link opens.
                new AlertDialog.Builder(context)
                        .setTitle(getContext().getString(Util.getStringIdByName("str_app_update")))
                        .setMessage(String.format(getContext().getString(Util.getStringIdByName("str_app_update_message")),appVersionName,updatecontent))
                        .setPositiveButton(getContext().getString(Util.getStringIdByName("str_immediately_update")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(downloadurl);
                                intent.setData(content_url);
                                context.startActivity(intent);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * The player data upload
     */
    public static void uploadRole(Context context, String rolename, String partitionName, int level, long gid, String area) {
        // Both uploadRole overloads build the same form; this one converts a numeric gid to text.
        Map<String, String> map = new HashMap<>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String userid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);

        map.put("uid", userid);
        map.put("token", token);
        map.put("name", rolename);
        map.put("server", partitionName);
        map.put("level", String.valueOf(level));
        map.put("gid", String.valueOf(gid));
        map.put("area", area);

        LoginAPI loginAPI = new LoginAPI();
        // Fire-and-forget: with no listener and request code 0, the result never reaches the
        // caller.
        loginAPI.post("/role", map, false, null, 0,context);
    }

    /**
     * Same upload as the overload above, but gid is passed through as given text.
     */
    public static void uploadRole(Context context, String rolename, String partitionName, int level, String gid, String area) {
        Map<String, String> map = new HashMap<>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String userid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);

        map.put("uid", userid);
        map.put("token", token);
        map.put("name", rolename);
        map.put("server", partitionName);
        map.put("level", String.valueOf(level));
        map.put("gid", gid);
        map.put("area", area);

        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/role", map, false, null, 0,context);
    }


    public static String getGame() {
        return mGame;
    }


    public static Context getContext() {
        // If init has not run, this fails fast with a NullPointerException whose message asks for
        // init.
        Objects.requireNonNull(sContext, "u should init first");
        return sContext;
    }

    /**
     * 是否在主进程
     *
     * @return true:主进程 false:子进程
     */
    public static boolean isMainProcess() {
        // Finds this process among the running ones by pid and compares its name with the package
        // name. A secondary process has a different name, and a pid missing from the list also
        // gives false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return sContext.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }
    //Facebook/Twitter注销
    private static void deleteFacebookTwitter(String platform) {
        //暂无注销实现
    }

    //Google注销
    private static void deleteGoogle(){
        // Builds a client from the default sign-in options with id and email requested, then calls
        // signOut on it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getContext(),gso);
        // The completion listener is empty and tied to mActivity. exitLogin continues without
        // waiting for sign-out to finish.
        googleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    //LINE注销
    private static void deleteLINE() {
        // LINE's logout is a blocking network call, so it runs on AsyncTask's shared thread pool.
        // Any exception is only printed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LineApiClient lineApiClient = new LineApiClientBuilder(RaldaTorSDK.getContext(), "YOUR_LINE_CHANNEL_ID").build();
                lineApiClient.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
