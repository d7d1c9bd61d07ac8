/*
 * Lets the user edit the saved phone number on top of the same background the main screen uses.
 * The field is filled from AppSettings and the keyboard is raised as soon as the screen opens.
 * Save stores non-empty text through setPhone, then closes with a fade. Cancel and back close the
 * same way without saving, and the clear button only empties the field.
 */
package com.brarador.lovedayspro;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;

import java.io.File;

public class PhoneNumberInputActivity extends AppCompatActivity {

    private TextView titleView;
    private EditText inputText;
    private Button saveButton;
    private Button cancelButton;
    private Button clearButton;

    private ImageView background;

    private void showKeyboard(View form) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        form.requestFocus();
    }

    private void setupWindow() {
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= 19) {
            // Applied only on API 19 and above, where this window flag (translucent navigation) exists.
            getWindow().addFlags(134217728);
        }
    }


    /**
     * A null path leaves the background as it is. Otherwise the file is loaded at half the screen
     * size, for example 540x960 on a 1080x1920 display, skipping Picasso's memory cache so a
     * replaced file at the same path is read fresh.
     */
    public void loadBackgroundImage(String path) {
        if (path != null) {
            File bgImageFile = new File(path);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            final int width = size.x;
            final int height = size.y;
            this.background.setVisibility(View.VISIBLE);
            RequestCreator req = Picasso.with(this).load(Uri.fromFile(bgImageFile));
            req.memoryPolicy(MemoryPolicy.NO_CACHE);
            req.resize(width / 2, height / 2);
            req.centerCrop();
            req.into(this.background);
        }
    }

    /**
     * Id 0 means wallpaper_01, and any other id is an index into ResourceUtils.wallpaperResIds.
     * Both branches share the same half-size centre crop.
     */
    public void loadWallpaper(int id) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        RequestCreator req;
        if (id == 0) {
            this.background.setVisibility(View.VISIBLE);
            req = Picasso.with(this).load(R.drawable.wallpaper_01);
        } else {
            this.background.setVisibility(View.VISIBLE);
            req = Picasso.with(this).load(ResourceUtils.wallpaperResIds[id]);
        }
        req.resize(width / 2, height / 2);
        req.centerCrop();
        req.into(this.background);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_input);
        setupWindow();

        this.background = (ImageView) findViewById(R.id.background);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadBackground();

        titleView = (TextView) findViewById(R.id.layout_input_title);
        inputText = (EditText) findViewById(R.id.layout_input_text);
        // The field starts with the stored phone number, so saving without edits writes the same
        // value back.
        inputText.setText(AppSettings.getInstance(getApplicationContext()).phone);
        clearButton = (Button) findViewById(R.id.layout_input_text_clear);

        cancelButton = (Button) findViewById(R.id.layout_input_btn_cancel);
        saveButton = (Button) findViewById(R.id.layout_input_btn_save);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input does nothing and the screen stays open. Only an exactly empty string
                // is refused, so input of just spaces is saved.
                if (!inputText.getText().toString().isEmpty()) {
                    final String phone = inputText.getText().toString();
                    AppSettings.getInstance(getApplicationContext()).setPhone(phone);
                    hideKeyboard();
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        // Called last in onCreate, after the field exists and its text is set, so focus lands on a
        // filled-in form.
        this.showKeyboard(this.inputText);
    }

    public void hideKeyboard() {
        ResourceUtils.hideKeyboard(this);
    }

    /**
     * Same choice as MainActivity's loadWallpaperFromPrefs: a nonzero preset id wins, otherwise
     * the custom path is used. It returns early so only one of the two loads runs.
     */
    public void loadBackground() {
        int wallpaperId = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        String wallpaperPath = AppSettings.getInstance(getApplicationContext()).bgPath;
        if (wallpaperId != 0) {
            loadWallpaper(wallpaperId);
            return;
        }
        loadBackgroundImage(wallpaperPath);
    }
}
