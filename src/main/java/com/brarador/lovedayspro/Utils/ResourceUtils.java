package com.brarador.lovedayspro.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.model.UserAnniversary;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared helpers for resources, sizes, the cache folder, the window and date patterns.
 */
public class ResourceUtils {

    /**
     * Built-in wallpapers indexed by preset id. Index 0 is the gallery cell of the wallpaper grid;
     * it holds wallpaper_01, the same drawable every screen loads for id 0. Ids 1 to 11 are
     * wallpaper_01 to wallpaper_11, so the default preset 10 is wallpaper_10.
     */
    public static final int[] wallpaperResIds = {
            R.drawable.wallpaper_01,
            R.drawable.wallpaper_01,
            R.drawable.wallpaper_02,
            R.drawable.wallpaper_03,
            R.drawable.wallpaper_04,
            R.drawable.wallpaper_05,
            R.drawable.wallpaper_06,
            R.drawable.wallpaper_07,
            R.drawable.wallpaper_08,
            R.drawable.wallpaper_09,
            R.drawable.wallpaper_10,
            R.drawable.wallpaper_11
    };

    /**
     * The external cache folder "lovedays" that receives the crops and the shared image.
     */
    private static File getCacheFolder(Context context) {
        // When getExternalCacheDir returns null, the result is just the relative path "lovedays".
        return new File(context.getExternalCacheDir(), "lovedays");
    }

    /**
     * Creates the "lovedays" folder under the external cache dir if it does not exist yet.
     */
    public static void createCacheDir(Context context) {
        File folder = getCacheFolder(context);
        if (!folder.exists()) {
            // If this fails, the stream in saveViewAsImage cannot open and that method returns
            // null.
            folder.mkdirs();
        }
    }

    /**
     * Sets the view's margins in pixels and lays it out again. Views whose layout params carry
     * no margins are left unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.setMargins(l, t, r, b);
            v.setLayoutParams(params);
            v.requestLayout();
        }
    }

    /**
     * Converts dp to pixels with the system density, e.g. 72dp is 216px at density 3.
     */
    public static int dpToPx(int dp) {
        // Uses the system density, not that of any context, rounded to the nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts dp to pixels with the context's density dpi, e.g. 15dp is 45px at 480dpi.
     */
    public static int dpToPxByDensityDpi(int dp, Context context) {
        // Integer division truncates: 1dp at 240dpi is 240 / 160 = 1px, not 1.5.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimen exists.
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view's token belongs to the same window, so the keyboard still closes.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Draws the view into a bitmap of its size and writes it as "name.png" in the lovedays cache
     * folder. Returns the file, or null when the view has no size or the file cannot be written.
     */
    public static File saveViewAsImage(Context context, View view, String name) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view not laid out yet reports 0, and createBitmap would throw on that.
        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        createCacheDir(context);
        File file = new File(getCacheFolder(context), name + ".png");
        FileOutputStream out = null;
        // The finally block runs after each return below, closing the stream and recycling the
        // bitmap on every path.
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
    }

    /**
     * Brings the window up to date with the saved settings: the content is laid out under a
     * transparent status bar, and the navigation bar takes the theme colour.
     */
    public static void refreshUi(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with translucent status off and system bar
        // backgrounds drawn, so both flags come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN puts content under the status bar; LAYOUT_STABLE keeps the insets
        // fixed as bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(AppSettings.getInstance(activity).colorTheme);
    }

    /**
     * Date pattern of the lock screen, e.g. "March 5"; the caller appends the weekday.
     */
    public static String getDatePattern() {
        return "MMMM d";
    }

    /**
     * Date pattern of the days list subtitle, e.g. "2024. 03. 05".
     */
    public static String getDateFormat() {
        return "yyyy. MM. dd";
    }

    /**
     * Pattern of a stored anniversary's dateText, e.g. "2024-03-05".
     */
    public static String getDefaultInstance() {
        // Changing it changes the stored dateText, and the edit screen parses editId with a
        // literal copy of this pattern, which has to change with it.
        return "yyyy-MM-dd";
    }

    /**
     * Days from the anniversary's date to the start of today: 0 for today, positive for past
     * dates, negative for future dates (tomorrow is -1).
     */
    public static int computeSortKey(UserAnniversary a) {
        // Both ends are at start of day in the default zone, so the hour never counts: a date of
        // yesterday 23:00 still gives 1.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        return Days.daysBetween(a.date.withTimeAtStartOfDay(), today).getDays();
    }
}
