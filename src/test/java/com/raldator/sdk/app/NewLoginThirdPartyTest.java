/*
 * Tests Google, Facebook and LINE login on the login screen. start clicks a provider and returns
 * the intent the screen launched for a result, and result hands an answer back to the screen. Each
 * test answers the same request several times, failures first. The screen must therefore stay open
 * after a cancel or an error and finish only on success.
 */
package com.raldator.sdk.app;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.caldario.issue.WGChannelAgent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.net.HttpImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Google, Facebook and LINE login on NewLoginActivity -> /loginthird -> onLogin. */
public class NewLoginThirdPartyTest extends GameHarness {
	/**
	 * Set by start and used by result; each test calls start once.
	 */
	private NewLoginActivity a;
	/**
	 * Provider name; a successful login's nick must be this name, an underscore and digits.
	 */
	private String type;

	/** Opens the login screen from the game, ticks the terms box and clicks the provider (its login_type). */
	private Intent start(int button, String type) throws Exception {
		this.type = type;
		WGChannelAgent.getInstance().login("");
		a = next(game, NewLoginActivity.class);
		// Waits for API_URL to be set before the provider button is clicked.
		waitFor(() -> HttpImpl.API_URL != null);
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(button).performClick();
		// No provider sign-in runs; the test only takes the intent the screen started for a
		// result.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Hands the result to the login screen; expects a toast, or with none the login, its nick naming the provider. */
	private void result(Intent request, int code, Intent data, String toast) throws Exception {
		later();
		shadowOf(a).receiveResult(request, code, data);
		if (toast != null) {
			// startsWith is used because some failure toasts end with detail from the provider;
			// the toast text is also the assert message.
			assertTrue(toast(), toast().startsWith(toast));
		} else {
			waitFor(a::isFinishing);
			// matches covers the whole event string, for example "login {...,"nick":"line_12"}".
			assertTrue(events.get(0), events.get(0).matches("login .*\"nick\":\"" + type + "_\\d+\"}"));
		}
	}

	@Test
	public void lineLogin() throws Exception {
		Intent request = start(R.id.s_7wtv_line, "line");
		// For LINE, a "cancel" extra means cancelled, no user_id means failure, and user_id with
		// display_name logs in.
		result(request, RESULT_OK, new Intent().putExtra("cancel", true), "授权已取消");
		result(request, RESULT_OK, new Intent(), "授权失败");
		result(request, RESULT_OK, new Intent().putExtra("user_id", "U1").putExtra("display_name", "Kim"), null);
	}

	@Test
	public void facebookLogin() throws Exception {
		Intent request = start(R.id.s_7wtv_facebook, "facebook");
		// Facebook treats RESULT_CANCELED as a cancel, and an OK result with no user as a failure.
		result(request, RESULT_CANCELED, null, "授权已取消");
		result(request, RESULT_OK, new Intent(), "授权失败: ");
		result(request, RESULT_OK, new Intent().putExtra("user_id", "F1").putExtra("display_name", "Kim"), null);
	}

	@Test
	public void googleLogin() throws Exception {
		Intent request = start(R.id.s_7wtv_google, "google");
		// Google reports a canceled result with no data as a failure with the INTERNAL_ERROR code;
		// a NETWORK_ERROR status gives the network message.
		result(request, RESULT_CANCELED, null, "授权失败\nfailed code=" + CommonStatusCodes.INTERNAL_ERROR);
		result(request, RESULT_OK, new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR)),
				"授权失败\n網絡無法請求");
		GoogleSignInAccount user = GoogleSignInAccount.zaa(
				"{\"id\":\"G1\",\"displayName\":\"Kim\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o\"}");
		// The account with id G1 goes in the googleSignInAccount extra, which completes the login.
		result(request, RESULT_OK, new Intent().putExtra("googleSignInAccount", user), null);
	}
}
