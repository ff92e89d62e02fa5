/*
 * Wraps one private SharedPreferences file behind a shared instance; writes go through a single
 * Editor kept for the instance's life, and reads go straight to the preferences.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，一个 SharedPreferences 文件。store、storeInt 与 remove 都立即提交。
 */
public class ConfigUtil {
    private static final String PREFS_NAME = "raldator_sdk_config";
    private static ConfigUtil mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private ConfigUtil(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * One instance for the application context; a new one only when that context changes.
     */
    public static synchronized ConfigUtil ins(Context context) {
        // Falls back to the given context when it has no application context, so the instance
        // never holds null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // Contexts are compared by identity; each new instance opens a fresh Editor, and puts not
        // yet committed on the old Editor are not carried over.
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new ConfigUtil(appContext);
        }
        return mInstance;
    }

    public void storeShareDataWithCommit(String key, String value) {
        mEditor.putString(key, value);
        // commit writes before returning; its result is discarded here.
        mEditor.commit();
    }

    public void storeIntShareData(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void removeShareData(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }

    /**
     * Commits whatever the shared Editor holds and reports whether the write succeeded.
     */
    public boolean commit() {
        return mEditor.commit();
    }

    /**
     * "" for a key that is not stored.
     */
    public String getStringShareData(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean hasShareData(String key) {
        return mPreferences.contains(key);
    }

    public int getIntShareData(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }
}
