/*
 * Runs as a periodic background job that gathers yearly, 100-day and user-saved anniversaries
 * falling within about the next month. It sorts them and posts a notification if the first one is
 * today or tomorrow. schedule enqueues or cancels the job under the unique name notification.
 * doWork opens the default Realm and calls initData, which rebuilds the list through the three add
 * methods, each filtering with isUpcoming; it closes Realm before returning success. The realm and
 * list fields are per-run state set inside doWork, so the add methods only work after that setup.
 */
package com.brarador.lovedayspro.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.MainActivity;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.model.UserAnniversary;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.base.BaseDateTime;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class NotifyAnniversary extends Worker {
    private Realm realm;
    private Context context;
    /**
     * Rebuilt by initData on each run; its entries are detached objects that are never written
     * back to Realm.
     */
    private ArrayList<UserAnniversary> anniversaries;

    public NotifyAnniversary(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Channels exist only from API 26, and this id must match CHANNEL_ID in showNotification;
     * creating it again with the same values leaves the existing channel as it is.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("notifi_lovedays_pro", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The today flag picks both the message string and the notification id: 1 for today and 0 for
     * tomorrow. Each new post replaces the earlier one of the same kind, while a today notice and
     * a tomorrow notice can show side by side.
     */
    private void showNotification(Context context, String title, boolean today) {
        String CHANNEL_ID = "notifi_lovedays_pro";
        createNotificationChannel(context);
        // Every %s in the chosen string is replaced by the anniversary title.
        String contentText = context.getString(today ? R.string.days_push : R.string.days_push_tomorrow)
                .replace("%s", title);

        // Tapping opens MainActivity; request code 98 with FLAG_UPDATE_CURRENT reuses one pending
        // intent across posts.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                98, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Visibility 1 and priority 1 are the public visibility and high priority constants. The
        // light blinks 500 ms on and 4000 ms off, and auto cancel dismisses the notice when it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setVisibility(1)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(contentText))
                .setContentTitle(context.getString(R.string.app_name))
                .setShowWhen(true)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setTicker(contentText)
                .setLights(0xFFDF00, 500, 4000)
                .setAutoCancel(true)
                .setPriority(1);

        NotificationManagerCompat.from(context).notify(today ? 1 : 0, builder.build());
    }

    /**
     * Runs every 8 hours, with a 5-minute flex window at the end of each period. With KEEP,
     * enabling again while the work is already queued leaves the existing schedule in place.
     * Disabling cancels the named work and then all work the app has queued with WorkManager.
     */
    public static void schedule(Context context, boolean checked) {
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> requestBuilder = new PeriodicWorkRequest.Builder(NotifyAnniversary.class, 8, TimeUnit.HOURS, 5, TimeUnit.MINUTES);
        if (checked) {
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("notification", ExistingPeriodicWorkPolicy.KEEP, requestBuilder.build());
        } else {
            WorkManager.getInstance(context).cancelUniqueWork("notification");
            WorkManager.getInstance(context).cancelAllWork();
            Log.e("NotifyAnniversary", "schedule: canceled Worker schedule");
        }
    }

    /**
     * d is the ISO text from DateTime.toString, parsed back here. Only the day of year of that
     * date and of now are compared, so the year is ignored. A parse failure is logged, and no
     * notification is posted.
     */
    private void notifyIfDue(String title, String d) {
        DateTime today = new DateTime();
        try {
            DateTime date = new DateTime(d);
            if (date.getDayOfYear() == today.getDayOfYear()) {
                showNotification(context, title, true);
                Log.e("notifi_lovedays_pro", "today");
            }
            else if (date.getDayOfYear() == today.plusDays(1).getDayOfYear()) {
                showNotification(context, title, false);
                Log.e("notifi_lovedays_pro", "tomorrow");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("notifi_lovedays_pro", "error");
        }
    }

    /**
     * Accepts dates after yesterday's midnight and up to about 30.4 days past today's midnight,
     * since 43829 minutes / 1440 is about 30.4 days. Example: a date at today 00:00 passes,
     * because plusDays(1) is after today and the difference is 0; a date 40 days ahead fails the
     * second test.
     */
    private boolean isUpcoming(DateTime date) {
        // begin of day
        BaseDateTime today = new DateTime().withTime(0, 0, 0, 0);
        // limit to about one month, in minutes
        boolean upcoming = date.plusDays(1).isAfter(today) && (date.getMillis() - today.getMillis()) / 1000L / 60L < 43829L;

        return upcoming;
    }

    /**
     * Builds the 100-day milestones from dateMetValue up to day 18200, which gives 182 candidates;
     * nothing is added when no start date is set.
     */
    private void addDayMilestones() {
        DateTime dateStart = AppSettings.getInstance(context).dateMetValue;
        Log.e("dateStart", "" + dateStart);
        if (dateStart != null) {
            DateTime today = new DateTime().withTime(0, 0, 0, 0);
            // daysToStart counts whole days from the start date to today's midnight.
            int daysToStart = Days.daysBetween(dateStart, today).getDays();
            for (int i = 100; i <= 18200; i += 100) {
                UserAnniversary a = new UserAnniversary();
                a.setDateText("anniv_days_" + i);
                a.setTitle( String.valueOf(i) + context.getString(R.string.day));
                // Milestone i falls i - daysToStart - 1 days from today, which counts the start
                // day as day 1. Example: met 10 days ago, daysToStart is 10, so day 100 lands 100
                // - 10 - 1 = 89 days ahead.
                a.date = today.plusDays(i - daysToStart - 1);
                a.setRepeat(false);
                a.setEnabled(false);
                // daysCount is set only for dates not in the future, as the absolute day gap to
                // today.
                if (!a.date.isAfterNow())
                    a.setDaysCount(Math.abs(Days.daysBetween(a.date, today).getDays()));
                a.setSortKey(ResourceUtils.computeSortKey(a));

                if (!isUpcoming(a.date))
                    continue;

                anniversaries.add(a);
                Log.e("NotifyAnniversary", "addUsersAnniv: " + a.getTitle());
            }
        }
    }

    /**
     * Loads every saved anniversary from Realm and adds each one that is upcoming. A repeating one
     * also gets one copy per year for the next 100 years, and each copy is checked separately.
     */
    private void addUserAnniversaries() {
        RealmResults<UserAnniversary> userAnniv = realm.where(UserAnniversary.class)
                .findAll();
        Log.e("NotifyAnniversary", "addUsersAnniv: total " + userAnniv.size());
        for (int i = 0; i < userAnniv.size(); i++) {
            // copyFromRealm gives an unmanaged copy, so date and sortKey can be set without a
            // Realm write transaction, and nothing is saved back.
            UserAnniversary a = realm.copyFromRealm(userAnniv.get(i));
            // dateText must be in yyyy-MM-dd form; the parser throws otherwise, and that exception
            // is not caught in this method.
            a.date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(userAnniv.get(i).getDateText());
            a.setSortKey(ResourceUtils.computeSortKey(a));
            // With startWithZero set, the sort key is lowered by one, both here and for each copy
            // below.
            if (AppSettings.getInstance(context).startWithZero)
                a.setSortKey(a.getSortKey() - 1);

            if (isUpcoming(a.date)) {
                anniversaries.add(a);
                Log.e("NotifyAnniversary", "addUsersAnniv: " + a.getTitle());
            }

            // add copies for repeat anniversaries
            if (a.isRepeat()) {
                for (int i1 = 1; i1 <= 100; i1++) {
                    UserAnniversary copy = new UserAnniversary();
                    copy.setDateText(a.getDateText());
                    // Copy i1 is i1 years after the saved date, so a date saved as three years ago
                    // reaches this year's anniversary at i1 = 3.
                    copy.date = a.date.plusYears(i1);
                    copy.setTitle(a.getTitle());
                    copy.setRepeat(false);
                    copy.setEnabled(false);
                    if (!copy.date.isAfterNow())
                        copy.setDaysCount(Math.abs(Days.daysBetween(copy.date, new DateTime().withTime(0, 0, 0, 0)).getDays()));
                    copy.setSortKey(ResourceUtils.computeSortKey(copy));
                    if (AppSettings.getInstance(context).startWithZero)
                        copy.setSortKey(copy.getSortKey() - 1);

                    if (isUpcoming(copy.date)) {
                        anniversaries.add(copy);
                        Log.e("NotifyAnniversary", "addUsersAnniv: " + copy.getTitle());
                    } else
                        continue;

                }
            }
        }
    }

    /**
     * Builds up to 100 yearly milestones from dateMetValue, titled from the anniv_year string with
     * %s replaced by the year number; nothing is added when no start date is set.
     */
    private void addYearMilestones() {
        DateTime dateStart = AppSettings.getInstance(context).dateMetValue;
        Log.e("dateStart", "" + dateStart);
        if (dateStart != null) {
            DateTime today = new DateTime().withTime(0, 0, 0, 0);
            for (int i = 1; i <= 100; i++) {
                UserAnniversary a = new UserAnniversary();
                a.setDateText("anniv_years_" + i);
                a.date = dateStart.plusYears(i);
                a.setTitle(context.getText(R.string.anniv_year).toString().replace("%s", String.valueOf(i)));
                a.setRepeat(false);
                a.setEnabled(false);
                if (!a.date.isAfterNow())
                    a.setDaysCount(Math.abs(Days.daysBetween(a.date, today).getDays()));
                a.setSortKey(ResourceUtils.computeSortKey(a));
                if (AppSettings.getInstance(context).startWithZero)
                    a.setSortKey(a.getSortKey() - 1);

                if (isUpcoming(a.date)) {
                    anniversaries.add(a);
                    Log.e("NotifyAnniversary", "addUsersAnniv: " + a.getTitle());
                } else continue;
            }
        }
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        // The Realm instance must be open before initData, because addUserAnniversaries queries
        // it; it is closed only after the list has been sorted and checked.
        realm = Realm.getDefaultInstance();
        initData();
        // Nearest first: compareTo orders by sort key, today (0) before tomorrow (-1).
        Collections.sort(anniversaries);

        if (anniversaries.size() > 0) {
            // Only the first entry after sorting is checked, so a run posts at most one
            // notification; that entry's title and date text go to notifyIfDue.
            notifyIfDue(anniversaries.get(0).getTitle(), anniversaries.get(0).date.toString());
        }
        realm.close();

        return ListenableWorker.Result.success();
    }

    /**
     * Starts a fresh list on each run, then adds yearly milestones if showYearly is set, 100-day
     * milestones if show100 is set, and saved anniversaries in every case. Collections.sort is
     * stable, so entries with equal sort keys keep this order.
     */
    void initData() {
        anniversaries = new ArrayList<>();
        if (AppSettings.getInstance(context).showYearly)
            addYearMilestones();
        if (AppSettings.getInstance(context).show100)
            addDayMilestones();
        addUserAnniversaries();

        Log.e( "NotifyAnniversary", "initData to schedule < 30day: " + anniversaries.size());
    }

}
