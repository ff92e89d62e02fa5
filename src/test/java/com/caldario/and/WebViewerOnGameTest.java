/*
 * Checks how the game's back key and the overlay's close label drive the in-game web page: back
 * first steps back through page history, then closes the overlay and clears its static fields, and
 * only when nothing is open does back reach the exit event that the harness listener records.
 */
package com.caldario.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.caldario.issue.DefaultWGChannelAgent;
import com.caldario.issue.WGChannelAgent;
import com.raldator.sdk.GameHarness;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class WebViewerOnGameTest extends GameHarness {
	/**
	 * Points at the local server on port 18080 that the harness starts.
	 */
	private static final String URL = "http://127.0.0.1:18080/policy.html";

	/**
	 * Sends one back-key press to the game activity and requires that the activity reports the key
	 * as handled.
	 */
	private void back() {
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	// Robolectric measures "X" as 1 px at any text size, so the close label's font loop ends only
	// when the screen is small enough (size/2.5 < 1).
	@Test
	@Config(qualifiers = "w30dp-h30dp")
	public void backStepsBackThenClosesThenExits() {
		// MainAgent's onExit is empty: the rule is the base agent's.
		DefaultWGChannelAgent agent = new DefaultWGChannelAgent();
		// Reuses the harness listener, read from the singleton agent, so this agent's events land
		// in events.
		agent.setEventListener(ReflectionHelpers.getField(WGChannelAgent.getInstance(), "eventListener"));
		ActManager.registerListener(agent);

		WebViewerOnGame.open(URL);
		WebViewerOnGame w = WebViewerOnGame.webViewInstance;
		ViewGroup overlay = w.baseLayout;
		assertSame(game.findViewById(android.R.id.content), overlay.getParent());
		ShadowWebView page = shadowOf(w.webView);
		assertEquals(URL, page.getLastLoadedUrl());
		// Two history entries give the page somewhere to go back to, so the first back press steps
		// back instead of closing.
		page.pushEntryToHistory(URL);
		page.pushEntryToHistory(URL + "?2");
		back();
		assertEquals(1, page.getGoBackInvocations());
		assertTrue(WebViewerOnGame.isopen);
		// The second back press closes the overlay and detaches it, and no event reaches the game
		// for it.
		back();
		assertFalse(WebViewerOnGame.isopen);
		assertNull(WebViewerOnGame.webViewInstance);
		assertNull(overlay.getParent());
		assertTrue(events.isEmpty());
		// With the overlay gone, back yields exactly one exit event.
		back();
		assertEquals("[exit]", events.toString());

		WebViewerOnGame.open(URL);
		// Child 2 of the base layout is the close label, and clicking it closes the overlay just
		// as back does.
		WebViewerOnGame.webViewInstance.baseLayout.getChildAt(2).performClick();
		assertFalse(WebViewerOnGame.isopen);
		// With isopen forced back to true but no overlay left, back is still handled yet adds no
		// second exit event.
		WebViewerOnGame.isopen = true;
		back();
		assertEquals("[exit]", events.toString());
	}
}
