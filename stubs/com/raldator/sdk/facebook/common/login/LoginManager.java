/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager).
 * logInWithReadPermissions starts the intent for the Facebook app's login (action
 * "com.facebook.katana.ProxyAuth", extra "scope": the permissions, comma-joined) with request code
 * 64206 (0xface), which nothing here handles. The result that comes back to
 * CallbackManager.onActivityResult under that request code becomes: RESULT_CANCELED -> onCancel;
 * a String extra "user_id" (and "display_name") -> onSuccess with that user in the access token;
 * otherwise -> onError.
 */
package com.raldator.sdk.facebook.common.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.raldator.sdk.facebook.common.FacebookCallback;
import com.raldator.sdk.facebook.core.AccessToken;
import com.raldator.sdk.facebook.core.CallbackManager;
import com.raldator.sdk.facebook.core.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.katana.ProxyAuth";
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || TextUtils.isEmpty(data.getStringExtra("user_id"))) {
                    callback.onError(new FacebookException("No user in the login result"));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("user_id"), data.getStringExtra("display_name"))));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
