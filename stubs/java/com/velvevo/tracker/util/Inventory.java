// Stand-in for the in-app billing helper's Inventory: owned purchases by sku.
package com.velvevo.tracker.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) { this.purchases = new HashMap<>(purchases); }

    /** The owned purchase of the sku, or null. */
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
