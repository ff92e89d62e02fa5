/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails: a product on sale,
 * read from its JSON ("productId", "price"). The stand-in store has none on sale.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }
}
