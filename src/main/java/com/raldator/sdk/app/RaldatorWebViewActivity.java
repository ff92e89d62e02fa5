/*
 * Shows a web page inside an activity whose header title and account-switch button depend on the
 * integer "flag" extra, and whose layout depends on the "isGift" extra. onCreate picks the layout,
 * binds the header views through init and initListener, sets the title, configures the WebView,
 * clears cookies and then loads the "url" extra. MyWebViewClient reads the same flag field to end
 * the activity with result code 55 when the payment page reaches its success page. Otherwise it
 * keeps http(s) links in the view and hands other schemes to the system. The switch button logs
 * the user out and returns RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT to the caller.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.Constants;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

public class RaldatorWebViewActivity extends Activity implements Constants {

    private ImageView raldator_webview_icon;
    private TextView raldator_webview_title;
    private TextView raldator_webview_sw;
    private Context mContext;
    private WebView mWebView;
    /**
     * Page kind from the "flag" extra: 1 forgot password, 2 service terms, 3 privacy policy, 4
     * user center, 5 payment, 6 contact. Any other value leaves the title as the layout sets it
     * and the switch button's visibility unchanged. MyWebViewClient also reads it for the payment
     * check.
     */
    private int flag = 0;

    /**
     * Set only in the gift layout and used as the right margin of line1, so that container spans
     * the left half of the screen; for example, a 1080 px wide display gives 540.
     */
    private int halfScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        Intent intent = getIntent();
        // A missing extra defaults to false and selects the plain layout.
        if (intent.getBooleanExtra("isGift", false)) {
            setContentView(Util.getIdByName(mContext, "layout", "raldator_gift_webview"));
            LinearLayout linearLayout = findViewById(Util.getIdByName(getApplication(), "id", "line1"));
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            halfScreenWidth = metric.widthPixels/2;
            // The cast requires line1's parent to be a RelativeLayout; the margins are changed on
            // the existing params object before the first layout pass.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, halfScreenWidth, 0);

        }else{
            setContentView(Util.getIdByName(mContext, "layout", "raldator_webview"));
        }

        // Must run before initListener and the flag branch below, since both dereference the view
        // fields that init fills.
        init();
        initListener();

        raldator_webview_icon.setImageDrawable(AppInfo.getAppIcon(mContext));

        // A missing extra gives 0, which matches no branch, so the title and switch button keep
        // their layout defaults.
        flag = intent.getIntExtra("flag", 0);
        String url = intent.getStringExtra("url");
        if (flag == 1) {//忘记密码
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_forget_password")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 2) {//服务条款
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_terms")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 3) {//隐私政策
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_privacy_policy")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 4) {//浮标用户中心
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_user_center")));
            raldator_webview_sw.setVisibility(View.VISIBLE);
        } else if (flag == 5) {//支付
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 6) {//联系我们
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_contact_the_service")));
            raldator_webview_sw.setVisibility(View.GONE);
        }

        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms out to fit the screen; pinch zoom stays available while the on-screen zoom
        // buttons are hidden.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false); //WebView 是否保存密码
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setDisplayZoomControls(false); //隐藏webview缩放按钮
        webSettings.setLoadWithOverviewMode(true);
        // Runs before the first load so the page starts without cookies from earlier visits;
        // CookieManager is process-wide, so this affects every WebView in the app.
        clearCookies(mContext);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Page scripts reach JsInteraction as window.androidObject; only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new JsInteraction(), "androidObject");
        mWebView.getSettings()
                .setJavaScriptEnabled(true);
        mWebView.loadUrl(url);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getX();
        return super.dispatchTouchEvent(event);
    }

    /**
     * 供网页js调用的接口（绑定手机）
     */
    public class JsInteraction {
        /**
         * Ignores its argument, triggers RaldaTorSDK.BoundPhone and gives the script an empty
         * string; the WebView calls such methods on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public String bindphone(String name) {
            RaldaTorSDK.BoundPhone();
            return "";
        }
    }


    private static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);

        // 清理Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returns true in every branch, so the WebView never follows a navigation by itself. On
         * the payment page (flag 5), a URL containing "pay_success.html" sets result 55 and
         * finishes instead of loading. Any URL starting with "http" (http and https) is reloaded
         * in this view, and anything else goes to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (flag == 5 && url.contains("pay_success.html")) {//支付成功返回游戏界面
                Intent intent = new Intent();
                setResult(55, intent);
                exit();
            } else {
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Clearing the component and selector lets the intent resolve only by
                        // action, category and data. NEW_TASK is needed because mContext is the
                        // application context, not an activity. If no app handles the scheme, the
                        // exception is caught and the page stays where it was.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Views are found by resource name, so both layouts must define all four ids; onCreate uses
     * them without null checks.
     */
    private void init() {
        raldator_webview_icon = findViewById(Util.getIdByName(mContext, "id", "raldator_webview_icon"));
        raldator_webview_title = findViewById(Util.getIdByName(mContext, "id", "raldator_webview_title"));
        raldator_webview_sw = findViewById(Util.getIdByName(mContext, "id", "raldator_webview_sw"));
        mWebView = findViewById(Util.getIdByName(mContext, "id", "raldator_webview_wv"));
    }

    private void initListener() {
        findViewById(Util.getIdByName(mContext, "id", "raldator_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFinish();
            }
        });
        // Clears the stored login, then returns RESULT_CODE_SWITCH_ACCOUNT (600) to the activity
        // that started this one for a result, such as RaldatorXF.FloatClick with request code 500.
        raldator_webview_sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo.exitLogin(ConfigUtil.ins(RaldatorWebViewActivity.this));
                setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
                exit();
            }
        });
    }

    private void getFinish() {
        exit();
    }

    private void exit() {
        finish();
    }

    /**
     * Returning true consumes the back key, so the framework's default back handling does not also
     * run; the page's own history is not used.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }
}
