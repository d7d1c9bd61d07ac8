// Stand-in for Play Billing's flow parameters (com.android.billingclient.api.BillingFlowParams): the product to buy.
package com.android.billingclient.api;

public final class d_2 {
    final h_2 details;

    private d_2(h_2 details) {
        this.details = details;
    }

    // New builder.
    public static a_2 l() {
        return new a_2();
    }

    // Builder.
    public static final class a_2 {
        private h_2 details;

        // Sets the product details.
        public a_2 a(h_2 details) {
            this.details = details;
            return this;
        }

        // Build.
        public d_2 a() {
            if (details == null) {
                throw new IllegalArgumentException("Product details are required");
            }
            return new d_2(details);
        }
    }
}
