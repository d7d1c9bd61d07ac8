/*
 * Renders the 4x1 widget that shows the day count between two nicknames and two round profile
 * photos. updateWidget reads the names, photo paths and count from AppSettings, and starts Picasso
 * loads that crop each photo to a 52dp circle. It then tints the background and heart from default
 * shared preferences under the 4X1 keys and pushes the views. onUpdate redraws each id; nothing in
 * this class reacts to size changes.
 */
package com.brarador.lovedayspro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.CircleTransform;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import java.io.File;

public class DefaultAppWidget4x1 extends AppWidgetProvider {

    /**
     * Each color is 0 when unset, and a 0 leaves the earlier tint or the layout's color.
     */
    int digitColor = 0;
    int textColor = 0;
    int bgColor = 0;
    int heartColor = 0;

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Create an Intent to launch the screen with customize option
        Intent intent = new Intent(context, Widget4x1DefaultConfigure.class);
        // The tap opens the 4x1 configure screen without a widget id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Setting Preference
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Set Nicknames && Day Count
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_default_4x1);

        views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);

        views.setTextViewText(R.id.appwidget_count, String.valueOf(AppSettings.getInstance(context).getDaysMet()));

        String nicknameLeft = AppSettings.getInstance(context).nicknameL;
        String nicknameRight = AppSettings.getInstance(context).nicknameR;

        // A null or empty nickname keeps the layout's default text.
        if (nicknameLeft != null && !nicknameLeft.isEmpty())
            views.setTextViewText(R.id.appwidget_nickanme_l, nicknameLeft);

        if (nicknameRight != null && !nicknameRight.isEmpty())
            views.setTextViewText(R.id.appwidget_nickanme_r, nicknameRight);



        // Add Profile
        String profilePathLeft = AppSettings.getInstance(context).profilePathL;
        String profilePathRight = AppSettings.getInstance(context).profilePathR;
        // 52dp is converted to pixels and used for both sides, so the two photos match.
        int size = ResourceUtils.dpToPx(52);

        // Only null is checked; any non-null path is handed to Picasso as a File.
        if (profilePathLeft != null) {
            File profileLeft = new File(profilePathLeft);
            RequestCreator request = Picasso.with(context).load(profileLeft);
            // NO_CACHE makes each update decode the file again, so a photo replaced at the same
            // path shows on the next update.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            // resize is paired with centerCrop, so the photo fills the square before
            // CircleTransform cuts the circle.
            request.resize(size, size);
            request.transform(new CircleTransform());
            request.centerCrop();
            // The image arrives asynchronously, and Picasso updates this widget id itself when it
            // is ready.
            request.into(views, R.id.appwidget_profile_l, new int[] { appWidgetId });
        }

        if (profilePathRight != null) {
            File profileRight = new File(profilePathRight);
            RequestCreator request = Picasso.with(context).load(profileRight);
            request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            request.resize(size, size);
            request.transform(new CircleTransform());
            request.centerCrop();
            request.into(views, R.id.appwidget_profile_r, new int[] { appWidgetId });
        }


        // Theme Color
        views.setInt(R.id.appwidget_layout, "setColorFilter", context.getResources().getColor(R.color.theme));


        // The theme tint was set just before. RemoteViews applies actions in order, so a saved
        // background color below replaces it.
        digitColor = mPrefs.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_DIGIT", 0);
        textColor = mPrefs.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_TEXT", 0);
        bgColor = mPrefs.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_BG", 0);
        heartColor = mPrefs.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_HEART", 0);

        if(digitColor != 0) {
            views.setTextColor(R.id.appwidget_count, digitColor);
        }

        if (textColor != 0) {
            views.setTextColor(R.id.appwidget_nickanme_l, textColor);
            views.setTextColor(R.id.appwidget_nickanme_r, textColor);
        }

        if (bgColor != 0) {
            // The color is split: its RGB goes to the filter with full alpha, and its alpha goes
            // to setImageAlpha. For example, 0x80FF0000 gives filter 0xFFFF0000 and alpha 128, a
            // half-transparent red.
            views.setInt(R.id.appwidget_layout, "setColorFilter", Color.rgb(Color.red(bgColor), Color.green(bgColor),Color.blue(bgColor)));
            views.setInt(R.id.appwidget_layout, "setImageAlpha", Color.alpha(bgColor));
        }

        if (heartColor != 0) {
            // The heart tint uses the saved color with its alpha unchanged.
            views.setInt(R.id.appwidget_heart_layout, "setColorFilter", heartColor);
        }


        // Render
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loop each appWidget
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Every id gets the same content; only the Picasso targets differ by id.
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }


}
