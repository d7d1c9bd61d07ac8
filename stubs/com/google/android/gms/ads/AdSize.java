// Stand-in for Mobile Ads' ad size (com.google.android.gms.ads.AdSize): width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    // The banner size.
    public static final AdSize g = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
