/*
 * Shows a web page in a WebView created at runtime, loading the "url" extra with an optional
 * Referer header, and watches navigation for payment outcomes. init reads the extras before
 * initWeb loads the page, so the order of calls in onCreate matters. Depending on _payType,
 * MyWebViewClient matches markers in the URL such as pay_success.html, pay_fail.html or status
 * values. It then either sets result code 55 and finishes, or shows a failure toast and finishes.
 * Other http links load in place and non-http links go to an external app; onDestroy tears down
 * the WebView and clears a static callback by reflection.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.lang.reflect.Field;
import java.util.HashMap;

public class PayWebViewActivity extends Activity {

    private Context mContext;
    private WebView mWebView;
    private LinearLayout mWebContainer;
    private ImageView mRaldatorWebviewIcon;
    private String mUrl;
    private String mReferer;
    /**
     * Extra headers for the first loadUrl; it holds only Referer, and only when one was given.
     */
    private HashMap<String, String> mHeaderMap = new HashMap<String, String>();

    /**
     * Chooses which URL markers count as success or failure; it falls back to "" when the extra is
     * absent.
     */
    private String _payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(this, "layout", "raldator_pay_webview"));
        mContext = this;

        init();
        initWeb();
        registerListener();
    }

    private void initWeb() {
        mWebContainer = findViewById(Util.getIdByName(mContext, "id", "web_container"));
        // Built in code and added to the container so that onDestroy can hide, empty and destroy
        // it explicitly.
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mWebContainer.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        // An empty referer, the default from init, sends no Referer header.
        if (!TextUtils.isEmpty(mReferer)) {
            mHeaderMap.put("Referer", mReferer);
        }
        mWebView.loadUrl(mUrl, mHeaderMap);
    }

    private void registerListener() {
        findViewById(Util.getIdByName(mContext, "id", "layout_back")).setOnClickListener(new
                                                                                
			View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
            // Runs after destroy() so the reflected static callback no longer points at this
            // screen.
            releaseAllWebViewCallback();
        }
        super.onDestroy();
    }

    private void init() {
        mRaldatorWebviewIcon = findViewById(Util.getIdByName(mContext, "id", "raldator_webview_icon"));
        Bundle bundle = getIntent().getExtras(); 
        mRaldatorWebviewIcon.setImageDrawable(AppInfo.getAppIcon(mContext));
        if (null != bundle) {
            // Empty strings stand in for any missing extra, so a missing "url" loads an empty
            // address.
            mUrl = bundle.getString("url", "");
            mReferer = bundle.getString("referer", "");
            _payType = bundle.getString("_payType", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通过反射清空 BrowserFrame 的静态 sConfigCallback
     */
    public void releaseAllWebViewCallback() {
        try {
            // If the class or field does not exist, or access is refused, the exception is only
            // logged so that onDestroy still finishes.
            Field field = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
            if (field != null) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (NoSuchFieldException e) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::" + e.toString());
        } catch (ClassNotFoundException e) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::" + e.toString());
        }
    }

    private class MyWebViewClient extends WebViewClient {
    	
    	//拦截跳转之后的页面加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // For payermax types, a success page without frontCallBackUrl gives result 55 when
            // status=1 and a failure toast when status=2; with any other status the page is
            // blocked and the screen stays. For example, ".../pay_success.html?status=1" finishes
            // with 55.
            if (_payType.equals("payermax")||_payType.equals("payermax_sa")) {
                if(url.contains("pay_success.html")&&!url.contains("frontCallBackUrl")){
                    if(url.contains("status=1")){
                        Intent intent = new Intent();
                        setResult(55, intent) ;
                        finish();
                    }else if(url.contains("status=2")){
                        ToastView.toastInfo(mContext, "支付失败");
                        finish();
                    }
                    return true;
                }
                if(url.contains("pay_fail.html")&&!url.contains("frontCallBackUrl")){
                    ToastView.toastInfo(mContext, "支付失败");
                    finish();
                    return true;
                }
            }
            // For card_alipay the status markers can appear anywhere in the URL; APPROVED finishes
            // with 55 and DECLINED with a failure toast.
            if (_payType.equals("card_alipay")) {
                if(url.contains("status=APPROVED")){
                    Intent intent = new Intent();
                    setResult(55, intent) ;
                    finish();
                    return true;
                }
                if(url.contains("status=DECLINED")){
                    ToastView.toastInfo(mContext, "支付失败");
                    finish();
                    return true;
                }
            }
            // For paypal, the first navigation caught here ends the screen: 55 if the URL has
            // pay_success.html, otherwise a failure toast.
            if(_payType.equals("paypal")){
                if(url.contains("pay_success.html")){
                    Intent intent = new Intent();
                    setResult(55, intent) ;
                }else{
                    ToastView.toastInfo(mContext, "支付失败");
                }
                finish();
                return true;
            }

            // Non-http schemes go to whatever app handles ACTION_VIEW, and a failure to start it
            // is only printed. Http links load in this WebView, and returning true means the
            // client handles every URL itself.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView,url);
            // visacard is decided only once a page finishes loading, and it returns before the
            // general success check below.
            if(_payType.equals("visacard")){
                if(url.contains("pay_success.html")&&!url.contains("frontCallBackUrl")){
                    Intent intent = new Intent();
                    setResult(55, intent) ;
                    finish();
                }else if(url.contains("pay_fail.html")&&!url.contains("frontCallBackUrl")){
                    ToastView.toastInfo(mContext, "支付失败");
                    finish();
                }
                return;
            }
            // For any other type, including those matched during navigation above, a finished page
            // whose URL contains pay_success.html gives result 55.
            if(url.contains("pay_success.html")){//支付成功
                Intent intent = new Intent();
                setResult(55, intent) ;
                finish();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }
}
