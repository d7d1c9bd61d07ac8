// Stand-in for Mobile Ads' ad listener (com.google.android.gms.ads.AdListener): ad events, all no-ops to override.
package com.google.android.gms.ads;

public class AdListener {
    // Closed.
    public void a() {
    }

    public void onAdFailedToLoad(int error) {
    }

    // Impression.
    public void b() {
    }

    // Left the application.
    public void c() {
    }

    // Loaded.
    public void d() {
    }

    // Opened.
    public void e() {
    }

    // Clicked.
    public void k() {
    }
}
