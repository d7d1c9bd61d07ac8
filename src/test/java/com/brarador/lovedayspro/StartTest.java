/*
 * Checks how the app starts and what a first run leaves behind, using Robolectric and the app
 * object and helpers the shared base class gives. Splash is driven on the paused main-looper
 * clock, so the test sees where it routes after about a second: to DateInputActivity with
 * input_date_type 0 when no start date is saved, and to MainActivity once settingsWithStart has
 * stored one. Other tests check that MyApplication created the Realm file and registered
 * AllReceiverNeeded for date and screen broadcasts exactly once, and that AppSettings reports and
 * stores its first-run defaults.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.preference.PreferenceManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;

import io.realm.Realm;

/** Job 1 (start) and the first-run defaults. */
public class StartTest extends RobolectricBase {

    /**
     * Moves only the looper clock by millis, with no real waiting, so posted delays run. It then
     * returns the next activity that Splash started, or null. getNextStartedActivity takes the
     * intent off the queue, so each call sees only launches that are new since the last one.
     */
    private static Intent nextAfterSplash(long millis, Splash splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void start() {
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // 900 ms is still under the one-second delay, so nothing has been started yet.
        assertNull("nothing before one second", nextAfterSplash(900, first));
        // The clock keeps its total: 900 + 200 = 1100 ms, which crosses the delay.
        Intent next = nextAfterSplash(200, first);
        assertEquals(DateInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("input_date_type", -1));
        assertTrue(first.isFinishing());

        // Once a start date is saved (three days back here), Splash goes to the main screen and
        // not to the date screen.
        settingsWithStart(new DateTime().minusDays(3));
        Splash later = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextAfterSplash(1100, later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** MyApplication, created from the manifest, has set up the database and the app-wide receiver. */
    @Test
    public void applicationSetsUpDatabaseAndReceiver() {
        assertTrue(app instanceof MyApplication);
        assertTrue(new File(app.getFilesDir(), "realm.realm").isFile());
        // getDefaultInstance throws when no default configuration has been set, so this line also
        // checks that one was set. Closing it matches the open.
        Realm.getDefaultInstance().close();

        int dateReceivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers of that class whose filter holds both actions are counted. A count of
            // exactly one catches a second registration as well as a missing one.
            if (w.getBroadcastReceiver() instanceof AllReceiverNeeded
                    && w.getIntentFilter().hasAction(Intent.ACTION_DATE_CHANGED)
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                dateReceivers++;
            }
        }
        assertEquals(1, dateReceivers);
    }

    /** First run: the date screen starts at today, and AppSettings stores its defaults. */
    @Test
    public void firstRunDefaults() {
        DateInputActivity input = Robolectric.buildActivity(DateInputActivity.class,
                new Intent(app, DateInputActivity.class).putExtra("input_date_type", 0)).setup().get();
        DatePicker picker = input.findViewById(R.id.date_input_picker);
        DateTime today = new DateTime();
        assertEquals(today.getYear(), picker.getYear());
        // DatePicker months run 0 to 11 and Joda months run 1 to 12, hence the minus one.
        assertEquals(today.getMonthOfYear() - 1, picker.getMonth());
        assertEquals(today.getDayOfMonth(), picker.getDayOfMonth());

        AppSettings settings = AppSettings.getInstance(app);
        assertTrue(settings.isFirstLaunch());
        assertEquals(1, settings.getDaysMet());
        assertEquals(Color.parseColor("#F85E56"), settings.colorTheme);
        assertEquals(10, settings.bgPresetId);
        assertTrue(settings.showAnimation && settings.show100 && settings.showYearly && settings.alarmOn);
        assertFalse(settings.startWithZero || settings.lockscreenOn || settings.tickerOn);
        // The missing values are stored, so later launches read them back.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // On a first run the stored date met is today, written as yyyy-MM-dd. That is why
        // getDaysMet() above gives 1 and not 0.
        assertEquals(today.toString("yyyy-MM-dd"), prefs.getString("pref_date_met", null));
        assertEquals(Color.parseColor("#F85E56"), prefs.getInt("pref_color_theme", 0));
        assertEquals("", prefs.getString("pref_profile_nickname_l", null));
        assertEquals("", prefs.getString("pref_profile_nickname_r", null));
    }
}
