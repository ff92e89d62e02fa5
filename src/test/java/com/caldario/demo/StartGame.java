/*
 * Runs the login path by hand under Robolectric and prints each screen and dialog it meets instead
 * of asserting. It starts the local server on port 18080, builds the example game and taps its
 * login button. It builds the login activity from the intent the game started, then clicks through
 * the agreement, the other-login choice and the bind prompt. Between steps it pumps the main
 * looper while network answers arrive on other threads.
 */
package com.caldario.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.raldator.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SdkServer;

/**
 * The start, not a test: the stand-in server and the example game under Robolectric. It taps login,
 * prints the SDK screen that opens, logs in as a guest (past the bind prompt) and prints what the game hears (GameActivity:).
 * Run: mvn -B -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void run() throws Exception {
		// The port matches the server address the SDK settings use.
		SdkServer server = SdkServer.start(18080);
		// Granted up front so that login does not stop at a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.findViewById(GameActivity.ID_LOGIN).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		System.out.println("SDK screen: " + intent.getComponent().getClassName());
		// Robolectric only records started intents, so the login screen is built from the intent
		// by hand, with its class read from the intent.
		Activity login = Robolectric.buildActivity(loginClass(intent), intent).setup().get();
		// Lets the login screen's first server answers arrive before anything is clicked.
		pump(2000);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.tv_other_login).performClick();
		// Each dialog is taken as the latest one shown, so the clicks must come in this order.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("SDK dialog: " + dialog.getClass().getName());
		dialog.findViewById(R.id.btn_agree).performClick();
		dialog = ShadowDialog.getLatestDialog();
		System.out.println("SDK dialog: " + dialog.getClass().getName());
		dialog.findViewById(R.id.raldator_dialog_btn2).performClick();
		// Gives the login request time to be answered before the next dialog is read.
		pump(3000);
		dialog = ShadowDialog.getLatestDialog();
		System.out.println("SDK dialog: " + dialog.getClass().getName());
		dialog.findViewById(R.id.btn_bound_exit).performClick();
		// Shows whether leaving the bind prompt finished the login screen.
		System.out.println("SDK screen finished: " + login.isFinishing());
		server.stop();
	}

	/**
	 * Class.forName yields Class<?>, and the intent here names an Activity, so the cast is
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static Class<Activity> loginClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void pump(long millis) throws InterruptedException {
		// Loops until millis have passed on the real clock, draining the main looper every 20 ms
		// so callbacks posted from worker threads get to run.
		for (long end = System.nanoTime() + millis * 1_000_000L; System.nanoTime() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}
}
