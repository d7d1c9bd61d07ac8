/*
 * Drives MainActivity's days list and AnniversaryAddActivity with Robolectric and checks
 * milestones, stored anniversaries, the selected row and the edit and remove menus. Rows are read
 * in two ways: rows() binds every adapter position into a new view holder, while row(int) takes
 * the holder that is actually laid out, scrolling to it first when needed. Anniversaries are
 * stored by filling the add screen and tapping Save in finishAdd. The MainActivity intent that
 * Save starts is either ignored, when the save happens before launch, or delivered to the running
 * main screen with newIntent. Milestone kinds are toggled through the settings preferences, and
 * the database is checked through a newly opened Realm instance.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.fragment.SettingsFragment;
import com.brarador.lovedayspro.model.UserAnniversary;

import io.realm.Realm;
import io.realm.RealmResults;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 (days list) and 9 (anniversaries). */
public class DaysTest extends RobolectricBase {
    private static final String LIST_DATE = "yyyy. MM. dd";
    private final DateTime today = new DateTime().withTimeAtStartOfDay();
    /**
     * Controller of the main screen built by launch; newIntent is delivered through it.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void daysList() {
        DateTime start = today.minusDays(1000);
        settingsWithStart(start);
        finishAdd(null, "Trip", today.plusDays(10), false);
        launch();

        List<String[]> rows = rows();
        // The count is 100 yearly rows, 182 hundred-day rows and the one stored Trip.
        assertEquals(100 + 182 + 1, rows.size());
        // The subtitle pattern "yyyy. MM. dd" sorts as text in the same order as by date, so a
        // string comparison checks the date order.
        for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1)[1].compareTo(rows.get(i)[1]) <= 0);
        int sel = selected(rows);
        assertEquals("Trip", rows.get(sel)[0]);
        assertEquals("10 days left", rows.get(sel)[2]);
        // Every earlier row is past; the selected one is on screen after the scroll.
        for (int i = 0; i < sel; i++) assertTrue(rows.get(i)[2].endsWith("days ago"));
        // With the start 1000 days back, days 100 to 1000 (day 1000 is yesterday) and years 1 and
        // 2 are past, twelve rows in all, so Trip at +10 comes at index 12, lower on the list than
        // the first screen shows.
        assertTrue(sel > 8);
        LinearLayoutManager lm = (LinearLayoutManager) list().getLayoutManager();
        assertTrue(lm.findFirstVisibleItemPosition() <= sel && sel <= lm.findLastVisibleItemPosition());
        assertEquals(View.VISIBLE, row(sel).findViewById(R.id.listitem_arrow).getVisibility());
    }

    @Test
    public void anniversaries() {
        settingsWithStart(today.minusDays(50));
        launch();
        // Counted right after launch; drainStarted then drops the starts made so far, so the next
        // read returns the intent started by the button.
        int before = list().getAdapter().getItemCount();
        drainStarted();
        main.get().findViewById(R.id.days_fab).performClick();
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AnniversaryAddActivity.class.getName(), add.getComponent().getClassName());
        // Delivers the "refresh_days" intent to the running main screen, which rebuilds its list.
        main.newIntent(finishAdd(add, "Wedding", today.plusDays(20), false));
        idle();

        assertEquals(before + 1, list().getAdapter().getItemCount());
        // The start is 50 days back, so day 100 falls 49 days ahead and Wedding at +20 is the
        // earliest row.
        assertEquals("Wedding", text(row(0), R.id.listitem_title));
        tapRow(0);
        pickSheetItem("Remove");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Wedding?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Wedding removed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list().getAdapter().getItemCount());
        assertEquals("100 days", text(row(0), R.id.listitem_title));
        // After the confirmed removal, no anniversary is left in the database.
        assertEquals(0, stored().size());
    }

    @Test
    public void milestonesFollowTheSettings() {
        DateTime start = today.minusDays(30);
        settingsWithStart(start);
        launch();
        List<String[]> rows = rows();
        // With no stored anniversaries there are 182 hundred-day rows and 100 yearly rows.
        assertEquals(282, rows.size());
        // Day i of the count (the start day is day 1) and the i-th year after the start.
        assertEquals(row(rows, "100 days")[1], start.plusDays(99).toString(LIST_DATE));
        assertEquals(row(rows, "3 year anniversary")[1], start.plusYears(3).toString(LIST_DATE));

        clickSetting("pref_anniv_show_yearly");
        rows = rows();
        assertEquals(182, rows.size());
        assertNull(row(rows, "1 year anniversary"));
        clickSetting("pref_anniv_show_100");
        // With both milestone kinds off and nothing stored, the list is empty.
        assertEquals(0, list().getAdapter().getItemCount());
        clickSetting("pref_anniv_show_yearly");
        // Turning the yearly rows back on does not bring back the hundred-day rows.
        assertNull(row(rows(), "100 days"));
    }

    @Test
    public void firstTodayOrFutureRowIsSelected() {
        // Day 100 is today: its sort key is 0, so it is the one selected.
        settingsWithStart(today.minusDays(99));
        launch();
        List<String[]> rows = rows();
        int sel = selected(rows);
        assertEquals("100 days", rows.get(sel)[0]);
        assertEquals("Today", rows.get(sel)[2]);
        // The selected row's title is drawn in bold.
        assertEquals(Typeface.BOLD, ((TextView) row(sel).findViewById(R.id.listitem_title)).getTypeface().getStyle());
        // Later rows are dimmed, with the "upcoming" label only within ten days.
        View next = row(sel + 1);
        // Rows after the selected one are half transparent; the next row here is day 200, 100 days
        // away, so it has no "upcoming" label.
        assertEquals(0.5f, next.findViewById(R.id.listitem_title).getAlpha(), 0f);
        assertEquals(View.GONE, next.findViewById(R.id.listitem_upcoming).getVisibility());

        // Only stored anniversaries: a past row keeps full alpha, the next one is selected.
        main.newIntent(finishAdd(null, "Met", today.minusDays(5), false));
        main.newIntent(finishAdd(null, "Soon", today.plusDays(3), false));
        clickSetting("pref_anniv_show_yearly");
        // With both milestone kinds off, only the two stored anniversaries remain.
        clickSetting("pref_anniv_show_100");
        assertEquals(2, list().getAdapter().getItemCount());
        // Met is past, so Soon at +3 is the first row that is today or later, at index 1.
        assertEquals(1, selected(rows()));
        View soon = row(1);
        assertEquals(View.VISIBLE, soon.findViewById(R.id.listitem_upcoming).getVisibility());
        assertEquals("3 days left", text(soon, R.id.listitem_day_count));
        assertEquals(1f, row(0).findViewById(R.id.listitem_title).getAlpha(), 0f);
        assertEquals("5 days ago", text(row(0), R.id.listitem_day_count));
    }

    @Test
    public void repeatingAnniversaryAddsYearlyCopiesWithoutMenu() {
        // If the date five days ahead is 29 February, one year earlier becomes 28 February, whose
        // copy this year falls four days ahead; taking six days ahead (1 March) keeps the copy
        // exactly ahead days away.
        int ahead = today.plusDays(5).getMonthOfYear() == 2 && today.plusDays(5).getDayOfMonth() == 29 ? 6 : 5;
        DateTime first = today.plusDays(ahead).minusYears(1);
        settingsWithStart(today.minusDays(10));
        finishAdd(null, "Trip", first, true);
        launch();

        List<String[]> rows = rows();
        List<Integer> trips = new ArrayList<>();
        // A repeating anniversary's title is stored with the "*" mark, and the rows show it that
        // way.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0].equals("*Trip")) trips.add(i);
        // 101 rows are last year's stored date plus 100 yearly copies, the last of which falls on
        // first.plusYears(100).
        assertEquals(101, trips.size());
        assertEquals(first.plusYears(100).toString(LIST_DATE), rows.get(trips.get(100))[1]);
        int sel = selected(rows);
        // The stored date lies a year back, so this year's copy, trips[1], is the first row from
        // today on.
        assertEquals((int) trips.get(1), sel);
        assertEquals(ahead + " days left", rows.get(sel)[2]);

        tapRow(sel);
        // A yearly copy opens no bottom sheet; only the stored original, tapped next, does.
        assertNull(sheet());
        tapRow(trips.get(0));
        assertNotNull(sheet());
    }

    @Test
    public void editReplacesStoredOneAndCancelKeepsIt() {
        settingsWithStart(today.minusDays(50));
        DateTime date = today.plusDays(7);
        finishAdd(null, "Trip", date, true);
        launch();

        tapRow(0);
        pickSheetItem("Remove");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, stored().size());

        drainStarted();
        tapRow(0);
        pickSheetItem("Edit");
        // Edit starts the add screen with the edit extras, which fill in the title without the "*"
        // and tick repeat.
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        AnniversaryAddActivity screen = Robolectric.buildActivity(AnniversaryAddActivity.class, edit).setup().get();
        assertEquals("Trip", ((EditText) screen.findViewById(R.id.anniv_add_title)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.anniv_add_repeat)).isChecked());
        // Saves the same screen with a new title and date and with repeat off; the save deletes
        // the old entry by its date and stores the new one.
        main.newIntent(finishAdd(edit, "Holiday", date.plusDays(1), false));
        idle();

        List<UserAnniversary> kept = stored();
        assertEquals(1, kept.size());
        UserAnniversary a = kept.get(0);
        // With repeat off the title has no "*", and dateText uses the "yyyy-MM-dd" pattern.
        assertEquals("Holiday " + date.plusDays(1).toString("yyyy-MM-dd") + " false",
                a.getTitle() + " " + a.getDateText() + " " + a.isRepeat());
        assertEquals("Holiday", text(row(0), R.id.listitem_title));
        assertNull(row(rows(), "*Trip"));
    }

    @Test
    public void emptyTitleIsRefused() {
        settingsWithStart(today.minusDays(50));
        AnniversaryAddActivity screen = Robolectric.buildActivity(AnniversaryAddActivity.class,
                new Intent(app, AnniversaryAddActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.anniv_add_title)).setText("   ");
        screen.findViewById(R.id.anniv_add_save).performClick();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open, starts nothing and stores nothing.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, stored().size());
    }

    // --- helpers ---

    /** Fills the add screen opened by the intent (null: a new one), taps Save, returns what it starts. */
    private Intent finishAdd(Intent open, String title, DateTime date, boolean repeat) {
        // Without an intent, the add screen opens with no extras, as a new anniversary.
        if (open == null) open = new Intent(app, AnniversaryAddActivity.class);
        AnniversaryAddActivity screen = Robolectric.buildActivity(AnniversaryAddActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.anniv_add_title)).setText(title);
        ((DatePicker) screen.findViewById(R.id.anniv_add_date))
                .updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        ((CheckBox) screen.findViewById(R.id.anniv_add_repeat)).setChecked(repeat);
        screen.findViewById(R.id.anniv_add_save).performClick();
        // A successful save finishes the add screen.
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    private static void settle() {
        // Advances the main looper by 300 ms, so tasks posted or delayed within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private RecyclerView list() {
        return main.get().findViewById(R.id.days_list);
    }

    /** Title, date, day count and highlight of every row, as the adapter binds them. */
    private List<String[]> rows() {
        RecyclerView rv = list();
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding every position reads all rows, including those never laid out on screen.
            View v = bind(adapter, rv, i);
            rows.add(new String[]{text(v, R.id.listitem_title), text(v, R.id.listitem_subtitle),
                    text(v, R.id.listitem_day_count),
                    v.findViewById(R.id.listitem_arrow).getVisibility() == View.VISIBLE ? "selected" : null});
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The one highlighted row (the arrow shows). */
    private static int selected(List<String[]> rows) {
        int found = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[3] != null) {
                // Fails on a second highlighted row; -1 is returned when no row is highlighted.
                assertEquals("one selected row", -1, found);
                found = i;
            }
        }
        return found;
    }

    private static String[] row(List<String[]> rows, String title) {
        for (String[] r : rows) if (r[0].equals(title)) return r;
        return null;
    }

    /** The row on screen, scrolled to when needed. */
    private View row(int position) {
        RecyclerView rv = list();
        // A null holder means the row is not laid out, so the list scrolls to it and settles
        // first.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
            settle();
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        // The click goes to the row's ln_main_item view.
        row(position).findViewById(R.id.ln_main_item).performClick();
        settle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Fragment sheet() {
        // Null while no bottom sheet menu is attached under that tag.
        return main.get().getSupportFragmentManager().findFragmentByTag("lib.bottomsheet.menu.BottomSheet");
    }

    private void pickSheetItem(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The menu item is found by its exact text in the latest dialog's view tree.
        View item = find(dialog.getWindow().getDecorView(), title);
        assertNotNull("sheet item " + title, item);
        item.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickSetting(String key) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                Preference pref = ((SettingsFragment) f).findPreference(key);
                // Each click toggles the preference; the list is rebuilt by the time settle
                // returns.
                pref.performClick();
                settle();
                return;
            }
        }
        // Reached only when the main screen holds no SettingsFragment.
        throw new AssertionError("no settings page");
    }

    private void drainStarted() {
        // Pops every queued start until none is left, so the next read sees only starts made
        // afterwards.
        while (shadowOf(main.get()).getNextStartedActivity() != null) { }
    }

    /** The stored anniversaries, read through a newly opened database instance. */
    private static List<UserAnniversary> stored() {
        // Copies each result into a plain list before the instance is closed.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UserAnniversary> all = realm.where(UserAnniversary.class).findAll();
            List<UserAnniversary> out = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) out.add(all.get(i));
            return out;
        } finally {
            realm.close();
        }
    }
}
