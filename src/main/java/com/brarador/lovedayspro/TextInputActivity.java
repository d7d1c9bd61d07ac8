/*
 * Shows a full-screen text field whose title, preference key and optional starting text come from
 * the launching Intent, and saves non-empty input under that key through AppSettings. onCreate
 * draws the saved background, wires the clear, cancel and save buttons, opens the keyboard and
 * then reads the extras. Save, cancel and Back each hide the keyboard, finish and start
 * MainActivity with a fade. Only save adds the "key_pref" and "text_profile" extras.
 */
package com.brarador.lovedayspro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import java.io.File;

public class TextInputActivity extends AppCompatActivity {

    private ImageView backgroundImage;
    private TextView titleText;
    private EditText inputEditText;
    private Button cancelButton, clearButton, saveButton;
    /**
     * Stays null when the Intent has no "pref_key" extra.
     */
    private String prefKey;
    /**
     * Set from the "edit" extra; the "text" extra is copied into the field only when this is true.
     */
    private boolean isEditMode = false;


    /**
     * SHOW_FORCED opens the soft keyboard on entry, without the user tapping the field.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        view.requestFocus();
    }

    /**
     * A null path draws nothing. The file is decoded at half the screen size, for example 540x960
     * on a 1080x1920 display. NO_CACHE skips Picasso's memory cache, so a new image saved at the
     * same path is read afresh.
     */
    public void loadBackground(String backgroundPath) {
        if (backgroundPath != null) {
            File bgFile = new File(backgroundPath);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Load real pathname
            backgroundImage.setVisibility(View.VISIBLE);

            RequestCreator builder = Picasso.with(this).load(Uri.fromFile(bgFile));
            builder.memoryPolicy(MemoryPolicy.NO_CACHE);
            builder.resize(width / 2, height / 2);
            builder.centerCrop();
            builder.into(backgroundImage);
        }
    }
    /**
     * Index 0 loads wallpaper_01, and any other index is looked up in wallpaperResIds, so id must
     * be below that array's length. Both cases are cropped to half the screen size.
     */
    public void loadWallpaper(int id) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator builder;
        if (id == 0) {
            backgroundImage.setVisibility(View.VISIBLE);
            builder = Picasso.with(this).load(R.drawable.wallpaper_01);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            builder = Picasso.with(this).load(ResourceUtils.wallpaperResIds[id]);
        }
        builder.resize(width / 2, height / 2);
        builder.centerCrop();
        builder.into(backgroundImage);
    }

    public void hideKeyboard() {
        ResourceUtils.hideKeyboard(this);
    }

    /**
     * Back starts a fresh MainActivity with a fade instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        getSupportActionBar().hide();

        // Bound before loadSavedBackground, which changes its visibility and loads into it.
        this.backgroundImage = (ImageView) findViewById(R.id.background);

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadSavedBackground();

        titleText = (TextView) findViewById(R.id.layout_input_title);
        inputEditText = (EditText) findViewById(R.id.layout_input_text);

        clearButton = (Button) findViewById(R.id.layout_input_text_clear);
        cancelButton = (Button) findViewById(R.id.layout_input_btn_cancel);
        saveButton = (Button) findViewById(R.id.layout_input_btn_save);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.setText("");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
                startActivity(new Intent(TextInputActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the screen open and saves nothing. Text made only of spaces
                // is not empty and is saved.
                if (!inputEditText.getText().toString().isEmpty()) {
                    String text = inputEditText.getText().toString();
                    // Store the text into settings
                    AppSettings.getInstance(TextInputActivity.this).savePreference(prefKey, text);

                    hideKeyboard();
                    finish();

                    Intent intent = new Intent(TextInputActivity.this, MainActivity.class);
                    intent.putExtra("key_pref", prefKey);
                    // Forwards the launching Intent's "text_profile" flag, or false when it was
                    // missing.
                    intent.putExtra("text_profile", getIntent().getBooleanExtra("text_profile", false));
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        showKeyboard(inputEditText);
        // The extras are read after the listeners are set. No click can run before onCreate
        // returns, so save always sees the prefKey read here.
        Intent intent = getIntent();
        if (intent != null) {
            isEditMode = intent.getBooleanExtra("edit", false);
            prefKey = intent.getStringExtra("pref_key");
            if (isEditMode) {
                String text = intent.getStringExtra("text");
                if (text != null) {
                    inputEditText.setText(text);
                    // Places the cursor after the prefilled text, for example at 5 for "hello".
                    inputEditText.setSelection(text.length());
                }
            }
            // Without a "title" extra, the layout's own title stays.
            String title = intent.getStringExtra("title");
            if (title != null) {
                titleText.setText(title);
            }
        }
    }

    /**
     * A preset index above 0 wins. Otherwise a non-null, non-empty path is drawn, and with neither
     * the background stays as the layout set it. The wallpaper screen stores preset 0 alongside a
     * custom path and clears the path when it stores a preset.
     */
    public void loadSavedBackground() {
        int bgPresetId = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        String bgPath = AppSettings.getInstance(getApplicationContext()).bgPath;

        if (bgPresetId != 0 && bgPresetId > 0) {
            loadWallpaper(bgPresetId);
        } else if (bgPath != null && !bgPath.isEmpty()) {
            loadBackground(bgPath);
        }
    }
}
