/*
 * Robolectric tests drive MainActivity and its input screens the way a user would, then check the
 * day count text, the progress ring's value and the stored settings. Each test seeds a start date
 * with settingsWithStart and opens the main screen through openMain. It then acts through
 * bottom-sheet menus (pick), the centre menu's date picker (pickStartDate) or a TextInputActivity
 * round trip (editText). The main field holds the one controller these helpers and the lifecycle
 * steps share. Tests that move time shift Joda's clock with an offset, and realClock puts the
 * system clock back after every test.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;


import com.airbnb.lottie.LottieAnimationView;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Jobs 2, 3, 5, 7 and 17 on the home screen, and the day count and ring rules. */
public class HomeTest extends RobolectricBase {
    /**
     * One day in milliseconds (86,400,000), used as a Joda clock offset to move "now" forward by
     * whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Set by openMain and by the restore in the recreation test; editText hands the returning
     * intent to this controller, so a main screen must be open before editText runs.
     */
    private ActivityController<MainActivity> main;

    @After
    public void realClock() {
        // Joda's clock is static state, so an offset left by dayChange or the recreation test
        // would otherwise shift every later test in the same run.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private MainActivity openMain(Intent intent) {
        // setup() takes the activity through create, start and resume to visible; the idle that
        // follows runs work the screen posted to the main looper while starting.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView, which fails the test.
        return ((TextView) view).getText().toString();
    }

    private static String count(Activity a) {
        // The day count as shown, e.g. "11" for a start date ten days back.
        return text(a.findViewById(R.id.main_date));
    }

    /** The ring's value once its delayed animation has run. */
    private static float ring(Activity a) {
        // Advancing the paused main looper by two seconds lets the delayed ring animation run to
        // its end before the value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reads the view's private "value" field by reflection, so a rename of that field breaks
        // this helper.
        return ReflectionHelpers.<Float>getField(a.findViewById(R.id.main_circle), "value");
    }

    private static TextView findText(View view, String text) {
        // Depth-first: the view itself is checked before its children, and children in index
        // order, so the first match in that order wins; contentEquals compares against any
        // CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers use the result directly, so a missing title fails
        // with a NullPointerException.
        return null;
    }

    /** Taps a view that opens a bottom sheet, then the sheet's item with this title. */
    private static void pick(Activity a, int viewId, int itemTitle) {
        a.findViewById(viewId).performClick();
        // The idle lets the sheet show before it is fetched as the latest dialog.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        findText(sheet.getWindow().getDecorView(), a.getString(itemTitle)).performClick();
        // A second idle runs whatever the chosen item starts, such as a dialog or an activity.
        idle();
    }

    /** Picks a date in the centre menu's date picker. */
    private static void pickStartDate(Activity a, DateTime date) {
        pick(a, R.id.main_circle, R.string.menu_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run 1 to 12 but DatePicker months run 0 to 11, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a menu item that opens TextInputActivity, types the text and saves it. */
    private void editText(Activity a, int viewId, int itemTitle, String prefKey, String typed) {
        pick(a, viewId, itemTitle);
        // The menu item's launch is checked for its target and for the pref_key extra naming the
        // setting to edit.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(TextInputActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(prefKey, edit.getStringExtra("pref_key"));
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, edit).setup().get();
        ((EditText) input.findViewById(R.id.layout_input_text)).setText(typed);
        input.findViewById(R.id.layout_input_btn_save).performClick();
        Intent back = shadowOf(input).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent back to MainActivity goes to the screen that is already open, as a new
        // intent, rather than building a second main screen.
        main.newIntent(back);
        idle();
    }

    @Test
    public void startDate() {
        // Input type 0 sets the start date.
        DateInputActivity input = Robolectric.buildActivity(DateInputActivity.class,
                new Intent(app, DateInputActivity.class).putExtra("input_date_type", 0)).setup().get();
        DateTime start = new DateTime().minusDays(10);
        ((DatePicker) input.findViewById(R.id.date_input_picker))
                .updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        input.findViewById(R.id.date_input_save).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Saving the first date ends first-launch mode.
        assertFalse(AppSettings.getInstance(app).isFirstLaunch());

        MainActivity a = openMain(next);
        // The count includes the start day: ten days back shows 11, and the ring shows the same
        // 11.
        assertEquals("11", count(a));
        assertEquals(11f, ring(a), 0.01f);

        pickStartDate(a, new DateTime().minusDays(149));
        // 149 days back counts 150; the ring shows 150 mod 100 = 50.
        assertEquals("150", count(a));
        assertEquals(50f, ring(a), 0.01f);
        // The Lottie circle runs to 30 + 3 frames a day of the 100-day cycle.
        assertEquals(180, (int) ((LottieAnimationView) a.findViewById(R.id.animation_circle_progress)).getMaxFrame());
    }

    @Test
    public void homeTexts() {
        settingsWithStart(new DateTime().minusDays(5));
        MainActivity a = openMain(null);
        editText(a, R.id.main_circle, R.string.menu_text_above, "pref_center_text_above", "Since the beach");
        editText(a, R.id.main_circle, R.string.menu_text_below, "pref_center_text_below", "and counting");
        assertEquals("Since the beach", text(a.findViewById(R.id.main_text_above)));
        assertEquals("and counting", text(a.findViewById(R.id.main_text_below)));
        // Checks the settings singleton as well as the views, so the text reached AppSettings and
        // not only the screen.
        assertEquals("Since the beach", AppSettings.getInstance(app).centerTextAbove);
    }

    @Test
    public void emptyTextIsRefused() {
        settingsWithStart(new DateTime().minusDays(5));
        // The stored text is used to show that the editor opens prefilled and that a refused save
        // leaves it unchanged.
        AppSettings.getInstance(app).savePreference("pref_center_text_above", "Old text");
        MainActivity a = openMain(null);
        pick(a, R.id.main_circle, R.string.menu_text_above);
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        EditText field = input.findViewById(R.id.layout_input_text);
        assertEquals("Old text", field.getText().toString());
        input.findViewById(R.id.layout_input_text_clear).performClick();
        input.findViewById(R.id.layout_input_btn_save).performClick();
        // With an empty field, saving neither closes the editor nor starts an activity, and the
        // stored preference keeps its old value.
        assertFalse(input.isFinishing());
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("Old text", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_center_text_above", null));
    }

    @Test
    public void nicknames() {
        settingsWithStart(new DateTime().minusDays(5));
        MainActivity a = openMain(null);
        // The left and right profile menus write the keys ending in _l and _r, and each fills its
        // own nickname view.
        editText(a, R.id.main_profile_left, R.string.menu_nickname, "pref_profile_nickname_l", "Anna");
        editText(a, R.id.main_profile_right, R.string.menu_nickname, "pref_profile_nickname_r", "Ben");
        assertEquals("Anna", text(a.findViewById(R.id.main_nickname_left)));
        assertEquals("Ben", text(a.findViewById(R.id.main_nickname_right)));
        assertEquals("Ben", AppSettings.getInstance(app).nicknameR);
    }

    @Test
    public void share() throws Exception {
        // 41 days back makes the count 42, the number in the share text.
        settingsWithStart(new DateTime().minusDays(41));
        MainActivity a = openMain(null);
        pick(a, R.id.main_circle, R.string.menu_share);
        waitForPictures();
        // The extra 600 ms covers the delay before the share chooser opens once the pictures are
        // ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("no share chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("We have been in love for 42 days!", send.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the image's dimensions are read, not its pixels; they must match the main layout's
        // size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), size);
        View layout = a.findViewById(R.id.main_layout);
        assertEquals(layout.getWidth(), size.outWidth);
        assertEquals(layout.getHeight(), size.outHeight);
        // The share background and logo are hidden again after the capture.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_logo).getVisibility());
    }

    @Test
    public void dayChange() {
        // Nine days back counts 10.
        settingsWithStart(new DateTime().minusDays(9));
        MainActivity a = openMain(null);
        assertEquals("10", count(a));

        // Midnight passes: the system's date-change broadcast reaches the main screen.
        DateTimeUtils.setCurrentMillisOffset(DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals("11", count(a));

        // Another day passes while the app is in the background.
        main.pause().stop();
        DateTimeUtils.setCurrentMillisOffset(2 * DAY);
        // No date broadcast is sent here, so the count of 12 comes from the screen refreshing when
        // it comes back to the front.
        main.restart().start().resume();
        idle();
        assertEquals("12", count(a));

        // Back asks first; cancel stays, confirm leaves.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.action_exit), text(exit.findViewById(android.R.id.message)));
        // Cancel closes the dialog and leaves the screen open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The process lives on after the screen is closed, and the next midnight passes.
        main.pause().stop().destroy();
        // A date change reaching a destroyed main screen must not fail the test.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();

        // The rating prompt counted this launch and stayed away on the first day.
        SharedPreferences rate = app.getSharedPreferences("android_rate_pref_file", 0);
        // Only this test's single launch is counted, and with an install under three days old no
        // prompt shows.
        assertEquals(1, rate.getInt("android_rate_launch_times", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A main screen recreated by the system (rotation, or a restore in a new process) keeps its pages working. */
    @Test
    public void recreatedMainScreenKeepsItsPagesWorking() throws Exception {
        settingsWithStart(new DateTime().minusDays(149));
        openMain(null);
        // The activity is recreated as on rotation; the test then uses the new instance from the
        // controller.
        main.recreate();
        idle();
        MainActivity a = main.get();
        assertEquals("150", count(a));
        // A setting reaches the home page shown, and the home page's date change the list shown.
        ReminderTest.clickSetting(a, "pref_start_with0");
        assertEquals("149", count(a));
        RecyclerView list = a.findViewById(R.id.days_list);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // With counting from zero still on, 199 days back shows 199.
        pickStartDate(a, new DateTime().minusDays(199));
        assertEquals("199", count(a));
        assertNotSame("the list was rebuilt", before, list.getAdapter());

        Bundle state = new Bundle();
        main.saveInstanceState(state).pause().stop().destroy();
        // The screen is rebuilt from the saved bundle alone after freshApp.
        freshApp();
        main = Robolectric.buildActivity(MainActivity.class).setup(state);
        idle();
        a = main.get();
        assertEquals("199", count(a));
        DateTimeUtils.setCurrentMillisOffset(DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        // The restored screen still receives date changes: one day on, 199 becomes 200.
        assertEquals("200", count(a));
    }

    /** The rating prompt shows from the fifth launch once three days have passed since install. */
    @Test
    public void ratingPromptAfterThreeDaysAndFiveLaunches() {
        settingsWithStart(new DateTime().minusDays(9));
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3 * DAY - 60_000)
                .putInt("android_rate_launch_times", 4).commit();
        openMain(null);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no rating prompt", prompt);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(hotchemi.android.rate.R.string.rate_dialog_message),
                shadowOf(prompt).getMessage().toString());
    }

    /** pref_start_with0 makes the count (and so the ring) start from zero. */
    @Test
    public void countFromZero() {
        settingsWithStart(new DateTime().minusDays(10));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_with0", true).commit();
        MainActivity a = openMain(null);
        // Ten days back counts 10 instead of 11.
        assertEquals("10", count(a));
        assertEquals(10f, ring(a), 0.01f);
    }

    /** Exact hundreds put the ring at 0; a start date in the future counts below 1 and the ring does not go negative. */
    @Test
    public void ringOnExactHundredsAndFutureStart() {
        settingsWithStart(new DateTime().minusDays(150));
        MainActivity a = openMain(null);
        // 150 days back counts 151; the ring shows 151 mod 100 = 51.
        assertEquals("151", count(a));
        assertEquals(51f, ring(a), 0.01f);

        pickStartDate(a, new DateTime().minusDays(199));
        assertEquals("200", count(a));
        // 199 days back counts 200, and 200 mod 100 = 0 puts the ring at zero.
        assertEquals(0f, ring(a), 0.01f);

        pickStartDate(a, new DateTime().plusDays(5));
        // A start five days ahead counts -5 + 1 = -4, and the stored day count agrees.
        assertEquals("-4", count(a));
        assertEquals(-4, AppSettings.getInstance(app).getDaysMet());
        // The ring stays at zero rather than going below it.
        assertEquals(0f, ring(a), 0.01f);
    }
}
