package com.brarador.lovedayspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.fragment.DaysFragment;
import com.brarador.lovedayspro.fragment.HomeFragment;
import com.brarador.lovedayspro.fragment.SettingsFragment;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Shared set-up: each test gets a fresh app. The app keeps singletons in static fields, which
 * outlive a Robolectric test, so they are cleared here, and WorkManager is set up as the start-up
 * provider would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {
    /**
     * The Application Robolectric builds for the current test; it is set again on every run of
     * freshApp.
     */
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[]{AppSettings.class, AdManager.class, HomeFragment.class,
                DaysFragment.class, SettingsFragment.class, Picasso.class, AppRate.class}) {
            for (Field field : type.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Only static, non-final reference fields are reset. A final field can't be set
                // this way, and a primitive can't hold null.
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // Without this, the app's calls to WorkManager.getInstance have no instance to return,
        // because tests don't run the start-up provider.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /** A returning user: the start date is set and the first run is over. */
    protected AppSettings settingsWithStart(DateTime start) {
        AppSettings settings = AppSettings.getInstance(app);
        // The date is stored at midnight, so the day count doesn't depend on the hour the test
        // runs.
        settings.setDateMet(start.withTimeAtStartOfDay());
        settings.setFirstLaunch(false);
        return settings;
    }

    protected static void idle() {
        // Runs what is queued on the main looper up to the current clock; the clock itself doesn't
        // move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Picasso's threads deliver: real time passes, and the clock moves on by 10 ms a step. */
    protected static void waitForPictures() throws InterruptedException {
        // Forty steps take about 1 s of real time and move the clock on 0.4 s.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
