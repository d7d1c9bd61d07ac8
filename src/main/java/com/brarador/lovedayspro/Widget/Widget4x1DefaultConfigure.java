/*
 * Lets the user preview and pick the four colours of the 4x1 default home-screen widget, then
 * stores them and redraws every instance of that widget. onCreate builds a live preview from
 * AppSettings (background, nicknames, profile photos, day count) and from the colours last saved
 * in default SharedPreferences. Each colour swatch opens a ColorPickerDialog whose callback
 * updates both the matching int field and the preview, so the fields always hold the pending
 * choice. Save writes those fields, returns RESULT_OK with the widget id and broadcasts an update
 * to DefaultAppWidget4x1. Cancel returns RESULT_CANCELED and writes nothing.
 */
package com.brarador.lovedayspro.Widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

public class Widget4x1DefaultConfigure extends AppCompatActivity {

    private RelativeLayout appWidgetLayout;

    private TextView nicknameLeftText;
    private TextView nicknameRightText;

    private CircleImageView profileLeftImage;
    private CircleImageView profileRightImage;

    private TextView countText;

    private ImageView heartLayoutView;
    private ImageView backgroundImage;

    private ImageView digitColorView;
    private ImageView textColorView;
    private ImageView heartColorView;
    private ImageView backgroundColorView;

    private Button cancelButton;
    private Button saveButton;
    private SharedPreferences preferences;

    /**
     * Pending colour choices as ARGB ints, shared by onCreate, the picker callbacks and
     * saveSettings; the 0 initialisers are always replaced in onCreate by a saved value or a
     * default.
     */
    int backgroundColor = 0;
    int digitColor = 0;
    int heartColor = 0;
    int textColor = 0;

    /**
     * Persists the four pending colours, answers the widget host and tells the provider to redraw,
     * then closes the screen.
     */
    private void saveSettings() {

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_DIGIT", digitColor);
        editor.putInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_TEXT", textColor);
        editor.putInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_BG", backgroundColor);
        editor.putInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_HEART", heartColor);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a provider reading them in the same process during the broadcast below already sees
        // the new colours.
        editor.apply();

        Bundle extras = getIntent().getExtras();
        // If the launching intent carried no extras, the result reports INVALID_APPWIDGET_ID
        // rather than a real id.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The widget host reads EXTRA_APPWIDGET_ID from this result; RESULT_OK tells it the
        // configuration succeeded and the widget should be kept.
        setResult(RESULT_OK, resultValue);

        // The explicit class limits the update broadcast to DefaultAppWidget4x1.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setClass(this, DefaultAppWidget4x1.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The colour keys are not per-widget, so every placed 4x1 widget is listed and redrawn,
        // not just the one being configured.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, DefaultAppWidget4x1.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);
        finish();
    }

    /**
     * Shows a user-chosen image file as the preview background; a null path loads nothing and
     * leaves the view's visibility as the layout set it.
     */
    public void loadBackgroundFile(String path) {

        if (path != null) {
            File file = new File(path);

            int width = 0;
            int height = 0;

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            width = point.x;
            height = point.y;

            RequestCreator requestCreator = null;

            backgroundImage.setVisibility(View.VISIBLE);
            requestCreator = Picasso.with(this).load(Uri.fromFile(file));
            // NO_CACHE skips Picasso's memory cache for both lookup and storage, so a file
            // replaced at the same path is read again instead of showing a stale bitmap.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            // Decodes at half the screen size to save memory, e.g. a 1080x1920 display gives a
            // 540x960 bitmap, which centerCrop then scales to fill the view and trims the
            // overflow.
            requestCreator.resize(width / 2, height / 2);
            requestCreator.centerCrop();
            requestCreator.into(backgroundImage);
        }
    }

    /**
     * Loads a bundled wallpaper into the preview background, sized the same half-screen way as
     * loadBackgroundFile.
     */
    public void loadWallpaper(int wallpaperId) {
        int width = 0;
        int height = 0;

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        height = point.y;

        RequestCreator requestCreator = null;

        // Id 0 maps straight to wallpaper_01; any other id indexes ResourceUtils.wallpaperResIds
        // and must be a valid index there, or the array access throws.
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
        setContentView(R.layout.activity_appwidget_setting_default_4x1);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The background view must be bound before loadBackground runs, because both loaders write
        // into backgroundImage.
        backgroundImage = ((ImageView) findViewById(R.id.background));
        loadBackground();

        appWidgetLayout = (RelativeLayout) findViewById(R.id.appwidget_layout);

        nicknameLeftText = (TextView) findViewById(R.id.appwidget_nickanme_l);
        nicknameRightText = (TextView) findViewById(R.id.appwidget_nickanme_r);
        profileLeftImage = (CircleImageView) findViewById(R.id.appwidget_profile_l);
        profileRightImage = (CircleImageView) findViewById(R.id.appwidget_profile_r);

        countText = (TextView) findViewById(R.id.appwidget_count);

        heartLayoutView = (ImageView) findViewById(R.id.appwidget_heart_layout);

        digitColorView = (ImageView) findViewById(R.id.appwidget_color_digit);
        textColorView = (ImageView) findViewById(R.id.appwidget_color_text);
        heartColorView = (ImageView) findViewById(R.id.appwidget_color_heart);
        backgroundColorView = (ImageView) findViewById(R.id.appwidget_color_bg);

        cancelButton = (Button) findViewById(R.id.appwidget_btn_cancel);
        saveButton = (Button) findViewById(R.id.appwidget_btn_save);

        // Defaults when nothing has been saved yet: white for the nickname text and heart, the
        // theme colour for the digits and the background.
        textColor = preferences.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_TEXT", Color.parseColor("#FFFFFF"));
        digitColor = preferences.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_DIGIT", getResources().getColor(R.color.theme));
        heartColor = preferences.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_HEART", Color.parseColor("#FFFFFF"));
        backgroundColor = preferences.getInt("PREF_APPWIDGET_4X1_DEFAULT_COLOR_BG", getResources().getColor(R.color.theme));

        ColorDrawable digitDrawable = new ColorDrawable(digitColor);
        ColorDrawable textDrawable = new ColorDrawable(textColor);
        ColorDrawable heartDrawable = new ColorDrawable(heartColor);
        ColorDrawable bgDrawable = new ColorDrawable(backgroundColor);

        textColorView.setImageDrawable(textDrawable);
        digitColorView.setImageDrawable(digitDrawable);
        backgroundColorView.setImageDrawable(bgDrawable);
        heartColorView.setImageDrawable(heartDrawable);

        nicknameLeftText.setTextColor(textColor);
        nicknameRightText.setTextColor(textColor);
        countText.setTextColor(digitColor);

        // MULTIPLY scales each channel of the existing background drawable by the chosen colour,
        // so a white area takes the exact colour and a darker area becomes a darker shade of it.
        appWidgetLayout.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
        // ImageView.setColorFilter(int) tints with SRC_ATOP, recolouring the heart's opaque pixels
        // while keeping its shape and transparency.
        heartLayoutView.setColorFilter(heartColor);

        String nicknameLeft = AppSettings.getInstance(getApplicationContext()).nicknameL;
        String nicknameRight = AppSettings.getInstance(getApplicationContext()).nicknameR;
        int count = AppSettings.getInstance(getApplicationContext()).getDaysMet();

        // Empty or missing nicknames leave the layout's own placeholder text in place.
        if (nicknameLeft != null && !nicknameLeft.isEmpty()) {
            nicknameLeftText.setText(nicknameLeft);
        }
        if (nicknameRight != null && !nicknameRight.isEmpty()) {
            nicknameRightText.setText(nicknameRight);
        }

        // Profile photos are decoded at a fixed 52dp square, converted to pixels for this screen,
        // and centre-cropped to fill the circle.
        int imageLength = ResourceUtils.dpToPx(52);

        if (AppSettings.getInstance(getApplicationContext()).profilePathL != null) {
            RequestCreator requestCreator = Picasso.with(this).load(new File(AppSettings.getInstance(getApplicationContext()).profilePathL));
            requestCreator.resize(imageLength, imageLength);
            requestCreator.centerCrop();
            requestCreator.into(profileLeftImage);
        }
        if (AppSettings.getInstance(getApplicationContext()).profilePathR != null) {
            RequestCreator requestCreator = Picasso.with(this).load(new File(AppSettings.getInstance(getApplicationContext()).profilePathR));
            requestCreator.resize(imageLength, imageLength);
            requestCreator.centerCrop();
            requestCreator.into(profileRightImage);
        }
        countText.setText(String.valueOf(count));

        // Cancel leaves the saved preferences untouched; any colours picked in this session are
        // dropped.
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
                // Each picker opens at the current pending colour, and its callback only changes
                // the field and the preview; nothing is persisted until Save.
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x1DefaultConfigure.this, digitColor);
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
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x1DefaultConfigure.this, textColor);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        textColor = color;
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        textColorView.setImageDrawable(colorDrawable);
                        nicknameLeftText.setTextColor(color);
                        nicknameRightText.setTextColor(color);
                    }
                });
                colorPicker.show();
            }
        });

        backgroundColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x1DefaultConfigure.this, backgroundColor);
                // Only the background picker shows an alpha slider, so it is the one colour that
                // can be made translucent.
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        backgroundColor = color;
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        backgroundColorView.setImageDrawable(colorDrawable);
                        appWidgetLayout.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
                    }
                });
                colorPicker.show();
            }
        });

        heartColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPicker = new ColorPickerDialog(Widget4x1DefaultConfigure.this, heartColor);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        heartColor = color;
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        heartColorView.setImageDrawable(colorDrawable);
                        heartLayoutView.setColorFilter(color);
                    }
                });
                colorPicker.show();
            }
        });
        // Binds the banner view in the layout to the shared AdManager after the rest of the screen
        // is set up.
        AdManager mm = AdManager.getInstance(Widget4x1DefaultConfigure.this);
        AdView adView = (AdView) findViewById(R.id.banner);
        mm.attachBanner(adView);
    }

    /**
     * Chooses between a bundled wallpaper and a custom image from AppSettings, with the preset id
     * taking priority when it is non-zero.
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
