/*
 * Stand-in for OkGo's com.lzy.okgo.callback.Callback: what a request tells its caller, on the main
 * thread: onStart first, then onSuccess (2xx answer) or onError (any other answer or a failure),
 * onFinish last. convertResponse turns the answer into the body, on the worker thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
