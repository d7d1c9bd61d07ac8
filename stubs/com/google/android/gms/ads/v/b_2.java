// Stand-in for Mobile Ads' initialisation status (com.google.android.gms.ads.initialization.InitializationStatus).
package com.google.android.gms.ads.v;

public final class b_2 {
    @Override
    public String toString() {
        return "InitializationStatus{ready, no ad networks (stand-in)}";
    }
}
