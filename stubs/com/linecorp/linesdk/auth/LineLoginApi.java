/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi. getLoginIntent gives the
 * intent for the LINE app's login (action "com.linecorp.linesdk.LOGIN", extras "channel_id" and
 * "scopes"), which nothing here handles. getLoginResultFromIntent reads the result intent that
 * comes back: String extras "user_id" and "display_name" give SUCCESS with that profile; boolean
 * extra "cancel" true gives CANCEL; no intent, or one with no "user_id", gives INTERNAL_ERROR
 * with its error data.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

public class LineLoginApi {

    private static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("scopes", TextUtils.join(" ", params.getScopes()));
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("Callback intent is null"));
        }
        if (intent.getBooleanExtra("cancel", false)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("Login cancelled"));
        }
        String userId = intent.getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("No user in the login result"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId, intent.getStringExtra("display_name")), null);
    }
}
