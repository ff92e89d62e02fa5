/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook.FacebookException).
 */
package com.raldator.sdk.facebook.core;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
