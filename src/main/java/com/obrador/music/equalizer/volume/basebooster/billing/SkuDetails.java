/*
 * Parses a product listing from a JSON string into fields, keeping the raw text for toString; only
 * productId has a getter here.
 */
package com.obrador.music.equalizer.volume.basebooster.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {

    String product, productId, type, price, title, description, json;

    public SkuDetails(String product, String input) throws JSONException {
        this.product = product;
        this.json = input;

        // Malformed JSON throws JSONException from here, but a missing key does not, since
        // optString falls back to a default instead.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

}
