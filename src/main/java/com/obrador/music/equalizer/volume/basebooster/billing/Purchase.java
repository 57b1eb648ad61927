package com.obrador.music.equalizer.volume.basebooster.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data that the billing service returns.
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    /** The token that consuming the purchase needs. */
    public String getToken() {
        return token;
    }
}
