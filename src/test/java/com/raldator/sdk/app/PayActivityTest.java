/*
 * Follows a purchase from the game. Paying while logged out opens the login screen. After
 * register, the pay screen is driven through a failed order request, the ID-card prompt, a store
 * refusal and an unpaid order check on resume, and then close and back on fresh screens. The
 * listener records each callback in heard. Screens built later without a listener still add
 * "error" to it, so the asserts show which paths report an outcome.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.dialog.BoundCardDialog;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.net.HttpImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PayActivityTest extends GameHarness {

	/**
	 * Callback names in order of arrival, compared as the list's string, such as "[error, error]".
	 */
	private final List<String> heard = new ArrayList<>();
	private final IPayListener listener = new IPayListener() {
		public void success() { heard.add("success"); }
		public void error() { heard.add("error"); }
	};

	/** Login first; /pay asks for the ID card (auth 2); the order is checked on return, unpaid here; close and back report the error. */
	@Test
	public void payScreen() throws Exception {
		// Without a login this call opens NewLoginActivity instead of the pay screen.
		RaldaTorSDK.startPay(game, listener, "60 Gold", "6.0", "cp1", "1");
		assertEquals(NewLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		register("pay");
		RaldaTorSDK.startPay(game, null, true, "sku1", "60 Gold", "6.0", "cp1", "1");
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		PayActivity pay = c.get();
		assertEquals("60 Gold", ((TextView) pay.findViewById(R.id.raldator_pay_order)).getText().toString());
		HttpImpl.API_URL = "http://127.0.0.1:1"; // nothing listens there: the order request fails
		pay.findViewById(R.id.raldator_pay_btn).performClick();
		waitFor(() -> "网络中断，请检查网络".equals(toast()));
		// After the failed request no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With API_URL null, the next click reaches the test server again.
		HttpImpl.API_URL = null;
		later();
		pay.findViewById(R.id.raldator_pay_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
		Dialog bound = ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.str_unbinding_cant_consume), ((TextView) bound.findViewById(R.id.tv_bound_info)).getText().toString());
		// Going to bind from this prompt opens the ID-card dialog; submitting a name and card
		// number closes it without any pay callback.
		bound.findViewById(R.id.btn_goto_bound).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof BoundCardDialog);
		((EditText) card.findViewById(R.id.et_name)).setText("王小明");
		((EditText) card.findViewById(R.id.et_card)).setText("A123456789");
		card.findViewById(R.id.btn).performClick();
		waitFor(() -> !card.isShowing());
		assertEquals("[]", heard.toString());
		// After binding, the order reaches the store step, whose refusal shows as a toast; heard
		// stays empty.
		pay.findViewById(R.id.raldator_pay_btn).performClick();
		waitFor(() -> "商品金额过大，无法支付".equals(ShadowToast.getTextOfLatestToast())); // the stand-in store sells nothing
		assertEquals("[]", heard.toString());
		// On resume the order is checked and, being unpaid, the screen finishes, still with no
		// callback.
		c.pause().resume();
		waitFor(pay::isFinishing);
		assertEquals("[]", heard.toString());

		pay = Robolectric.buildActivity(PayActivity.class, PayActivity.newInstance(game, true, "sku1", "a", "6.0", "cp2", "1", "")).setup().get();
		// Close finishes the screen and reports nothing, since heard gets its first entry only
		// from the back press below.
		pay.findViewById(R.id.iv_close).performClick();
		assertTrue(pay.isFinishing());
		pay = Robolectric.buildActivity(PayActivity.class, PayActivity.newInstance(game, true, "sku1", "a", "6.0", "cp3", "1", "")).setup().get();
		// onBackPressed and the back key each add one error; the key also finishes the screen.
		pay.onBackPressed();
		assertEquals("[error]", heard.toString());
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
		assertEquals("[error, error]", heard.toString());
	}
}
