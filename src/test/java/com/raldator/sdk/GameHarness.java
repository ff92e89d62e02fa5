package com.raldator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.caldario.and.ActManager;
import com.caldario.demo.GameActivity;
import com.caldario.issue.WGChannelAgent;
import com.caldario.issue.WGChannelListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SdkServer;

/**
 * Starts the stand-in server once, puts the SDK's static state back, and starts the example game,
 * which hands its activity to the bridge and initialises the SDK, as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected static SdkServer server;
	protected GameActivity game;
	protected ActivityController<GameActivity> gameController;
	/** What the game heard from the agent, one line an event. */
	protected final List<String> events = new ArrayList<>();

	@Before
	public void startGame() throws Exception {
		if (server == null) {
			try {
				server = SdkServer.start(18080);
			} catch (BindException e) {
				throw new IOException("port 18080 is taken", e);
			}
		}
		resetStatics();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		gameController = Robolectric.buildActivity(GameActivity.class).setup();
		game = gameController.get();
		WGChannelAgent.getInstance().setEventListener(new WGChannelListener() {
			public void onInitialized(boolean multiAcc) { events.add("init " + multiAcc); }
			public void onLogin(String info) { events.add("login " + info); }
			public void onLogout() { events.add("logout"); }
			public void onPayCallback(boolean success, String info) { events.add("pay " + success + " " + info); }
			public void onExit() { events.add("exit"); }
			public void onReserve(String json) { events.add("reserve " + json); }
		});
	}

	/** Runs the main looper until the condition holds: requests are answered on worker threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The activity the given one started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not started: " + type.getSimpleName() + " (got " + intent + ")");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the last ToastView toast, or null. */
	protected static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? null
				: ((android.widget.TextView) t.getView().findViewById(R.id.raldator_toast_tv)).getText().toString();
	}

	/** Puts ToastView's last toast 3 s back (its 2-second limit reads the real clock), so the next one shows. */
	protected static void later() throws Exception {
		set(com.raldator.sdk.app.util.ToastView.class, "mTime", (Long) get(com.raldator.sdk.app.util.ToastView.class, "mTime") - 3000);
	}

	/** Waits for the n-th toast shown and gives toast(), then later(). */
	protected static String toast(int n) throws Exception {
		waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() >= n);
		String text = toast();
		later();
		return text;
	}

	/** Posts to the stand-in server as the SDK does (LoginAPI) and gives its answer. */
	protected String call(String action, String... pairs) throws Exception {
		java.util.Map<String, String> data = new java.util.HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
		final String[] answer = new String[1];
		new com.raldator.sdk.app.api.LoginAPI().post(action, data, new com.raldator.sdk.app.Iinterface.INetListener() {
			public void Success(int code, String result) { answer[0] = result; }
			public void Error(int code) { answer[0] = "error"; }
		}, 0, game);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The game's login: the login screen, once the /api answer is in. */
	protected com.raldator.sdk.app.NewLoginActivity openLogin() throws Exception {
		WGChannelAgent.getInstance().login("");
		com.raldator.sdk.app.NewLoginActivity a = next(game, com.raldator.sdk.app.NewLoginActivity.class);
		waitFor(() -> com.raldator.sdk.app.net.HttpImpl.API_URL != null);
		return a;
	}

	/** A new account (name made unique) at the server; JsonLogin keeps its session as a login does. */
	protected com.raldator.sdk.app.util.LoginInfo register(String user) throws Exception {
		String answer = call("/register", "user", user + System.nanoTime() % 1000000, "pass", "pw123456", "verify", "pw123456");
		return new com.raldator.sdk.app.api.LoginAPI().JsonLogin(game, answer);
	}

	/** The last shown dialog of this type that is still showing, or null. */
	protected static <T extends android.app.Dialog> T showing(Class<T> type) {
		T found = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
		return found;
	}

	private static void resetStatics() throws Exception {
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
		set(WGChannelAgent.class, "instance", null);
		set(ActManager.class, "activity", null);
		List<?> listeners = (List<?>) get(ActManager.class, "listeners");
		listeners.removeIf(l -> l instanceof WGChannelAgent);
		set(Class.forName("com.caldario.issue.CfgHelper"), "config", null);
		set(Class.forName("com.caldario.issue.CfgHelper"), "initData", "");
		set(Class.forName("com.caldario.u3d.Spatter"), "instance", null);
		set(com.caldario.and.WebViewerOnGame.class, "isopen", false);
		set(com.caldario.and.WebViewerOnGame.class, "webViewInstance", null);
		set(com.raldator.sdk.app.RaldaTorSDK.class, "cfg", null);
		set(com.raldator.sdk.app.RaldatorXF.class, "mContext", null);
		set(com.raldator.sdk.app.RaldatorXF.class, "floatingLayer", null);
		set(com.raldator.sdk.app.net.HttpImpl.class, "API_URL", null);
		set(com.raldator.sdk.app.util.ToastView.class, "mTime", 0L);
		set(com.raldator.sdk.app.util.NoticeFloatingLayer.class, "mNotice", null);
		set(com.raldator.sdk.app.util.Util.class, "mCountryCode", 86);
		set(com.raldator.sdk.app.GiftBagActivity.class, "vip", 0);
		set(com.raldator.sdk.app.GiftBagActivity.class, "yz", 0);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object get(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}

	protected static void set(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}
}
