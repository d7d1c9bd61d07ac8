// Stand-in for Play Billing's connection listener (com.android.billingclient.api.BillingClientStateListener).
package com.android.billingclient.api;

public interface c_2 {
    // Disconnected.
    void a();

    // Setup finished.
    void a(e_2 result);
}
