// Stand-in for the in-app billing helper (IabHelper): no store; every purchase answers unpaid unless a test made it paid.
package com.velvevo.tracker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private static volatile boolean paid;
    /** Purchases this helper has made and not consumed, by sku. */
    private final Map<String, Purchase> owned = new HashMap<>();

    /**
     * Tests only: with true, purchases succeed until set back to false. Static, so a test that sets
     * it must reset it. Nothing else makes a purchase paid.
     */
    public static void setPaidForTest(boolean isPaid) { paid = isPaid; }

    public IabHelper(Context context, String base64PublicKey) {}

    /** Listeners below are called at once, on the caller's thread. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /** Unpaid: failure (1, user cancelled). Paid: success with a Purchase of the sku, now owned. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(1, "User cancelled (not paid)."), null);
            return;
        }
        Purchase p = new Purchase(sku);
        // Owned only by this helper object, so a new IabHelper or dispose() forgets it; Google
        // Play keeps purchases for the account.
        owned.put(sku, p);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), p);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Answers before returning; the store-backed IabHelper queries Google Play on another
        // thread and throws while another async operation runs.
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    /** Succeeds for an owned purchase, which it removes; fails (8, item not owned) otherwise. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean ok = purchase != null && owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, ok ? new IabResult(0, "Successful consume.") : new IabResult(8, "Item not owned."));
    }

    /** No purchase flow ever waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void dispose() { owned.clear(); }
}
