/*
 * Parses the billing service's purchase JSON once, in the constructor, into the sku, developer
 * payload and token, and keeps the raw text unchanged so getOriginalJson and toString return
 * exactly what was received.
 */
package com.fenvafen.socailanalyzer.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its JSON, whose signature IabHelper has checked).
 */
public class Purchase {

    private String originalJson;
    private String sku;
    private String developerPayload;
    String token;

    /**
     * A missing key gives "" rather than null because optString falls back to the empty string;
     * only malformed JSON throws.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
