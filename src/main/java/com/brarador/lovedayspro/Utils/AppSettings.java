/*
 * Caches the app's user settings in public fields that mirror the default SharedPreferences, with
 * one shared instance created on the first getInstance call. Construction loads every key through
 * reload, then ensureDefaults writes values for a missing met date, theme colour and nicknames.
 * The setters keep each field and its preference key in step, saving with apply so the disk write
 * happens in the background. The days-met count is recomputed from the stored met date on each
 * getDaysMet call, and changed is raised when it moves.
 */
package com.brarador.lovedayspro.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Singleton holding the app's settings, backed by the default shared preferences.
 */
public class AppSettings {

    /**
     * Holds whichever Context the first getInstance call supplied, for as long as the singleton
     * lives.
     */
    private Context context;
    public int bgPresetId = 10;



    public String bgPath;
    public String profilePathL;
    public String profilePathR;
    public String nicknameL;
    public String nicknameR;
    public String centerTextAbove;
    public String centerTextBelow;
    public int colorTheme;
    public DateTime dateMetValue;
    public String dateMet;
    /**
     * One-based: the met day itself counts as day 1, so startWithZero subtracts one when reading.
     */
    private int daysMet = 0;
    public boolean lockscreenOn = false;
    public boolean showAnimation = true;
    public boolean alarmOn = true;
    public boolean lockscreenSticky = false;
    public boolean tickerBackground = false;
    public boolean tickerOn = false;


    public String phone = "";
    private static AppSettings instance;
    /**
     * Set to true by refreshDaysMet whenever the count differs; nothing in this class sets it back
     * to false.
     */
    public boolean changed = false;
    public boolean show100 = true;
    public boolean showYearly = true;
    public boolean startWithZero = false; // Start counter from 0

    /**
     * Static, but assigned only in the constructor, which getInstance runs once.
     */
    private static SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        reload();
        ensureDefaults();
    }

    public void reload() {
        bgPath = prefs.getString("pref_bg_path", null);
        profilePathL = prefs.getString("pref_profile_path_l", null);
        profilePathR = prefs.getString("pref_profile_path_r", null);
        nicknameL = prefs.getString("pref_profile_nickname_l", null);
        nicknameR = prefs.getString("pref_profile_nickname_r", null);
        centerTextAbove = prefs.getString("pref_center_text_above", null);
        centerTextBelow = prefs.getString("pref_center_text_below", null);
        dateMet = prefs.getString("pref_date_met", null);
        // Joda treats a null string as "now", so on first launch this becomes today at midnight
        // before ensureDefaults stores a date. Zeroing the time makes daysBetween count calendar
        // days, not 24-hour spans.
        dateMetValue = new DateTime(dateMet).withTime(0, 0, 0, 0);
        colorTheme = prefs.getInt("pref_color_theme", -1);
        show100 = prefs.getBoolean("pref_anniv_show_100", true);
        showYearly = prefs.getBoolean("pref_anniv_show_yearly", true);
        showAnimation = prefs.getBoolean("pref_anniv_show_animation", true);
        alarmOn = prefs.getBoolean("pref_anniv_alarm", true);
        boolean publicOnFacebook = prefs.getBoolean("pref_anniv_public", false);
        startWithZero = prefs.getBoolean("pref_start_with0", false);
        // Falls back to the field's current value, which is 10 on the first load.
        bgPresetId = prefs.getInt("pref_bg_preset_id", bgPresetId);
        boolean syncWithCalendar = prefs.getBoolean("pref_anniv_alarm", true);
        phone = prefs.getString("pref_phone", "");
        lockscreenOn = prefs.getBoolean("pref_lockscreen_onoff", false);
        lockscreenSticky = prefs.getBoolean("pref_lockscreen_sticky_onoff", false);
        tickerOn = prefs.getBoolean("pref_ticker_onoff", false);
        tickerBackground = prefs.getBoolean("pref_ticker_background", false);
        boolean isFirstLaunch = prefs.getBoolean("is_first_launch", true);
        long lastReview = prefs.getLong("pref_last_review", 0);
        if (lastReview == 0) {
            lastReview = System.currentTimeMillis();
            long adRemovalTill = prefs.getLong("pref_last_ad_removal", 0);
        }
        // Rereads pref_date_met and recomputes daysMet, so the count reflects today.
        refreshDaysMet();
    }

    /**
     * Creates the instance lazily; later calls ignore their context argument.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * Runs after reload, so null and the -1 sentinel mean the key was absent. Because -1 doubles
     * as that marker, a stored colour whose int value is -1 is also replaced. The date is saved as
     * yyyy-MM-dd, which setDateMet also writes and reload can parse.
     */
    private void ensureDefaults () {
        if (dateMet == null) {
            dateMet = new DateTime().toString("yyyy-MM-dd");
            prefs.edit().putString("pref_date_met", dateMet).apply();
        }
        if (colorTheme == -1) {
            colorTheme = Color.parseColor("#F85E56");
            prefs.edit().putInt("pref_color_theme", colorTheme).apply();
        }
        if (nicknameL == null) {
            setNickname("", true);
        }
        if (nicknameR == null) {
            setNickname("", false);
        }
    }

    public void setBgPresetId (int id) {
        bgPresetId = id;
        prefs.edit().putInt("pref_bg_preset_id", id).apply();
    }

    public void setDateMet (DateTime date) {
        dateMetValue = date;
        prefs.edit().putString("pref_date_met", dateMet).apply();
        // Once construction is done, getInstance returns this same object, so this formats the
        // date just assigned, and the next put overwrites the key with it.
        dateMet = getInstance(context).dateMetValue.toString("yyyy-MM-dd");
        prefs.edit().putString("pref_date_met", dateMet).apply();
        // Get current number of days met
        DateTime today = new DateTime().withTime(0, 0, 0, 0);
        Days period = Days.daysBetween(dateMetValue, today);
        // A date three days before today gives daysBetween 3 and daysMet 4. Unlike refreshDaysMet,
        // this leaves changed untouched.
        daysMet = period.getDays() + 1;
    }

    public void setBgPath(String bgPath) {
        prefs.edit().putString("pref_bg_path", bgPath).apply();
        this.bgPath = bgPath;
    }

    /**
     * Stores any string key, then rereads only the nickname and centre-text fields. Other keys are
     * saved but are not mirrored into fields until reload.
     */
    public void savePreference(String key, String value) {
        prefs.edit().putString(key, value).apply();
        nicknameL = prefs.getString("pref_profile_nickname_l", null);
        nicknameR = prefs.getString("pref_profile_nickname_r", null);
        centerTextAbove = prefs.getString("pref_center_text_above", null);
        centerTextBelow = prefs.getString("pref_center_text_below", null);
    }

    public void setNickname(String nickname, boolean isLeft) {
        if (isLeft) {
            prefs.edit().putString("pref_profile_nickname_l", nickname).apply();
            nicknameL = nickname;
        } else {
            prefs.edit().putString("pref_profile_nickname_r", nickname).apply();
            nicknameR = nickname;
        }
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        prefs.edit().putBoolean("is_first_launch", isFirstLaunch).apply();
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("is_first_launch", true);
    }

    /**
     * If the met date is today, daysMet is 1, so this returns 0 when startWithZero is set and 1
     * otherwise.
     */
    public int getDaysMet() {
        refreshDaysMet();
        if (startWithZero) {
            return daysMet - 1;
        }
        return daysMet;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        // Only the stored copy loses its dashes: "12-34" is kept in the field as given but saved
        // as "1234", which is what the next reload reads.
        prefs.edit().putString("pref_phone", phone.replaceAll("-", "")).apply();
    }

    public void setProfilePath(String path, boolean isLeft) {
        if (isLeft) {
            prefs.edit().putString("pref_profile_path_l", path).apply();
            profilePathL = path;
        } else {
            prefs.edit().putString("pref_profile_path_r", path).apply();
            profilePathR = path;
        }
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
        prefs.edit().putBoolean("pref_anniv_show_animation", showAnimation).apply();
    }

    /**
     * Reads the date from preferences rather than from the field, so a date written by
     * savePreference is picked up. A met date five days in the future gives -5 + 1 = -4.
     */
    public void refreshDaysMet() {
        dateMet = prefs.getString("pref_date_met", null);
        dateMetValue = new DateTime(dateMet).withTime(0, 0, 0, 0);
        DateTime today = new DateTime().withTime(0, 0, 0, 0);
        Days period = Days.daysBetween(dateMetValue, today);
        int newValue = period.getDays() + 1;
        if (newValue != daysMet) {
            daysMet = newValue;
            changed = true;
        }
    }

}
