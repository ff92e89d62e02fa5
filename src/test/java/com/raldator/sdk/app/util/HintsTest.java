/*
 * Covers the SDK's on-screen hints on the game activity. These are ToastView's rate-limited toast,
 * the Crouton hint and VIP hint added to the content view, AccountFloatingLayer's welcome banner
 * and the notice layer. Window views come from the window manager shadow. The main looper is
 * advanced by set durations so timed views appear and go away.
 */
package com.raldator.sdk.app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;

import java.time.Duration;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

public class HintsTest extends GameHarness {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void toastShowsOnceInTwoSeconds() throws Exception { // ToastView reads the real clock
		ToastView.toastInfo(game, "a");
		// b and, a second later, c fall within two seconds of a and are dropped, so one toast is
		// shown.
		ToastView.toastInfo(game, "b");
		Thread.sleep(1000);
		ToastView.toastInfo(game, "c");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("a", toast());
		Thread.sleep(1100); // dropped calls do not extend the 2 s
		// At 2.1 s after a, the window that a opened has ended, so d shows.
		ToastView.toastInfo(game, "d");
		assertEquals("d", toast());
	}

	private View hint() {
		// Idling 100 ms lets the Crouton attach. The last child of content is taken as the hint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup content = game.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void hintAndVipHintShowOnTheGame() {
		ToastView.toastHint(game, "hi");
		View plain = hint();
		assertEquals("hi", text(plain, R.id.raldator_account_hint_tv));
		assertEquals(1, ((ViewGroup) plain).getChildCount());
		// The first crouton is cleared so the VIP hint is the newest child found.
		Crouton.clearCroutonsForActivity(game);
		ToastView.toastHintVip(game, "vip");
		View vip = hint();
		assertEquals("vip", text(vip, R.id.raldator_account_hint_tv));
		assertEquals(2, ((ViewGroup) vip).getChildCount()); // with the VIP icon
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
	}

	@Test
	public void welcomeBannerSlidesOutOnlyWithAToken() throws Exception {
		int before = windows().size();
		// With no token stored, show adds no window even after a second.
		new AccountFloatingLayer(game).show(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before, windows().size());

		// Storing a user with a token makes the banner appear within 600 ms, greeting Tom by name.
		UserInfo.setUserInfo(ConfigUtil.ins(game), "Tom", "t", "1");
		new AccountFloatingLayer(game).show(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View banner = windows().get(windows().size() - 1);
		assertEquals("Tom，欢迎进入游戏！", text(banner, R.id.raldator_account_hint_tv));
		// isRun turns false when the banner's run ends, and idling then lets it be detached.
		waitFor(() -> !AccountFloatingLayer.isRun);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(banner.getParent());
	}

	@Test
	public void noticeShowsOnlyWithTextAndCloses() {
		int before = windows().size();
		// With mNotice not set, the constructor adds no window.
		new NoticeFloatingLayer(game);
		assertEquals(before, windows().size());
		NoticeFloatingLayer.mNotice = "<b>Hello</b> all";
		new NoticeFloatingLayer(game);
		View notice = windows().get(windows().size() - 1);
		assertNotNull(notice.getParent());
		// The notice is rendered from HTML, so the bold tag leaves only its text.
		assertEquals("Hello all", text(notice, R.id.raldator_notice_tv));
		// The close button detaches the notice view.
		notice.findViewById(R.id.raldator_notice_btn).performClick();
		assertNull(notice.getParent());
	}
}
