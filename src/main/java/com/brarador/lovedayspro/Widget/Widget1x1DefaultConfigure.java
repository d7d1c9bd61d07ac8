/*
 * Lets the user pick the digit and text colors for the 1x1 and 2x2 cycle widgets while previewing
 * them over the app's background. onCreate loads the saved colors, defaulting to white text and
 * the theme digit color, fills the preview from AppSettings and wires the buttons; color picks
 * change only the fields and the preview. saveSettings writes both colors, returns RESULT_OK with
 * the widget id, and broadcasts ACTION_APPWIDGET_UPDATE to each DefaultAppWidget1x1 and
 * DefaultAppWidget2x2Cycle id so they redraw. Cancel returns RESULT_CANCELED and stores nothing.
 */
package com.brarador.lovedayspro.Widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.AdManager;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.File;

public class Widget1x1DefaultConfigure extends AppCompatActivity {

    private TextView textAboveView;
    private TextView textBelowView;
    private TextView countText;
    private ImageView backgroundView;
    private ImageView digitColorView;
    private ImageView textColorView;

    private Button cancelButton;
    private Button saveButton;

    /**
     * These are the working colors: the pickers change them, and only saveSettings writes them
     * out.
     */
    private int digitColor = 0;
    private int textColor = 0;

    /**
     * Default shared preferences, the same store the widget providers read.
     */
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appwidget_setting_default_1x1);

        // Setting Preference
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Initialize appBar
        getSupportActionBar().hide();

        // Initialize View
        backgroundView = (ImageView)findViewById(R.id.background);
        // This runs before the other views are looked up; it touches only backgroundView, which is
        // assigned just above.
        initBackground();

        textAboveView = (TextView)findViewById(R.id.appwidget_text_above);
        textBelowView = (TextView)findViewById(R.id.appwidget_text_below);
        countText = (TextView)findViewById(R.id.appwidget_count);
        digitColorView = (ImageView)findViewById(R.id.appwidget_color_digit);
        textColorView = (ImageView)findViewById(R.id.appwidget_color_text);
        cancelButton = (Button)findViewById(R.id.appwidget_btn_cancel);
        saveButton = (Button)findViewById(R.id.appwidget_btn_save);


        /* Get shared preferences ---------------------------------*/
        // Must load all color preference because it will be reset all other when you click OK for save
        textColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_TEXT", Color.parseColor("#FFFFFF"));
        // The defaults are nonzero, so saving without touching a picker still stores white text
        // and the theme digit color. The widgets then apply these instead of their layout colors.
        digitColor = mPrefs.getInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_DIGIT", getResources().getColor(R.color.theme));


        // The swatches show each color as a solid drawable.
        ColorDrawable cd0 = new ColorDrawable(digitColor);
        ColorDrawable cd1 = new ColorDrawable(textColor);

        textColorView.setImageDrawable(cd1);
        digitColorView.setImageDrawable(cd0);
        textAboveView.setTextColor(textColor);
        textBelowView.setTextColor(textColor);
        countText.setTextColor(digitColor);


        // Get Data
        String aboveText = AppSettings.getInstance(this.getApplicationContext()).centerTextAbove;
        String belowText = AppSettings.getInstance(this.getApplicationContext()).centerTextBelow;
        // These are the same AppSettings values the widgets read, so the preview matches their
        // content.
        int count = AppSettings.getInstance(this.getApplicationContext()).getDaysMet();

        if (aboveText != null)
            textAboveView.setText(aboveText);

        if (belowText != null)
            textBelowView.setText(belowText);

        countText.setText(String.valueOf(count));


        // Click Listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing has been written, so the widgets keep their previous colors.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // saveSettings also finishes the activity.
                saveSettings();
            }
        });


        digitColorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens at the current working color, so reopening it continues from
                // the last pick.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(Widget1x1DefaultConfigure.this, digitColor);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Only the field and the preview change here; the widgets see the color
                        // after save.
                        digitColor = color;
                        ColorDrawable cd = new ColorDrawable(color);
                        digitColorView.setImageDrawable(cd);
                        countText.setTextColor(color);
                    }
                });
                colorPickerDialog.show();
            }
        });

        textColorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(Widget1x1DefaultConfigure.this, textColor);
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // As with the digit color, the two preview texts follow the pick at once,
                        // but the widgets follow only after save.
                        textColor = color;
                        ColorDrawable cd = new ColorDrawable(color);
                        textColorView.setImageDrawable(cd);
                        textAboveView.setTextColor(color);
                        textBelowView.setTextColor(color);
                    }
                });
                colorPickerDialog.show();
            }
        });


        AdManager.getInstance(this).attachBanner((AdView)findViewById(R.id.banner));


    }



    private void saveSettings() {

        SharedPreferences.Editor prefsEd = mPrefs.edit();
        // Save
        prefsEd.putInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_DIGIT", digitColor);
        prefsEd.putInt("PREF_APPWIDGET_1X1_DEFAULT_COLOR_TEXT", textColor);
        // apply() updates the in-memory preferences at once, so the providers woken by the
        // broadcasts below read the new colors.
        prefsEd.apply();


        // Populate the widget passed by the launcher
        Bundle extras = getIntent().getExtras();
        // This stays INVALID_APPWIDGET_ID when the activity starts without extras, as it does from
        // a widget tap, whose intent carries no id.
        int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }


        // Create an intent with data of new appWidgetId
        Intent resultValue = new Intent();
        // An app widget configure activity returns the widget id with RESULT_OK so the host can
        // finish placing a widget that is being added.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Set the results
        setResult(RESULT_OK, resultValue);


        // Notify the provider to Redraw the widget UIs
        Intent intent1x1 = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // setClass makes the broadcast explicit, so only this provider receives it.
        intent1x1.setClass(this, DefaultAppWidget1x1.class);

        // This holds all current 1x1 ids; an empty array makes onUpdate loop zero times.
        int[] ids1x1 = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, DefaultAppWidget1x1.class));
        intent1x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1x1);
        sendBroadcast(intent1x1);

        Intent intent2x2Cycle = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent2x2Cycle.setClass(this, DefaultAppWidget2x2Cycle.class);

        // The 2x2 cycle widget reads the same 1X1 color keys, so it is redrawn as well.
        int[] ids2x2Cycle = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, DefaultAppWidget2x2Cycle.class));
        intent2x2Cycle.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2x2Cycle);
        sendBroadcast(intent2x2Cycle);

        // Close the activity
        finish();
    }

    // Load a background image file into the background view
    public void loadBackgroundFile(String backgroundPath) {
        // Without a saved file, the view keeps its layout visibility and shows no image.
        if(backgroundPath == null) return;

        File f = new File(backgroundPath);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        backgroundView.setVisibility(View.VISIBLE);

        RequestCreator s = Picasso.with(this).load(Uri.fromFile(f));
        // NO_CACHE decodes the file again each time, so a file replaced at the same path shows.
        s.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
        // The image is sized to half the display in each direction, so 1080x1920 gives 540x960,
        // and centerCrop fills that box.
        s.resize(width/2, height/2);
        s.centerCrop();
        s.into(backgroundView);
    }

    // Load a wallpaper image from resources into the background view
    public void loadWallpaper(int int_wallpaper) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator s;
        // initBackground passes only nonzero ids, so calls from there take the default branch;
        // case 0 loads wallpaper_01 directly.
        switch (int_wallpaper) {
            case 0:{
                backgroundView.setVisibility(View.VISIBLE);
                s = Picasso.with(this).load(R.drawable.wallpaper_01);
                break;
            }
            default:{
                backgroundView.setVisibility(View.VISIBLE);
                // This indexes ResourceUtils.wallpaperResIds, the same table the 4x2 widget uses
                // for its background.
                s = Picasso.with(this).load(ResourceUtils.wallpaperResIds[int_wallpaper]);
                break;
            }
        }

        s.resize(width/2, height/2);
        s.centerCrop();
        s.into(backgroundView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Image Method ----------------------------------------------------------------------------------------------------------------------------
    public void initBackground() {
        // A nonzero preset id takes priority over a file path; with preset 0 and a null path, no
        // image is loaded.
        int int_wallpaper = AppSettings.getInstance(this.getApplicationContext()).bgPresetId;
        String backgroundPath = AppSettings.getInstance(this.getApplicationContext()).bgPath;

        if(int_wallpaper != 0) {
            loadWallpaper(int_wallpaper);
        } else {
            loadBackgroundFile(backgroundPath);
        }
    }
}
