/*
 * Runs a Google Play purchase end to end through PayActivity against the harness's stub server.
 * The user registers and binds a card by direct call, and starting a payment creates an order
 * whose id is read from PayActivity by reflection. The store refuses first, leaving state 0 and no
 * callback. The test then wraps the server's private handler to count requests on the notify path,
 * and feeds a paid Purchase straight into GoogleBillingUtil's listener, expecting one notify hit,
 * state 1 and one success.
 */
package com.raldator.sdk.app.pay.google;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.raldator.sdk.GameHarness;
import com.raldator.sdk.R;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.PayActivity;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.googlebilling.GoogleBillingUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.SdkServer;

public class GooglePayTest extends GameHarness {

	/** The stand-in store sells nothing (unpaid); a paid purchase reaches the notify url and marks the order paid. */
	@Test
	public void paidPurchaseReachesNotifyUrl() throws Exception {
		HttpImpl.API_URL = HttpImpl.API_SERVER; // as the login screen's /api answer sets it
		LoginInfo me = register("gp");
		call("/card", "uid", me.userid, "token", me.token, "name", "王小明", "card", "A123456789");
		final List<String> heard = new ArrayList<>();
		RaldaTorSDK.startPay(game, new IPayListener() {
			public void success() { heard.add("success"); }
			public void error() { heard.add("error"); }
		}, true, "sku1", "60 Gold", "6.0", "cp1", "1");
		PayActivity pay = next(game, PayActivity.class);
		pay.findViewById(R.id.raldator_pay_btn).performClick();
		// The test polls until the refusal toast appears, after the order has been made.
		waitFor(() -> "商品金额过大，无法支付".equals(ShadowToast.getTextOfLatestToast()));
		Field f = PayActivity.class.getDeclaredField("mMiniPayOrder");
		f.setAccessible(true);
		String order = (String) f.get(pay);
		// State 0 is the unpaid order, and neither listener method has run.
		assertEquals(0, state(me, order));
		assertEquals("[]", heard.toString());

		// count the hits on the notify url of version 1.0.4, then answer as the server does
		f = SdkServer.class.getDeclaredField("http");
		f.setAccessible(true);
		HttpServer http = (HttpServer) f.get(server);
		Method handle = SdkServer.class.getDeclaredMethod("handle", HttpExchange.class);
		handle.setAccessible(true);
		String notify = "/callbacks/gopay/type/orders.html";
		final int[] hits = {0};
		// The added context counts each exchange, then forwards it to SdkServer's handle so the
		// reply is unchanged. A reflection failure is rethrown as IOException.
		http.createContext(notify, ex -> {
			hits[0]++;
			try { handle.invoke(server, ex); } catch (ReflectiveOperationException e) { throw new IOException(e); }
		});
		f = GoogleBillingUtil.class.getDeclaredField("purchasesUpdatedListener");
		f.setAccessible(true);
		PurchasesUpdatedListener l = (PurchasesUpdatedListener) f.get(GoogleBillingUtil.getInstance());
		// purchaseState 0 marks the purchase as paid, and productId matches sku1 from startPay.
		String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.x\",\"productId\":\"sku1\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
		try {
			// a paid purchase, as Google Play hands it over after a billing flow
			l.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
					Collections.singletonList(new Purchase(json, "sig")));
			waitFor(pay::isFinishing);
		} finally {
			// The context is removed in finally, so a failed wait does not leave it on the shared
			// server.
			http.removeContext(notify);
		}
		assertEquals(1, hits[0]);
		assertEquals(1, state(me, order));
		assertEquals("[success]", heard.toString());
	}

	/**
	 * Reads the order's state from /pay/order for the user: 0 before payment, 1 after.
	 */
	private int state(LoginInfo me, String order) throws Exception {
		return new JSONObject(call("/pay/order", "uid", me.userid, "token", me.token, "order", order)).getJSONObject("data").getInt("state");
	}
}
