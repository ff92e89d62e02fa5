package com.raldator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.and.ActManager;
import com.caldario.and.WebViewerOnGame;
import com.caldario.demo.GameActivity;
import com.caldario.issue.CfgHelper;
import com.caldario.issue.WGChannelAgent;
import com.caldario.issue.WGChannelListener;
import com.caldario.u3d.Spatter;
import com.raldator.sdk.app.GiftBagActivity;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not started: " + type.getSimpleName() + " (got " + intent + ")");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the last ToastView toast, or null. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? null
				: ((TextView) t.getView().findViewById(R.id.raldator_toast_tv)).getText().toString();
	}

	/** Puts ToastView's last toast 3 s back (its 2-second limit reads the real clock), so the next one shows. */
	protected static void later() throws Exception {
		set(ToastView.class, "mTime", (Long) get(ToastView.class, "mTime") - 3000);
	}

	/** Waits for the n-th toast shown and gives toast(), then later(). */
	protected static String toast(int n) throws Exception {
		waitFor(() -> ShadowToast.shownToastCount() >= n);
		String text = toast();
		later();
		return text;
	}

	/** Posts to the stand-in server as the SDK does (LoginAPI) and gives its answer. */
	protected String call(String action, String... pairs) throws Exception {
		Map<String, String> data = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
		final String[] answer = new String[1];
		new LoginAPI().post(action, data, new INetListener() {
			public void Success(int code, String result) { answer[0] = result; }
			public void Error(int code) { answer[0] = "error"; }
		}, 0, game);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The game's login: the login screen, once the /api answer is in. */
	protected NewLoginActivity openLogin() throws Exception {
		WGChannelAgent.getInstance().login("");
		NewLoginActivity a = next(game, NewLoginActivity.class);
		waitFor(() -> HttpImpl.API_URL != null);
		return a;
	}

	/** A new account (name made unique) at the server; JsonLogin keeps its session as a login does. */
	protected LoginInfo register(String user) throws Exception {
		String answer = call("/register", "user", user + System.nanoTime() % 1000000, "pass", "pw123456", "verify", "pw123456");
		return new LoginAPI().JsonLogin(game, answer);
	}

	/** Puts into owner's LoginAPI field one that also keeps each request's fields in sent. */
	protected static void recordRequests(Object owner, String field, final List<Map<String, String>> sent) {
		ReflectionHelpers.setField(owner, field, new LoginAPI() {
			@Override
			public void post(String action, Map<String, String> data, boolean isShowDialog, INetListener listener, int requestCode, Context context) {
				sent.add(data);
				super.post(action, data, isShowDialog, listener, requestCode, context);
			}
		});
	}

	/** The last shown dialog of this type that is still showing, or null. */
	protected static <T extends Dialog> T showing(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
		return found;
	}

	private static void resetStatics() throws Exception {
		Crouton.cancelAllCroutons();
		set(WGChannelAgent.class, "instance", null);
		set(ActManager.class, "activity", null);
		List<?> listeners = (List<?>) get(ActManager.class, "listeners");
		listeners.removeIf(l -> l instanceof WGChannelAgent);
		set(CfgHelper.class, "config", null);
		set(CfgHelper.class, "initData", "");
		set(Spatter.class, "instance", null);
		set(WebViewerOnGame.class, "isopen", false);
		set(WebViewerOnGame.class, "webViewInstance", null);
		set(RaldaTorSDK.class, "cfg", null);
		set(RaldatorXF.class, "mContext", null);
		set(RaldatorXF.class, "floatingLayer", null);
		set(HttpImpl.class, "API_URL", null);
		set(ToastView.class, "mTime", 0L);
		set(NoticeFloatingLayer.class, "mNotice", null);
		set(Util.class, "mCountryCode", 86);
		set(GiftBagActivity.class, "vip", 0);
		set(GiftBagActivity.class, "yz", 0);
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
