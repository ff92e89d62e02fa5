/*
 * Checks the SDK's startup and login-screen state: the settings read at init, the main-process
 * check, the server settings stored when the login screen opens, token login from a stored
 * session, and how each screen that saves accounts handles repeats. The last test calls the
 * private saveAccount of three activities through reflection. It therefore depends on that exact
 * name and on the (String, String, String) signature in each of them.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class LoginTest extends GameHarness {

	@Test
	public void initReadsSettings() {
		assertEquals("10086", RaldaTorSDK.mGame);
		assertEquals("b7e1c2d94f3a8e6051d2c7a9f4e8b3d6", RaldaTorSDK.mKey);
		assertEquals("http://127.0.0.1:18080", HttpImpl.API_SERVER);
		assertTrue(RaldaTorSDK.isMainProcess()); // OpenInstall starts here
		// Replacing the process list with one entry that has this pid and a ":remote" name makes
		// the check return false.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.pid = android.os.Process.myPid();
		other.processName = game.getPackageName() + ":remote";
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
		assertFalse(RaldaTorSDK.isMainProcess());
	}

	@Test
	public void loginScreenKeepsServerSettings() throws Exception {
		NewLoginActivity a = openLogin();
		ConfigUtil cfg = ConfigUtil.ins(a);
		assertEquals("http://127.0.0.1:18080", HttpImpl.API_URL);
		assertEquals("Raldator@raldator_service@0800-000-000", HttpImpl.NAME);
		assertEquals("[\"@raldator\"]", cfg.getStringShareData("line"));
		assertEquals("[\"fb.me\\/raldator\"]", cfg.getStringShareData("facebook"));
		assertEquals("[\"service@raldator.example\"]", cfg.getStringShareData("email"));
		assertTrue(cfg.getStringShareData(NewLoginActivity.PROTOCOL).contains("《隱私政策》"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.raldator_login_fl).getVisibility());
	}

	@Test
	public void storedTokenLogsIn() throws Exception {
		ConfigUtil cfg = ConfigUtil.ins(game);
		// An unknown token stored as the session is tried when the login screen opens; the server
		// rejects it, so no event is sent and the screen stays open.
		UserInfo.setUserInfo(cfg, "old", "0123456789abcdef", "100001");
		NewLoginActivity a = openLogin();
		waitFor(() -> toast() != null);
		assertEquals("登錄已失效，請重新登錄", toast()); // the server's answer to an unknown token (code 400)
		assertTrue(events.isEmpty());
		assertFalse(a.isFinishing());

		// After register, the stored session belongs to the new account, so the second login
		// screen logs in from it without any input.
		LoginInfo me = register("t2auto");
		HttpImpl.API_URL = null;
		a = openLogin();
		waitFor(() -> !events.isEmpty());
		// The event text is passed as the assert message, so a failure shows it.
		assertTrue(events.get(0), events.get(0).contains("\"uid\":\"" + me.userid + "\""));
		assertTrue(a.isFinishing());
		// The token login also saves the account name as the first entry of the list.
		assertEquals(me.user, AccountParse.stringToList(UserInfo.getAccount(cfg)).get(0).getAccount());
	}

	/** Each screen that saves the account list keeps one entry per account, the latest last. */
	@Test
	public void savedAccountsOncePerAccountLatestLast() throws Exception {
		HttpImpl.API_URL = HttpImpl.API_SERVER;
		ConfigUtil cfg = ConfigUtil.ins(game);
		for (Class<? extends Activity> type : java.util.Arrays.asList(NewLoginActivity.class,
				RaldatorAccountActivity.class, MobileAccountActivity.class)) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			// The list is emptied before each screen, so each type is checked on its own.
			UserInfo.setAccount(cfg, "");
			Method save = type.getDeclaredMethod("saveAccount", String.class, String.class, String.class);
			save.setAccessible(true);
			save.invoke(screen, "a", "t1", "1");
			save.invoke(screen, "b", "t2", "2");
			// Worked case: a, then b, then a again with token t3, then an empty name. The repeat
			// of a moves it to the end with its new token, and the empty name is not kept. The
			// list is therefore [b, a(t3, 1)].
			save.invoke(screen, "a", "t3", "1");
			save.invoke(screen, "", "t4", "4");
			List<Account> list = AccountParse.stringToList(UserInfo.getAccount(cfg));
			assertEquals(type.getSimpleName(), 2, list.size());
			assertEquals("b", list.get(0).getAccount());
			assertEquals("a", list.get(1).getAccount());
			assertEquals("t3", list.get(1).getToken());
			assertEquals("1", list.get(1).getUserid());
		}
	}
}
