/*
 * Callback with no arguments that reports a successful binding.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 绑定成功回调
 */
public interface IBoundListener {

    void success();
}
