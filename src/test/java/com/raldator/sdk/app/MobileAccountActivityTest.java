/*
 * Tests the mobile-number screen. It first asks for a number, then, depending on the server's
 * answer, shows either the register-by-code panel or the login panel with code and password tabs.
 * The first test follows a new number through registration and the inviter code sent with it, then
 * code login for numbers with and without a password. The second test checks the number
 * formatting, Util.checkMobile, and the country-code picker. Most assertions are about which panel
 * is visible, read through shown.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldario.issue.WGChannelAgent;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileAccountActivityTest extends GameHarness {

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	@Test
	public void newNumberRegistersByCodeThenLogsInByCode() throws Exception {
		final String phone = "13731000002";
		WGChannelAgent.getInstance().login("");
		final MobileAccountActivity m = Robolectric.setupActivity(MobileAccountActivity.class);
		((EditText) m.findViewById(R.id.raldator_mobile_verify_number)).setText(phone);
		m.findViewById(R.id.raldator_mobile_verify_next).performClick();
		final TextView resend = m.findViewById(R.id.raldator_mobile_reg_code);
		// For a new number a code is sent at once and the counter starts at 60, so reaching "60"
		// means the register panel is ready.
		waitFor(() -> "60".equals(resend.getText().toString()));
		assertTrue(shown(m.findViewById(R.id.raldator_mobile_reg_rl)));
		// The number is shown grouped 3-4-4.
		assertEquals("当前手机号：137 3100 0002", ((TextView) m.findViewById(R.id.raldator_mobile_reg_tv)).getText());
		((EditText) m.findViewById(R.id.raldator_mobile_reg_et)).setText(server.lastCode(phone));
		// installed through an invitation: the install lookup's inviter code goes out as "inv"
		List<Map<String, String>> sent = new ArrayList<>();
		// Recording starts before the register click, so the first captured request is the
		// register one and its "inv" field can be read.
		recordRequests(m, "api", sent);
		// mPromoCode is set by reflection to INV7 just before the click.
		setField(m, "mPromoCode", "INV7");
		m.findViewById(R.id.raldator_mobile_reg_btn).performClick();
		assertEquals("INV7", sent.get(0).get("inv"));
		waitFor(m::isFinishing);
		assertTrue(events.get(0).contains("\"nick\":\"" + phone + "\""));
		// a number with a password, set through the reset
		final String withPass = "13731000003";
		// This number gets a password through code login, which registers it, then a reset code
		// and /resets with password "pw".
		call("/sms", "user", withPass, "type", "login");
		call("/mobile", "user", withPass, "code", server.lastCode(withPass));
		call("/sms", "user", withPass, "type", "reset");
		call("/resets", "user", withPass, "pass", "pw", "code", server.lastCode(withPass));
		// no password yet: only code login is offered
		ActivityController<MobileAccountActivity> cc = Robolectric.buildActivity(MobileAccountActivity.class).setup();
		final MobileAccountActivity c = cc.get();
		EditText number = c.findViewById(R.id.raldator_mobile_verify_number);
		number.setText(phone);
		c.findViewById(R.id.raldator_mobile_verify_next).performClick();
		waitFor(() -> shown(c.findViewById(R.id.raldator_mobile_login_rl)));
		assertTrue(shown(c.findViewById(R.id.raldator_mobile_login_code_rl)));
		// The first number has no password, so its password tab refuses with a toast and the
		// password panel stays hidden.
		later();
		c.findViewById(R.id.raldator_mobile_login_btn_pass).performClick();
		assertEquals("该账号未设置密码，请使用验证码登录", toast());
		assertFalse(shown(c.findViewById(R.id.raldator_mobile_login_pass_rl)));
		// back, then the number with a password: its password tab opens
		c.findViewById(R.id.raldator_mobile_login_back).performClick();
		number.setText(withPass);
		c.findViewById(R.id.raldator_mobile_verify_next).performClick();
		waitFor(() -> shown(c.findViewById(R.id.raldator_mobile_login_rl)));
		c.findViewById(R.id.raldator_mobile_login_btn_pass).performClick();
		assertTrue(shown(c.findViewById(R.id.raldator_mobile_login_pass_rl)));
		c.findViewById(R.id.raldator_mobile_login_back).performClick();
		number.setText(phone);
		c.findViewById(R.id.raldator_mobile_verify_next).performClick();
		waitFor(() -> shown(c.findViewById(R.id.raldator_mobile_login_rl)));
		// registering from here and coming back: the code field takes input again
		c.findViewById(R.id.raldator_mobile_login_reg).performClick();
		// Leaving for registration and coming back runs the whole lifecycle; the code field must
		// still be focusable in touch mode afterwards.
		cc.pause().stop().restart().start().resume();
		assertTrue(c.findViewById(R.id.raldator_mobile_login_code_et).isFocusableInTouchMode());
		final TextView send = c.findViewById(R.id.raldator_mobile_login_code_btn);
		send.performClick();
		waitFor(() -> "60".equals(send.getText().toString()));
		((EditText) c.findViewById(R.id.raldator_mobile_login_code_et)).setText(server.lastCode(phone));
		c.findViewById(R.id.raldator_mobile_login_btn).performClick();
		waitFor(c::isFinishing);
		// There are two events in all, the registration login and this code login; the number with
		// a password only had its tab opened.
		assertEquals(2, events.size());
	}

	@Test
	public void numberIsFormattedCheckedAndGetsCountryCode() throws Exception {
		// Eleven digits starting 13 or 19 pass; a 12 start, ten or twelve digits, and null all
		// fail.
		assertTrue(Util.checkMobile("13812345678") && Util.checkMobile("19912345678"));
		assertFalse(Util.checkMobile("12812345678") || Util.checkMobile("1381234567")
				|| Util.checkMobile("138123456789") || Util.checkMobile(null));
		final MobileAccountActivity m = Robolectric.setupActivity(MobileAccountActivity.class);
		EditText number = m.findViewById(R.id.raldator_mobile_verify_number);
		// Digits are inserted one by one at the cursor, as typing would insert them. The formatter
		// adds the spaces, and the cursor ends at 13, after the last digit.
		for (char ch : "13812345678".toCharArray()) number.getText().insert(number.getSelectionEnd(), "" + ch);
		assertEquals("138 1234 5678", number.getText().toString());
		assertEquals(13, number.getSelectionEnd());
		// Deleting index 4, the "1" after the first space, reflows the digits to "138 2345 678"
		// and leaves the cursor at 4.
		number.getText().delete(4, 5);
		assertEquals("138 2345 678", number.getText().toString());
		assertEquals(4, number.getSelectionEnd());
		// A number starting 128 fails the check before the country code is changed.
		number.setText("128 1234 5678");
		View next = m.findViewById(R.id.raldator_mobile_verify_next);
		next.performClick();
		assertEquals("请输入正确的手机号", toast());
		m.findViewById(R.id.tvCountryCode).performClick();
		// Item 1 of the picker is 852, which sets Util.mCountryCode and the label "+852".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(852, Util.mCountryCode);
		assertEquals("+852", ((TextView) m.findViewById(R.id.tvCountryCode)).getText());
		number.setText("");
		later();
		next.performClick();
		assertEquals("手机号不能为空", toast());
		// Under 852 the 11-digit rule does not apply, so a 7-digit number passes and a code is
		// sent to it.
		number.setText("5731001");
		next.performClick();
		waitFor(() -> server.lastCode("5731001") != null); // any length goes outside 86
		assertTrue(shown(m.findViewById(R.id.raldator_mobile_reg_rl)));
	}
}
