/*
 * Tests static SDK entry points: the update dialog's show rules, logout clearing the session and
 * signing out, and role upload. Sign-outs are observed from outside. The Google one is seen
 * through the stored last-signed-in account, and the other through the task count of AsyncTask's
 * thread pool. Role upload is checked by reading the server's accounts map by reflection, which
 * ties the test to the server's field names.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.caldario.issue.WGChannelAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class RaldaTorSDKTest extends GameHarness {

	/** Shown only above yooxun_sdk_update_num (1); type 0 declinable, type 1 forced, others nothing. */
	@Test
	public void updateDialogRules() {
		String url = "http://127.0.0.1:18080/dl";
		// Release 1 is not above the threshold, and type 2 is neither declinable nor forced, so
		// neither call shows a dialog.
		RaldaTorSDK.updateDialog(game, 1, 0, "fixes", url);
		RaldaTorSDK.updateDialog(game, 2, 2, "fixes", url);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		RaldaTorSDK.updateDialog(game, 2, 0, "fixes", url);
		AlertDialog free = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(free).isCancelable());
		// The negative button dismisses the declinable dialog; idling the looper lets the
		// dismissal run before isShowing is read.
		free.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(free.isShowing());
		RaldaTorSDK.updateDialog(game, 2, 1, "fixes", url);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertTrue(shadowOf(forced).getMessage().toString().contains("fixes"));
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Positive starts an activity whose data is the download url.
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(game).getNextStartedActivity().getDataString());
	}

	/** The session is cleared; Google and LINE sign-outs start only for such usernames. */
	@Test
	public void exitLoginClearsSessionAndSignsOut() throws Exception {
		ConfigUtil cfg = ConfigUtil.ins(game);
		Storage.getInstance(game).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN);
		// getTaskCount grows by one for each task submitted to the pool, so comparing it before
		// and after shows whether exitLogin started background work.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long tasks = pool.getTaskCount();
		// A guest username: the session is cleared, the Google account stays and no task starts.
		UserInfo.setUserInfo(cfg, "guest7", "tok", "7");
		RaldaTorSDK.exitLogin(game);
		assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
		assertEquals(tasks, pool.getTaskCount());
		// A username holding both google and line: the Google account is removed and exactly one
		// pool task starts.
		UserInfo.setUserInfo(cfg, "google_line_8", "tok", "8");
		RaldaTorSDK.exitLogin(game);
		assertNull(GoogleSignIn.getLastSignedInAccount(game));
		assertEquals(tasks + 1, pool.getTaskCount());
		// Username, token and user id are all empty afterwards.
		assertEquals("", UserInfo.getUsername(cfg) + UserInfo.getToken(cfg) + UserInfo.getUserid(cfg));

		// a Google login through the login screen, then logout from the game, signs out of Google
		NewLoginActivity a = openLogin();
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.s_7wtv_google).performClick();
		GoogleSignInAccount user = GoogleSignInAccount.zaa(
				"{\"id\":\"G2\",\"displayName\":\"Mei Lin\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o\"}");
		// The account is saved as the sign-in screen saves it, so the later logout has a stored
		// account to remove.
		zzp.zzd(game).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, user); // kept as the sign-in screen keeps it
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("googleSignInAccount", user));
		waitFor(a::isFinishing);
		// Logout from the game side after a Google login clears the stored Google account.
		WGChannelAgent.getInstance().logout("");
		assertNull(GoogleSignIn.getLastSignedInAccount(game));
	}

	/** Both forms reach /role under the session's account. */
	@Test
	public void uploadRoleBothForms() throws Exception {
		String uid = register("role").userid;
		RaldaTorSDK.uploadRole(game, "Hero", "1", 10, 10001L, "Zone 1");
		RaldaTorSDK.uploadRole(game, "Mage", "2", 3, "g2", "Zone 2");
		// Reads the roles map of this uid's entry on the server; field names "accounts" and
		// "roles" must match the server class.
		Map<?, ?> roles = (Map<?, ?>) field(field(server, "accounts", Map.class).get(uid), "roles", Map.class);
		// The check waits until both roles arrive, reading the size while holding the server's
		// lock.
		waitFor(() -> { synchronized (server) { return roles.size() == 2; } });
		// Roles are keyed gid@server: gid 10001 on server 1 gives "10001@1", and the long and
		// string gid forms are stored alike.
		assertEquals("{name=Hero, server=1, level=10, gid=10001, area=Zone 1}", roles.get("10001@1").toString());
		assertEquals("{name=Mage, server=2, level=3, gid=g2, area=Zone 2}", roles.get("g2@2").toString());
	}

	/**
	 * Reads a private field by name and casts it to type; getDeclaredField finds only fields
	 * declared on the object's own class, not inherited ones.
	 */
	private static <T> T field(Object o, String name, Class<T> type) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(o));
	}
}
