/*
 * Static helpers for the SDK screens: resource ids by name, a device id stored through ConfigUtil,
 * phone and country-code input, clipboard copy and ending an activity when a login has expired.
 * mCountryCode is shared state that getCountryCode writes for other code to read.
 */
package com.raldator.sdk.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;

import java.util.UUID;

public class Util {

    /**
     * 当前选择的国家/地区代码，默认 86
     */
    public static int mCountryCode = 86;

    /**
     * The id of the resource named name of the given type, in the context's package.
     */
    public static int getIdByName(Context context, String type, String name) {
        // Resources.getIdentifier gives 0 when no such resource exists, so callers get 0, not an
        // exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdByName(String name, String type) {
        // Takes name before type, the opposite order of the overload above, and uses the SDK's
        // stored context.
        return getIdByName(RaldaTorSDK.getContext(), type, name);
    }

    public static int getStringIdByName(String name) {
        return getIdByName(name, "string");
    }

    /**
     * The device id, made once (ANDROID_ID, else a random UUID) and kept with UserInfo.
     */
    public static String getUUID(Context context) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        // Read first, so the id is made only once and stays the same across calls.
        String uuid = UserInfo.getUuid(cfg);
        if (TextUtils.isEmpty(uuid)) {
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uuid)) {
                // Random UUID only when the device gives no ANDROID_ID.
                uuid = UUID.randomUUID().toString();
            }
            UserInfo.setUuid(cfg, uuid);
        }
        return uuid;
    }

    /**
     * 大陆 11 位手机号
     */
    public static boolean checkMobile(String mobile) {
        // Eleven digits: a leading 1, then 3 to 9, then nine more; a 10-digit number or one
        // starting 12 fails.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 选择国家/地区代码，写入 mCountryCode 与 textView（如 "+86"）
     */
    public static void getCountryCode(Activity activity, final TextView textView) {
        // Throws when the app has no array named raldator_country_codes, since the id is then 0.
        final String[] codes = activity.getResources().getStringArray(getIdByName(activity, "array", "raldator_country_codes"));
        String[] items = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            items[i] = "+" + codes[i];
        }
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Throws NumberFormatException if the chosen entry is not a plain integer.
                        mCountryCode = Integer.parseInt(codes[which]);
                        textView.setText("+" + codes[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 登录失效时切换账号：提示，清除登录，以 RESULT_CODE_SWITCH_ACCOUNT 结束
     */
    public static void switchAccount(Activity activity, String message) {
        ToastView.toastInfo(activity, message);
        UserInfo.exitLogin(ConfigUtil.ins(activity));
        // The result is set before finish so the calling activity receives
        // RESULT_CODE_SWITCH_ACCOUNT.
        activity.setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
        activity.finish();
    }
}
