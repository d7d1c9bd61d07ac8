/*
 * Builds the settings screen from a preference XML resource, adds a banner ad under the list, and
 * wires each preference to an action. Each change is written straight into the shared AppSettings
 * instance and then passed on to one of four places: the LockScreenCallback given to newInstance,
 * the lock screen service, the anniversary worker schedule or a billing flow. The fragment and the
 * callback are both held in static fields, so every listener reports to the callback from the
 * latest newInstance call. A completed purchase turns ads off and removes the banner from the view
 * built in onCreateView.
 */
package com.brarador.lovedayspro.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.AdManager;
import com.brarador.lovedayspro.BillingManager;
import com.brarador.lovedayspro.LockScreenCallback;
import com.brarador.lovedayspro.LockScreenService;
import com.brarador.lovedayspro.PhoneNumberInputActivity;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.CheckBoxPreference;
import com.brarador.lovedayspro.Utils.TextPreference;
import com.brarador.lovedayspro.WallpaperActivity;
import com.brarador.lovedayspro.Widget.DefaultAppWidget1x1;
import com.brarador.lovedayspro.Widget.DefaultAppWidget2x2Cycle;
import com.brarador.lovedayspro.Widget.DefaultAppWidget4x1;
import com.brarador.lovedayspro.Widget.DefaultAppWidget4x2;
import com.brarador.lovedayspro.worker.NotifyAnniversary;

import hotchemi.android.rate.AppRate;

import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Shared across newInstance calls; once it is set, later calls return this same object and
     * their section number is ignored.
     */
    private static SettingsFragment instance;
    /**
     * Static so that the preference listeners reach the most recent callback; it must be set
     * through newInstance before any listener that calls it fires.
     */
    private static LockScreenCallback callback;
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Root view returned by onCreateView, holding the preference list and the banner; it stays
     * null until that method runs, which the purchase handler checks.
     */
    LinearLayout adContainer;

    public SettingsFragment() {
    }

    /**
     * Creates the fragment only on the first call, storing sectionNumber under the key
     * section_number, while every call replaces the static callback. Example: newInstance(1, a)
     * then newInstance(2, b) returns one fragment whose argument is still 1, with b as its
     * callback.
     */
    public static SettingsFragment newInstance(int sectionNumber, LockScreenCallback callback) {
        if (instance == null) {
            instance = new SettingsFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            instance.setArguments(args);
        }
        SettingsFragment.callback = callback;
        return instance;
    }

    /**
     * Starts or stops LockScreenService to match tickerOn, so callers must store the new flag in
     * AppSettings first. From API 26 a foreground start is used, because plain background service
     * starts are restricted there.
     */
    public static void toggleLockScreenService(Context context) {
        if (AppSettings.getInstance(context).tickerOn) {
            if (Build.VERSION.SDK_INT >= 26)
                context.startForegroundService(new Intent(context,
                        LockScreenService.class));
            else
                context.startService(new Intent(context,
                        LockScreenService.class));
        } else
            context.stopService(new Intent(context, LockScreenService.class));

    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to each of the four widget providers in turn. Each intent is
     * addressed to one provider class and carries the ids of all that provider's placed widgets; a
     * provider with no widgets gets an empty id array.
     */
    public static void updateWidget(Context context) {
        for (Class<?> provider : new Class<?>[]{DefaultAppWidget1x1.class, DefaultAppWidget2x2Cycle.class, DefaultAppWidget4x1.class, DefaultAppWidget4x2.class}) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setClass(context, provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider)));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Finds the view with id banner under the given container and detaches it from its own parent,
     * which need not be the container itself; any exception is only printed.
     */
    private void removeBanner(View bnnerContainer) {
        try {
            View adView = bnnerContainer.findViewById(R.id.banner);
            if (adView != null) {
                ViewGroup adContainer = (ViewGroup) adView.getParent();
                adContainer.removeView(adView);
                adContainer.invalidate();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Shows the AppRate dialog with the Google Play store as the rating target.
     */
    private void openRateApp() {
        AppRate ratingDialog = AppRate.with((Context) getActivity());
        ratingDialog.setStoreType(hotchemi.android.rate.StoreType.GOOGLEPLAY);
        ratingDialog.showRateDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is cast to LinearLayout so the banner can be appended below the
        // preference list; a root of another type would throw here.
        adContainer = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        AdView adView = new AdView(getContext());
        adView.setAdUnitId(getString(R.string.ads_banner));
        adView.setAdSize(AdSize.g);
        // This id lets removeBanner find the view after a purchase.
        adView.setId(R.id.banner);
        AdManager.getInstance(getActivity()).attachBanner(adView);
        adContainer.addView(adView);

        return adContainer;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int prefs = R.xml.preferences;
        // SDK_INT above 22 means API 23 or later, which loads preferences_v23; older versions load
        // the base file.
        if (Build.VERSION.SDK_INT > 22) prefs = R.xml.preferences_v23;
        setPreferencesFromResource(prefs, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookups happen here, after onCreatePreferences has inflated the XML. Each returns
        // null if its key is absent from the loaded file, and most results are used without a null
        // check.
        PreferenceCategory subCategory = (PreferenceCategory) findPreference("pref_sub");
        CheckBoxPreference tickerCheckBox = (CheckBoxPreference) findPreference("pref_ticker_background");
        Preference bgPicker = findPreference("pref_bg_path");
        Preference rateApp = findPreference("pref_rate_this_app");
        Preference phoneNumberPicker = findPreference("pref_phone");
        Preference notifyAnniv = findPreference("pref_anniv_alarm");

        Preference version = (TextPreference) findPreference("pref_version");
        try {
            // Shows the installed version name as the summary of pref_version; if the package
            // lookup fails, the summary is left as it was and only the stack trace is printed.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String verName = pInfo.versionName;
            version.setSummary(verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bgPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), WallpaperActivity.class));
                // The fade animations replace the default activity transition, and this call must
                // follow startActivity to apply to it.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Returning true marks the click as handled.
                return true;
            }
        });


        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openRateApp();
                return true;
            }
        });
        phoneNumberPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PhoneNumberInputActivity.class));
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            }
        });

        findPreference("pref_ticker_onoff").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // tickerOn is written first because toggleLockScreenService reads it to choose
                // between starting and stopping the service.
                AppSettings.getInstance(getActivity().getApplicationContext()).tickerOn = (Boolean) newValue;
                toggleLockScreenService(getActivity());
                Log.e("onchangeTicker", "start");
                // The background check box appears in pref_sub only while the ticker is on;
                // returning true lets the switch save its new value.
                if (tickerCheckBox != null) {
                    if ((Boolean) newValue) {
                        subCategory.addPreference(tickerCheckBox);
                    } else {
                        subCategory.removePreference(tickerCheckBox);
                    }
                }
                return true;
            }
        });

        findPreference("pref_remove_ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new BillingManager is created on each click, with a listener from
                // createBillingListener. Purchases are queried before the remove_ads purchase flow
                // is launched, and the JSON string gives that flow the product id and type.
                BillingManager billingManager = new BillingManager(getActivity(), createBillingListener());
                billingManager.queryPurchases("inapp");
                billingManager.launchPurchaseFlow("remove_ads", "{\"productId\":\"remove_ads\",\"type\":\"inapp\"}");
                // Returning false leaves the click unhandled, so the default preference handling
                // still runs.
                return false;
            }
        });

        findPreference("pref_color_theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // colorTheme is stored first, and then the same integer is passed to
                // onThemeChanged.
                AppSettings.getInstance(getActivity().getApplicationContext()).colorTheme = (Integer) newValue;
                callback.onThemeChanged((Integer) newValue);
                return true;
            }
        });

        findPreference("pref_anniv_show_100").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // show100 and showYearly are read by the anniversary worker's initData to decide
                // which milestones it gathers; each change is followed by a calendar refresh.
                AppSettings.getInstance(getActivity().getApplicationContext()).show100 = (Boolean) newValue;
                callback.onCalendarRefresh();
                return true;
            }
        });

        findPreference("pref_anniv_show_yearly").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppSettings.getInstance(getActivity().getApplicationContext()).showYearly = (Boolean) newValue;
                callback.onCalendarRefresh();
                return true;
            }
        });

        findPreference("pref_start_with0").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The worker lowers computed sort keys by one while this flag is set; this change
                // triggers onSettingsChanged rather than a calendar refresh.
                AppSettings.getInstance(getActivity().getApplicationContext()).startWithZero = (Boolean) newValue;
                callback.onSettingsChanged();
                return true;
            }
        });

        findPreference("pref_anniv_show_animation").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unlike the other flags, this one is stored through a setter, and a day view
                // refresh follows.
                AppSettings.getInstance(getActivity().getApplicationContext()).setShowAnimation((Boolean) newValue);
                callback.onDayRefresh();
                return true;
            }
        });


        notifyAnniv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // alarmOn is saved, then the periodic anniversary work is enqueued when the box is
                // checked or cancelled when it is unchecked.
                AppSettings.getInstance(getActivity().getApplicationContext()).alarmOn = (Boolean) newValue;
                NotifyAnniversary.schedule(getActivity(), (boolean) newValue);
                return true;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the listener handed to BillingManager; all three methods only log, except
     * onPurchasesUpdated, which can turn ads off.
     */
    public BillingManager.BillingListener createBillingListener() {
        BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {

            @Override
            public void onBillingStatus(int responseCode) {
                Log.d(TAG, "onServiceConnected: " +responseCode);
            }

            @Override
            public void onPurchasesLoaded(List<Purchase> purchases) {
                for(Purchase p : purchases){
                    // Only logs each purchase already owned; nothing is unlocked from this query.
                    Log.e(TAG, "onSkuQueryResponse: "+p.e() + " state "+p.b());
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                Log.d(TAG, "onPurchasesUpdated: " +responseCode);
                // 0: OK
                if (responseCode == 0 && purchases != null) {
                    // The purchase counts when any item in the list has b() equal to 1; items with
                    // other values are only logged.
                    boolean purchased = false;
                    for (Purchase purchase : purchases) {
                        if(purchase.b() == 1) {
                            purchased = true;
                            Log.e(TAG, "onPurchasesUpdated: purchased " + purchase.e());
                        } else {
                            Log.e(TAG, "onPurchasesUpdated: not purchase state " + purchase.b());
                        }
                    }
                    // After a purchase, ads are disabled in AdManager, the calendar is refreshed
                    // through the static callback, and the banner is removed if the view has been
                    // created.
                    if (purchased) {
                        AdManager.getInstance(getActivity()).setAdsEnabled(false);
                        callback.onCalendarRefresh();
                        if (adContainer != null) removeBanner(adContainer);
                    }
                // 1: user canceled
                } else if (responseCode == 1) {
                    Log.e(TAG, "onPurchasesUpdated: USER_CANCELED " );
                } else {
                    Log.e(TAG, "onPurchasesUpdated: error " + responseCode);
                }
            }
        };
        return billingListener;
    }
}
