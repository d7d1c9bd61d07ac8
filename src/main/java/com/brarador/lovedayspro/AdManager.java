/*
 * Keeps one shared ad helper whose public ad calls each first check the "is_show_ads" preference,
 * which reads true until setAdsEnabled stores false. getInstance builds it on first use. The
 * constructor makes its setup calls, registers a test device list and builds one request object
 * that the interstitial and banner code reuse. Callers such as the wallpaper screen call
 * loadInterstitial, which creates interstitialAd once, and then showInterstitial. A listener sends
 * a new request after the event logged as onAdClosed.
 */
package com.brarador.lovedayspro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.n;
import com.google.android.gms.ads.v.b_2;
import com.google.android.gms.ads.v.c_2;
import com.brarador.lovedays.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static final String TAG = "AdManager";

    // Singleton
    private static AdManager instance;

    /**
     * Context from whichever getInstance call came first; it is later used to build interstitialAd
     * and to read the ad unit string resource.
     */
    private Context context;

    /**
     * Default shared preferences holding the "is_show_ads" flag, which the ad methods read before
     * doing anything.
     */
    private SharedPreferences preferences;

    private i interstitialAd;
    /**
     * Built once in the constructor and reused for every interstitial and banner request;
     * attachBanner rebuilds it if it is ever null.
     */
    private d_2 adRequest;

    private AdManager(Context context) {
        // Initialize the Mobile Ads SDK
        k.a(context, new c_2() {
            @Override
            public void a(b_2 initializationStatus) {
                Log.e(TAG, "onInitializationComplete: " + initializationStatus);
            }
        });

        // Configure TestDevice IDs.
        List<String> testDeviceList = new ArrayList<>();
        testDeviceList.add("B3EEABB8EE11C2BE770B684D95219ECB");

        n.a_2 requestConfiguration = new n.a_2();
        requestConfiguration.a(testDeviceList);
        k.a(requestConfiguration.a());

        this.context = context;

        // Create an ad request.
        this.adRequest = new d_2.a_2().a();

        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates the singleton lazily on the first call; any Context passed after that is ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Returns this so calls can chain. Only the first call made with ads enabled creates
     * interstitialAd, sets its unit, passes the request and attaches the listener. Later calls do
     * nothing, so no second listener is ever added.
     */
    public AdManager loadInterstitial() {
        if (!isAdsEnabled()) {
            // Return instance
            return this;
        }

        if (interstitialAd == null) {
            // Create a new ad
            interstitialAd = new i(context);
            interstitialAd.a(context.getResources().getString(R.string.ads_interstitial_fullscreen));
            interstitialAd.a(adRequest);// Load the ad
            // Set the ad listener
            interstitialAd.a(new com.google.android.gms.ads.AdListener() {
                // Logged as onAdClosed. The flag is checked again because ads may have been
                // switched off since loading; the shared request is passed once more only if they
                // are still on.
                @Override
                public void a() {
                    super.a();
                    Log.e(TAG, "onAdClosed: ");
                    if (!isAdsEnabled()) {
                        return;
                    }
                    // Load the next interstitial.
                    interstitialAd.a(adRequest);
                }

                // Only logs and does not retry, so another request is passed only when
                // showInterstitial later finds b() false.
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    Log.e(TAG, "onAdFailedToLoad: ");
                }

                @Override
                public void b() {
                    super.b();
                    Log.e(TAG, "onAdImpression: ");
                }

                @Override
                public void c() {
                    super.c();
                    Log.e(TAG, "onAdLeftApplication: ");
                }

                @Override
                public void d() {
                    super.d();
                    Log.e(TAG, "onAdLoaded: ");
                }

                @Override
                public void e() {
                    super.e();
                    Log.e(TAG, "onAdOpened: ");
                }

                @Override
                public void k() {
                    super.k();
                    Log.e(TAG, "onAdClicked: ");
                }
            });
        }
        // Return instance
        return this;
    }

    /**
     * A null adView is skipped, and this is returned either way. The work is posted to the view so
     * it runs on the UI thread, whichever thread calls this.
     */
    public AdManager attachBanner(final AdView adView) {
        if (!isAdsEnabled()) {
            if (adView != null) {
                // Ads are disabled: hide the banner
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        adView.setEnabled(false);
                        adView.setVisibility(View.GONE);
                    }
                });
            }
            return this;
        }

        if (adView != null) {
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.setEnabled(true);
                    adView.setVisibility(View.VISIBLE);
                    if (adRequest == null) {
                        adRequest = new d_2.a_2().a();
                    }
                    adView.a(adRequest);
                }
            });
        }

        return this;
    }

    /**
     * apply() writes to disk in the background, but isAdsEnabled sees the new value at once
     * through the same preferences object.
     */
    public void setAdsEnabled(boolean enabled) {
        preferences.edit().putBoolean("is_show_ads", enabled).apply();
    }

    /**
     * Defaults to true, so ads stay on until setAdsEnabled(false) is stored.
     */
    public boolean isAdsEnabled() {
        return preferences.getBoolean("is_show_ads", true);
    }

    /**
     * With ads on, b() decides between calling c() and passing the shared request again. When
     * interstitialAd is still null, this call only runs loadInterstitial.
     */
    public AdManager showInterstitial() {
        if (!isAdsEnabled()) {
            // Return this object
            return this;
        }

        if (interstitialAd != null) {
            if (interstitialAd.b()) {
                interstitialAd.c();
            } else {
                interstitialAd.a(adRequest);
            }
        } else {
            loadInterstitial();
        }
        return this;
    }
}
