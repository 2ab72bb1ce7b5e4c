// Stand-in for the in-app billing helper's Purchase: an owned item's sku.
package com.velvevo.tracker.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) { this.sku = sku; }

    public String getSku() { return sku; }
}
