package com.brarador.lovedayspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarador.lovedayspro.Utils.AppSettings;

/**
 * App-wide receiver, registered by MyApplication for date, time, timezone and screen changes.
 * A date, time or timezone change is handed on to the registered callbacks (the main screen
 * refreshes its count); the screen going off shows the lock screen while that setting is on.
 */
public class AllReceiverNeeded extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action can match no branch below, so it is dropped at once.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();

        // Each of the three can change the local date, so they share one path.
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            c.c.a.a.c.a_2.dispatch(context, intent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Reloaded first, so a switch just changed on the settings screen is seen here.
            AppSettings settings = AppSettings.getInstance(context);
            settings.reload();
            if (settings.lockscreenOn) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // A receiver's context is not an activity, so starting one from it needs NEW_TASK.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    }
}
