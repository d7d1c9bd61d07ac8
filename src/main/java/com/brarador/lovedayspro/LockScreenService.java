/*
 * Keeps an ongoing notification showing both partners' nicknames, profile pictures, the day count
 * and a tinted heart, but only while the sticky setting (tickerOn) is on. onStartCommand reads
 * AppSettings and calls showForeground. showForeground builds a custom RemoteViews notification,
 * starts asynchronous Picasso loads that put circular profile pictures into that layout and
 * re-post notification id 3, then either starts foreground on API 26+ (after creating the channel)
 * or simply posts the notification. Returning START_STICKY asks the system to restart the service
 * after it is killed, and binding is not supported.
 */
package com.brarador.lovedayspro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.CircleTransform;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import java.io.File;

public class LockScreenService extends Service {
    private BroadcastReceiver timeTickReceiver = null;
    private BroadcastReceiver screenOffReceiver = null;


    /**
     * The channel id here must match the one passed to the NotificationCompat.Builder. Registering
     * an existing channel again has no effect, so calling this on every showForeground is
     * harmless.
     */
    private void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("notifi_lovedays_pro_foreground", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A color of 0 keeps the layout's heart color, and any other value is applied as a color
     * filter on the heart. Empty nicknames keep the layout's default text.
     */
    public void showForeground(int customHeartColor) {

        Log.e("StartFg","start");

        RemoteViews remoteViewWidget = new RemoteViews(getPackageName(), R.layout.layout_sticky);

        int stickerProfileSize = ResourceUtils.dpToPx(48);

        String leftProfilePath = AppSettings.getInstance(getApplicationContext()).profilePathL;
        String rightProfilePath = AppSettings.getInstance(getApplicationContext()).profilePathR;

        String leftNickname = AppSettings.getInstance(getApplicationContext()).nicknameL;
        String rightNickname = AppSettings.getInstance(getApplicationContext()).nicknameR;

        if (!leftNickname.isEmpty()) {
            remoteViewWidget.setTextViewText(R.id.sticky_nickanme_l,leftNickname);
        }

        if (!rightNickname.isEmpty()) {
            remoteViewWidget.setTextViewText(R.id.sticky_nickanme_r,rightNickname);
        }

        if (customHeartColor != 0)
            remoteViewWidget.setInt(R.id.sticky_heart_layout, "setColorFilter", customHeartColor);

        // tickerBackground true gives a transparent header, and false gives a white one.
        int header_color = (AppSettings.getInstance(getApplicationContext()).tickerBackground ? R.color.transparent : R.color.white);
        remoteViewWidget.setInt(R.id.root, "setBackgroundResource",header_color);

        remoteViewWidget.setTextViewText(R.id.sticky_count, String.valueOf(AppSettings.getInstance(getApplicationContext()).getDaysMet()));
        // A missing path shows the default portrait. A stored path is filled in later by the
        // Picasso load below.
        if (leftProfilePath == null)
            remoteViewWidget.setImageViewResource(R.id.sticky_profile_l,R.drawable.img_portrait_default);
        if (rightProfilePath == null)
            remoteViewWidget.setImageViewResource(R.id.sticky_profile_r,R.drawable.img_portrait_default);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A priority of 2 is NotificationCompat's maximum priority.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notifi_lovedays_pro_foreground")
                .setSmallIcon(R.drawable.ic_noti_small)
                .setAutoCancel(true)
                .setContent(remoteViewWidget)
                .setContentIntent(pending)
                .setPriority(2)
                .setContentIntent(pending)
                .setOngoing(true)
                ;

        if (leftProfilePath != null) {
            RequestCreator creator = Picasso.with(getApplicationContext()).load(new File(leftProfilePath));
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            creator.resize(stickerProfileSize, stickerProfileSize);
            creator.transform(new CircleTransform());
            creator.centerCrop();
            // Picasso writes the circular 48 dp bitmap into the shared RemoteViews and re-posts
            // notification id 3 when the load finishes. That is why both loads and both posting
            // branches use id 3.
            creator.into(remoteViewWidget, R.id.sticky_profile_l, 3, mBuilder.build());
        }

        if (rightProfilePath != null) {
            RequestCreator creator = Picasso.with(getApplicationContext()).load(new File(rightProfilePath));
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            creator.resize(stickerProfileSize, stickerProfileSize);
            creator.transform(new CircleTransform());
            creator.centerCrop();
            creator.into(remoteViewWidget, R.id.sticky_profile_r, 3, mBuilder.build());
        }

        // API 26 and above require a channel and a foreground start. Older versions post a plain
        // notification under the same id 3 that the image loads update.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(this);
            // The id must match the Picasso targets above so their updates replace this
            // notification rather than add a second one.
            startForeground(3, mBuilder.build());
        } else
            notificationManager.notify(3, mBuilder.build());

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (timeTickReceiver != null)
            unregisterReceiver(timeTickReceiver);
        if (screenOffReceiver != null)
            unregisterReceiver(screenOffReceiver);
    }

    /**
     * When tickerOn is off, nothing is shown. Otherwise colorTheme is passed as the heart color,
     * where 0 means the layout default. START_STICKY is returned in both cases.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean stickyEnabled = AppSettings.getInstance(getApplicationContext()).tickerOn;
        boolean notificationsEnabled = AppSettings.getInstance(getApplicationContext()).alarmOn;
        boolean hideOnLock = AppSettings.getInstance(getApplicationContext()).lockscreenOn;

        //If the sticky is switched on in settings, show it every time
        if (stickyEnabled) {
            int heartColor = AppSettings.getInstance(getApplicationContext()).colorTheme;
            showForeground(heartColor);

            Log.e("Sticky","start");

        }

        return START_STICKY;
    }

}
