package com.raldator.sdk.app.model;

/**
 * 支付信息
 */
public class PaymentInfo {
}
