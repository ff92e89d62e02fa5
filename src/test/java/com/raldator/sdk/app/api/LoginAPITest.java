/*
 * Checks request signing and encryption against the harness's stub server. post sends through the
 * real HttpImpl and blocks in waitFor until the listener stores a reply. A network error is turned
 * into code -1 so the wait always ends. The test decrypts the data parameter with keys derived
 * from the SDK's key and game values, then checks which forms the server accepts and which it
 * refuses with 401.
 */
package com.raldator.sdk.app.api;

import static org.junit.Assert.*;

import com.lzy.okgo.model.HttpParams;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.Util;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class LoginAPITest extends GameHarness {

	private JSONObject post(String action, HttpParams p) throws Exception {
		final String[] reply = new String[1];
		HttpImpl.getInstance().post(action, p, false, new INetListener() {
			public void Success(int what, String result) { reply[0] = result; }
			public void Error(int what) { reply[0] = "{\"code\":-1}"; }
		}, 0, game, false);
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	@Test
	public void signedEncryptedRequestsPassTheServerAndTamperedOnesFail() throws Exception {
		Map<String, String> data = Collections.singletonMap("nickname", "勇者 Hero");
		boolean[] order = new boolean[2]; // rand picks the key order of the sign: see both
		// The loop runs up to 60 times, stopping once the decrypted rand has been seen both even
		// and odd, since its parity picks the key order of the sign. Each pass must also be
		// accepted with 200.
		for (int n = 0; n < 60 && !(order[0] && order[1]); n++) {
			HttpParams p = LoginAPI.getHttpParams("/api", game, data);
			// The key argument is the MD5 of mKey, and the last argument is the 16 characters at 8
			// to 23 of the MD5 of mGame.
			JSONObject plain = new JSONObject(ApiCrypter.decrypt(p.urlParamsMap.get("data").get(0),
					MD5Util.MD5(RaldaTorSDK.mKey), MD5Util.MD5(RaldaTorSDK.mGame).substring(8, 24)));
			order[plain.getInt("rand") % 2] = true;
			assertEquals("勇者 Hero", plain.getString("nickname"));
			assertEquals(Util.getUUID(game), plain.getString("device"));
			// key, action and game must not travel inside the encrypted payload.
			assertFalse(plain.has("key") || plain.has("action") || plain.has("game"));
			assertEquals(200, post("/api", p).getInt("code"));
		}
		assertTrue(order[0] && order[1]);

		HttpParams tampered = LoginAPI.getHttpParams("/api", game, data);
		// Only the sign is replaced, by the MD5 of another string, and that alone must be refused.
		tampered.put("sign", MD5Util.MD5("x"));
		assertEquals(401, post("/api", tampered).getInt("code"));
		// the action is signed too
		assertEquals(401, post("/api", LoginAPI.getHttpParams("/package", game, data)).getInt("code"));
		// the Google form: plain JSON data, same sign
		assertEquals(200, post("/api", LoginAPI.getGoogleHttpParams("/api", game, data)).getInt("code"));
	}
}
