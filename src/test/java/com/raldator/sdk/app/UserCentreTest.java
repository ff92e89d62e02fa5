/*
 * Tests what the floating button leads to after login: the gift and contact panel in
 * GiftBagActivity, the user-centre page and its account switch, an invalid token forcing a switch,
 * pages opened by FloatClick, and the title and result handling of the web and pay-web screens.
 * The game launches these screens for a result with REQUEST_CODE_SWITCH_ACCOUNT. started waits for
 * that launch and reads it, and the test then builds the activity from its intent. The web screens
 * finish with result code 55 when a url ending in pay_success.html loads.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.dialog.BoundPhoneDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class UserCentreTest extends GameHarness {
	/**
	 * Set by login and used by the tests that call it.
	 */
	private ConfigUtil cfg;

	/** Login after NewLoginActivity's /api answer. */
	private void login() throws Exception {
		openLogin();
		register("u");
		cfg = ConfigUtil.ins(game);
		// Idles the main looper, then drains every pending for-result launch, so started later
		// sees only new ones.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(game).getNextStartedActivityForResult() != null) ;
	}

	private GiftBagActivity openCentre() throws Exception {
		// The floating layer comes from a field of RaldatorXF and its button from mFloatView by
		// reflection; the button must be attached to a window before the click.
		Object layer = get(RaldatorXF.class, "floatingLayer");
		java.lang.reflect.Field f = layer.getClass().getDeclaredField("mFloatView");
		f.setAccessible(true);
		View button = (View) f.get(layer);
		assertTrue(button.isAttachedToWindow());
		button.performClick();
		// The click launches the centre for a result, and the activity is built from that intent.
		GiftBagActivity bag = Robolectric.buildActivity(GiftBagActivity.class, started().intent).setup().get();
		// One second of looper time lets the slide-in and the /package request finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // slide-in, then /package
		return bag;
	}

	private IntentForResult started() throws Exception {
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// Takes the launch off the plain start queue as well, then reads and checks the for-result
		// request.
		shadowOf(game).getNextStartedActivity();
		IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT, r.requestCode);
		return r;
	}

	private static String clip(Context c) {
		// Reads the text of the first item of the primary clip.
		return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void floatingButtonOpensGiftsContactsAndUserCentre() throws Exception {
		login();
		GiftBagActivity bag = openCentre();
		ViewGroup list = bag.findViewById(R.id.raldator_gb_ll);
		// Three gift items are expected from the server's answer.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("新手禮包", text(list.getChildAt(0), R.id.raldator_gb_item_title));
		list.getChildAt(0).findViewById(R.id.raldator_gb_item_get).performClick();
		waitFor(() -> bag.findViewById(R.id.raldator_gb_dia_number) != null);
		View root = bag.getWindow().getDecorView();
		String code = text(root, R.id.raldator_gb_dia_number);
		// The code starts with G, the user id and 1; user id 7, for example, gives a code
		// beginning "G71".
		assertTrue(code, code.startsWith("G" + UserInfo.getUserid(cfg) + "1"));
		bag.findViewById(R.id.raldator_gb_dia_copy).performClick();
		assertEquals(code, clip(bag));
		// contacts from the /api answer
		assertEquals("fb.me/raldator", text(root, R.id.tv_facebook));
		bag.findViewById(R.id.raldator_contact_inform_facebook).performClick();
		assertEquals("fb.me/raldator", clip(bag));
		// user-centre page, then an account switch there
		bag.findViewById(R.id.raldator_sa_ll).performClick();
		IntentForResult page = started();
		assertTrue(page.intent.getStringExtra("url").endsWith("/user.html?uid=" + UserInfo.getUserid(cfg)));
		RaldatorWebViewActivity web = Robolectric.buildActivity(RaldatorWebViewActivity.class, page.intent).setup().get();
		web.findViewById(R.id.raldator_webview_sw).performClick();
		assertTrue(web.isFinishing());
		assertEquals(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, shadowOf(web).getResultCode());
		// The switch in the web page clears the token; the centre then receives that result and
		// finishes with the same code.
		assertEquals("", UserInfo.getToken(cfg));
		shadowOf(bag).receiveResult(page.intent, RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
		assertTrue(bag.isFinishing());
		assertEquals(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, shadowOf(bag).getResultCode());
	}

	@Test
	public void invalidTokenInTheCentreSwitchesAccount() throws Exception {
		login();
		String account = UserInfo.getAccount(cfg);
		// A bad token is stored before the centre opens. The session is then cleared, while the
		// saved account list stays as it was.
		UserInfo.setUserInfo(cfg, null, "bad", null);
		GiftBagActivity bag = openCentre();
		waitFor(bag::isFinishing);
		assertEquals(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, shadowOf(bag).getResultCode());
		assertEquals("", UserInfo.getToken(cfg) + UserInfo.getUserid(cfg) + UserInfo.getUsername(cfg));
		assertEquals(account, UserInfo.getAccount(cfg));
	}

	@Test
	public void floatClickOpensTheCentrePageOfThatType() throws Exception {
		login();
		RaldatorXF.FloatClick("bind");
		IntentForResult page = started();
		assertEquals(RaldatorWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
		// Flag 4 is the value that page(4, true) below uses for the user-centre title and switch
		// button.
		assertEquals(4, page.intent.getIntExtra("flag", 0));
		assertTrue(page.intent.getStringExtra("url").endsWith("/user.html?uid=" + UserInfo.getUserid(cfg) + "&type=bind"));
	}

	private RaldatorWebViewActivity page(int flag, boolean gift) {
		Intent i = new Intent(game, RaldatorWebViewActivity.class).putExtra("flag", flag).putExtra("isGift", gift)
				.putExtra("url", HttpImpl.API_SERVER + "/service.html");
		// Builds the web screen from an intent with the flag, the isGift switch and a service page
		// url.
		return Robolectric.buildActivity(RaldatorWebViewActivity.class, i).setup().get();
	}

	@Test
	public void webPagesTitleSwitchBindPhoneAndPayResult() throws Exception {
		RaldatorWebViewActivity terms = page(2, false);
		assertEquals(game.getString(R.string.str_service_terms), text(terms.getWindow().getDecorView(), R.id.raldator_webview_title));
		assertEquals(View.GONE, terms.findViewById(R.id.raldator_webview_sw).getVisibility());
		WebView wv = terms.findViewById(R.id.raldator_webview_wv);
		assertEquals(HttpImpl.API_SERVER + "/service.html", shadowOf(wv).getLastLoadedUrl());
		((RaldatorWebViewActivity.JsInteraction) shadowOf(wv).getJavascriptInterface("androidObject")).bindphone("");
		next(game, BoundPhoneDialog.class);

		RaldatorWebViewActivity centre = page(4, true);
		assertEquals(game.getString(R.string.str_user_center), text(centre.getWindow().getDecorView(), R.id.raldator_webview_title));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.raldator_webview_sw).getVisibility());

		RaldatorWebViewActivity pay = page(5, false);
		WebView pv = pay.findViewById(R.id.raldator_webview_wv);
		// Other urls load in the view, while pay_success.html finishes the flag-5 page with code
		// 55.
		shadowOf(pv).getWebViewClient().shouldOverrideUrlLoading(pv, HttpImpl.API_SERVER + "/next.html");
		assertEquals(HttpImpl.API_SERVER + "/next.html", shadowOf(pv).getLastLoadedUrl());
		shadowOf(pv).getWebViewClient().shouldOverrideUrlLoading(pv, HttpImpl.API_SERVER + "/pay_success.html");
		assertTrue(pay.isFinishing());
		assertEquals(55, shadowOf(pay).getResultCode());
	}

	private PayWebViewActivity payPage(String type) {
		Intent i = new Intent(game, PayWebViewActivity.class).putExtra("_payType", type)
				.putExtra("url", HttpImpl.API_SERVER + "/pay.html").putExtra("referer", "http://shop");
		return Robolectric.buildActivity(PayWebViewActivity.class, i).setup().get();
	}

	private static WebView webOf(Activity a) {
		// The web view is the first child of web_container, not a view with its own id.
		return (WebView) ((ViewGroup) a.findViewById(R.id.web_container)).getChildAt(0);
	}

	@Test
	public void payWebPageReadsResultUrls() throws Exception {
		PayWebViewActivity paypal = payPage("paypal");
		WebView wv = webOf(paypal);
		assertEquals(HttpImpl.API_SERVER + "/pay.html", shadowOf(wv).getLastLoadedUrl());
		assertEquals("http://shop", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
		// paypal: the success url gives code 55.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://x/pay_success.html");
		assertEquals(55, shadowOf(paypal).getResultCode());

		PayWebViewActivity payermax = payPage("payermax");
		wv = webOf(payermax);
		// payermax: status=2 on the success url means failure, with a canceled result and a toast.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://x/pay_success.html?status=2");
		assertTrue(payermax.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payermax).getResultCode());
		assertEquals("支付失败", toast());

		PayWebViewActivity plain = payPage("");
		wv = webOf(plain);
		// With no type, the success url is also read when a page finishes loading.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://x/pay_success.html");
		assertEquals(55, shadowOf(plain).getResultCode());
	}
}
