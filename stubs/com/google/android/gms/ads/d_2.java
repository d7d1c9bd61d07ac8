// Stand-in for Mobile Ads' ad request (com.google.android.gms.ads.AdRequest): what a load asks for (nothing here).
package com.google.android.gms.ads;

public final class d_2 {
    private d_2() {
    }

    // Builder.
    public static final class a_2 {
        // Build.
        public d_2 a() {
            return new d_2();
        }
    }
}
