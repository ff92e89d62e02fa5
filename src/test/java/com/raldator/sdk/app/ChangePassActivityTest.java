/*
 * Walks the forgotten-password screen that is reached from the account login. The number is first
 * created on the server through SMS-code login. The test then checks the empty-field toasts, the
 * 60-second resend countdown, a wrong code and then the right one, and finally logs in with the
 * new password on the mobile screen. The main looper moves only when the test idles it, so the
 * countdown is stepped by hand.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldario.issue.WGChannelAgent;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ChangePassActivityTest extends GameHarness {

	@Test
	public void resetPasswordBySmsCode() throws Exception {
		final String phone = "13731000001";
		// An SMS-code login registers the number on the server, so the reset has an account to act
		// on.
		call("/sms", "user", phone, "type", "login");
		call("/mobile", "user", phone, "code", server.lastCode(phone));
		RaldatorAccountActivity login = Robolectric.setupActivity(RaldatorAccountActivity.class);
		login.findViewById(R.id.ll_forget).performClick();
		final ChangePassActivity a = next(login, ChangePassActivity.class);
		final Button get = a.findViewById(R.id.btn_get_code);
		Button submit = a.findViewById(R.id.btn_submit);
		EditText account = a.findViewById(R.id.et_change_account), code = a.findViewById(R.id.et_pass_code),
				pass = a.findViewById(R.id.et_pass_change);
		get.performClick();
		assertEquals("账号不能为空", toast());
		account.setText(phone);
		later();
		get.performClick();
		// A sent code starts the counter at 60 and disables the button until the count ends.
		waitFor(() -> "60".equals(get.getText().toString()));
		assertFalse(get.isEnabled());
		assertEquals("验证码发送成功", toast());
		// Ten seconds of looper time take the counter from 60 to 50, one step per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50", get.getText().toString());
		pass.setText("newpw");
		later();
		submit.performClick();
		assertEquals("账号、验证码或新密码不能为空", toast());
		// A leading "0" makes the code wrong while every field stays filled, so the server's
		// rejection is reached instead of the local empty check.
		code.setText("0" + server.lastCode(phone));
		later();
		submit.performClick();
		waitFor(() -> "驗證碼錯誤或已過期".equals(toast()));
		assertFalse(a.isFinishing());
		code.setText(server.lastCode(phone));
		later();
		submit.performClick();
		waitFor(a::isFinishing);
		assertEquals("密码重置成功", toast());
		// After the full 60 seconds the button shows its first label again and is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", get.getText().toString());
		assertTrue(get.isEnabled());
		// the number now has a password: the mobile screen offers password login (/login)
		WGChannelAgent.getInstance().login("");
		final MobileAccountActivity m = Robolectric.setupActivity(MobileAccountActivity.class);
		((EditText) m.findViewById(R.id.raldator_mobile_verify_number)).setText(phone);
		m.findViewById(R.id.raldator_mobile_verify_next).performClick();
		// The number now has a password, so the login panel opens and the password field can be
		// used.
		waitFor(() -> m.findViewById(R.id.raldator_mobile_login_rl).getVisibility() == View.VISIBLE);
		((EditText) m.findViewById(R.id.raldator_mobile_login_pass_et)).setText("newpw");
		m.findViewById(R.id.raldator_mobile_login_btn).performClick();
		waitFor(m::isFinishing);
		assertTrue(events.toString().contains("login {"));
	}
}
