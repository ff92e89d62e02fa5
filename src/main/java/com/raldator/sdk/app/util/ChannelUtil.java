/*
 * Version name compiled into BuildConfig, not read from the installed package.
 */
package com.raldator.sdk.app.util;

import com.talletor.xj.BuildConfig;

/**
 * 渠道信息
 */
public class ChannelUtil {

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
