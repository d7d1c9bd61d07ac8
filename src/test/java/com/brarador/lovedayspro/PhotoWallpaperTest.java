/*
 * Drives the profile-photo and wallpaper choices end to end in Robolectric. A tap opens the bottom
 * sheet and the chosen row starts a gallery pick. The test answers the pick with a generated PNG,
 * runs uCrop's real screen, and feeds its result back to the host. It then checks the cropped
 * file's place and size, the stored setting and preference, and the colour of the picture each
 * screen shows. Pictures arrive on Picasso's threads, so colour checks go through eventually. They
 * compare a bitmap's mean colour to the expected one within a small tolerance.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Utils.ResourceUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Jobs 4 (profile photos) and 6 (wallpaper), and the rule for stored paths whose file is gone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallpaperTest extends RobolectricBase {
    /**
     * Band colours for the generated photos, far from black. A crop that kept black border would
     * pull the mean colour away. The whole 300x100 photo averages about (10, 64, 21), which is far
     * outside assertNear's 24 from GREEN.
     */
    private static final int GREEN = 0xFF20C040, MAGENTA = 0xFFD020B0;

    @Test
    public void profilePhotos() throws Exception {
        // A returning user who met 41 days ago, so the main screen opens straight to its content.
        settingsWithStart(new DateTime().minusDays(41));
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView left = main.findViewById(R.id.main_profile_img_left);
        // A 300x100 photo whose centre square is green: the square crop keeps only that.
        Uri photo = photo("left.png", 300, 100, 100, GREEN);

        main.findViewById(R.id.main_profile_left).performClick();
        // The change row starts the gallery pick for a result, which the next assertion reads
        // back.
        pickSheetItem(main, R.string.menu_profile_change);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File cropped = cropThroughUCrop(main, pick, photo);

        // The crop output goes to a fixed name under the external cache, one file per side.
        assertEquals(new File(main.getExternalCacheDir(), "lovedays/profile_left.jpg"), cropped);
        BitmapFactory.Options size = bounds(cropped);
        // The square crop is scaled to 72 dp in pixels. bounds reads only the header, so no pixels
        // are decoded.
        assertEquals(ResourceUtils.dpToPx(72), size.outWidth);
        assertEquals(size.outWidth, size.outHeight);
        assertEquals(cropped.getPath(), AppSettings.getInstance(app).profilePathL);
        // The bitmap is loaded off the main thread, so the colour check is retried until it shows.
        eventually(() -> assertNear(GREEN, mean(left)));

        main.findViewById(R.id.main_profile_left).performClick();
        // Remove clears both the in-memory path and the stored preference.
        pickSheetItem(main, R.string.menu_profile_remove);
        assertNull(AppSettings.getInstance(app).profilePathL);
        assertNull(prefs().getString("pref_profile_path_l", null));
        // Not wrapped in eventually, so the default portrait must already show once the tap's work
        // has run.
        assertNear(resourceMean(R.drawable.img_portrait_default), mean(left));
    }

    @Test
    public void wallpaper() throws Exception {
        settingsWithStart(new DateTime().minusDays(41));
        // The controller is kept so the return intent can later reach this same running activity
        // through newIntent.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ImageView mainBackground = main.findViewById(R.id.background);
        main.findViewById(R.id.main_circle).performClick();
        pickSheetItem(main, R.string.menu_wallpaper);
        // The wallpaper row starts WallpaperActivity with a plain start, not for a result.
        Intent open = shadowOf(main).getNextStartedActivity();
        // The screen is built from the exact intent main started.
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        GridView grid = wallpaper.findViewById(R.id.wallpaper_grid);
        // Cell 0 is the gallery, as the next test shows, so cell 3 is a built-in preset.
        grid.performItemClick(grid.getChildAt(3), 3, 0);

        assertEquals(3, AppSettings.getInstance(app).bgPresetId);
        assertEquals(3, prefs().getInt("pref_bg_preset_id", -1));
        // Choosing a preset leaves no gallery path behind.
        assertNull(AppSettings.getInstance(app).bgPath);
        assertTrue(wallpaper.isFinishing());
        Intent back = shadowOf(wallpaper).getNextStartedActivity();
        // WallpaperActivity finishes and sends main an intent flagged to reload the wallpaper.
        assertTrue(back.getBooleanExtra("refresh_wallpaper", false));
        mainController.newIntent(back);
        // The expected colour is the mean of the preset drawable itself.
        int preset3 = resourceMean(ResourceUtils.wallpaperResIds[3]);
        eventually(() -> assertNear(preset3, mean(mainBackground)));
        // The lock screen reads the same setting, so its background must match too.
        ImageView lockBackground = lockScreenBackground();
        eventually(() -> assertNear(preset3, mean(lockBackground)));
    }

    /** The gallery cell: pick, crop to 9:16 through uCrop, stored as the path with preset 0. */
    @Test
    public void wallpaperFromGalleryIsCroppedTo9by16() throws Exception {
        settingsWithStart(new DateTime().minusDays(41));
        // Storage permissions are granted first, so the gallery cell's pick comes out as the next
        // started activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        GridView grid = wallpaper.findViewById(R.id.wallpaper_grid);
        // Cell 0, the gallery cell, starts a pick rather than choosing a preset.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(wallpaper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // 400x400 with a magenta centre band 225 wide: exactly what a 9:16 crop keeps.
        File cropped = cropThroughUCrop(wallpaper, pick, photo("wall.png", 400, 400, 225, MAGENTA));

        assertEquals(new File(wallpaper.getExternalCacheDir(), "lovedays/wallpaper.jpg"), cropped);
        BitmapFactory.Options size = bounds(cropped);
        // A 9:16 crop of a 400-high square keeps the full height and 400 * 9 / 16 = 225 of the
        // width.
        assertEquals(225, size.outWidth);
        assertEquals(400, size.outHeight);
        assertEquals(cropped.getPath(), prefs().getString("pref_bg_path", null));
        // Preset 0 together with a stored path marks a gallery wallpaper.
        assertEquals(0, prefs().getInt("pref_bg_preset_id", -1));
        Intent back = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("refresh_wallpaper", false));

        // A fresh main screen is built from the return intent, so it reads the stored wallpaper on
        // start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        eventually(() -> assertNear(MAGENTA, mean(main.findViewById(R.id.background))));
        ImageView lockBackground = lockScreenBackground();
        eventually(() -> assertNear(MAGENTA, mean(lockBackground)));
    }

    /** The picked file is not an image: uCrop answers RESULT_ERROR, "Error" shows, nothing is stored. */
    @Test
    public void failedCropKeepsThePhoto() throws Exception {
        settingsWithStart(new DateTime().minusDays(41));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File notImage = new File(app.getCacheDir(), "notes.png");
        // An empty file with an image name passes the pick but cannot be decoded by uCrop.
        new FileOutputStream(notImage).close();
        main.findViewById(R.id.main_profile_right).performClick();
        pickSheetItem(main, R.string.menu_profile_change);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The host starts uCrop even for this file; only uCrop itself finds it unreadable.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // Building uCrop's screen is enough for it to finish with RESULT_ERROR; no button is
        // tapped.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop).setup().get());
        assertEquals(UCrop.RESULT_ERROR, cropper.getResultCode());
        shadowOf(main).receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        // Idling lets the host handle the error result and post its toast.
        idle();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // The right side's path stays null, so nothing from the failed crop is stored.
        assertNull(AppSettings.getInstance(app).profilePathR);
    }

    /** Stored paths whose files are gone: the screens still open, the portrait stays the default. */
    @Test
    public void missingFilesShowDefaults() throws Exception {
        AppSettings settings = settingsWithStart(new DateTime().minusDays(41));
        // This file is never created, so every stored path below points at nothing.
        String gone = new File(app.getCacheDir(), "gone.jpg").getPath();
        // Both sides get the missing path.
        settings.setProfilePath(gone, true);
        settings.setProfilePath(gone, false);
        settings.setBgPath(gone);
        // Preset 0 makes the missing path the active wallpaper.
        settings.setBgPresetId(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the failed loads time to come back before anything is checked.
        waitForPictures();
        // The count counts the start day itself: met 41 days ago gives 42. The screen still shows
        // it.
        assertEquals("42", ((TextView) main.findViewById(R.id.main_date)).getText().toString());
        int portrait = resourceMean(R.drawable.img_portrait_default);
        assertNear(portrait, mean(main.findViewById(R.id.main_profile_img_left)));
        assertNear(portrait, mean(main.findViewById(R.id.main_profile_img_right)));
        // Only checks that the lock screen sets up and has its background view.
        assertNotNull(lockScreenBackground());
        Robolectric.buildActivity(PhoneNumberInputActivity.class).setup();
        // The phone screen must also get through set-up and any picture loading without failing.
        waitForPictures();
    }

    // --- helpers ---

    /** Feeds the picker's answer, runs uCrop's screen and taps Crop, and hands back its result. */
    private File cropThroughUCrop(Activity host, Intent pick, Uri photo) {
        // Answers the pick as a gallery would, with the photo's file uri as data.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // The host must respond to the pick by starting uCrop for a result.
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        // Only a Button is matched, so a title or label reading Crop is not tapped instead.
        findText(crop.getWindow().getDecorView(), "Crop", true).performClick();
        ShadowActivity cropper = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        // uCrop's own result code and intent are passed back unchanged, as the framework would.
        shadowOf(host).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
        // The host's result handling may post work to the main looper; idling runs it before
        // anything is checked.
        idle();
        // The output file is read from the result intent, so its path is whatever the host asked
        // uCrop to write.
        return new File(UCrop.getOutput(cropper.getResultIntent()).getPath());
    }

    /** Taps a row of the bottom sheet that is showing. */
    static void pickSheetItem(FragmentActivity activity, int title) {
        // Lets the sheet's fragment transaction commit and its dialog show before it is looked up.
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("lib.bottomsheet.menu.BottomSheet");
        // Matches any TextView with the title, since sheet rows are not necessarily buttons.
        findText(sheet.getDialog().getWindow().getDecorView(), activity.getString(title), false).performClick();
        // Runs what the row's click posted, such as starting an activity or clearing a setting.
        idle();
    }

    /**
     * Depth-first search in child order that returns the first match, or null when the subtree has
     * none. contentEquals compares text with spans as plain characters.
     */
    private static View findText(View view, String text, boolean button) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!button || view instanceof android.widget.Button)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, button);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ImageView lockScreenBackground() throws InterruptedException {
        // A fresh lock screen is built each call, so it reads the settings as they stand now.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        waitForPictures();
        return lock.findViewById(R.id.lockscreen_background);
    }

    /** Pictures load on Picasso's threads: retries the check while they may still be on the way. */
    static void eventually(Runnable check) throws InterruptedException {
        // Runs the check at most 11 times, with a waitForPictures pause after each of the first 10
        // failures. It then rethrows the last failure, so a picture has about ten seconds to
        // arrive.
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 10) {
                    throw e;
                }
            }
            waitForPictures();
        }
    }

    /** A w x h PNG in the app's cache: a centred band bandWidth wide in colour, black around it. */
    private Uri photo(String name, int w, int h, int bandWidth, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(colour);
        // The band is centred horizontally. For 300 wide with a band of 100 it spans 100 to 200.
        // For 400 with 225 it spans 87.5 to 312.5, and drawing blends the half pixels at each
        // edge.
        canvas.drawRect((w - bandWidth) / 2f, 0, (w + bandWidth) / 2f, h, paint);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the band's colour reaches the cropper unchanged; the quality
            // argument does not apply to PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private android.content.SharedPreferences prefs() {
        // The same default preference file that AppSettings' values are checked against.
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static BitmapFactory.Options bounds(File file) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, and no bitmap is returned.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private int resourceMean(int drawable) {
        // Decoded at the resource's density, which scales the size but leaves the mean colour
        // close.
        return mean(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    private static int mean(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // Fails with a message naming the drawable when the view shows no bitmap.
        assertTrue("no picture shown: " + drawable, drawable instanceof BitmapDrawable);
        return mean(((BitmapDrawable) drawable).getBitmap());
    }

    private static int mean(Bitmap bitmap) {
        // Alpha is ignored. Sums are long so large bitmaps cannot overflow them.
        long r = 0, g = 0, b = 0, n = bitmap.getWidth() * bitmap.getHeight();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
        }
        // Each channel's mean is truncated toward zero.
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    static void assertNear(int expected, int actual) {
        // Distance is the sum of the absolute red, green and blue differences; alpha is not
        // compared.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // A distance up to 24 passes. For GREEN against (40, 190, 70) that is 8 + 2 + 6 = 16, so
        // the colours count as near. The message gives both colours as RGB hex.
        assertTrue(String.format("colour %06X, expected %06X", actual & 0xFFFFFF, expected & 0xFFFFFF), d <= 24);
    }
}
