/*
 * Tests anniversary reminders from two sides. The NotifyAnniversary worker is built with
 * TestWorkerBuilder and run synchronously with doWork. The broadcast receiver is reached through
 * sendBroadcast on ACTION with title and date extras. Both post notices that are read back by id:
 * the assertions find tomorrow's notice under id 0 and today's under id 1. Scheduling is checked
 * through the unique work named notification. Tests that pin Joda's clock rely on realClock to
 * release it after each test.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.brarador.lovedayspro.Utils.AnniversaryDeleter;
import com.brarador.lovedayspro.fragment.SettingsFragment;
import com.brarador.lovedayspro.model.UserAnniversary;
import com.brarador.lovedayspro.worker.NotifyAnniversary;

import io.realm.Realm;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.Executors;

/** Job 14: the NotifyAnniversary worker and ScheduledPushBroadcastReceiver. */
public class ReminderTest extends RobolectricBase {
    /**
     * The action the reminder receiver answers; a broadcast with any other action posts nothing.
     */
    private static final String ACTION = "com.example.lovedays.ANNIVERSARY";

    @After
    public void realClock() {
        // Puts Joda's clock back on system time so a fixed instant cannot leak into the next test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void reminders() throws Exception {
        // Midnight today, so stored dates and start dates fall on whole days.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        settingsWithStart(today.minusDays(10));
        store("Trip", today.plusDays(1), false);
        // Opening the main screen with reminders on leaves the unique work enqueued.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(WorkInfo.State.ENQUEUED, reminderWork());

        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals("Tomorrow is Trip!", notice(0));

        // A full date-time at 9 o'clock today still counts as today.
        broadcast(ACTION, "Date", today.plusHours(9).toString());
        assertEquals("Today is Date!", notice(1));
    }

    @Test
    public void settingSchedulesAndListKeepsIt() throws Exception {
        // Reminders are switched off before the main screen opens, so it must not schedule them.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putBoolean("pref_anniv_alarm", false).commit();
        settingsWithStart(new DateTime().minusDays(10));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No work and cancelled work read the same here, as reminderWork maps an empty list to
        // CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, reminderWork());

        clickSetting(main, "pref_anniv_alarm");
        assertEquals(WorkInfo.State.ENQUEUED, reminderWork());
        // A rebuild of the list (here from the milestone setting) keeps the reminders on.
        clickSetting(main, "pref_anniv_show_100");
        assertEquals(WorkInfo.State.ENQUEUED, reminderWork());
        // Turning the setting off again cancels the work.
        clickSetting(main, "pref_anniv_alarm");
        assertEquals(WorkInfo.State.CANCELLED, reminderWork());
    }

    @Test
    public void workerNotifiesTodayOrTomorrowButNotYesterday() throws Exception {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        settingsWithStart(today.minusDays(10));
        store("Past", today.minusDays(1), false);
        store("Next", today.plusDays(1), false);
        runWorker();
        assertEquals("Tomorrow is Next!", notice(0));
        // Yesterday's entry posts nothing, so only tomorrow's notice exists.
        assertEquals(1, notices().size());

        // Clears earlier notices so the count below covers this run only.
        app.getSystemService(NotificationManager.class).cancelAll();
        store("Now", today, false);
        runWorker();
        assertEquals("Today is Now!", notice(1));
        // With today's and tomorrow's entries both stored, only today's notice is left showing.
        assertEquals(1, notices().size());
    }

    @Test
    public void workerFindsMilestonesAndCopiesAfterPastOnes() throws Exception {
        fixClock(new DateTime(2025, 6, 15, 10, 0));
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // Day 100 has passed; day 200 is tomorrow.
        settingsWithStart(today.minusDays(198));
        runWorker();
        assertEquals("Tomorrow is 200 days!", notice(0));

        app.getSystemService(NotificationManager.class).cancelAll();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putBoolean("pref_anniv_show_100", false).commit();
        // reload makes the singleton read the changed preference. Without the 100-day milestones
        // nothing is due.
        settingsWithStart(today.minusDays(198)).reload();
        runWorker();
        assertEquals(0, notices().size());

        // Year 1 has passed; year 2 is tomorrow.
        settingsWithStart(today.plusDays(1).minusYears(2));
        runWorker();
        assertEquals("Tomorrow is 2 year anniversary!", notice(0));

        // A repeating anniversary whose third copy is today.
        app.getSystemService(NotificationManager.class).cancelAll();
        store("*Trip", today.minusYears(3), true);
        runWorker();
        assertEquals("Today is *Trip!", notice(1));
        // The two-year milestone is still due tomorrow, yet only today's notice shows, as in the
        // earlier case.
        assertEquals(1, notices().size());
    }

    @Test
    public void tomorrowAcrossTheYearEnd() throws Exception {
        fixClock(new DateTime(2025, 12, 31, 12, 0));
        // Started within the month, so the count itself has no milestone due.
        settingsWithStart(new DateTime(2025, 12, 1, 0, 0));
        // A year and a day ahead is outside the month the worker looks at.
        store("Later", new DateTime(2027, 1, 1, 0, 0), false);
        runWorker();
        assertEquals(0, notices().size());

        store("New year", new DateTime(2026, 1, 1, 0, 0), false);
        runWorker();
        // Tomorrow is found even though it falls in the next year.
        assertEquals("Tomorrow is New year!", notice(0));

        app.getSystemService(NotificationManager.class).cancelAll();
        broadcast(ACTION, "Party", "2026-01-01");
        // The receiver also treats a date-only string for the next year as tomorrow.
        assertEquals("Tomorrow is Party!", notice(0));
    }

    @Test
    public void receiverDecidesTodayOrTomorrow() {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // A date-only string and a full ISO date-time are both accepted.
        broadcast(ACTION, "A", today.toString("yyyy-MM-dd"));
        broadcast(ACTION, "B", today.plusDays(1).toString());
        assertEquals("Today is A!", notice(1));
        assertEquals("Tomorrow is B!", notice(0));

        app.getSystemService(NotificationManager.class).cancelAll();
        broadcast(ACTION, "C", today.minusDays(1).toString());
        broadcast(ACTION, "D", today.plusDays(2).toString());
        broadcast(ACTION, "E", "soon");
        broadcast("com.example.lovedays.OTHER", "F", today.toString());
        // Yesterday, two days ahead, an unparseable date and a foreign action each post nothing.
        assertEquals(0, notices().size());

        // The same calendar day of a leap year, from March on, is the day of the year after.
        fixClock(new DateTime(2026, 3, 1, 12, 0));
        broadcast(ACTION, "G", "2024-03-01");
        assertEquals("Today is G!", notice(1));
        // The leap-year date is today only, not also tomorrow.
        assertNull(notice(0));
    }

    // --- helpers ---

    private void fixClock(DateTime now) {
        // Every later Joda now returns this instant until realClock resets it.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
    }

    /** Stores an anniversary the way the add screen does. */
    private static void store(String title, DateTime date, boolean repeat) {
        UserAnniversary a = new UserAnniversary();
        a.setTitle(title);
        a.setDateText(date.toString("yyyy-MM-dd"));
        a.setRepeat(repeat);
        // The Realm instance is closed in finally, so each call releases it even when saving
        // fails.
        Realm realm = Realm.getDefaultInstance();
        try {
            new AnniversaryDeleter(realm).save(a);
        } finally {
            realm.close();
        }
    }

    private ListenableWorker.Result runWorker() {
        // The worker gets the app as context and its own single-thread executor; doWork is called
        // directly, so it runs on the test thread.
        NotifyAnniversary worker = TestWorkerBuilder.from(app, NotifyAnniversary.class,
                Executors.newSingleThreadExecutor()).build();
        return worker.doWork();
    }

    private WorkInfo.State reminderWork() throws Exception {
        // Scheduling changes posted to the main looper are run before the state is read.
        idle();
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification").get();
        // The newest entry for the name decides the state; an empty list is reported as CANCELLED.
        return infos.isEmpty() ? WorkInfo.State.CANCELLED : infos.get(infos.size() - 1).getState();
    }

    private void broadcast(String action, String title, String date) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("date", date));
        // Delivers the broadcast so its notice exists before the caller checks.
        idle();
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    private String notice(int id) {
        Notification n = notices().getNotification(id);
        // Gives null when no notice has that id, or else the notice's main text.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Static so other tests can toggle preferences on the main screen's settings page. It fails
     * when no settings page is attached.
     */
    static void clickSetting(MainActivity main, String key) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                ((SettingsFragment) f).findPreference(key).performClick();
                // Runs what the preference change posted, such as enqueueing or cancelling work.
                idle();
                return;
            }
        }
        throw new AssertionError("no settings page");
    }
}
