/*
 * Runs the main screen: three swipeable pages (calendar list, home, settings) in a ViewPager,
 * under a row of three icon tabs that track the selected page along with a colour overlay. Page
 * callbacks, the broadcast callback, new intents and onResume all lead to the same two refresh
 * calls: refreshList on the calendar page and updateDays on the home page. Background images come
 * either from a numbered preset or from a file path held in AppSettings, and are loaded through
 * Picasso at half the screen size. initViews must run in onCreate after setContentView, because
 * every later handler uses the fields it sets.
 */
package com.brarador.lovedayspro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.brarador.lovedayspro.fragment.DaysFragment;
import com.brarador.lovedayspro.fragment.HomeFragment;
import com.brarador.lovedayspro.fragment.SettingsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        LockScreenCallback,
        c.c.a.a.a.a_2 {

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private ImageView dayIcon;
    private ImageView mainIcon;
    private ImageView settingIcon;
    private ImageView background;
    private ImageView overlay;
    /**
     * Index of the page shown first. Index 1 is the home page because pages are added in the order
     * calendar, home, settings.
     */
    private int currentPage = 1;
    private DaysFragment calendarFragment;
    private HomeFragment mainFragment;
    private SettingsFragment settingsFragment;

    private String logTag = "MainActivity";

    /**
     * Used only by onDayRefresh. It restarts the home page's animations, and is skipped while no
     * home fragment has been assigned.
     */
    private void refreshMainFragment() {
        if (mainFragment != null) {
            mainFragment.updateAnimations();
        }
    }

    private void initViews() {
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.background = (ImageView) findViewById(R.id.background);
        this.overlay = (ImageView) findViewById(R.id.overlay);
        tabLayout = (LinearLayout) findViewById(R.id.tablayout);

        // Moves the tab bar down by the status bar height, so the tabs sit below the status bar
        // rather than under it.
        ResourceUtils.setMargins(tabLayout, 0, ResourceUtils.getStatusBarHeight(this), 0, 0);

        this.pagerAdapter = new MainActivity.MainPagerAdapter(getSupportFragmentManager(), 1);
        // Fresh instances are built first; the loop below replaces any of them that the fragment
        // manager already restored.
        this.mainFragment = HomeFragment.getInstance(getApplicationContext(), this);
        this.calendarFragment = DaysFragment.newInstance(0, getApplicationContext());
        this.settingsFragment = SettingsFragment.newInstance(3, this);
        // After a recreation the fragment manager has restored the pages, and the pager shows
        // those, so the fields must point at them.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HomeFragment) this.mainFragment = (HomeFragment) restored;
            if (restored instanceof DaysFragment) this.calendarFragment = (DaysFragment) restored;
            if (restored instanceof SettingsFragment) this.settingsFragment = (SettingsFragment) restored;
        }

        // The order of these calls fixes the page indexes (0 calendar, 1 home, 2 settings). The
        // tab click handlers and onPageSelected depend on those indexes.
        pagerAdapter.addFragment(calendarFragment);
        pagerAdapter.addFragment(mainFragment);
        pagerAdapter.addFragment(settingsFragment);

        this.viewPager.setAdapter(pagerAdapter);
        // With a limit of 2, all three pages stay created while any one of them is shown. That
        // keeps the isAdded checks in the refresh paths true for pages that are off screen.
        this.viewPager.setOffscreenPageLimit(2);
        // The change listener is attached only after this call, so no onPageSelected fires for the
        // first page. That is why the home icon is set active by hand just below.
        this.viewPager.setCurrentItem(this.currentPage);

        this.dayIcon = (ImageView) findViewById(R.id.dayicon);
        this.mainIcon = (ImageView) findViewById(R.id.mainicon);
        mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_main_active));
        this.settingIcon = (ImageView) findViewById(R.id.settingicon);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 2 fade in the dark transparent overlay. Any other position,
                // which here can only be 1, switches straight to the home overlay with no
                // animation.
                if (position == 0) {
                    dayIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_active));
                    mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_main_normal));
                    settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_normal));
                    fadeInOverlay();
                } else if (position == 2) {
                    dayIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_normal));
                    mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_main_normal));
                    settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_active));
                    fadeInOverlay();
                } else {
                    dayIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_normal));
                    mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_main_active));
                    settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_normal));
                    showMainOverlay();
                }
            }
        });
        // Each tab icon jumps to its fixed page index. The resulting page change then updates the
        // icons through the listener above.
        dayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        mainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
    }

    /**
     * Broadcast callback; only the home page's day count is refreshed here, while the calendar
     * list is left as it is. A closed screen stays registered, and its page is no longer added.
     */
    @Override
    public void a(Context context, Intent intent) {
        Log.e(logTag, "onCallBackReceived: name = " + intent.getAction());
        // isAdded is checked as well as null, so a broadcast that arrives while the home fragment
        // is detached changes nothing.
        if (mainFragment != null && mainFragment.isAdded()) {
            mainFragment.updateDays();
        }
    }

    @Override
    public void onToggle(boolean toHome) {
    }

    @Override
    public void onThemeChanged(int index) {

        // The theme colours are applied first, and the home animations are restarted afterwards.
        applyThemeSettings();
        if (mainFragment != null) {
            mainFragment.updateAnimations();
        }
    }

    @Override
    public void onCalendarRefresh() {
        // Both views are refreshed because a calendar change can move the day count shown on the
        // home page.
        calendarFragment.refreshList();
        if (mainFragment != null) {
            mainFragment.updateDays();
        }
    }

    @Override
    public void onDayRefresh() {
        refreshMainFragment();
    }

    @Override
    public void onSettingsChanged() {
        // Both pages are refreshed before the shared UI refresh. The lock screen service is then
        // switched to match the new settings.
        if (calendarFragment != null) {
            calendarFragment.refreshList();
        }
        if (mainFragment != null) {
            mainFragment.updateDays();
        }
        ResourceUtils.refreshUi(this);
        SettingsFragment.toggleLockScreenService(this);
    }

    @Override
    public void onBackPressed() {
        // Asks the user to confirm before leaving: confirm finishes the activity and cancel only
        // closes the dialog. The later setCancelable(true) is the call that takes effect, so the
        // back key or a tap outside also closes the dialog.
        AlertDialog.Builder msg = new AlertDialog.Builder(this);
        msg.setMessage(getText(R.string.action_exit));
        msg.setCancelable(false);
        msg.setPositiveButton(getText(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        msg.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        msg.setCancelable(true);
        msg.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action bar is hidden because the custom tab bar takes its place.
        getSupportActionBar().hide();
        initViews();
        c.c.a.a.c.a_2.a(this);

        // Sets up the rating prompt. It may appear once the app has been installed at least 3 days
        // and launched at least 5 times, and "later" re-asks after 3 days. monitor() must run
        // before showRateDialogIfMeetsConditions so that this launch is counted.
        hotchemi.android.rate.AppRate builder = hotchemi.android.rate.AppRate.with((Context) this);
        builder.setStoreType(hotchemi.android.rate.StoreType.GOOGLEPLAY);
        builder.setInstallDays(3);
        builder.setLaunchTimes(5);
        builder.setRemindInterval(3);
        builder.setShowLaterButton(true);
        builder.setDebug(false);
        builder.setOnClickButtonListener(new hotchemi.android.rate.OnClickButtonListener() {
            @Override
            public void onClickButton(int status) {
                Log.d(MainActivity.class.getName(), Integer.toString(status));
            }
        });
        builder.monitor();
        hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
        ResourceUtils.refreshUi(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Each extra is handled on its own, so one intent can ask for several refreshes. For
            // example, refresh_days=true with refresh_wallpaper=true refreshes both pages and then
            // reloads the background. Any non-null key_pref, whatever its value, refreshes the
            // home texts.
            if (intent.getBooleanExtra("refresh_days", false)) {
                if (calendarFragment != null) {
                    calendarFragment.refreshList();
                }
                if (mainFragment != null) {
                    mainFragment.updateDays();
                }
            }
            if (intent.getBooleanExtra("refresh_wallpaper", false)) {
                loadWallpaperFromPrefs();
            }
            if (intent.getStringExtra("key_pref") != null) {
                mainFragment.refreshTexts();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Settings are re-read from storage before the changed flag is tested. The flag is cleared
        // afterwards, so the next resume does not refresh again unless something sets it anew.
        AppSettings.getInstance(getApplicationContext()).reload();
        if (AppSettings.getInstance(getApplicationContext()).changed) {

            if (calendarFragment.isAdded()) {
                Log.e("Daychange", "day on resume");
                calendarFragment.refreshList();
            }
            if (mainFragment.isAdded()) {
                Log.e("Daychange", "main on resume");
                mainFragment.updateDays();
            }
            AppSettings.getInstance(getApplicationContext()).changed = false;
        }
    }

    /**
     * The fade animation starts first and the overlay colour is swapped in after it, so the new
     * colour is what fades in.
     */
    public void fadeInOverlay() {
        this.overlay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        this.overlay.setImageResource(R.color.black_transparent);
    }

    public void showMainOverlay() {
        this.overlay.setImageResource(R.color.overlay_main);
    }

    /**
     * A null path leaves the background untouched. The image is decoded at half the screen size
     * and centre-cropped, so a 1080x1920 display gets a 540x960 bitmap. NO_CACHE skips Picasso's
     * memory cache, so a new image saved to the same path is read again instead of reusing the old
     * bitmap.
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

    public void applyThemeSettings() {

        // The theme index from settings tints the home page heart and the calendar FAB, then the
        // lock screen service is toggled for the new look.
        int theme = AppSettings.getInstance(getApplicationContext()).colorTheme;
        mainFragment.updateHeartTint(theme);
        calendarFragment.setFabColor(theme);
        SettingsFragment.toggleLockScreenService(this);
    }

    /**
     * Id 0 loads wallpaper_01, and any other id indexes ResourceUtils.wallpaperResIds. Presets are
     * loaded with the default memory policy, so repeated loads can come from Picasso's cache.
     */
    public void loadWallpaper(int id) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        if (id == 0) {
            this.background.setVisibility(View.VISIBLE);
            RequestCreator req2 = Picasso.with(this).load(R.drawable.wallpaper_01);
            req2.resize(width / 2, height / 2);
            req2.centerCrop();
            req2.into(this.background);
        } else {
            this.background.setVisibility(View.VISIBLE);
            RequestCreator req3 = Picasso.with(this).load(ResourceUtils.wallpaperResIds[id]);
            req3.resize(width / 2, height / 2);
            req3.centerCrop();
            req3.into(this.background);
        }
    }

    public void loadWallpaperFromPrefs() {
        int wallpaperId = AppSettings.getInstance(getApplicationContext()).bgPresetId;
        String wallpaperPath = AppSettings.getInstance(getApplicationContext()).bgPath;
        // A nonzero preset id takes priority over the custom path. The path is used only when the
        // id is 0, and if that path is null as well, nothing is loaded.
        if (wallpaperId != 0) {
            loadWallpaper(wallpaperId);
        } else {
            loadBackgroundImage(wallpaperPath);
        }
        ResourceUtils.refreshUi(this);
    }

    /**
     * Holds the pages in the order they were added. FragmentPagerAdapter calls getItem only for
     * positions the fragment manager has no fragment for yet, which is why initViews points its
     * fields at the restored fragments.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
