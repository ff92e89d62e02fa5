/*
 * Tests the phone-binding screen, an activity that RaldaTorSDK.BoundPhone starts. The first test
 * runs the SMS round trip against the stub server, reading back the code it sent. The second
 * builds the activity alone to check the 3-4-4 formatting, the cursor placement and the local
 * checks made before any request.
 */
package com.raldator.sdk.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.RaldaTorSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BoundPhoneDialogTest extends GameHarness {

	/** Code by sms (bind), a wrong code refused, the right one binds and closes. */
	@Test
	public void bindsPhoneWithSmsCode() throws Exception {
		register("p");
		RaldaTorSDK.BoundPhone();
		BoundPhoneDialog bind = next(game, BoundPhoneDialog.class);
		EditText phone = bind.findViewById(R.id.ed_user), code = bind.findViewById(R.id.et_code);
		phone.setText("13812345678");
		bind.findViewById(R.id.btn_get_code).performClick();
		assertEquals(game.getString(R.string.str_verification_code_send_success_hint), toast(1));
		String right = server.lastCode("13812345678");
		// The wrong code drops the first digit and appends a digit different from it, e.g. 482913
		// becomes 829131. The length stays the same and the result can never equal the right code.
		code.setText(right.substring(1) + (right.charAt(0) == '1' ? '2' : '1'));
		bind.findViewById(R.id.btn_bound).performClick();
		assertEquals("驗證碼錯誤或已過期", toast(2));
		assertFalse(bind.isFinishing());
		code.setText(right);
		bind.findViewById(R.id.btn_bound).performClick();
		assertEquals(game.getString(R.string.str_binding_success_hint), toast(3));
		// The screen closes after the success toast, so the test waits for it to finish.
		waitFor(bind::isFinishing);
	}

	/** 3-4-4 grouping with the cursor after the edit; the number's checks before /bind. */
	@Test
	public void phoneIsGroupedAndChecked() throws Exception {
		BoundPhoneDialog bind = Robolectric.buildActivity(BoundPhoneDialog.class).setup().get();
		EditText phone = bind.findViewById(R.id.ed_user), code = bind.findViewById(R.id.et_code);
		// Appending one character at a time makes the formatter run after each edit.
		for (char c : "13812345678".toCharArray()) phone.append(String.valueOf(c));
		assertEquals("138 1234 5678", phone.getText().toString());
		assertEquals(13, phone.getSelectionStart());
		// Deleting index 5, the 2 of 1234, regroups the remaining digits and leaves the cursor at
		// 5, where the edit was.
		phone.getText().delete(5, 6);
		assertEquals("138 1345 678", phone.getText().toString());
		assertEquals(5, phone.getSelectionStart());
		// Inserting at the front shifts every group by one digit and puts the cursor just after
		// the new 9.
		phone.getText().insert(0, "9");
		assertEquals("913 8134 5678", phone.getText().toString());
		assertEquals(1, phone.getSelectionStart());
		// Text with spaces in the wrong places is regrouped as a whole.
		phone.setText("1 38 12345678");
		assertEquals("138 1234 5678", phone.getText().toString());

		// An empty code is refused first. Then a number starting with 2 is refused as illegal,
		// both without a request.
		bind.findViewById(R.id.btn_bound).performClick();
		assertEquals(bind.getString(R.string.str_phone_number_or_verification_code_not_null_hint), toast(1));
		code.setText("123456");
		phone.setText("23812345678");
		bind.findViewById(R.id.btn_bound).performClick();
		assertEquals(bind.getString(R.string.str_illegal_phone_number_hint), toast(2));
	}
}
