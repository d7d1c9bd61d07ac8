/*
 * Shows a splash image for one second, then opens the next screen and finishes itself. On first
 * launch the next screen is the date input screen, opened with input_date_type 0. Otherwise it is
 * MainActivity, and an interstitial ad is loaded and shown first. Each time the window gains focus
 * the system bars are hidden again.
 */
package com.brarador.lovedayspro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;

public class Splash extends AppCompatActivity {

    ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        background = (ImageView) findViewById(R.id.img_bg_splash);
        Picasso.with(this).load(R.drawable.bg_splash).into(background);
        getSupportActionBar().hide();
        // The routing choice is made when the delay ends, not when onCreate runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent;
                if (AppSettings.getInstance(getApplicationContext()).isFirstLaunch()) {
                    intent = new Intent(Splash.this, DateInputActivity.class);
                    intent.putExtra("input_date_type", 0);
                } else {
                    intent = new Intent(Splash.this, MainActivity.class);

                    AdManager ad = AdManager.getInstance(Splash.this);
                    ad.loadInterstitial();
                    ad.showInterstitial();
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // The splash finishes after starting the next screen, so pressing back there does
                // not return to it.
                finish();
            }
        }, 1000);
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hide flags are re-applied whenever focus comes back, because the system clears them
        // once the user interacts and the bars reappear.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
