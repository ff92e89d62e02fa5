/*
 * Drives a guest login through the login screen and checks what follows it: the bind-phone prompt,
 * the saved account list, the update dialog, the welcome hint, the notice and floating windows,
 * and the login event. The @After hook sets the server's release back to zero with empty text, so
 * the update dialog set up here is not carried into other tests. Order matters here, because the
 * login event is sent only once the bind prompt is closed.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class AfterLoginTest extends GameHarness {

	@After
	public void noRelease() {
		// Runs after each test, whether it passed or failed.
		server.setRelease(0, 0, "", "");
	}

	/** A guest login (auth 1) through the login screen, then all that follows it. */
	@Test
	public void guestLoginShowsHintsAndBindPrompt() throws Exception {
		// Release 2 with type 0 is above the threshold of 1, so a declinable update dialog is
		// expected after login, carrying "new things" as its message.
		server.setRelease(2, 0, "new things", "http://127.0.0.1:18080/dl");
		ConfigUtil cfg = ConfigUtil.ins(game);
		cfg.storeIntShareData(NewLoginActivity.IS_PROTOCOL_FIRST, 1);
		NewLoginActivity login = openLogin();
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.tv_other_login).performClick();
		Dialog fast = ShadowDialog.getLatestDialog();
		((CheckBox) fast.findViewById(R.id.raldator_mobile_reg_rb)).setChecked(true);
		fast.findViewById(R.id.raldator_dialog_btn2).performClick();
		// The bind dialog appears only after the login request returns, so the test waits for it
		// instead of reading the latest dialog at once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
		Dialog bound = ShadowDialog.getLatestDialog();

		String user = UserInfo.getUsername(cfg);
		assertTrue(user.startsWith("guest"));
		// The guest name is also saved as the first entry of the stored account list.
		assertEquals(user, AccountParse.stringToList(UserInfo.getAccount(cfg)).get(0).getAccount());
		assertEquals(game.getString(R.string.str_binding_phone_number_to_data_security),
				((TextView) bound.findViewById(R.id.tv_bound_info)).getText().toString());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertTrue(Shadow.<ShadowAlertDialog>extract(update).getMessage().toString().contains("new things"));
		// welcome hint (Crouton on the game), notice layer and floating button (windows)
		TextView hint = game.findViewById(R.id.raldator_account_hint_tv);
		assertEquals("歡迎回來，" + user, hint.getText().toString());
		// Robolectric's shadow window manager lists every view added as a window; the loop ORs
		// over all of them, so the notice layer and the floating ImageView may come in any order.
		List<View> windows = Shadow.<ShadowWindowManagerImpl>extract(game.getSystemService(WindowManager.class)).getViews();
		boolean notice = false, floating = false;
		for (View v : windows) {
			notice |= v.findViewById(R.id.raldator_notice_tv) != null;
			floating |= v instanceof android.widget.ImageView;
		}
		assertTrue(notice && floating);
		// While the bind prompt is open no event has been sent; closing it reports exactly one
		// login, carrying the user id, and finishes the login screen.
		assertTrue(events.isEmpty());
		bound.findViewById(R.id.btn_bound_exit).performClick();
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("login ") && events.get(0).contains(UserInfo.getUserid(cfg)));
		assertTrue(login.isFinishing());
	}
}
