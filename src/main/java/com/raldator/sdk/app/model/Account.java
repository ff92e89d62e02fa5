/*
 * Saved login of token, account name and user id, set only by the constructor. The field names are
 * the JSON keys AccountParse reads and writes, so renaming one breaks stored lists.
 */
package com.raldator.sdk.app.model;

/**
 * 本地保存的登录账号
 */
public class Account {
    private String token;
    private String account;
    private String userid;

    public Account(String token, String account, String userid) {
        this.token = token;
        this.account = account;
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getUserid() {
        return userid;
    }
}
