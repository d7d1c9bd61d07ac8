// Stand-in for Mobile Ads' initialisation listener (com.google.android.gms.ads.initialization.OnInitializationCompleteListener).
package com.google.android.gms.ads.v;

public interface c_2 {
    void a(b_2 status);
}
