/*
 * Sends POST requests with HttpParams through OkGo and hands each reply to an INetListener, tagged
 * with the caller's requestCode so one listener can tell replies apart. URLs are built by
 * getAbsoluteUrl from the static API_URL or API_SERVER fields, which must be set before a request
 * is made. An optional ProgressDialog is opened in onStart and closed in onFinish, and it is held
 * per instance in mProgressDialog.
 */
package com.raldator.sdk.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

public class HttpImpl {
    public static String API_SERVER;
    private static HttpImpl mHttpImpl;
    public static String NAME;
    public static String API_URL;
    private ProgressDialog mProgressDialog;

    private HttpImpl() {
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        return getAbsoluteUrl(relativeUrl, false);
    }

    /**
     * API_URL decides the path. When API_URL is null, API_SERVER is prefixed even if isFullUrl is
     * true. Otherwise isFullUrl returns relativeUrl unchanged, and false prefixes API_URL.
     * Example: API_URL "X" and relativeUrl "/pay" give "X/pay".
     */
    public static String getAbsoluteUrl(String relativeUrl, boolean isFullUrl) {
        if (API_URL == null) {
            return API_SERVER + relativeUrl;
        }

        if (isFullUrl) {
            return relativeUrl;
        } else {
            return API_URL + relativeUrl;
        }
    }

    /**
     * The message text is looked up by resource name through the SDK's application context, while
     * the dialog itself is attached to the caller's context, which must be able to host a dialog.
     */
    private void showLoadDialog(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_data_loading_hint")));
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or the dialog is already dismissed.
     */
    private void closeDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Shortcut with no dialog and a relative URL.
     */
    public void post(String relativeUrl, HttpParams params, final INetListener listener, final int requestCode, final Context context) {
        post(relativeUrl, params, false, listener, requestCode, context, false);
    }

    public void post(String relativeUrl, HttpParams params, final boolean isShowDialog, final INetListener listener, final int requestCode, final Context mContext, boolean isFullUrl) {
        String absoluteUrl = getAbsoluteUrl(relativeUrl, isFullUrl);
        Log.e("yangyangayang","getAbsoluteUrlgetAbsoluteUrl==>"+absoluteUrl);
        PostRequest<String> postRequest = OkGo.<String>post(absoluteUrl);
        // A null params sends the POST with no body fields.
        if (null != params) {
            postRequest.params(params);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (isShowDialog)
                showLoadDialog(mContext);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body();
                if (null != listener) {
                    // The raw body string is passed on as is; parsing is left to the listener.
                    listener.Success(requestCode, str);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != listener) {
                    // On failure only the request code reaches the listener; the response detail
                    // is dropped here.
                    listener.Error(requestCode);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after either onSuccess or onError, so the dialog opened in
                // onStart is closed on both paths.
                if (isShowDialog) {
                    closeDialog();
                }
            }
        });
    }

    public static HttpImpl getInstance() {
        return mHttpImpl == null ? new HttpImpl() : mHttpImpl;
    }
}
