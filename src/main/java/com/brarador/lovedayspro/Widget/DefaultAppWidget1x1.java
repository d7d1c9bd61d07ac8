/*
 * Renders the 1x1 day-count widget. updateWidget builds RemoteViews with the above and below texts
 * and the day count from AppSettings, applies colors and text sizes from default shared
 * preferences, makes a tap open the 1x1 configure screen, and pushes the views. onUpdate runs it
 * for each id. onAppWidgetOptionsChanged first grows and stores the size fields, then redraws. The
 * int fields are shared by these calls, but updateWidget overwrites the size fields from
 * preferences before it uses them.
 */
package com.brarador.lovedayspro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;

public class DefaultAppWidget1x1 extends AppWidgetProvider {

    /**
     * Color fields hold 0 for "not chosen"; a 0 read from preferences leaves the layout's color in
     * place.
     */
    int digitColor = 0;
    int textColor = 0;
    /**
     * These starting sizes matter only to onAppWidgetOptionsChanged, which adds to them before
     * storing. updateWidget replaces both with the stored values, which are 0 when nothing was
     * stored.
     */
    int textSizeNormal = 10;
    int textSizeBig = 28;

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Create an Intent to launch the screen with customize option
        Intent intent = new Intent(context, Widget1x1DefaultConfigure.class);
        // The intent carries no widget id, so a configure screen opened by a tap gets
        // INVALID_APPWIDGET_ID in its saveSettings result.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Setting Preference
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Set Above and Below Text && Day Count
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_default_1x1);

        String aboveText = AppSettings.getInstance(context).centerTextAbove;
        String belowText = AppSettings.getInstance(context).centerTextBelow;

        // A null text leaves the layout's default string; an empty string still replaces it.
        if (aboveText != null)
            views.setTextViewText(R.id.appwidget_text_above, aboveText);

        if (belowText != null)
            views.setTextViewText(R.id.appwidget_text_below, belowText);

        // The count is the only value rewritten on every update, whatever the preferences hold.
        views.setTextViewText(R.id.appwidget_text_center, String.valueOf(AppSettings.getInstance(context).getDaysMet()));

        views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);

        textSizeNormal = mPrefs.getInt("textSizeNormal", 0);
        textSizeBig = mPrefs.getInt("textSizeBig", 0);

        // These keys are shared with Widget1x1DefaultConfigure and DefaultAppWidget2x2Cycle, so
        // one choice colors both widgets.
        digitColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_DIGIT", 0);
        textColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_TEXT", 0);
        if (textColor != 0) {
            views.setTextColor(R.id.appwidget_text_above, textColor);
            views.setTextColor(R.id.appwidget_text_below, textColor);
        }

        if(digitColor != 0) {
            views.setTextColor(R.id.appwidget_text_center, digitColor);
        }

        // Sizes that were never stored keep the layout's own; the views are pushed after they are
        // set, so the sizes reach the displayed widget.
        if (textSizeNormal != 0) {
            // setFloat calls TextView.setTextSize(float), which takes sp. The center size is
            // applied under the same check as the normal size.
            views.setFloat(R.id.appwidget_text_above, "setTextSize", textSizeNormal);
            views.setFloat(R.id.appwidget_text_below, "setTextSize", textSizeNormal);
            views.setFloat(R.id.appwidget_text_center, "setTextSize", textSizeBig);
        }

        // Nothing reaches the home screen until this push; the earlier calls only record actions
        // against view ids.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }


    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int cellW = (minWidth + 30) / 70;
        // Each call grows the sizes before storing them. On a fresh instance, 10 and 28 become 22
        // and 52, which updateWidget then reads back from preferences.
        textSizeNormal += 12;
        textSizeBig += 24;

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // getInt calls in updateWidget below already see these values.
        mPrefs.edit().putInt("textSizeNormal", textSizeNormal).apply();
        mPrefs.edit().putInt("textSizeBig", textSizeBig).apply();

        updateWidget(context, appWidgetManager, appWidgetId);

        // These additions change only the in-memory fields. After updateWidget they hold 22 and 52
        // and become 34 and 76; a further options change on the same instance would then store 46
        // and 100.
        textSizeNormal += 4;
        textSizeBig += 8;
        textSizeNormal += 8;
        textSizeBig += 16;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loop each appWidget
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each id gets its own RemoteViews, and all of them share the same stored texts,
            // colors and sizes.
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }


}
