// Stand-in for Play Billing's purchase (com.android.billingclient.api.Purchase): a product id and a purchase state.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String sku;
    private final int state;

    /**
     * The library's Purchase is built from purchase JSON and a signature instead.
     */
    Purchase(String sku, int state) {
        this.sku = sku;
        this.state = state;
    }

    // Purchase state: 1 purchased.
    public int b() {
        return state;
    }

    // Product id (sku).
    public String e() {
        return sku;
    }

    // Stand-in for the purchases query result (Purchase.PurchasesResult).
    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = Collections.unmodifiableList(purchases);
        }

        // The purchases.
        public List<Purchase> a() {
            return purchases;
        }
    }
}
