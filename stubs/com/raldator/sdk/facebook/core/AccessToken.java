/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken): the signed-in user, whose
 * id and name GraphRequest.newMeRequest answers with.
 */
package com.raldator.sdk.facebook.core;

public class AccessToken {

    private final String userId;
    private final String name;

    public AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }
}
