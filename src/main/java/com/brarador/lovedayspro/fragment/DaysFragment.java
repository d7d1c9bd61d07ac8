/*
 * Builds a date timeline and shows it through DayListAdapter. It holds yearly and 100-day
 * milestones counted from the stored meeting date, plus anniversaries stored in Realm, each with
 * up to 100 yearly repeats. refreshList rebuilds the list and a new adapter, sorts by date,
 * selects and scrolls to the first entry with a sort key of zero or less, and reschedules
 * notifications. The Realm change listener and deletions both call refreshList again. onCreateView
 * must open the Realm and set up the views before the first refresh, because refreshList uses
 * both. Tapping an enabled row opens a bottom sheet to edit that anniversary, or to delete it
 * after confirmation.
 */
package com.brarador.lovedayspro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.AnniversaryAddActivity;
import com.brarador.lovedayspro.Utils.AnniversaryDeleter;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.adapter.DayListAdapter;
import com.brarador.lovedayspro.model.UserAnniversary;
import com.brarador.lovedayspro.worker.NotifyAnniversary;

import lib.bottomsheet.menu.BottomSheetListener;
import lib.bottomsheet.menu.BottomSheet;

import org.joda.time.Days;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DaysFragment extends Fragment {
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private DayListAdapter adapter;

    /**
     * Index of the row selected and scrolled to after each refresh. It stays 0 when no entry
     * qualifies.
     */
    private int firstFutureIndex;
    /**
     * Opened in registerRealmListener and closed in onDestroyView. addAnniversaryEntries queries
     * through it, so it must be open whenever refreshList runs.
     */
    private Realm realm;

    /**
     * Shared by newInstance across calls, so only the first call's context and section number are
     * ever used.
     */
    private static DaysFragment instance;
    private Context context;


    public DaysFragment(Context context) {
        this.context = context;
    }

    /**
     * Used by the fragment manager when it restores the fragment; onAttach sets the Context.
     */
    public DaysFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context given to the constructor with the application context of the one
        // being attached.
        this.context = context.getApplicationContext();
    }

    public static DaysFragment newInstance(int sectionNumber, Context context) {
        // Once created, the same instance is returned on every later call, and the arguments of
        // later calls are ignored.
        if(instance == null) {
           instance = new DaysFragment(context);
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            instance.setArguments(args);
        }
        return instance;
    }

    private void removeAnniversary(UserAnniversary customEvent) {
        // Opens its own Realm instance just for the delete and closes it right after, separately
        // from the realm field.
        Realm realm = Realm.getDefaultInstance();
        new AnniversaryDeleter(realm).delete(customEvent);
        realm.close();
        String text = getText(R.string.days_remove_complete).
                toString().replace("%s", customEvent.getTitle());
        Toast.makeText(getActivity(),
                text,
                Toast.LENGTH_SHORT).show();

        // Rebuilding drops the deleted entry together with any yearly repeats that were generated
        // from it.
        refreshList();
    }



    /**
     * Replaced by refreshList and handed to the adapter by reference. DayItemClickListener indexes
     * it with adapter positions, so the list and the adapter must come from the same refresh.
     */
    ArrayList<UserAnniversary> items;

    private void setupViews(View v) {
        rootLayout = (FrameLayout) v.findViewById(R.id.days_root);
        recyclerView = (RecyclerView) v.findViewById(R.id.days_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        fab = (FloatingActionButton) v.findViewById(R.id.days_fab);

        fab.attachToRecyclerView(recyclerView);
        // setFabColor uses fab, so this call must come after fab is looked up above.
        setFabColor(AppSettings.getInstance(context).colorTheme);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AnniversaryAddActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Shows the button half a second after setup.
        fab.postDelayed(new Runnable() {

            @Override
            public void run() {
                fab.show();
            }
        }, 500);
    }

    private void addDayEntries() {
        org.joda.time.base.AbstractDateTime dateStart = AppSettings.getInstance(context).dateMetValue;
        Log.e ("dateStart", ""+dateStart);
        if (dateStart != null) {
            org.joda.time.DateTime today = new org.joda.time.DateTime().withTime(0, 0, 0, 0);
            // Whole days from the meeting date to today's midnight.
            int todayPassed = Days.daysBetween(dateStart, today).getDays();

            // Produces 182 milestones: 100, 200 and so on up to 18200 days.
            for (int i = 100; i <= 18200; i += 100) {
                UserAnniversary c = new UserAnniversary();
                c.setDateText("anniv_days_" + i);

                c.setTitle(String.valueOf(i) + getString(R.string.day));
                // The offset makes the meeting date count as day 1. With todayPassed = 50, the
                // 100-day entry lands 49 days from today, which is 99 days after the meeting date.
                c.date = today.plusDays(i - todayPassed - 1);
                c.setRepeat(false);

                // Generated entries are disabled, so tapping them opens no menu.
                c.setEnabled(false);
                // Only entries not later than now get a day count, and one dated today at midnight
                // gets 0.
                if (!c.date.isAfterNow()) {
                    c.setDaysCount(Math.abs(Days.daysBetween(c.date, today).getDays()));
                }

                // Unlike year entries and anniversaries, these milestones never get the
                // startWithZero adjustment.
                c.setSortKey(ResourceUtils.computeSortKey(c));

                items.add(c);
            }
        }
    }


    private void addAnniversaryEntries() {
        RealmResults<UserAnniversary> anniversaries = realm.where(UserAnniversary.class).findAll();

        for (int i = 0; i < anniversaries.size(); i++) {

            // copyFromRealm returns an unmanaged copy, so the date and sort key set below stay out
            // of the database.
            UserAnniversary customEvent = realm.copyFromRealm(anniversaries.get(i));

            // The date is parsed from the stored text in yyyy-MM-dd form; text in any other form
            // makes the parser throw here.
            customEvent.date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(anniversaries.get(i).getDateText());
            customEvent.setSortKey(ResourceUtils.computeSortKey(customEvent));

            if (AppSettings.getInstance(context).startWithZero)
                customEvent.setSortKey(customEvent.getSortKey() - 1);

            items.add(customEvent);

            // A repeating anniversary adds 100 yearly copies after the original entry.
            if (customEvent.isRepeat()) {
                for (int n = 1; n <= 100; n++) {
                    UserAnniversary p = new UserAnniversary();

                    // Copies keep the original's date text but are disabled, so only the stored
                    // entry can be tapped.
                    p.setDateText(customEvent.getDateText());
                    p.date = customEvent.date.plusYears(n);

                    p.setTitle(customEvent.getTitle());
                    p.setRepeat(false);
                    p.setEnabled(false);

                    if (!p.date.isAfterNow()) {
                        p.setDaysCount(Math.abs(Days.daysBetween(p.date, new org.joda.time.DateTime().withTime(0, 0, 0, 0)).getDays()));
                    }

                    p.setSortKey(ResourceUtils.computeSortKey(p));

                    // startWithZero lowers every sort key by one, which moves the point where "first
                    // future" is detected.
                    if (AppSettings.getInstance(context).startWithZero)
                        p.setSortKey(p.getSortKey() - 1);

                    items.add(p);
                }
            }
        }
    }

    /**
     * Adds 100 entries, one per year after the meeting date. Each title fills the %s of the
     * anniv_year string with the year number.
     */
    private void addYearEntries() {
        org.joda.time.DateTime dateStart = AppSettings.getInstance(context).dateMetValue;
        Log.e("dateStart", "" + dateStart);
        if (dateStart != null) {
            org.joda.time.DateTime today = new org.joda.time.DateTime().withTime(0, 0, 0, 0);
            for (int i = 1; i <= 100; i++) {
                UserAnniversary c = new UserAnniversary();
                c.setDateText("anniv_years_" + i);
                c.date = dateStart.plusYears(i);
                // Uses getActivity, so this needs the fragment to be attached to an activity.
                c.setTitle(getActivity().getText(R.string.anniv_year).toString().
                        replace("%s", String.valueOf(i)));
                c.setRepeat(false);
                c.setEnabled(false);

                if (!c.date.isAfterNow()) {
                    c.setDaysCount(Math.abs(Days.daysBetween(c.date, today).getDays()));
                }

                c.setSortKey(ResourceUtils.computeSortKey(c));

                if (AppSettings.getInstance(context).startWithZero)
                    c.setSortKey(c.getSortKey() - 1);

                items.add(c);
            }
        }
    }

    private void registerRealmListener() {
        // This Realm stays open until onDestroyView, and every change notification on it rebuilds
        // the whole list.
        realm = Realm.getDefaultInstance();

        realm.addChangeListener(new RealmChangeListener<Realm>() {

            @Override
            public void onChange(Realm element) {
                Log.e("dataChanged", "realm");
                refreshList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_days, container, false);

        //Setup views
        registerRealmListener();
        // The Realm opened just above and the views set up here must both exist before
        // refreshList, which uses realm and recyclerView.
        setupViews(rootView);

        // Read data and set up the list
        refreshList();

        return rootView;
    }

    public ArrayList<UserAnniversary> sortByDate(ArrayList<UserAnniversary> al)
    {
        // Sorts in place and returns the same list object. Collections.sort is stable, so entries
        // with equal dates keep their insertion order: years, then 100-day marks, then
        // anniversaries.
        Collections.sort(al, new Comparator<UserAnniversary>(){
            @Override
            public int compare(UserAnniversary o1, UserAnniversary o2) {
                return o1.date.compareTo(o2.date);
            }
        });

        return al;
    }

    public void setFabColor(int col) {
        // The same colour is used for the normal, pressed and ripple states.
        fab.setColorNormal(col);
        fab.setColorPressed(col);
        fab.setColorRipple(col);
    }

    public void refreshList() {
        // Reset before the scan, so a list with no qualifying entry selects row 0.
        firstFutureIndex = 0;
        items = new ArrayList<>();

        // add year entries
        if(AppSettings.getInstance(context).showYearly) {
            addYearEntries();
        }
        // add entries for every 100 days
        if(AppSettings.getInstance(context).show100) {
            addDayEntries();
        }

        // Read anniversaries from db
        addAnniversaryEntries();


        items = sortByDate(items);


        // Find first future
        for (int i = 0; i < items.size(); i++) {
            // Sort keys come from ResourceUtils.computeSortKey. After sorting by date, the first
            // key at or below zero marks the selected row. Lowering a key from 1 to 0 through
            // startWithZero makes that entry qualify.
            if (items.get(i).getSortKey() <= 0) { firstFutureIndex = i; break; }
        }

        // Set up the list
        adapter = new DayListAdapter(getContext(), items);

        // A fresh adapter is built on each refresh. The selection is set before attaching it, so
        // the first bind already highlights the right row.
        adapter.setSelectedPosition(firstFutureIndex);
        adapter.setOnItemClickListener(new DayItemClickListener(this));
        recyclerView.setAdapter(adapter);

        recyclerView.smoothScrollToPosition(firstFutureIndex);

        // Notifications are rescheduled on every refresh according to the alarmOn setting.
        NotifyAnniversary.schedule(getActivity(), AppSettings.getInstance(getActivity()).alarmOn);
    }

    /**
     * Keeps the fragment explicitly and reads its current items list at tap time.
     */
    class DayItemClickListener implements AdapterView.OnItemClickListener {
        final DaysFragment fragment;

        DayItemClickListener(DaysFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position is the adapter position passed from DayViewHolder, and it indexes the
            // same list the adapter shows.
            UserAnniversary ue = fragment.items.get(position);

            Log.e("onItemClick: ", " " + ue.isEnabled());
            // Show menu dlg only if there is an anniversary associated with this position
            if (ue.isEnabled()) {
                Log.e("onSheetItemSelected", "show");
                final BottomSheet.Builder builder = new BottomSheet.Builder(fragment.getActivity());

                builder.setListener(new DayActionMenuListener(this, ue));
                builder.setSheet(R.menu.days_action_menu);
                builder.show(fragment.getParentFragmentManager());

            }
        }

        class DayActionMenuListener implements BottomSheetListener {
            final DayItemClickListener itemClickListener;
            final UserAnniversary anniversary;

            DayActionMenuListener(DayItemClickListener itemClickListener, UserAnniversary anniversary) {
                this.itemClickListener = itemClickListener;
                this.anniversary = anniversary;
            }

            @Override
            public void onSheetDismissed(BottomSheet sheet, Object tag, int which) {
                // Empty
            }

            @Override
            public void onSheetShown(BottomSheet sheet, Object tag) {
                // Empty
            }

            @Override
            public void onSheetItemSelected(BottomSheet sheet, MenuItem item, Object tag) {
                // Edit sends the entry's date, sort key, date text, day count and title as extras
                // to AnniversaryAddActivity, with edit set to true.
                if (item.getItemId() == R.id.menu_days_edit) {
                    Intent addActivity = new Intent(		itemClickListener.fragment.getActivity(),
                            AnniversaryAddActivity.class);
                    addActivity.putExtra("edit", true)
                            .putExtra("anniv_date", anniversary.date.toString())
                            .putExtra("anniv_day", anniversary.getSortKey())
                            .putExtra("anniv_id", anniversary.getDateText())
                            .putExtra("anniv_passed", anniversary.getDaysCount())
                            .putExtra("anniv_title", anniversary.getTitle());


                    // A title starting with "*" also sets the repeat extra.
                    if (anniversary.getTitle().startsWith("*"))
                        addActivity.putExtra("repeat", true);

                    itemClickListener.fragment.startActivity(addActivity);
                    itemClickListener.fragment.getActivity().overridePendingTransition(
                            R.anim.fade_in, R.anim.fade_out);
                } else if (item.getItemId() ==  R.id.menu_days_remove) {
                    // Remove event
                    AlertDialog.Builder ab = new AlertDialog.Builder(
                            itemClickListener.fragment.getActivity());
                    // Removal asks for confirmation first, with the title filled into the %s of
                    // the message.
                    ab.setMessage(itemClickListener.fragment.getString(R.string.days_remove_confirm)
                            .replace("%s", anniversary.getTitle()));
                    ab.setPositiveButton(itemClickListener.fragment.getString(R.string.confirm),
                            new ConfirmDeleteClickListener(this));
                    ab.setNegativeButton(itemClickListener.fragment.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    ab.create().show();
                }
            }

            /**
             * Runs from the positive button and calls removeAnniversary, which deletes the entry,
             * shows a toast and refreshes the list.
             */
            class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
            {
                final DayActionMenuListener menuListener;

                ConfirmDeleteClickListener(DayActionMenuListener menuListener)
                {
                    this.menuListener = menuListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    menuListener.itemClickListener.fragment.removeAnniversary(menuListener.anniversary);
                }
            }
        }

    }
}
