/*
 * Drives the login activity's dialogs through GameHarness: the saved-accounts dialog, the terms
 * checkbox with its protocol alert, and guest login. Dialogs are found with showing, and logins
 * are detected through the harness's events list. Saved accounts are kept in ConfigUtil as a
 * string that AccountParse converts to and from a list.
 */
package com.raldator.sdk.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LoginDialogsTest extends GameHarness {

	/**
	 * Not-agree opens a second alert, whose sure button confirms the refusal.
	 */
	private static void refuseProtocol() {
		showing(LoginAlertDialog.class).findViewById(R.id.btn_nu_agree).performClick();
		showing(LoginSecondAlertDialog.class).findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void savedAccountsDialog() throws Exception {
		LoginInfo u1 = register("t2one"), u2 = register("t2two");
		ConfigUtil cfg = ConfigUtil.ins(game);
		// After logout, storing both accounts makes the login screen open on the saved-token
		// dialog, showing u2, the last in the list.
		UserInfo.exitLogin(cfg);
		UserInfo.setAccount(cfg, AccountParse.listToString(new ArrayList<>(Arrays.asList(
				new Account(u1.token, u1.user, u1.userid), new Account(u2.token, u2.user, u2.userid)))));
		openLogin();
		refuseProtocol();
		TokenLoginDialog d = showing(TokenLoginDialog.class);
		TextView name = d.findViewById(R.id.tv_username);
		assertEquals(u2.user, name.getText().toString());
		// In the popup's list, tapping row 0's name selects u1, and row 1's delete removes u2,
		// leaving one row.
		d.findViewById(R.id.iv_open_popup).performClick();
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.raldator_login_po_lv);
		ListAdapter ad = lv.getAdapter();
		ad.getView(0, null, lv).findViewById(R.id.raldator_login_oi_tv).performClick();
		assertEquals(u1.user, name.getText().toString());
		ad.getView(1, null, lv).findViewById(R.id.raldator_login_oi_ib).performClick();
		assertEquals(1, ad.getCount());
		d.findViewById(R.id.btn_login).performClick();
		// Because the protocol was refused above, login asks again, and agreeing sends the token
		// login whose event carries u1's uid.
		showing(LoginAlertDialog.class).findViewById(R.id.btn_agree).performClick();
		waitFor(() -> !events.isEmpty());
		assertTrue(events.get(0), events.get(0).contains("\"uid\":\"" + u1.userid + "\""));
		assertFalse(d.isShowing());
		// After the delete and the login, u1 is the only saved account.
		List<Account> saved = AccountParse.stringToList(UserInfo.getAccount(cfg));
		assertEquals(1, saved.size());
		assertEquals(u1.user, saved.get(0).getAccount());

		// Next time: the token is gone, the list opens with no alert; other login shows the login screen
		NewLoginActivity a = openLogin();
		assertNull(showing(LoginAlertDialog.class));
		d = showing(TokenLoginDialog.class);
		assertEquals(u1.user, ((TextView) d.findViewById(R.id.tv_username)).getText().toString());
		// Other login closes the dialog and reveals the activity's login frame.
		d.findViewById(R.id.rl_other_login).performClick();
		assertFalse(d.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.raldator_login_fl).getVisibility());
	}

	@Test
	public void termsBoxAndProtocolAlertOnce() throws Exception {
		NewLoginActivity a = openLogin();
		View guest = a.findViewById(R.id.tv_other_login);
		// With the checkbox unticked, guest login gives only the tip toast and no alert.
		guest.performClick();
		assertEquals(a.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
		assertNull(showing(LoginAlertDialog.class));
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		guest.performClick();
		LoginAlertDialog alert = showing(LoginAlertDialog.class);
		// The alert's message begins with the protocol text stored under PROTOCOL.
		assertTrue(((TextView) alert.findViewById(R.id.tv_message_content)).getText().toString()
				.startsWith(ConfigUtil.ins(a).getStringShareData(NewLoginActivity.PROTOCOL)));
		alert.findViewById(R.id.btn_nu_agree).performClick();
		// Cancel in the second alert returns to the first, which stays open.
		showing(LoginSecondAlertDialog.class).findViewById(R.id.btn_cancle).performClick();
		assertTrue(alert.isShowing());
		// A confirmed refusal closes the alert without opening guest login.
		refuseProtocol();
		assertFalse(alert.isShowing());
		assertNull(showing(FastLoginDialog.class));
		guest.performClick();
		// Agreeing opens the guest dialog, and its first button closes it again.
		showing(LoginAlertDialog.class).findViewById(R.id.btn_agree).performClick();
		FastLoginDialog fast = showing(FastLoginDialog.class);
		fast.findViewById(R.id.raldator_dialog_btn1).performClick();
		assertNull(showing(FastLoginDialog.class));
		// Once agreed, the alert is not shown again, and the same FastLoginDialog instance is
		// shown directly.
		guest.performClick();
		assertNull(showing(LoginAlertDialog.class));
		assertTrue(fast.isShowing());
	}

	@Test
	public void guestLogin() throws Exception {
		NewLoginActivity a = openLogin();
		// Storing 1 under IS_PROTOCOL_FIRST lets guest login open without the protocol alert.
		ConfigUtil.ins(a).storeIntShareData(NewLoginActivity.IS_PROTOCOL_FIRST, 1);
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		a.findViewById(R.id.tv_other_login).performClick();
		FastLoginDialog fast = showing(FastLoginDialog.class);
		CheckBox terms = fast.findViewById(R.id.raldator_mobile_reg_rb);
		View ok = fast.findViewById(R.id.raldator_dialog_btn2);
		terms.setChecked(false);
		// Unticking the dialog's own terms box makes the confirm button unclickable.
		assertFalse(ok.isClickable());
		terms.setChecked(true);
		// installed through an invitation: the install lookup's inviter code goes out as "inv"
		List<Map<String, String>> sent = new ArrayList<>();
		// recordRequests captures the parameter maps the dialog's loginAPI sends, and mPromoCode
		// is set directly by reflection.
		recordRequests(fast, "loginAPI", sent);
		setField(fast, "mPromoCode", "INV7");
		ok.performClick();
		assertEquals("INV7", sent.get(0).get("inv"));
		// a guest is asked to bind a phone; going to bind it logs in too, the bind screen stays on top
		waitFor(() -> showing(BoundDialog.class) != null);
		showing(BoundDialog.class).findViewById(R.id.btn_goto_bound).performClick();
		next(a, BoundPhoneDialog.class);
		// The login event must hold a numeric uid and a nick of guest followed by digits, and the
		// login activity finishes.
		assertTrue(events.get(0), events.get(0).matches("login \\{\"uid\":\"\\d+\".*\"nick\":\"guest\\d+\"}"));
		assertTrue(a.isFinishing());
	}
}
