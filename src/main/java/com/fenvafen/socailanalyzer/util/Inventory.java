package com.fenvafen.socailanalyzer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases (with a valid signature) found by IabHelper.queryInventoryAsync, by sku.
 */
public class Inventory {

    private Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Returns the purchase of this sku, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
