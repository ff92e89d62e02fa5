/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.Request: the params of a request and execute,
 * which sends it through OkHttp (3.14.9) on OkHttp's worker thread and tells the callback on the
 * main thread: onStart, then onSuccess with the body of a 2xx answer or onError for any other
 * answer (with its body) or a failure (null body), then onFinish.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    private static final String TAG = "OkGo";
    /**
     * This is a plain OkHttpClient with OkHttp's ten-second default timeouts. OkGo instead uses
     * its own shared client, whose timeouts default to sixty seconds.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected final String url;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        for (String key : params.urlParamsMap.keySet()) {
            this.params.urlParamsMap.put(key, params.urlParamsMap.get(key));
        }
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = generateRequest();
                } catch (Exception e) {
                    Log.e(TAG, "bad request " + url, e);
                    finish(handler, callback, false, null);
                    return;
                }
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "request failed " + url, e);
                        finish(handler, callback, false, null);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        try {
                            T body = callback.convertResponse(response);
                            // Any answer outside 2xx goes to onError here, carrying its converted
                            // body. OkGo sends only 404 and 5xx answers to onError.
                            finish(handler, callback, response.isSuccessful(), body);
                        } catch (Throwable e) {
                            Log.e(TAG, "reading the answer failed " + url, e);
                            finish(handler, callback, false, null);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    private void finish(Handler handler, final Callback<T> callback, final boolean success, final T body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(new Response<>(body));
                } else {
                    callback.onError(new Response<>(body));
                }
                callback.onFinish();
            }
        });
    }
}
