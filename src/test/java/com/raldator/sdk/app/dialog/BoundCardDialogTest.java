/*
 * Exercises the card-binding dialog that RaldaTorSDK.BoundCard opens for a freshly registered
 * user, filling the name and card fields and reading the toasts the harness counts. The success
 * callback is a counter, so the test can prove it runs once on binding and not at all when the
 * dialog is left through the exit icon.
 */
package com.raldator.sdk.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.RaldaTorSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BoundCardDialogTest extends GameHarness {

	/** Name and card number -> /card -> the listener hears success; empty fields are refused. */
	@Test
	public void bindsCard() throws Exception {
		register("c");
		final int[] success = {0};
		RaldaTorSDK.BoundCard(game, () -> success[0]++);
		Dialog card = ShadowDialog.getLatestDialog();
		EditText name = card.findViewById(R.id.et_name), no = card.findViewById(R.id.et_card);
		name.setText("王小明");
		// With only the name filled the button is disabled, yet performClick still reaches its
		// handler, which answers with the empty-field toast as toast 1.
		assertFalse(card.findViewById(R.id.btn).isEnabled());
		card.findViewById(R.id.btn).performClick();
		assertEquals(game.getString(R.string.str_name_and_id_number_not_null_hint), toast(1));
		no.setText("A123456789");
		assertTrue(card.findViewById(R.id.btn).isEnabled());
		card.findViewById(R.id.btn).performClick();
		assertEquals(game.getString(R.string.str_binding_success_hint), toast(2));
		assertFalse(card.isShowing());
		assertEquals(1, success[0]);

		// A second dialog closed with the exit icon leaves the counter at 1.
		RaldaTorSDK.BoundCard(game, () -> success[0]++);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_exit).performClick();
		assertEquals(1, success[0]);
	}
}
