// Stand-in for Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd): a load succeeds at once
// (reported on the main thread); showing it opens and closes it. No network, nothing drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public i(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("A non-null context is required");
        }
    }

    // Sets the ad unit id.
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Sets the listener.
    public void a(AdListener listener) {
        this.listener = listener;
    }

    // Loads: once loaded, b() is true and the listener hears d().
    public void a(d_2 request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalStateException("Set the ad unit id before loading");
        }
        if (request == null) {
            throw new IllegalArgumentException("A non-null request is required");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.d();
                }
            }
        });
    }

    // Is loaded.
    public boolean b() {
        return loaded;
    }

    // Shows a loaded ad: the listener hears e() (opened), then a() (closed); it must be loaded again.
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Closed follows opened at once here; with Mobile Ads it comes only when the user
        // dismisses the ad.
        if (listener != null) {
            listener.e();
            listener.a();
        }
    }
}
