/*
 * Payment outcome without details: success or error, neither takes arguments.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 支付回调
 */
public interface IPayListener {

    void success();

    void error();
}
