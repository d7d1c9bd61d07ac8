// Stand-in for Mobile Ads' entry point (com.google.android.gms.ads.MobileAds): initialisation and request configuration.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.v.b_2;
import com.google.android.gms.ads.v.c_2;

public final class k {
    private static volatile n configuration = new n.a_2().a();

    private k() {
    }

    // Initialises (nothing to reach: no network) and tells the listener the status.
    public static void a(Context context, c_2 listener) {
        if (context == null) {
            throw new IllegalArgumentException("A non-null context is required");
        }
        // Called synchronously here; Mobile Ads calls it once initialisation completes.
        if (listener != null) {
            listener.a(new b_2());
        }
    }

    // Sets the request configuration used from now on.
    public static void a(n configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null configuration is required");
        }
        k.configuration = configuration;
    }

    // Ads are labelled as test ads once test devices are configured.
    static boolean testAds() {
        return !configuration.testDeviceIds.isEmpty();
    }
}
