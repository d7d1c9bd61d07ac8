/*
 * Renders the 4x2 card widget: a blurred background image, the day count with texts above and
 * below, two round profile photos, and card colors from default shared preferences. onUpdate and
 * onAppWidgetOptionsChanged both read the widget's maximum size from its options and store it in
 * widgetWidth and widgetHeight, then call updateWidget. updateWidget reads those fields to size
 * the background request. Because the fields are shared instance state, they must be set right
 * before each updateWidget call; in onUpdate they hold the size of the id being drawn.
 */
package com.brarador.lovedayspro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.BlurTransform;
import com.brarador.lovedayspro.Utils.CircleTransform;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import java.io.File;

public class DefaultAppWidget4x2 extends AppWidgetProvider {

    /**
     * 0 means no saved card color and keeps the layout's color.
     */
    int cardDigitColor = 0;
    int cardTextColor = 0;

    /**
     * Callers set these from OPTION_APPWIDGET_MAX_WIDTH/HEIGHT before each updateWidget. When both
     * are 0, updateWidget falls back to 250dp in pixels.
     */
    int widgetWidth = 0;
    int widgetHeight = 0;

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Create an Intent to launch the screen with customize option
        Intent intent = new Intent(context, Widget4x2DefaultConfigure.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Setting Preference
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Build the widget views
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_default_4x2);

        views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);

        // Set Background
        String backgroundPath = AppSettings.getInstance(context).bgPath;
        int backgroundRes = AppSettings.getInstance(context).bgPresetId;

        // These start as 250dp squares and are stretched or shrunk along one side below to follow
        // the widget's shape.
        int bgWidth = ResourceUtils.dpToPx(250);
        int bgHeight = ResourceUtils.dpToPx(250);

        // Both are 0 when the options bundle holds no size; the widget is then treated as a 250dp
        // square.
        if (widgetWidth == 0 && widgetHeight == 0) {
            widgetWidth = bgWidth;
            widgetHeight = bgHeight;
        }else{
            // When the widget is taller than wide, rate is above 1 and stretches the width. For
            // example, 160x320 gives rate 2 and a bgWidth of twice 250dp.
            if (widgetWidth < widgetHeight) {
                float rate = (float) widgetHeight / (float) widgetWidth;
                bgWidth = (int)((float)bgWidth * rate);
            }else{
                // When the widget is wider or square, rate is at most 1 and shrinks the height.
                // For example, 320x160 gives rate 0.5 and a bgHeight of half 250dp. bgWidth and
                // bgHeight appear only in the log below; the requests are sized by the widget
                // fields.
                float rate = (float) widgetHeight / (float) widgetWidth;
                bgHeight = (int)((float)bgHeight * rate);
            }
        }

        Log.e("DefaultAppWidget4x2", "updateUI 2: w:" + widgetWidth + " h:" + widgetHeight);
        Log.e("DefaultAppWidget4x2", "updateUI: w:" + bgWidth + " h:" + bgHeight);

        // 0 means no preset; any other value indexes ResourceUtils.wallpaperResIds.
        if (backgroundRes != 0) {
            RequestCreator s = Picasso.with(context).load(ResourceUtils.wallpaperResIds[backgroundRes]);
            // The image decodes at twice the widget size, so 320x160 becomes 640x320, and
            // centerCrop fills that box without distortion.
            s.resize(widgetWidth * 2, widgetHeight * 2);
            s.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            s.transform(new BlurTransform(35, 10));
            s.centerCrop();
            s.into(views, R.id.appwidget_background, new int[] { appWidgetId });
        }

        // This is checked after the preset, so when both are set two loads target the same view,
        // and the one that finishes last is shown.
        if (backgroundPath != null) {
            File background = new File(backgroundPath);
            RequestCreator request = Picasso.with(context).load(background);
            request.resize(widgetWidth * 2, widgetHeight * 2);
            request.transform(new BlurTransform(35, 10));
            request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            request.centerCrop();
            request.into(views, R.id.appwidget_background, new int[] { appWidgetId });
        }


        views.setTextViewText(R.id.appwidget_count, String.valueOf(AppSettings.getInstance(context).getDaysMet()));

        String aboveText = AppSettings.getInstance(context).centerTextAbove;
        String belowText = AppSettings.getInstance(context).centerTextBelow;

        // A null text keeps the layout's string.
        if (aboveText != null)
            views.setTextViewText(R.id.appwidget_text_above, aboveText);

        if (belowText != null)
            views.setTextViewText(R.id.appwidget_text_below, belowText);

        // Profile
        String profilePathLeft = AppSettings.getInstance(context).profilePathL;
        String profilePathRight = AppSettings.getInstance(context).profilePathR;
        // 52dp is converted to pixels and used for both photos.
        int size = ResourceUtils.dpToPx(52);

        if (profilePathLeft != null) {
            File profileLeft = new File(profilePathLeft);
            RequestCreator request = Picasso.with(context).load(profileLeft);
            request.resize(size, size);
            request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            request.transform(new CircleTransform());
            request.centerCrop();
            // Like the background, this image arrives later through Picasso's own update of this
            // widget id.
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

        // These are the 4X2 card keys; only the above and below texts and the count are colored.
        cardDigitColor = mPrefs.getInt("PREF_APPWIDGET_4X2_CARD_COLOR_DIGIT", 0);
        cardTextColor = mPrefs.getInt("PREF_APPWIDGET_4X2_CARD_COLOR_TEXT", 0);
        if (cardTextColor != 0) {
            views.setTextColor(R.id.appwidget_text_above, cardTextColor);
            views.setTextColor(R.id.appwidget_text_below, cardTextColor);
        }

        if(cardDigitColor != 0) {
            views.setTextColor(R.id.appwidget_count, cardDigitColor);
        }


        // Render
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The size is read back from the manager's current options rather than from newOptions.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // Option sizes are in dp, and updateWidget doubles them for the background request.
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Update the widget with the new size
        widgetWidth = maxWidth;
        widgetHeight = maxHeight;
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loop each appWidget
        for (int appWidgetId : appWidgetIds) {
            // Each id's own size is read just before it is redrawn, so widgets of different sizes
            // each get a matching background.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Update the widget with its current size
            widgetWidth = maxWidth;
            widgetHeight = maxHeight;
            updateWidget(context, appWidgetManager, appWidgetId);
        }


    }


}
