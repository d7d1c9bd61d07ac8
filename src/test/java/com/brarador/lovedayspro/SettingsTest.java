/*
 * Tests the settings page inside MainActivity's pager. openMain builds the main screen for a
 * returning user and keeps the controller, activity and settings page. Each test then taps
 * preference rows by key and checks the effect that reaches other pages, the lock-screen service,
 * stored values or launched screens. Tests must call openMain first, as the helpers read the
 * fields it fills.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.fragment.DaysFragment;
import com.brarador.lovedayspro.fragment.HomeFragment;
import com.brarador.lovedayspro.fragment.SettingsFragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Job 10: the settings page in MainActivity's pager; each preference's change reaches its effect. */
public class SettingsTest extends RobolectricBase {
    /**
     * Kept so a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SettingsFragment settings;

    /** The main screen of a returning user who met 150 days ago (count 150). */
    private void openMain() {
        // The start day counts, so 149 days back shows 150.
        settingsWithStart(new DateTime().minusDays(149));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the pager attach its fragments so the pages can be found.
        idle();
        settings = page(SettingsFragment.class);
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the type; the page helper fails when none is
            // attached.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the pager");
    }

    /** Taps a preference row as the user would. */
    private void tap(String key) {
        Preference pref = settings.findPreference(key);
        // The key is the failure message, so a missing row names itself.
        assertNotNull(key, pref);
        pref.performClick();
        // Applies whatever the click's listener posted before the test checks its effect.
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void settings() {
        openMain();
        TextView count = page(HomeFragment.class).getView().findViewById(R.id.main_date);
        assertEquals("150", count.getText().toString());
        tap("pref_start_with0");
        // Counting from zero lowers the count by one, and a second tap restores it.
        assertEquals("149", count.getText().toString());
        tap("pref_start_with0");
        assertEquals("150", count.getText().toString());
    }

    @Test
    public void animationSwitchHidesHomeAnimations() {
        openMain();
        View home = page(HomeFragment.class).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.animation_loop).getVisibility());
        tap("pref_anniv_show_animation");
        // Both animations become INVISIBLE rather than GONE, and the choice is kept in
        // AppSettings.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.animation_loop).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.animation_heart).getVisibility());
        assertFalse(AppSettings.getInstance(app).showAnimation);
    }

    @Test
    public void stickySwitchStartsServiceAndOffersItsBackground() {
        openMain();
        // Clears earlier starts so the next started service comes from this tap.
        shadowOf(app).clearStartedServices();
        tap("pref_ticker_onoff");
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap("pref_ticker_background");
        // Back on the main screen the settings are read again; the sticky notification drawn next is see-through.
        controller.pause().resume();
        // Starting the service by hand makes it post its foreground notification.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        // The notification's RemoteViews are inflated to read the drawn background.
        View sticky = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) sticky.findViewById(R.id.root).getBackground()).getColor());

        tap("pref_ticker_onoff");
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Turning the sticky notification off stops the service and removes the background row
        // from the page.
        assertNull("the background choice goes with the sticky notification",
                settings.findPreference("pref_ticker_background"));
    }

    @Test
    public void themeColourPickedRecoloursTheApp() {
        openMain();
        // Opaque indigo, checked both as stored and as drawn.
        int indigo = 0xFF3F51B5;
        tap("pref_color_theme");
        WidgetTest.pickColour(indigo, null);
        assertEquals(indigo, AppSettings.getInstance(app).colorTheme);
        assertEquals(indigo, prefs().getInt("pref_color_theme", 0));
        View fab = page(DaysFragment.class).getView().findViewById(R.id.days_fab);
        // The add button's background is a ripple whose first layer is the coloured circle.
        Drawable circle = ((RippleDrawable) fab.getBackground()).getDrawable(0);
        assertEquals("the list's add button", indigo, ((GradientDrawable) circle).getColor().getDefaultColor());
    }

    @Test
    public void rowsOpenTheirScreensAndShowTheVersion() throws Exception {
        openMain();
        tap("pref_phone");
        // The phone row opens the phone input screen.
        assertEquals(PhoneNumberInputActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap("pref_bg_path");
        assertEquals(WallpaperActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No dialog is showing before the rate row is tapped, so the one after comes from that
        // tap.
        assertNull(ShadowDialog.getLatestDialog());
        tap("pref_rate_this_app");
        assertNotNull("the rating dialog", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The version row's summary must match the installed package's versionName.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(version, settings.findPreference("pref_version").getSummary());
    }
}
