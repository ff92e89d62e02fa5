/*
 * Request outcome: text result on success, only the request code on error.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 网络请求回调，what 为发起请求时传入的请求码
 */
public interface INetListener {

    void Success(int what, String result);

    void Error(int what);
}
