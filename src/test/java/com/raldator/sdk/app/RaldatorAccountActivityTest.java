/*
 * Tests login by account and password. The button is enabled only when both fields hold non-blank
 * text, and spaces around the name are dropped, since " t3acc " reaches t3acc. A wrong password
 * shows the server's error and keeps the screen, while the right one logs in, saves the account
 * and finishes without reopening the login choice. The second test checks that back reopens the
 * choice exactly once.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.caldario.issue.WGChannelAgent;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RaldatorAccountActivityTest extends GameHarness {

	@Test
	public void accountLoginChecksInputAndPassword() throws Exception {
		// The account is created directly on the server with password pw1.
		call("/register", "user", "t3acc", "pass", "pw1", "verify", "pw1");
		WGChannelAgent.getInstance().login("");
		RaldatorAccountActivity a = Robolectric.setupActivity(RaldatorAccountActivity.class);
		// Clears launches made during setup, so the final null check sees only what the login
		// starts.
		shadowOf(a).clearNextStartedActivities();
		EditText user = a.findViewById(R.id.et_login_account), pass = a.findViewById(R.id.et_login_pass);
		Button login = a.findViewById(R.id.btn_login);
		user.setText(" t3acc ");
		pass.setText("  ");
		assertFalse(login.isEnabled());
		// performClick runs the listener even on a disabled view, so the empty-field toast is
		// reached.
		login.performClick();
		assertEquals("账号或密码不能为空", toast());
		pass.setText("bad");
		assertTrue(login.isEnabled());
		later();
		login.performClick();
		waitFor(() -> "賬號或密碼錯誤".equals(toast()));
		assertFalse(a.isFinishing());
		pass.setText("pw1");
		later();
		login.performClick();
		waitFor(a::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(events.toString().contains("\"nick\":\"t3acc\""));
		assertTrue(UserInfo.getAccount(ConfigUtil.ins(a)).contains("t3acc"));
		assertNull(shadowOf(a).getNextStartedActivity()); // no way back to NewLoginActivity
	}

	@Test
	public void backOpensTheLoginChoiceOnce() {
		RaldatorAccountActivity a = Robolectric.setupActivity(RaldatorAccountActivity.class);
		shadowOf(a).clearNextStartedActivities();
		// The down event alone finishes the screen and opens the choice; the up event returns
		// false.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the release runs no default back handling, which would finish, and so reopen, again
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A second null shows that the choice screen was started only once.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
