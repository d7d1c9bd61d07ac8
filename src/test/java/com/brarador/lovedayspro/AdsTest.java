/*
 * Checks that banners and the interstitial follow AdManager's ads switch, and that the switch
 * turns off only when a "remove_ads" purchase has been reported before the settings preference is
 * tapped. Each test builds screens with Robolectric, idles the main looper, and then either
 * searches the view tree for AdView instances or reads the interstitial events from the log.
 * AdManager is fetched with getInstance(app) everywhere, so a change made through the preference
 * or setAdsEnabled shows on every screen built later in the same test. openMain fills the main and
 * settings fields that the other helpers and tests use.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.a_2;
import com.brarador.lovedayspro.Widget.Widget4x1DefaultConfigure;
import com.brarador.lovedayspro.fragment.SettingsFragment;
import com.google.android.gms.ads.AdView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 16: interstitials and banners through AdManager, switched off once "remove ads" is bought. */
public class AdsTest extends RobolectricBase {
    /**
     * Set by openMain; settings stays null when none of the main screen's fragments is a
     * SettingsFragment.
     */
    private MainActivity main;
    private SettingsFragment settings;

    private void openMain() {
        // The start date lies 149 days back, so the settings hold a start date before the main
        // screen is built.
        settingsWithStart(new DateTime().minusDays(149));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The settings page is located among the fragments attached after setup and one idle pass.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) settings = (SettingsFragment) f;
        }
    }

    private void tapRemoveAds() {
        settings.findPreference("pref_remove_ads").performClick();
        idle();
    }

    /**
     * Depth-first walk that also counts the root, so get(0) is the first banner in child order.
     */
    private static List<AdView> banners(View root) {
        List<AdView> found = new ArrayList<>();
        if (root instanceof AdView) found.add((AdView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(banners(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /** AdManager's log (tag "f") tells what the interstitial went through. */
    private static List<String> interstitialEvents() {
        List<String> events = new ArrayList<>();
        // Messages are trimmed because the assertions compare exact strings such as "onAdLoaded:".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) events.add(item.msg.trim());
        return events;
    }

    @Test
    public void adsAndPurchase() {
        openMain();
        // Before any purchase, the settings page shows its banner.
        AdView banner = banners(settings.getView()).get(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The purchase is reported before the tap; unpaidPurchaseKeepsAds shows that the tap alone
        // leaves ads on.
        a_2.reportPurchaseForTest("remove_ads");
        tapRemoveAds();
        assertFalse(AdManager.getInstance(app).isAdsEnabled());
        // Once the purchase is bought, the settings banner is removed from the view tree rather
        // than hidden.
        assertTrue("the settings banner is gone", banners(settings.getView()).isEmpty());
    }

    @Test
    public void unpaidPurchaseKeepsAds() {
        openMain();
        // No purchase has been reported, so the tap must leave ads enabled.
        tapRemoveAds();
        assertTrue(AdManager.getInstance(app).isAdsEnabled());
        assertEquals(View.VISIBLE, banners(settings.getView()).get(0).getVisibility());
        // A later screen still shows its banner.
        Activity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, banners(screen.getWindow().getDecorView()).get(0).getVisibility());
    }

    @Test
    public void bannersStayHiddenOnLaterScreensOnceBought() {
        openMain();
        a_2.reportPurchaseForTest("remove_ads");
        tapRemoveAds();
        // On later screens the banner stays in the layout but is GONE, unlike the settings page,
        // where it is removed.
        for (Class<? extends Activity> type : List.of(WallpaperActivity.class, Widget4x1DefaultConfigure.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            idle();
            AdView banner = banners(screen.getWindow().getDecorView()).get(0);
            assertEquals(type.getSimpleName(), View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void interstitialShowsOnlyWhileAdsAreOn() {
        settingsWithStart(new DateTime().minusDays(149));
        // A returning user's start loads an interstitial on the way to the main screen.
        Activity splash = Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class)).setup().get();
        // Advances the looper by one second, so the splash screen's delayed start of the main
        // screen runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(interstitialEvents().contains("onAdLoaded:"));
        // Clears the log so that the following checks see only events caused by the show.
        ShadowLog.clear();
        AdManager.getInstance(app).showInterstitial();
        idle();
        List<String> shown = interstitialEvents();
        assertTrue(shown.toString(), shown.contains("onAdOpened:") && shown.contains("onAdClosed:"));
        // The next interstitial is loaded only after the shown one closes, and a count of one
        // rules out any load before the show.
        assertTrue("the next one is loaded", shown.indexOf("onAdLoaded:") > shown.indexOf("onAdClosed:"));
        assertEquals("one load, after the show", 1, Collections.frequency(shown, "onAdLoaded:"));

        // With ads switched off, neither the load nor the show may log anything.
        AdManager.getInstance(app).setAdsEnabled(false);
        ShadowLog.clear();
        AdManager.getInstance(app).loadInterstitial().showInterstitial();
        idle();
        assertTrue(interstitialEvents().toString(), interstitialEvents().isEmpty());
    }
}
