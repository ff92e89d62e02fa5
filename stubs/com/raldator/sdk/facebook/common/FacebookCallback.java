/*
 * Stand-in for the Facebook SDK's FacebookCallback (com.facebook.FacebookCallback), in the package
 * NewLoginActivity imports: how a Facebook login ended.
 */
package com.raldator.sdk.facebook.common;

import com.raldator.sdk.facebook.core.FacebookException;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
