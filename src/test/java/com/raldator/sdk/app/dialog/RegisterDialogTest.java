/*
 * Opens the account activity with the register extra, which shows RegisterDialog, and walks
 * through its input checks before a successful registration. Toasts are read in the order they
 * appear. recordRequests, together with a reflected mPromoCode, proves that the inviter code goes
 * out as inv.
 */
package com.raldator.sdk.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldario.issue.WGChannelAgent;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.RaldatorAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterDialogTest extends GameHarness {

	@Test
	public void registerChecksInputThenLogsIn() throws Exception {
		WGChannelAgent.getInstance().login("");
		Intent intent = new Intent(game, RaldatorAccountActivity.class).putExtra("register", true);
		RaldatorAccountActivity a = Robolectric.buildActivity(RaldatorAccountActivity.class, intent).setup().get();
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof RegisterDialog && d.isShowing());
		EditText user = d.findViewById(R.id.et_account), pass = d.findViewById(R.id.et_pass),
				verify = d.findViewById(R.id.et_verify);
		CheckBox terms = d.findViewById(R.id.rb_register);
		Button register = d.findViewById(R.id.btn_register);
		user.setText("t3reg");
		pass.setText("pw");
		// A verify field of only spaces counts as empty: the button stays disabled, and a click
		// gives the empty account-or-password toast.
		verify.setText("   ");
		assertFalse(register.isEnabled());
		register.performClick();
		assertEquals("账号或密码不能为空", toast());
		verify.setText("pw2");
		assertTrue(register.isEnabled());
		// The terms box gates the button as well.
		terms.setChecked(false);
		assertFalse(register.isEnabled());
		terms.setChecked(true);
		later();
		// pw2 differs from pw, so the mismatch toast follows.
		register.performClick();
		assertEquals("两次输入的密码不一致", toast());
		// Surrounding spaces are trimmed, since " pw " then matches pw and registration goes
		// through.
		verify.setText(" pw ");
		// installed through an invitation: the install lookup's inviter code goes out as "inv"
		List<Map<String, String>> sent = new ArrayList<>();
		recordRequests(d, "loginAPI", sent);
		setField(d, "mPromoCode", "INV7");
		later();
		register.performClick();
		assertEquals("INV7", sent.get(0).get("inv"));
		// Success finishes the activity, closes the dialog, shows the success toast and sends a
		// login event with the new nick.
		waitFor(a::isFinishing);
		assertFalse(d.isShowing());
		assertEquals("注册成功", toast());
		assertTrue(events.toString().contains("\"nick\":\"t3reg\""));
	}
}
