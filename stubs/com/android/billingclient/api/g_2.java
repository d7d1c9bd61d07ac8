// Stand-in for Play Billing's purchases listener (com.android.billingclient.api.PurchasesUpdatedListener).
package com.android.billingclient.api;

import java.util.List;

public interface g_2 {
    void a(e_2 result, List<Purchase> purchases);
}
