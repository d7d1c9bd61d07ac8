// Stand-in for Play Billing's result (com.android.billingclient.api.BillingResult): a response code (0 ok, 1 user cancelled).
package com.android.billingclient.api;

public final class e_2 {
    private final int responseCode;

    e_2(int responseCode) {
        this.responseCode = responseCode;
    }

    // Response code.
    public int a() {
        return responseCode;
    }
}
