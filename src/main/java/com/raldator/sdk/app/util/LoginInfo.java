/*
 * Plain holder of one login response with public mutable fields; the constructor only copies its
 * twelve arguments in order, so callers must pass them in field order.
 */
package com.raldator.sdk.app.util;

import org.json.JSONObject;

/**
 * 登录接口返回的用户信息，字段顺序与 LoginAPI.JsonLogin 一致
 */
public class LoginInfo {
    public String user;
    public String token;
    public String userid;
    public String download;
    public String edition;
    public int version;
    public int force;
    public int auth;
    public int vip;
    public int yz;
    public String tips;
    /**
     * The response's info object itself, shared with the caller rather than copied.
     */
    public JSONObject info;

    public LoginInfo(String user, String token, String userid, String download, String edition, int version,
                     int force, int auth, int vip, int yz, String tips, JSONObject info) {
        this.user = user;
        this.token = token;
        this.userid = userid;
        this.download = download;
        this.edition = edition;
        this.version = version;
        this.force = force;
        this.auth = auth;
        this.vip = vip;
        this.yz = yz;
        this.tips = tips;
        this.info = info;
    }
}
