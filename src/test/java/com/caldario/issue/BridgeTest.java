/*
 * Drives the example game through the channel agent bridge against the local server, with the
 * harness recording each listener event as one line in events. The tests cover how the agent class
 * and its settings are chosen, initialisation and the splash, login with its permission prompt,
 * logout and account switch from the floating button, pay, role reports read back from the
 * server's stored accounts, and the dispatch of reserve JSON. The login helpers must run first in
 * any test that needs a uid or a session.
 */
package com.caldario.issue;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caldario.demo.GameActivity;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.PayActivity;
import com.raldator.sdk.app.RaldatorXF;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BridgeTest extends GameHarness {

	@Test
	public void agentComesFromSettings() throws Exception {
		WGChannelAgent agent = WGChannelAgent.getInstance();
		assertEquals(MainAgent.class, agent.getClass());
		// The settings point the SDK at the local server on port 18080.
		assertEquals("http://127.0.0.1:18080", HttpImpl.API_SERVER);
		assertEquals("0", agent.getOutLog());
		assertEquals("raldator", agent.getChannelID());
		assertEquals("0", agent.getAgentID());
		assertEquals("http://127.0.0.1:18080", agent.getInitUrl());
		Properties p = new Properties();
		// A cname that names no class, together with clearing the cached instance below, makes the
		// next getInstance fall back to DefaultWGChannelAgent, while outLog still reads 0.
		p.setProperty("cname", "no.Such");
		set(CfgHelper.class, "config", p);
		set(WGChannelAgent.class, "instance", null);
		agent = WGChannelAgent.getInstance();
		assertEquals(DefaultWGChannelAgent.class, agent.getClass());
		assertEquals("0", agent.getOutLog());
	}

	@Test
	public void initializeReportsToTheGameAndTheSplashGoes() {
		// Before the splash, the content view holds only the game's own view.
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		WGChannelAgent agent = WGChannelAgent.getInstance();
		// ShowSplash adds an ImageView as the second child, and initialize removes it again and
		// reports init true.
		agent.ShowSplash();
		assertTrue(content.getChildAt(1) instanceof ImageView);
		agent.initialize();
		assertEquals("init true", events.get(0));
		assertEquals(1, content.getChildCount());
	}

	/** Logs in through the login screen the game's activity started (LINE), returns the uid. */
	private String finishLogin() throws Exception {
		// Picks up the login activity the game already started and waits for the /api answer that
		// fills API_URL.
		NewLoginActivity a = next(game, NewLoginActivity.class);
		waitFor(() -> HttpImpl.API_URL != null);
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
		// The LINE button starts an activity for result, and answering it with user_id and
		// display_name completes the sign-in.
		a.findViewById(R.id.s_7wtv_line).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("user_id", "U7").putExtra("display_name", "Ann"));
		// Login is answered on worker threads, so the looper is pumped until the game hears it,
		// and exactly one event must arrive.
		waitFor(() -> !events.isEmpty());
		assertEquals(1, events.size());
		JSONObject info = new JSONObject(events.get(0).substring("login ".length()));
		// The nickname must be line_ followed by the returned uid, which ties the login event to
		// that account.
		assertEquals("line_" + info.getString("uid"), info.getString("nick"));
		return info.getString("uid");
	}

	private String login() throws Exception {
		game.findViewById(GameActivity.ID_LOGIN).performClick();
		return finishLogin();
	}

	@Test
	public void loginAsksForPermissionsThenLogsIn() throws Exception {
		// With both permissions denied and a rationale wanted, tapping login shows an explanation
		// dialog, and its negative button still ends in a request with code 1 for both
		// permissions.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		game.findViewById(GameActivity.ID_LOGIN).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest r = shadowOf(game).getLastRequestedPermission();
		assertEquals(1, r.requestCode);
		assertEquals(2, r.requestedPermissions.length);
		// Robolectric records the permission request as a started activity, and no login screen
		// follows it yet.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
		assertNull(shadowOf(game).peekNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
		// A result for another request code is ignored, and code 1 with no permissions does not
		// start login either; only code 1 with both granted opens the login screen.
		game.onRequestPermissionsResult(2, r.requestedPermissions, new int[] {0, 0});
		game.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertNull(shadowOf(game).peekNextStartedActivity());
		game.onRequestPermissionsResult(1, r.requestedPermissions, new int[] {0, 0});
		finishLogin();
	}

	@Test
	public void logoutAndAccountSwitchReachTheGame() throws Exception {
		login();
		events.clear();
		// The floating layer's button is reached by reflection; clicking it starts a screen for
		// result with request code 500.
		View floatView = getField(getStaticField(RaldatorXF.class, "floatingLayer"), "mFloatView");
		floatView.performClick();
		ShadowActivity.IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(500, r.requestCode);
		// A cancelled result changes nothing, while result code 600 is heard by the game as
		// logout.
		shadowOf(game).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertTrue(events.isEmpty());
		shadowOf(game).receiveResult(r.intent, 600, new Intent());
		assertEquals("[logout]", events.toString());
		// The game's own logout button also gives a logout event and leaves the stored token
		// empty.
		game.findViewById(GameActivity.ID_LOGOUT).performClick();
		assertEquals("[logout, logout]", events.toString());
		assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
	}

	@Test
	public void payOpensThePayScreenWithTheGamesProduct() throws Exception {
		login();
		// The pay intent carries the game's product: its name, server 1, the Google product id,
		// price 6.0 and an order id starting with order.
		game.findViewById(GameActivity.ID_PAY).performClick();
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("60 Gold", i.getStringExtra("info"));
		assertEquals("1", i.getStringExtra("server"));
		assertEquals("gold_60", i.getStringExtra("googlePayId"));
		assertEquals("6.0", i.getStringExtra("money"));
		assertTrue(i.getStringExtra("order").startsWith("order"));
	}

	/**
	 * Reads the server's stored role 10001@1 for the uid while holding the server object's monitor
	 * and returns a copy, so the caller's map does not change under it; the result is null until
	 * the role exists.
	 */
	private Map<String, String> role(String uid) {
		synchronized (server) {
			Map<String, ?> accounts = getField(server, "accounts");
			Map<String, Map<String, String>> roles = getField(accounts.get(uid), "roles");
			Map<String, String> role = roles.get("10001@1");
			return role == null ? null : new java.util.HashMap<>(role);
		}
	}

	@Test
	public void roleReportsReachTheServer() throws Exception {
		String uid = login();
		WGChannelAgent agent = WGChannelAgent.getInstance();
		// Each report rewrites the level in ROLE_JSON (10 to 1, later to 11), and because reports
		// are sent off-thread, each one is awaited through the level the server stores.
		agent.reportCreateRole(GameActivity.ROLE_JSON.replace("\"10\"", "\"1\""));
		waitFor(() -> role(uid) != null && "1".equals(role(uid).get("level")));
		// The game's role button reports ROLE_JSON unchanged, at level 10.
		game.findViewById(GameActivity.ID_ROLE).performClick();
		waitFor(() -> "10".equals(role(uid).get("level")));
		agent.reportLevelUp(GameActivity.ROLE_JSON.replace("\"10\"", "\"11\""));
		waitFor(() -> "11".equals(role(uid).get("level")));
		assertEquals("Hero", role(uid).get("name"));
		assertEquals("Zone 1", role(uid).get("area"));
	}

	@Test
	public void reserveFromTheGame() {
		WGChannelAgent agent = WGChannelAgent.getInstance();
		// y_initCallback stores its data as the init data, and y_isBindPhone answers through
		// onReserve with y_status false for this agent.
		agent.reserve("{\"y_type\":\"y_initCallback\",\"data\":\"d1\"}");
		assertEquals("d1", agent.getInitData());
		agent.reserve("{\"y_type\":\"y_isBindPhone\"}");
		assertEquals("[reserve {\"y_type\":\"y_isBindPhone\",\"y_status\":false}]", events.toString());
	}

	/** An agent that notes what reserve hands it. */
	static class Probe extends WGChannelAgent {
		/**
		 * Records, in order, each call that reserve dispatches to this agent.
		 */
		final List<String> heard = new ArrayList<>();
		String bound = "true";
		public void login(String j) {}
		public void logout(String j) {}
		public void initialize() {}
		public void pay(String o, String j, String p, double d) {}
		public String isBindPhone() { return bound; }
		public void reserveCallback(String j) { heard.add("cb " + j); }
		public void loginCallback(String j) { heard.add("login " + j); }
		public void bindPhone() { heard.add("bind"); }
		public void customerService() { heard.add("kef"); }
		public void customerService(String j) { heard.add("kef " + j); }
	}

	@Test
	public void reserveDispatchAndPayEvents() throws Exception {
		WGChannelListener l = getField(WGChannelAgent.getInstance(), "eventListener");
		Probe p = new Probe();
		p.setEventListener(l);
		p.reserve("{\"y_type\":\"y_isBindPhone\"}");
		// With isBindPhone giving true, y_isBindPhone reports y_status true; with yes, the second
		// call adds no reserve event at all.
		p.bound = "yes";
		p.reserve("{\"y_type\":\"y_isBindPhone\"}");
		assertEquals("[reserve {\"y_type\":\"y_isBindPhone\",\"y_status\":true}]", events.toString());
		// Known y_types reach their matching methods, and the two y_onKef inputs give three
		// customerService calls, the last with data k. An unknown type and text that is not JSON
		// go whole to reserveCallback, while JSON with no y_type gives nothing.
		for (String j : new String[] {"{\"y_type\":\"y_loginCallback\",\"data\":\"u\"}", "{\"y_type\":\"y_onBindPhone\"}",
				"{\"y_type\":\"y_onKef\"}", "{\"y_type\":\"y_onKef\",\"data\":\"k\"}", "{\"y_type\":\"x\"}", "no json", "{\"a\":1}"})
			p.reserve(j);
		assertEquals("[login u, bind, kef, kef, kef k, cb {\"y_type\":\"x\"}, cb no json]", p.heard.toString());

		events.clear();
		// DefaultWGChannelAgent's pay at once reports a failed pay carrying y_sOID and
		// y_productID, and triggerPayEvent adds those same two keys to the JSON it is given.
		DefaultWGChannelAgent d = new DefaultWGChannelAgent();
		d.setEventListener(l);
		d.pay("o1", "{}", "p1", 6.0);
		p.triggerPayEvent(true, "o2", "p2", new JSONObject("{\"k\":1}"));
		assertEquals("[pay false {\"y_sOID\":\"o1\",\"y_productID\":\"p1\"}, "
				+ "pay true {\"k\":1,\"y_sOID\":\"o2\",\"y_productID\":\"p2\"}]", events.toString());
	}
}
