/*
 * Lets the user preview and pick the digit and text colours of the 4x2 default widget, then stores
 * them and redraws every instance of that widget. onCreate builds the preview from AppSettings
 * (background, the texts above and below the count, profile photos, day count) and the colours
 * last saved in default SharedPreferences. The two swatches open a ColorPickerDialog whose
 * callback updates the matching field and the preview. Save writes both fields, returns RESULT_OK
 * with the widget id and broadcasts an update to DefaultAppWidget4x2; cancel returns
 * RESULT_CANCELED and writes nothing.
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

import androidx.appcompat.app.ActionBar;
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

import de.hdodenhof.circleimageview.CircleImageView;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.File;

public class Widget4x2DefaultConfigure extends AppCompatActivity {

    private ImageView backgroundImage;

    private CircleImageView profileLeftImage;
    private CircleImageView profileRightImage;

    private TextView nicknameTopText;
    private TextView nicknameBottomText;
    private TextView countText;

    private ImageView digitColorView;
    private ImageView textColorView;

    private Button cancelButton;
    private Button saveButton;

    private SharedPreferences preferences;

    /**
     * Pending ARGB colour choices shared by onCreate, the picker callbacks and saveSettings;
     * onCreate always replaces the 0 initialisers.
     */
    int digitColor = 0;
    int textColor = 0;


    /**
     * Persists both pending colours, reports the result to the widget host, asks the provider to
     * redraw and closes the screen.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("PREF_APPWIDGET_4X2_CARD_COLOR_DIGIT", digitColor);
        editor.putInt("PREF_APPWIDGET_4X2_CARD_COLOR_TEXT", textColor);
        // apply() makes the new values visible in memory immediately, before the update broadcast
        // below is sent.
        editor.apply();

        Bundle extras = getIntent().getExtras();
        // Without launch extras the result carries INVALID_APPWIDGET_ID instead of a real widget
        // id.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The widget host reads the id from this result, and RESULT_OK tells it to keep the newly
        // placed widget.
        setResult(RESULT_OK, resultValue);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setClass(Widget4x2DefaultConfigure.this, DefaultAppWidget4x2.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The colour keys are shared by all 4x2 widgets, so every placed instance is passed in
        // EXTRA_APPWIDGET_IDS and redrawn.
        int[] wid = appWidgetManager.getAppWidgetIds(new ComponentName(this, DefaultAppWidget4x2.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, wid);

        sendBroadcast(intent);
        finish();
    }

    /**
     * Shows a custom image file as the preview background; a null path loads nothing.
     */
    public void loadBackgroundFile(String path) {

        if (path != null) {
            File file = new File(path);

            int width = 0;
            int height = 0;

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;

            RequestCreator requestCreator = null;

                backgroundImage.setVisibility(View.VISIBLE);
                requestCreator = Picasso.with(this).load(Uri.fromFile(file));
                // NO_CACHE makes Picasso read the file again rather than reuse a bitmap cached for
                // the same path.
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                // Decodes at half the screen size, e.g. 1080x1920 becomes 540x960, then centerCrop
                // fills the view.
                requestCreator.resize(width / 2, height / 2);
                requestCreator.centerCrop();
                requestCreator.into(backgroundImage);
            }
    }

    /**
     * Loads a bundled wallpaper, sized like the custom file above.
     */
    public void loadWallpaper(int wallpaperId) {
        int width = 0;
        int height = 0;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        RequestCreator requestCreator = null;

        // Id 0 maps to wallpaper_01; any other id must be a valid index into
        // ResourceUtils.wallpaperResIds, or the array access throws.
        if (wallpaperId == 0) {
            backgroundImage.setVisibility(View.VISIBLE);
            requestCreator = Picasso.with(this).load(R.drawable.wallpaper_01);

            requestCreator.resize(width / 2, height / 2);
            requestCreator.centerCrop();
            requestCreator.into(backgroundImage);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            requestCreator = Picasso.with(this).load(ResourceUtils.wallpaperResIds[wallpaperId]);
            requestCreator.resize(width / 2, height / 2);
            requestCreator.centerCrop();
            requestCreator.into(backgroundImage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwidget_setting_default_4x2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // backgroundImage has to be bound first because loadBackground draws into it.
        backgroundImage = ((ImageView) findViewById(R.id.img_background));
        loadBackground();

        nicknameTopText = (TextView) findViewById(R.id.appwidget_text_above);
        nicknameBottomText = (TextView) findViewById(R.id.appwidget_text_below);
        countText = (TextView) findViewById(R.id.appwidget_count);

        digitColorView = (ImageView) findViewById(R.id.appwidget_color_digit);
        textColorView = (ImageView) findViewById(R.id.appwidget_color_text);

        cancelButton = (Button) findViewById(R.id.appwidget_btn_cancel);
        saveButton = (Button) findViewById(R.id.appwidget_btn_save);

        profileLeftImage = (CircleImageView) findViewById(R.id.appwidget_profile_l);
        profileRightImage = (CircleImageView) findViewById(R.id.appwidget_profile_r);

        // Defaults when nothing has been saved: white text and digits in the theme colour.
        textColor = preferences.getInt("PREF_APPWIDGET_4X2_CARD_COLOR_TEXT", Color.parseColor("#FFFFFF"));
        digitColor = preferences.getInt("PREF_APPWIDGET_4X2_CARD_COLOR_DIGIT", getResources().getColor(R.color.theme));

        ColorDrawable digitDrawable = new ColorDrawable(digitColor);
        ColorDrawable textDrawable = new ColorDrawable(textColor);

        textColorView.setImageDrawable(textDrawable);
        digitColorView.setImageDrawable(digitDrawable);

        nicknameTopText.setTextColor(textColor);
        nicknameBottomText.setTextColor(textColor);
        countText.setTextColor(digitColor);

        String topText = AppSettings.getInstance(getApplicationContext()).centerTextAbove;
        String bottomText = AppSettings.getInstance(getApplicationContext()).centerTextBelow;
        int dayCount = AppSettings.getInstance(getApplicationContext()).getDaysMet();

        // Only null keeps the layout's placeholder; an empty string replaces it with blank text.
        if (topText != null) {
            nicknameTopText.setText(topText);
        }
        if (bottomText != null) {
            nicknameBottomText.setText(bottomText);
        }

        // Both profile photos are decoded as a 52dp square, converted to pixels, bypassing the
        // memory cache so a replaced file shows its new content.
        int imageLength = ResourceUtils.dpToPx(52);

        if (AppSettings.getInstance(getApplicationContext()).profilePathL != null) {
            RequestCreator requestCreator = Picasso.with(this).load(new File(AppSettings.getInstance(getApplicationContext()).profilePathL));
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.resize(imageLength, imageLength);
            requestCreator.centerCrop();
            requestCreator.into(profileLeftImage);
        }
        if (AppSettings.getInstance(getApplicationContext()).profilePathR != null) {
            RequestCreator requestCreator = Picasso.with(this).load(new File(AppSettings.getInstance(getApplicationContext()).profilePathR));
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.resize(imageLength, imageLength);
            requestCreator.centerCrop();
            requestCreator.into(profileRightImage);
        }

        countText.setText(String.valueOf(dayCount));

        // Cancel discards colours picked in this session and leaves the stored preferences as they
        // were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        digitColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the pending digit colour; its callback updates the field,
                // the swatch and the count text live but stores nothing until Save.
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x2DefaultConfigure.this, digitColor);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        digitColor = color;
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        digitColorView.setImageDrawable(colorDrawable);
                        countText.setTextColor(color);
                    }
                });
                colorPicker.show();
            }
        });

        textColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text colour applies to both lines around the count, so the callback
                // recolours both views together.
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x2DefaultConfigure.this, textColor);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        textColor = color;
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        textColorView.setImageDrawable(colorDrawable);
                        nicknameTopText.setTextColor(color);
                        nicknameBottomText.setTextColor(color);
                    }
                });
                colorPicker.show();
            }
        });
        // Binds the layout's banner view to the shared AdManager once the rest of the screen is
        // ready.
        AdManager mm = AdManager.getInstance(Widget4x2DefaultConfigure.this);
        AdView adView = (AdView) findViewById(R.id.banner);
        mm.attachBanner(adView);
    }

    /**
     * Chooses the preview background from AppSettings, preferring a non-zero preset id over the
     * custom file path.
     */
    public void loadBackground() {
        int wallpaperId = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        String backgroundPath = AppSettings.getInstance(getApplicationContext()).bgPath;

        // A non-zero index selects a bundled wallpaper; otherwise the custom image file is shown.
        if (wallpaperId != 0) {
            loadWallpaper(wallpaperId);
        } else {
            loadBackgroundFile(backgroundPath);
        }
    }
}
