// Stand-in for Play Billing's product details (com.android.billingclient.api.SkuDetails): parsed from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class h_2 {
    final String sku;

    // The JSON must hold a "productId".
    public h_2(String json) throws JSONException {
        sku = new JSONObject(json).getString("productId");
    }
}
