/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login.LoginResult): the access token
 * of a Facebook login.
 */
package com.raldator.sdk.facebook.common.login;

import com.raldator.sdk.facebook.core.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
