/*
 * Places each widget provider through Robolectric's ShadowAppWidgetManager and reads back the
 * views it inflated, to check the day count, the texts, the colours, the text sizes and the
 * pictures that Picasso loads later. Before each test a start date 149 days back is saved, so the
 * count shows 150. The providers' own broadcast registrations are removed, so that
 * deliverWidgetUpdates can route each update broadcast to the one provider it names. Each
 * configure test opens a configure screen, picks palette colours through pickColour, saves, and
 * then delivers the update broadcasts that the save sent, so the placed widgets redraw with the
 * stored colours.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.Widget.DefaultAppWidget1x1;
import com.brarador.lovedayspro.Widget.DefaultAppWidget2x2Cycle;
import com.brarador.lovedayspro.Widget.DefaultAppWidget4x1;
import com.brarador.lovedayspro.Widget.DefaultAppWidget4x2;
import com.brarador.lovedayspro.Widget.Widget1x1DefaultConfigure;
import com.brarador.lovedayspro.Widget.Widget4x1DefaultConfigure;
import com.brarador.lovedayspro.Widget.Widget4x2DefaultConfigure;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Job 15: the four widget providers draw into their RemoteViews; the configure screens save colours. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends RobolectricBase {
    /**
     * Opaque ARGB palette colours. pickColour looks for a swatch whose colour equals one of these
     * exactly, so they must match the picker's palette.
     */
    private static final int GREEN = 0xFF4CAF50, INDIGO = 0xFF3F51B5, RED = 0xFFF44336, AMBER = 0xFFFFC107;
    /**
     * Robolectric's widget host for the app: it places widgets, runs their providers and keeps the
     * inflated view of each widget id.
     */
    private ShadowAppWidgetManager widgets;
    private AppSettings settings;

    @Before
    public void placedWidgetsOfACouple() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Counting the start day as day 1 (a first run shows 1), a start 149 days back gives the
        // "150" that the tests expect.
        settings = settingsWithStart(new DateTime().minusDays(149));
        settings.savePreference("pref_center_text_above", "Since");
        settings.savePreference("pref_center_text_below", "Together");
        // Robolectric hands an explicit broadcast to every receiver whose filter matches its action,
        // so the providers are taken off and deliverWidgetUpdates() routes as Android does.
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // The loop runs over a copy, because unregistering removes entries from the list being
            // read.
            if (receiver.getBroadcastReceiver() instanceof AppWidgetProvider) {
                app.unregisterReceiver(receiver.getBroadcastReceiver());
            }
        }
    }

    /** The host's part: each update broadcast sent goes to the one provider it names. */
    private void deliverWidgetUpdates() throws Exception {
        // Every broadcast recorded since the last clear is checked. Only update broadcasts are
        // routed, each one to a new instance of the class its component names, so each such intent
        // must carry a component.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                Class<?> provider = Class.forName(sent.getComponent().getClassName());
                ((AppWidgetProvider) provider.getDeclaredConstructor().newInstance()).onReceive(app, sent);
            }
        }
        // Clearing means a later call does not deliver the same updates again.
        shadowOf(app).clearBroadcastIntents();
        idle();
    }

    /** Taps the swatch of a palette colour in the open colour picker; with alpha, sets it and taps OK. */
    static void pickColour(int colour, Integer alpha) {
        // The layout is read by position: the dialog content's first child holds the swatch grid
        // at index 0 and, at index 1, a row whose child 1 is the alpha SeekBar and child 3 is the
        // OK button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("colour picker open", dialog.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup grid = (ViewGroup) root.getChildAt(0);
        View swatch = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable bg = grid.getChildAt(i).getBackground();
            // Some swatch backgrounds are layered, and their colour sits in layer 0. If more than
            // one swatch matches, the last match wins.
            if (bg instanceof LayerDrawable) bg = ((LayerDrawable) bg).getDrawable(0);
            if (((GradientDrawable) bg).getColor().getDefaultColor() == colour) swatch = grid.getChildAt(i);
        }
        assertNotNull("no swatch of colour " + Integer.toHexString(colour), swatch);
        swatch.performClick();
        if (alpha != null) {
            // Without alpha, tapping the swatch alone must close the dialog. With alpha, the
            // dialog closes only after OK, as the check below requires.
            ViewGroup row = (ViewGroup) root.getChildAt(1);
            ((SeekBar) row.getChildAt(1)).setProgress(alpha);
            row.getChildAt(3).performClick();
        }
        assertFalse(dialog.isShowing());
        idle();
    }

    private View widget(int id) {
        // This is the view that Robolectric inflated for that id, with the provider's RemoteViews
        // updates applied to it.
        return widgets.getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int colour(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    private static Drawable drawable(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable();
    }

    /** Waits for Picasso to put a new picture into a widget's image view, in place of the one before. */
    private Bitmap loaded(int widgetId, int viewId, Drawable before) throws InterruptedException {
        // The drawable is compared by identity with the earlier one, because the image view may
        // already hold a picture before Picasso delivers. The loop waits at most 20 rounds and
        // then fails on the assertion below.
        for (int i = 0; i < 20 && drawable(widget(widgetId), viewId) == before; i++) {
            waitForPictures();
        }
        Drawable drawable = drawable(widget(widgetId), viewId);
        assertTrue("no picture in the widget: " + drawable, drawable != before && drawable instanceof BitmapDrawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private File redPhoto() throws Exception {
        // A solid red 120×120 PNG, so a cropped photo can be checked by single pixels.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private <T extends Activity> T configure(Class<T> type, int widgetId) {
        // The widget id goes in the extra that AppWidgetManager defines for it, and setup() takes
        // the screen through create, start and resume.
        Intent intent = new Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void saveAndCheckResult(Activity screen, int widgetId) throws Exception {
        // Saving must finish the screen with RESULT_OK and return the widget id in the result. The
        // update broadcasts that the save sent are then delivered, so the widgets redraw before
        // the checks.
        screen.findViewById(R.id.appwidget_btn_save).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        deliverWidgetUpdates();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void widgets() {
        // createWidget places the widget and runs its provider's update. With the start 149 days
        // back the centre reads "150".
        View view = widget(widgets.createWidget(DefaultAppWidget1x1.class, R.layout.appwidget_default_1x1));
        assertEquals("150", text(view, R.id.appwidget_text_center));
        assertEquals("Since", text(view, R.id.appwidget_text_above));
        assertEquals("Together", text(view, R.id.appwidget_text_below));
    }

    @Test
    public void cycleWidgetDrawsCountAndRing() throws Exception {
        int id = widgets.createWidget(DefaultAppWidget2x2Cycle.class, R.layout.appwidget_default_2x2_cycle);
        View view = widget(id);
        assertEquals("150", text(view, R.id.appwidget_text_center));
        // The progress ring is filled in asynchronously, so the test waits for it to replace the
        // first drawable.
        Bitmap ring = loaded(id, R.id.img_progress, drawable(view, R.id.img_progress));
        assertTrue(ring.getWidth() > 0);
    }

    @Test
    public void widget4x1DrawsNicknamesAndPhotos() throws Exception {
        settings.setNickname("Ann", true);
        settings.setNickname("Bob", false);
        // Only the left photo is set. The check below the centre is red and the corner (0,0) is
        // transparent, which shows the photo was cut round.
        settings.setProfilePath(redPhoto().getPath(), true);
        int id = widgets.createWidget(DefaultAppWidget4x1.class, R.layout.appwidget_default_4x1);
        View view = widget(id);
        assertEquals("150", text(view, R.id.appwidget_count));
        assertEquals("Ann", text(view, R.id.appwidget_nickanme_l));
        assertEquals("Bob", text(view, R.id.appwidget_nickanme_r));
        Bitmap photo = loaded(id, R.id.appwidget_profile_l, drawable(view, R.id.appwidget_profile_l));
        assertEquals("round crop of the red photo", Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));
    }

    @Test
    public void widget4x2DrawsBlurredWallpaperTextsAndPhotos() throws Exception {
        settings.setProfilePath(redPhoto().getPath(), false);
        int id = widgets.createWidget(DefaultAppWidget4x2.class, R.layout.appwidget_default_4x2);
        View view = widget(id);
        assertEquals("150", text(view, R.id.appwidget_count));
        assertEquals("Together", text(view, R.id.appwidget_text_below));
        Drawable background = drawable(view, R.id.appwidget_background), portrait = drawable(view, R.id.appwidget_profile_r);
        // The background picture is only checked for having a width.
        assertTrue(loaded(id, R.id.appwidget_background, background).getWidth() > 0);
        Bitmap photo = loaded(id, R.id.appwidget_profile_r, portrait);
        assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void configure1x1SavesColoursAndRedrawsBothSmallWidgets() throws Exception {
        int small = widgets.createWidget(DefaultAppWidget1x1.class, R.layout.appwidget_default_1x1);
        int cycle = widgets.createWidget(DefaultAppWidget2x2Cycle.class, R.layout.appwidget_default_2x2_cycle);
        // Tapping either placed widget opens the 1x1 configure screen.
        widget(cycle).findViewById(R.id.appwidget_layout).performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Widget1x1DefaultConfigure.class.getName(), tapped.getComponent().getClassName());
        widget(small).findViewById(R.id.appwidget_layout).performClick();
        tapped = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Widget1x1DefaultConfigure.class, tapped).setup().get();
        screen.findViewById(R.id.appwidget_color_digit).performClick();
        pickColour(GREEN, null);
        screen.findViewById(R.id.appwidget_color_text).performClick();
        pickColour(INDIGO, null);
        // The preview on the screen already shows the picked digit colour before anything is
        // saved.
        assertEquals("preview", GREEN, colour(screen.getWindow().getDecorView(), R.id.appwidget_count));
        // The screen started from a tap returns INVALID_APPWIDGET_ID, yet both placed widgets are
        // redrawn with the new colours, so the redraw is not bound to one id.
        saveAndCheckResult(screen, AppWidgetManager.INVALID_APPWIDGET_ID);
        for (int id : new int[]{small, cycle}) {
            assertEquals(GREEN, colour(widget(id), R.id.appwidget_text_center));
            assertEquals(INDIGO, colour(widget(id), R.id.appwidget_text_above));
            assertEquals(INDIGO, colour(widget(id), R.id.appwidget_text_below));
        }
    }

    @Test
    public void configure4x1SavesColoursAndRedrawsTheWidget() throws Exception {
        int id = widgets.createWidget(DefaultAppWidget4x1.class, R.layout.appwidget_default_4x1);
        Activity screen = configure(Widget4x1DefaultConfigure.class, id);
        screen.findViewById(R.id.appwidget_color_digit).performClick();
        pickColour(GREEN, null);
        screen.findViewById(R.id.appwidget_color_text).performClick();
        pickColour(INDIGO, null);
        screen.findViewById(R.id.appwidget_color_heart).performClick();
        pickColour(AMBER, null);
        screen.findViewById(R.id.appwidget_color_bg).performClick();
        // Picks red with alpha 128 for the background, which needs the slider and OK.
        pickColour(RED, 128);
        saveAndCheckResult(screen, id);
        View view = widget(id);
        assertEquals(GREEN, colour(view, R.id.appwidget_count));
        assertEquals(INDIGO, colour(view, R.id.appwidget_nickanme_l));
        assertEquals(INDIGO, colour(view, R.id.appwidget_nickanme_r));
        ImageView heart = view.findViewById(R.id.appwidget_heart_layout);
        // PorterDuffColorFilter equality compares the colour and the mode.
        assertEquals(new PorterDuffColorFilter(AMBER, PorterDuff.Mode.SRC_ATOP), heart.getColorFilter());
        ImageView background = view.findViewById(R.id.appwidget_layout);
        // The background's alpha is split off: the fully opaque colour goes into the filter and
        // the alpha 128 goes into the image alpha.
        assertEquals("opaque colour as filter", new PorterDuffColorFilter(RED, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        assertEquals("alpha as image alpha", 128, background.getImageAlpha());
    }

    @Test
    public void configure4x2SavesColoursAndCancelStoresNothing() throws Exception {
        int id = widgets.createWidget(DefaultAppWidget4x2.class, R.layout.appwidget_default_4x2);
        Activity screen = configure(Widget4x2DefaultConfigure.class, id);
        screen.findViewById(R.id.appwidget_color_digit).performClick();
        pickColour(GREEN, null);
        screen.findViewById(R.id.appwidget_color_text).performClick();
        pickColour(INDIGO, null);
        saveAndCheckResult(screen, id);
        assertEquals(GREEN, colour(widget(id), R.id.appwidget_count));
        assertEquals(INDIGO, colour(widget(id), R.id.appwidget_text_above));

        screen = configure(Widget4x2DefaultConfigure.class, id);
        // Reopening reads the stored colour back into the preview.
        assertEquals("reopens with the saved colour", GREEN, colour(screen.getWindow().getDecorView(), R.id.appwidget_count));
        screen.findViewById(R.id.appwidget_color_digit).performClick();
        pickColour(RED, null);
        // Cancel returns RESULT_CANCELED and stores nothing. The red pick is dropped and the
        // stored digit colour stays green, where a missing key would give the default 0.
        screen.findViewById(R.id.appwidget_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(GREEN, prefs().getInt("PREF_APPWIDGET_4X2_CARD_COLOR_DIGIT", 0));
    }

    @Test
    public void smallWidgetsTakeTheTextSizesSavedOnResize() {
        // scaledDensity turns sp into pixels. The 0.5 tolerance allows for rounding to whole
        // pixels.
        float px = app.getResources().getDisplayMetrics().scaledDensity;
        int small = widgets.createWidget(DefaultAppWidget1x1.class, R.layout.appwidget_default_1x1);
        assertEquals("no size saved yet: the layout's", 12 * px,
                ((TextView) widget(small).findViewById(R.id.appwidget_text_above)).getTextSize(), 0.5f);
        int cycle = widgets.createWidget(DefaultAppWidget2x2Cycle.class, R.layout.appwidget_default_2x2_cycle);
        Bundle options = new Bundle();
        // A 110×110 minimum size, given straight to each provider as if the widget had been
        // resized.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        for (int id : new int[]{small, cycle}) {
            widgets.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, options);
            // Both providers write the same two shared keys, so they are read again after each
            // call. The big size must be above the normal size, and both values are in sp, which
            // is why they are multiplied by px.
            int normal = prefs().getInt("textSizeNormal", 0), big = prefs().getInt("textSizeBig", 0);
            assertTrue(normal > 0 && big > normal);
            TextView above = widget(id).findViewById(R.id.appwidget_text_above);
            TextView center = widget(id).findViewById(R.id.appwidget_text_center);
            assertEquals(normal * px, above.getTextSize(), 0.5f);
            assertEquals(big * px, center.getTextSize(), 0.5f);
        }
    }
}
