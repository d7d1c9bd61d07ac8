/*
 * Shows a full-screen lock screen with the time, date, day count, a background image and a glow
 * pad whose targets unlock, open the camera or call the partner. onCreate builds the views through
 * initViews, which applies the background, wires the glow pad, starts loading the profile image
 * and fills in the clock. onResume registers a TimeTickReceiver that refreshes the clock every
 * minute, and onPause unregisters it. Calling goes through callWithPermission, which either
 * requests CALL_PHONE under request code 1 (answered in onRequestPermissionsResult) or goes
 * straight to dialPartner. On devices with a permanent menu, back or home key, an
 * OverlayDialogHolder dialog is shown while resumed and dismissed on pause and destroy.
 */
package com.brarador.lovedayspro;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.OvalBitmapDrawable;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.Utils.OverlayDialogHolder;
import com.brarador.lovedayspro.fragment.SettingsFragment;

import java.io.File;

import net.frakbot.glowpadbackport.GlowPadView;

public class LockScreenActivity extends AppCompatActivity {
    /**
     * Only created when the device reports a menu, back or home key, so it stays null on other
     * devices; that is why onPause checks it for null.
     */
    private OverlayDialogHolder keyHelper;
    /**
     * Stays null until the first profile bitmap arrives in loadProfileDrawable, and stays null if
     * no right-hand profile path is stored.
     */
    private OvalBitmapDrawable profileDrawable;

    private TextView timeView;
    private TextView ampmView;
    private TextView dateView;
    private TextView daysView;
    private Context context;
    /**
     * Created during construction on the main thread, so the runnable that onResume posts runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * A new instance is registered in every onResume and unregistered in the matching onPause.
     */
    private TimeTickReceiver timeTickReceiver;
    private GlowPadView glowPad;

    private ImageView backgroundView;

    /**
     * With no stored number, this opens the number-entry screen instead of calling. Otherwise it
     * builds a "tel:" URI from the stored number and places the call only if CALL_PHONE is already
     * granted. Without the permission it does nothing.
     */
    private void dialPartner() {
        String partnerNumber = AppSettings.getInstance(getApplicationContext()).phone;

        if (partnerNumber == null || partnerNumber.isEmpty()) {
            // No partner number stored yet, ask for one
            Intent pickPartnerIntent = new Intent(this,PhoneNumberInputActivity.class);
            startActivity(pickPartnerIntent);
        }
        else {

            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + partnerNumber));

            // Checked again here because ACTION_CALL without CALL_PHONE throws a
            // SecurityException, and this method is reached both directly and after the permission
            // result.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
                Toast.makeText(LockScreenActivity.this, getString(R.string.action_call), Toast.LENGTH_LONG).show();
            }
        }

    }

    private void initViews() {

       backgroundView = findViewById(R.id.lockscreen_background);

        timeView = (TextView) findViewById(R.id.lockscreen_time);
        ampmView = (TextView) findViewById(R.id.lockscreen_time_ampm);
        dateView = (TextView) findViewById(R.id.lockscreen_date);
        daysView = (TextView) findViewById(R.id.lockscreen_dday);
        timeView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf"));
        ampmView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf"));
        daysView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));

        // Must run after backgroundView is assigned, because both background loaders write into
        // it.
        applyBackground();

        daysView.setText(String.valueOf(AppSettings.getInstance(getApplicationContext()).getDaysMet()));
        // Tapping the day count leaves the lock screen for MainActivity and finishes this
        // activity.
        daysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                finish();
            }
        });


        glowPad = (GlowPadView) findViewById(R.id.glowpad);
        glowPad.setPointsMultiplier(8);

        glowPad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onFinishFinalAnimation() {

            }

            @Override
            public void onGrabbed(View v, int handle) {

            }

            @Override
            public void onTrigger(View v, int handle) {

                // Handles 0, 1 and 2 map to unlock, camera and call. Any other handle is ignored.
                switch (handle) {
                    // unlock
                    case 0:
                        finish();
                        // Called right after finish so the lock screen fades out instead of using
                        // the default exit animation.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    // camera
                    case 1:
                        Intent intent;

                        // The secure still-image action exists only from API 17 (JELLY_BEAN_MR1),
                        // so older versions use the plain action.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                        } else {
                            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                        }

                        // If no app handles the secure camera intent, this retries with the plain
                        // action; with no camera app at all, nothing is opened.
                        try {
                            startActivity(intent);
                        } catch(Exception e) {
                            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            try {
                                startActivity(intent);
                            } catch (Exception noCamera) {
                                noCamera.printStackTrace();
                            }
                        }
                        break;
                    // call
                    case 2:
                        callWithPermission();
                        break;
                }
            }

            @Override
            public void onReleased(View v, int handle) {

            }

            @Override
            public void onGrabbedStateChange(View v, int handle) {

            }
        });

        // Runs after glowPad is assigned, because the image callback invalidates the glow pad.
        loadProfileDrawable();

        updateClock();
    }

    /**
     * Uses a 12-hour "hh:mm" format and decides AM or PM from the 24-hour field. For example,
     * 13:05 shows "01:05" and "PM", and 00:30 shows "12:30" and "AM". The day count is refreshed
     * on each call.
     */
    private void updateClock() {
        org.joda.time.DateTime date = new org.joda.time.DateTime();
        timeView.setText(date.toString("hh:mm"));
        if (date.getHourOfDay() >= 12)
            ampmView.setText("PM");
        else
            ampmView.setText("AM");

        daysView.setText(String.valueOf(AppSettings.getInstance(getApplicationContext()).getDaysMet()));
        // The date pattern comes from ResourceUtils, and the weekday is appended after a single
        // space.
        dateView.setText(date.toString(ResourceUtils.getDatePattern()) + " " + date.dayOfWeek().getAsText());

    }

    /**
     * Loads only the right-hand profile image, and only when a path is stored. The file is decoded
     * to a 72 dp square with center crop.
     */
    private void loadProfileDrawable() {
        String profilePath = AppSettings.getInstance(getApplicationContext()).profilePathR;
        if (profilePath != null) {
            int size = ResourceUtils.dpToPx(72);

            RequestCreator creator = Picasso.with(this).load(Uri.fromFile(new File(profilePath)));
            // Skipping the memory cache means a new picture saved under the same path is decoded
            // again rather than served stale.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]);
            creator.resize(size, size);
            creator.centerCrop();
            creator.into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The drawable is built only from the first bitmap delivered. Later deliveries
                    // just redraw the glow pad.
                    if (profileDrawable == null) {
                        profileDrawable = new OvalBitmapDrawable(bitmap);
                    }

                    glowPad.invalidate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * A null path leaves the background untouched. Otherwise the file is loaded at half the screen
     * size, center-cropped; for example, a 1080x1920 display gives a 540x960 decode.
     */
    public void setBackgroundFromPath(String path) {
        if (path != null) {

            File f = new File(path);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            backgroundView.setVisibility(View.VISIBLE);

            RequestCreator build = Picasso.with(this).load(Uri.fromFile(f));
            build.memoryPolicy(MemoryPolicy.NO_CACHE,new MemoryPolicy[0]);
            build.resize(width/2,height/2);
            build.centerCrop();
            build.into(backgroundView);
        }
    }

    /**
     * The index selects an entry in ResourceUtils.wallpaperResIds and must be within that array.
     * Index 0 loads wallpaper_01 and, unlike the other presets, allows Picasso's memory cache.
     * Both branches decode at half the screen width and height.
     */
    public void setBackgroundIndex(int index) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RequestCreator build;

        // Index 0 falls back to the bundled default wallpaper
        if (index == 0) {
            backgroundView.setVisibility(View.VISIBLE);
            build = Picasso.with(this).load(R.drawable.wallpaper_01);
        }
        else {
            backgroundView.setVisibility(View.VISIBLE);
            build = Picasso.with(this).load(ResourceUtils.wallpaperResIds[index]);
            build.memoryPolicy(MemoryPolicy.NO_CACHE,new MemoryPolicy[0]);
        }

        build.resize(width/2,height/2);
        build.centerCrop();
        build.into(backgroundView);

    }

    /**
     * Back is swallowed; the user leaves through the glow pad targets or the day count.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0,0 suppresses the entry animation.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_lock_screen);

        getSupportActionBar().hide();


        context = this;

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final int flags = getIntent().getFlags();
        // When the activity is relaunched from recents, it redirects to MainActivity with
        // CLEAR_TOP. finish() does not return early, so the rest of onCreate still runs and the
        // views are still built.
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Intent mainIntent = new Intent(this,MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }

        // A menu, back or home key means an overlay dialog is shown. The same test decides this in
        // onDestroy and onResume.
        if (ViewConfiguration.get(this).hasPermanentMenuKey() || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            keyHelper = new OverlayDialogHolder();
            keyHelper.showDialog(this);
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // keyHelper is non-null here because onCreate created it under the same condition.
        if (ViewConfiguration.get(this).hasPermanentMenuKey() || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            keyHelper.dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyHelper != null) {
            keyHelper.dismissDialog();
        }
        if (timeTickReceiver != null) {
            // Pairs with the registration in onResume. Clock ticks are not received while paused.
            unregisterReceiver(timeTickReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches callWithPermission. An empty result array means the request was
        // interrupted, so nothing is dialled.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPartner();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        glowPad.reset(false);
        if (ViewConfiguration.get(this).hasPermanentMenuKey() || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            if (keyHelper == null) {
                keyHelper = new OverlayDialogHolder();
            }
            keyHelper.showDialog(this);
        }
        // Dynamic registration is needed because ACTION_TIME_TICK is only delivered to receivers
        // registered at runtime.
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
        // The lock screen service is toggled 500 ms after resuming, on the UI thread through
        // handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingsFragment.toggleLockScreenService(LockScreenActivity.this);
            }
        }, 500);
        // Refreshes at once, because ticks missed while paused are not replayed.
        updateClock();
    }

    /**
     * Dials at once if CALL_PHONE is granted. Otherwise it asks for it, and
     * onRequestPermissionsResult dials once the grant arrives.
     */
    public void callWithPermission(){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            dialPartner();
        }
    }



    /**
     * Receives the once-a-minute time tick and redraws the clock, date and day count through the
     * outer activity's updateClock.
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            }
        }
    }

    /**
     * A nonzero preset id wins. With id 0 the custom path is used, and if that is null too, no
     * image is loaded. For example, bgPresetId 3 loads wallpaperResIds[3].
     */
    public void applyBackground() {

        int backgroundIndex = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        final String bgPath = AppSettings.getInstance(getApplicationContext()).bgPath;
        if (backgroundIndex != 0) {
            setBackgroundIndex(backgroundIndex);
        } else {
            setBackgroundFromPath(bgPath);
        }
    }
}
