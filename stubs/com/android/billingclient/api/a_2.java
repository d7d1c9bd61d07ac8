// Stand-in for Play Billing's client (com.android.billingclient.api.BillingClient): connects at once, owns no
// purchase, and every purchase flow is cancelled by the user, unless a test called reportPurchaseForTest first.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class a_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int PURCHASED = 1;
    // Products whose next purchase flow succeeds; filled only by tests.
    private static final Set<String> TEST_PURCHASES = new HashSet<>();

    private final g_2 purchasesListener;

    private a_2(g_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    // New builder.
    public static a_3 a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("A non-null context is required");
        }
        return new a_3();
    }

    // For tests only: the next purchase flow for this product answers 0 with one purchased Purchase.
    public static void reportPurchaseForTest(String sku) {
        synchronized (TEST_PURCHASES) {
            TEST_PURCHASES.add(sku);
        }
    }

    // Starts the connection: setup finishes with 0 at once.
    public void a(c_2 listener) {
        // Setup always succeeds at once here; the real client connects to Play and reports setup
        // later.
        listener.a(new e_2(OK));
    }

    // Queries the owned purchases of a type ("inapp", "subs"): there are none.
    public Purchase.PurchasesResult a(String type) {
        // Always empty here; the real client returns the purchases Play holds for the account.
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    // Launches a purchase flow; its outcome goes to the purchases listener.
    public e_2 a(Activity activity, d_2 params) {
        String sku = params.details.sku;
        boolean bought;
        synchronized (TEST_PURCHASES) {
            bought = TEST_PURCHASES.remove(sku);
        }
        if (bought) {
            purchasesListener.a(new e_2(OK), Collections.singletonList(new Purchase(sku, PURCHASED)));
        } else {
            purchasesListener.a(new e_2(USER_CANCELED), null);
        }
        return new e_2(OK);
    }

    // Builder.
    public static final class a_3 {
        private g_2 purchasesListener;
        private boolean pendingPurchases;

        // Sets the purchases listener.
        public a_3 a(g_2 purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        // Enables pending purchases.
        public a_3 b() {
            pendingPurchases = true;
            return this;
        }

        // Build.
        public a_2 a() {
            if (purchasesListener == null) {
                throw new IllegalArgumentException("A purchases listener is required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases must be enabled");
            }
            return new a_2(purchasesListener);
        }
    }
}
