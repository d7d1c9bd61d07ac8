/*
 * Turns an anniversary broadcast into a notification. It reads the title and date extras and
 * compares the date's month and day with today and with tomorrow. On a match it posts a
 * notification through its own channel that opens MainActivity. "Today" notices use id 1 and
 * "tomorrow" notices id 0, so one of each can be shown at once, and a new one replaces the earlier
 * notice of the same kind.
 */
package com.brarador.lovedayspro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brarador.lovedays.pro.R;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class ScheduledPushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Called before every notification. Creating a channel that already exists with the same id
     * and settings has no further effect.
     */
    private void createNotificationChannel(Context context) {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager
                    .IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("notifi_lovedays_pro", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification(Context context, String title, boolean isToday) {

        createNotificationChannel(context);

        String push_message;
        // The message template depends on whether the anniversary is today or tomorrow.
        if (isToday) {
            push_message = context.getString(R.string.days_push);
        } else {
            push_message = context.getString(R.string.days_push_tomorrow);
        }
        // A plain text replace rather than String.format, so every literal "%s" in the template
        // becomes the title and nothing else is interpreted. A null title is not allowed here,
        // since replace needs a non-null replacement.
        push_message = push_message.replace("%s", title);

        // Used as the PendingIntent request code. With FLAG_UPDATE_CURRENT, each notification
        // reuses that one PendingIntent instead of creating another.
        int notificationID = 98;

        Intent backIntent = new Intent(context, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                notificationID,
                backIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notifi_lovedays_pro")
                .setSmallIcon(R.drawable.ic_logo)
                .setVisibility(1)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(push_message))
                .setContentTitle(context.getString(R.string.app_name))
                .setShowWhen(true)
                .setContentText(push_message)
                .setContentIntent(resultPendingIntent)
                .setTicker(push_message)
                .setLights(0xFFDF00, 500, 4000)
                .setAutoCancel(true)
                .setPriority(1);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Chooses the notification id: 1 for today, 0 for tomorrow.
        int mId = 0;
        if (isToday) {
            mId = 1;
        }
        notificationManager.notify(mId, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("PushBroadcastReceiver", "1");
        // Today is read once, so both comparisons below use the same moment even near midnight.
        AbstractDateTime today = new DateTime();

        if (intent != null) {
            String action = intent.getAction();
            // Broadcasts with any other action are ignored.
            if (action.equals("com.example.lovedays.ANNIVERSARY")) {
                String title = intent.getStringExtra("title");
                Log.e("notifi_lovedays_pro", "Receiver title " + title);
                try {
                    String dateString = intent.getStringExtra("date");
                    // The date extra is parsed as a Joda date-time string. A value that fails to
                    // parse throws, the catch below logs it, and no notification is shown. For
                    // example, a stored 2015-03-15 matches today on any 15 March and matches
                    // tomorrow on 14 March.
                    AbstractDateTime datetime = new DateTime(dateString);
                    // Only the month and day are compared, so the year is ignored; tomorrow's is
                    // taken from the next day, so a next-day notice also crosses a year end.
                    if (datetime.toString("MMdd").equals(today.toString("MMdd"))) {// If anni equal today
                        showNotification(context, title, true);
                        Log.e("notifi_lovedays_pro", "today");
                    } else if (datetime.toString("MMdd").equals(today.toDateTime().plusDays(1).toString("MMdd"))) {// If anni equal tomorrow

                        showNotification(context, title, false);
                        Log.e("notifi_lovedays_pro", "tomorrow");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Receiver", "4");
                }
            }
        }
    }
}
