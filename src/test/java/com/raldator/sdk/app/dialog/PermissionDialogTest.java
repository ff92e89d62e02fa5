/*
 * Checks both forms of PermissionDialog on the game activity. The form built with false shows a
 * titled alert that ignores back and simply closes on its positive button. The one-argument form
 * closes on its negative button and starts the app-details settings for this package with request
 * code 120.
 */
package com.raldator.sdk.app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionDialogTest extends GameHarness {

	@Test
	public void cancelClosesAndSettingsOpensThisAppsPage() {
		new PermissionDialog(game, false).show();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.str_apply_permission_fail), shadowOf(d).getTitle().toString());
		// The alert stays up after back, so it cannot be cancelled that way.
		d.onBackPressed();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the click's dismiss runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		new PermissionDialog(game).show();
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(120, r.requestCode);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
		assertEquals("package:" + game.getPackageName(), r.intent.getDataString());
	}
}
