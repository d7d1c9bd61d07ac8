/*
 * Renders the 2x2 widget that shows the day count with a progress ring. updateWidget fills the
 * texts and count from AppSettings, sets text sizes in sp and colors from default shared
 * preferences, starts a Picasso load that draws the ring into the image view, and pushes the
 * views. Sizes and colors use the same keys as the 1x1 widget, so the two change together.
 * onUpdate redraws each id. onAppWidgetOptionsChanged grows and stores the shared text sizes
 * first, which also affects the 1x1 widget's next update.
 */
package com.brarador.lovedayspro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ProgressRingTransform;

public class DefaultAppWidget2x2Cycle extends AppWidgetProvider{

    /**
     * 0 means no saved color, and in that case the layout's color stays.
     */
    int digitColor = 0;
    int textColor = 0;
    int textSizeNormal = 10;
    int textSizeBig = 28;

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Create an Intent to launch the screen with customize option
        Intent intent = new Intent(context, Widget1x1DefaultConfigure.class);
        // Taps open the 1x1 configure screen, whose save also broadcasts an update to this
        // provider.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Setting Preference
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Set Above and Below Text && Day Count
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_default_2x2_cycle);

        String aboveText = AppSettings.getInstance(context).centerTextAbove;
        String belowText = AppSettings.getInstance(context).centerTextBelow;

        if (aboveText != null)
            views.setTextViewText(R.id.appwidget_text_above, aboveText);

        if (belowText != null)
            views.setTextViewText(R.id.appwidget_text_below, belowText);

        views.setTextViewText(R.id.appwidget_text_center, String.valueOf(AppSettings.getInstance(context).getDaysMet()));

        views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);



        // Set Text Size
        textSizeNormal = mPrefs.getInt("textSizeNormal", 0);
        // A 0 here, which is the value when nothing was stored, skips the matching size call.
        textSizeBig = mPrefs.getInt("textSizeBig", 0);

        try {
            if (textSizeNormal != 0) {
                // On versions before Jelly Bean this return exits updateWidget entirely. Colors,
                // the ring and the push are skipped, and the widget keeps its previous views.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // setTextViewTextSize needs Jelly Bean
                    return;
                }else{
                    // COMPLEX_UNIT_SP makes the stored number a size in sp, so a stored 22 gives
                    // 22sp.
                    views.setTextViewTextSize(R.id.appwidget_text_above, TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
                    views.setTextViewTextSize(R.id.appwidget_text_below, TypedValue.COMPLEX_UNIT_SP, textSizeNormal);
                }
            }

            // This is checked apart from the normal size, so the center can be sized even when the
            // smaller texts are not.
            if (textSizeBig != 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // setTextViewTextSize needs Jelly Bean
                    return;
                }else{
                    views.setTextViewTextSize(R.id.appwidget_text_center, TypedValue.COMPLEX_UNIT_SP, textSizeBig);
                }
            }
        }catch (Exception e) {
            // Any exception is only logged, and the method goes on to the colors, the ring and the
            // push.
            e.printStackTrace();}



        // These are the same keys that DefaultAppWidget1x1 reads and Widget1x1DefaultConfigure
        // writes.
        digitColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_DIGIT", 0);
        textColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_TEXT", 0);
        if (textColor != 0) {
            views.setTextColor(R.id.appwidget_text_above, textColor);
            views.setTextColor(R.id.appwidget_text_below, textColor);
        }

        if(digitColor != 0) {
            views.setTextColor(R.id.appwidget_text_center, digitColor);
        }



        // Set Cycle

        RequestCreator request = Picasso.with(context).load(R.drawable.ic_noti_small);
        // NO_CACHE skips the memory cache, so each update runs ProgressRingTransform again instead
        // of reusing an earlier ring bitmap.
        request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
        request.transform(new ProgressRingTransform(context));
        // Picasso loads in the background and updates this widget id itself when the image is
        // ready, so the ring can appear after the push below.
        request.into(views, R.id.img_progress, new int[] { appWidgetId });


        // Render
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int cellW = (minWidth + 30) / 70;
        // On a fresh instance, 10 and 28 become 22 and 52, stored under keys the 1x1 widget also
        // reads.
        textSizeNormal += 12;
        textSizeBig += 24;

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putInt("textSizeNormal", textSizeNormal).apply();
        mPrefs.edit().putInt("textSizeBig", textSizeBig).apply();

        updateWidget(context, appWidgetManager, appWidgetId);

        // These additions only change the fields in memory; updateWidget replaces them from
        // preferences before any use.
        textSizeNormal += 4;
        textSizeBig += 8;
        textSizeNormal += 8;
        textSizeBig += 16;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loop each appWidget
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each id is redrawn with the same stored settings and its own ring request.
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }


}
