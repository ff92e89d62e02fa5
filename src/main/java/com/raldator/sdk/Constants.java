/*
 * Holds the string keys that name third-party login providers, shared as interface constants so
 * callers compare one fixed spelling.
 */
package com.raldator.sdk;

public interface Constants {
    /** 第三方登录类型：Google **/
    public static final String GOOGLE = "google" ;
    /** 第三方登录类型：Facebook **/
    public static final String FACEBOOK = "facebook" ;
    /** 第三方登录类型：Line **/
    public static final String LINE = "line" ;
    /** 第三方登录类型：Twitter **/
    public static final String TWITTER = "twitter" ;
}
