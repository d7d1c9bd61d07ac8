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

import f.a.a.b_2;
import f.a.a.g_2;
import f.a.a.y.d_2;

import io.realm.Realm;
import io.realm.y;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NotifyAnniversary extends Worker {
    private Realm realm;
    private Context context;
    private ArrayList<UserAnniversary> anniversaries;

    public NotifyAnniversary(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    private void createNotificationChannel4(Context context) {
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

    private void showNotification(Context context, String title, boolean today) {
        String CHANNEL_ID = "notifi_lovedays_pro";
        createNotificationChannel4(context);
        String contentText = context.getString(today ? R.string.days_push : R.string.days_push_tomorrow)
                .replace("%s", title);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                98, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .b(R.drawable.ic_logo)
                .c(1)
                .setStyle(new NotificationCompat.b_2()
                        .a(contentText))
                .b(context.getString(R.string.app_name))
                .c(true)
                .a(contentText)
                .a(pendingIntent)
                .c(contentText)
                .setLights(0xFFDF00, 500, 4000)
                .a(true)
                .a(1);

        NotificationManagerCompat.from(context).notify(today ? 1 : 0, builder.a());
    }

    public static void schedule(Context context, boolean checked) {
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> requestBuilder = new PeriodicWorkRequest.Builder(NotifyAnniversary.class, 8, TimeUnit.HOURS, 5, TimeUnit.MINUTES);
        if (checked) {
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("notification", ExistingPeriodicWorkPolicy.KEEP, requestBuilder.build());
        } else {
            WorkManager.getInstance(context).a("notification");
            WorkManager.getInstance(context).a();
            Log.e("NotifyAnniversary", "schedule: canceled Worker schedule");
        }
    }

    private void notifyIfDue(String title, String d) {
        b_2 today = new b_2();
        try {
            b_2 date = new b_2(d);
            if (date.p() == today.p()) {
                showNotification(context, title, true);
                Log.e("notifi_lovedays_pro", "today");
            }
            else if (date.p() == today.p() + 1) {
                showNotification(context, title, false);
                Log.e("notifi_lovedays_pro", "tomorrow");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("notifi_lovedays_pro", "error");
        }
    }

    private boolean isUpcoming(b_2 date) {
        // begin of day
        d_2 today = new b_2().a(0, 0, 0, 0);
        // limit to about one month, in minutes
        boolean upcoming = date.d(1).c(today) && (date.b() - today.b()) / 1000L / 60L < 43829L;

        return upcoming;
    }

    private void addDayMilestones() {
        b_2 dateStart = AppSettings.getInstance(context).dateStart;
        Log.e("dateStart", "" + dateStart);
        if (dateStart != null) {
            b_2 today = new b_2().a(0, 0, 0, 0);
            int daysToStart = g_2.a(dateStart, today).h();
            for (int i = 100; i <= 18200; i += 100) {
                UserAnniversary a = new UserAnniversary();
                a.setDateText("anniv_days_" + i);
                a.setTitle( String.valueOf(i) + context.getString(R.string.day));
                a.date = today.b(i - daysToStart - 1);
                a.setRepeat(false);
                a.setEnabled(false);
                if (!a.date.h())
                    a.setDaysCount(Math.abs(g_2.a(a.date, today).h()));
                a.setSortKey(ResourceUtils.computeSortKey(a));

                if (!isUpcoming(a.date))
                    break;

                anniversaries.add(a);
                Log.e("NotifyAnniversary", "addUsersAnniv: " + a.getTitle());
            }
        }
    }

    private void addUserAnniversaries() {
        y userAnniv = realm.b(UserAnniversary.class)
                .a();
        Log.e("NotifyAnniversary", "addUsersAnniv: total " + userAnniv.size());
        for (int i = 0; i < userAnniv.size(); i++) {
            UserAnniversary a = (UserAnniversary) realm.a((io.realm.u) userAnniv.get(i));
            a.date = f.a.a.c0.a_2.b("yyyy-MM-dd").a(((UserAnniversary) userAnniv.get(i)).getDateText());
            a.setSortKey(ResourceUtils.computeSortKey(a));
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
                    copy.date = a.date.e(i1);
                    copy.setTitle(a.getTitle());
                    copy.setRepeat(false);
                    copy.setEnabled(false);
                    if (!copy.date.h())
                        copy.setDaysCount(Math.abs(g_2.a(copy.date, new b_2().a(0, 0, 0, 0)).h()));
                    copy.setSortKey(ResourceUtils.computeSortKey(copy));
                    if (AppSettings.getInstance(context).startWithZero)
                        copy.setSortKey(copy.getSortKey() - 1);

                    if (isUpcoming(copy.date)) {
                        anniversaries.add(copy);
                        Log.e("NotifyAnniversary", "addUsersAnniv: " + copy.getTitle());
                    } else
                        break;

                }
            }
        }
    }

    private void addYearMilestones() {
        b_2 dateStart = AppSettings.getInstance(context).dateStart;
        Log.e("dateStart", "" + dateStart);
        if (dateStart != null) {
            b_2 today = new b_2().a(0, 0, 0, 0);
            for (int i = 1; i <= 100; i++) {
                UserAnniversary a = new UserAnniversary();
                a.setDateText("anniv_years_" + i);
                a.date = dateStart.e(i);
                a.setTitle(context.getText(R.string.anniv_year).toString().replace("%s", String.valueOf(i)));
                a.setRepeat(false);
                a.setEnabled(false);
                if (!a.date.h())
                    a.setDaysCount(Math.abs(g_2.a(a.date, today).h()));
                a.setSortKey(ResourceUtils.computeSortKey(a));
                if (AppSettings.getInstance(context).startWithZero)
                    a.setSortKey(a.getSortKey() - 1);

                if (isUpcoming(a.date)) {
                    anniversaries.add(a);
                    Log.e("NotifyAnniversary", "addUsersAnniv: " + a.getTitle());
                } else break;
            }
        }
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        realm = Realm.getDefaultInstance();
        initData();

        if (anniversaries.size() > 0) {
            notifyIfDue(anniversaries.get(0).getTitle(), anniversaries.get(0).date.toString());
        }

        return ListenableWorker.Result.c();
    }

    void initData() {
        anniversaries = new ArrayList<>();
        if (AppSettings.getInstance(context).showAnnivYearly)
            addYearMilestones();
        if (AppSettings.getInstance(context).showAnniv100)
            addDayMilestones();
        addUserAnniversaries();

        Log.e( "NotifyAnniversary", "initData to schedule < 30day: " + anniversaries.size());
    }

}
