package com.raldator.sdk.app.Iinterface;

/**
 * 登录回调，info 为服务端返回的用户信息（JSON 文本）
 */
public interface ILoginListener {

    void Success(String info);
}
