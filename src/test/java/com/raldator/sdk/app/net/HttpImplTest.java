/*
 * Checks how getAbsoluteUrl uses the static bases: API_SERVER while API_URL is null, API_URL once
 * set, a full URL kept when true is passed. API_URL is reset in finally.
 */
package com.raldator.sdk.app.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpImplTest {

	@Test
	public void absoluteUrlFromServerThenApiUrlOrFull() {
		HttpImpl.API_SERVER = "http://s";
		HttpImpl.API_URL = null;
		try {
			assertEquals("http://s/login", HttpImpl.getAbsoluteUrl("/login"));
			HttpImpl.API_URL = "http://u";
			assertEquals("http://u/login", HttpImpl.getAbsoluteUrl("/login"));
			assertEquals("http://n/cb", HttpImpl.getAbsoluteUrl("http://n/cb", true));
		} finally {
			HttpImpl.API_URL = null;
		}
	}
}
