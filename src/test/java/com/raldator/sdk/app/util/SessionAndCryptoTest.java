/*
 * Robolectric tests of the util helpers. They check that ApiCrypter turns text into lowercase hex
 * in whole 32-character blocks and back, that its hex helpers convert both ways, that MD5Util
 * gives fixed hashes, and that UserInfo and Util.getUUID keep their values in ConfigUtil across
 * null updates and logout.
 */
package com.raldator.sdk.app.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionAndCryptoTest {
	private static final String KEY = "b7e1c2d94f3a8e6051d2c7a9f4e8b3d6", IV = "94f3a8e6051d2c7a";

	@Test
	public void aesRoundTripsAsLowercaseHex() {
		String hex = ApiCrypter.encrypt("勇者 {\"a\":1}", KEY, IV);
		assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
		assertEquals("勇者 {\"a\":1}", ApiCrypter.decrypt(hex, KEY, IV));
		// Replacing every 'b' in the key must make decrypt give null.
		assertNull(ApiCrypter.decrypt(hex, KEY.replace('b', 'c'), IV));
		assertNull(ApiCrypter.encrypt(null, KEY, IV));
		assertNull(ApiCrypter.decrypt("", KEY, IV));
		assertEquals("0aff00", ApiCrypter.bytesToHex(new byte[] { 0x0a, (byte) 0xff, 0 }));
		// An odd trailing digit is dropped, so "0aff0" gives two bytes; a lone "a" gives null.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, ApiCrypter.hexToBytes("0aff0"));
		assertNull(ApiCrypter.hexToBytes("a"));
	}

	@Test
	public void md5IsPaddedLowercaseHex() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.MD5(""));
		// This hash starts with 0, so it checks that leading zero digits are kept.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.MD5("a"));
	}

	@Test
	public void sessionKeepsValuesOnNullAndLogoutKeepsAccountsAndDevice() {
		Context app = RuntimeEnvironment.getApplication();
		ConfigUtil cfg = ConfigUtil.ins(app);
		String uuid = Util.getUUID(app);
		assertFalse(uuid.isEmpty());
		UserInfo.setUserInfo(cfg, "ann", "t1", "7");
		UserInfo.setAccount(cfg, "[list]");
		// The null name, the null user id and the null uuid on the next line must keep the stored
		// values; only the token becomes t2.
		UserInfo.setUserInfo(cfg, null, "t2", null);
		UserInfo.setUuid(cfg, null);
		assertEquals("ann t2 7 " + uuid, UserInfo.getUsername(cfg) + " " + UserInfo.getToken(cfg) + " " + UserInfo.getUserid(cfg) + " " + UserInfo.getUuid(cfg));
		// Logout empties the name, the token and the user id but must keep the account list and
		// the device uuid.
		UserInfo.exitLogin(cfg);
		assertEquals("", UserInfo.getUsername(cfg) + UserInfo.getToken(cfg) + UserInfo.getUserid(cfg));
		assertEquals("[list]", UserInfo.getAccount(cfg));
		assertEquals(uuid, Util.getUUID(app));
	}
}
