package com.raldator.sdk.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talletor.xj.BuildConfig;

/**
 * 渠道信息
 */
public class ChannelUtil {

    /**
     * The application's "channel" meta-data, "" without one.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get("channel");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
