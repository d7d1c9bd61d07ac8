/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, cover the partner phone
 * input, the foreground sticky notification posted by LockScreenService and LockScreenActivity
 * with its glow pad. Each test seeds settings and preferences, then starts the flow through a
 * broadcast, a service start, a direct activity build or a simulated finger drag. It then inspects
 * the started intents, the notification's inflated views, toasts and the saved settings. drag
 * turns a target index into a touch position on the pad, and content inflates a notification's
 * remote views so its text and images can be read.
 */
package com.brarador.lovedayspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brarador.lovedays.pro.R;
import com.brarador.lovedayspro.Utils.AppSettings;
import com.brarador.lovedayspro.fragment.SettingsFragment;

import net.frakbot.glowpadbackport.GlowPadView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 11 (partner phone), 12 (sticky notification) and 13 (lock screen). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest extends RobolectricBase {
    /**
     * Glow pad target indices; drag places target i at i × 120°, so 0 is to the right, 1 upper
     * left and 2 lower left.
     */
    private static final int UNLOCK = 0, CAMERA = 1, CALL = 2;

    @Test
    public void partnerPhone() {
        settingsWithStart(new DateTime().minusDays(41));
        PhoneNumberInputActivity phone = Robolectric.buildActivity(PhoneNumberInputActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.layout_input_text)).setText("010-1234-5678");
        phone.findViewById(R.id.layout_input_btn_save).performClick();

        assertTrue(phone.isFinishing());
        // The settings keep the number as typed, dashes included, while the preference stores only
        // its digits.
        assertEquals("010-1234-5678", AppSettings.getInstance(app).phone);
        assertEquals("01012345678", prefs().getString("pref_phone", null));
    }

    @Test
    public void phoneEmptyInputRefused() {
        settingsWithStart(new DateTime().minusDays(41)).setPhone("0101234");
        PhoneNumberInputActivity phone = Robolectric.buildActivity(PhoneNumberInputActivity.class).setup().get();
        EditText input = phone.findViewById(R.id.layout_input_text);
        // The field opens with the stored number.
        assertEquals("0101234", input.getText().toString());
        phone.findViewById(R.id.layout_input_text_clear).performClick();
        assertEquals("", input.getText().toString());
        phone.findViewById(R.id.layout_input_btn_save).performClick();

        // Saving an empty field leaves the screen open and the stored number unchanged in both
        // places.
        assertFalse(phone.isFinishing());
        assertEquals("0101234", AppSettings.getInstance(app).phone);
        assertEquals("0101234", prefs().getString("pref_phone", null));
    }

    @Test
    public void stickyNotification() throws Exception {
        AppSettings settings = settingsWithStart(new DateTime().minusDays(41));
        settings.setNickname("Alex", true);
        settings.setNickname("Sam", false);
        settings.setProfilePath(greenPhoto().getPath(), true);
        // The ticker preference is what lets the service start at all; without it the toggle stops
        // the service instead.
        prefs().edit().putBoolean("pref_ticker_onoff", true).commit();
        // reload makes the singleton pick up the preference just written straight to storage.
        settings.reload();

        SettingsFragment.toggleLockScreenService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1).get();
        // The sticky notification is posted in the foreground with id 3.
        assertEquals(3, shadowOf(service).getLastForegroundNotificationId());
        View sticky = content(shadowOf(service).getLastForegroundNotification());
        assertEquals("42", text(sticky, R.id.sticky_count));
        assertEquals("Alex", text(sticky, R.id.sticky_nickanme_l));
        assertEquals("Sam", text(sticky, R.id.sticky_nickanme_r));

        // The photo arrives later and the same notification (id 3) is posted again with it.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PhotoWallpaperTest.eventually(() -> {
            View updated = content(shadowOf(manager).getNotification(3));
            Bitmap photo = ((BitmapDrawable) ((ImageView) updated.findViewById(R.id.sticky_profile_l)).getDrawable()).getBitmap();
            // The centre pixel is compared with the solid green written by greenPhoto.
            PhotoWallpaperTest.assertNear(0xFF20C040, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        });
    }

    @Test
    public void stickyNotificationOnlyWhileSettingOn() {
        settingsWithStart(new DateTime().minusDays(41));
        SettingsFragment.toggleLockScreenService(app);
        // With the ticker preference off, the toggle starts nothing and sends a stop for
        // LockScreenService instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        // Even when started directly, the service posts no foreground notification while the
        // setting is off.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void lockScreen() {
        settingsWithStart(new DateTime().minusDays(41));
        prefs().edit().putBoolean("pref_lockscreen_onoff", true).commit();
        // With the lock screen preference on, turning the screen off launches LockScreenActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());

        DateTime before = new DateTime();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
        DateTime after = new DateTime();
        String time = text(lock.getWindow().getDecorView(), R.id.lockscreen_time);
        // The clock may have passed a minute while the screen was built.
        DateTime at = time.equals(after.toString("hh:mm")) ? after : before;
        assertEquals(at.toString("hh:mm"), time);
        // The clock format is 12-hour ("hh"), so AM or PM comes from the 24-hour value: 12 or
        // later is PM.
        assertEquals(at.getHourOfDay() >= 12 ? "PM" : "AM", text(lock.getWindow().getDecorView(), R.id.lockscreen_time_ampm));
        // Month name, day number and weekday name, all in the default locale, e.g. "March 5
        // Tuesday".
        assertEquals(at.toString("MMMM d") + " " + at.dayOfWeek().getAsText(),
                text(lock.getWindow().getDecorView(), R.id.lockscreen_date));
        // 41 days back counts 42, as on the home screen.
        assertEquals("42", text(lock.getWindow().getDecorView(), R.id.lockscreen_dday));

        drag(lock, UNLOCK);
        // Dragging to the unlock target closes the lock screen.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void screenOffWhileLockScreenOffShowsNothing() {
        settingsWithStart(new DateTime().minusDays(41));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the lock screen preference left off, the same broadcast opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Camera, then a call with no number stored (asks for it), then a call to the saved number. */
    @Test
    public void glowPadCameraAndCall() {
        settingsWithStart(new DateTime().minusDays(41));
        // The call permission is granted up front so the call target goes straight to dialing or
        // to asking for a number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(lock);

        drag(lock, CAMERA);
        // The camera target opens the camera in its secure, over-the-lock-screen form.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, shadow.getNextStartedActivity().getAction());

        drag(lock, CALL);
        Intent ask = shadow.getNextStartedActivity();
        // With no number stored, the call target opens the phone input instead of dialing.
        assertEquals(PhoneNumberInputActivity.class.getName(), ask.getComponent().getClassName());
        PhoneNumberInputActivity phone = Robolectric.buildActivity(PhoneNumberInputActivity.class, ask).setup().get();
        ((EditText) phone.findViewById(R.id.layout_input_text)).setText("01012345678");
        phone.findViewById(R.id.layout_input_btn_save).performClick();

        drag(lock, CALL);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once saved, the same drag dials the number as a tel: URI, shows the call toast and keeps
        // the lock screen open.
        assertEquals("tel:01012345678", call.getDataString());
        assertEquals(lock.getString(R.string.action_call), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
    }

    /** Without CALL_PHONE the call asks for it, and dials only once it is granted. */
    @Test
    public void callAsksForPermissionFirst() {
        // A number is stored so that only the missing permission holds the call back.
        settingsWithStart(new DateTime().minusDays(41)).setPhone("01012345678");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        drag(lock, CALL);
        ShadowActivity.PermissionsRequest request = shadowOf(lock).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The system's permission dialog is all that opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(lock).getNextStartedActivity().getAction());
        // Nothing else was started, so no call went out before the answer.
        assertNull(shadowOf(lock).getNextStartedActivity());

        lock.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(lock).getNextStartedActivity());
        // The shadow grant makes later permission checks pass; the grant result alone does not.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        lock.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(lock).getNextStartedActivity().getAction());
    }

    // --- helpers ---

    /** Drags the glow pad's handle from its centre onto target i and lets go, as a finger would. */
    private static void drag(LockScreenActivity lock, int target) {
        // The idle lets the pad lay out so its size and centre are known.
        idle();
        GlowPadView pad = lock.findViewById(R.id.glowpad);
        assertTrue("glow pad not laid out", pad.getWidth() > 0 && pad.getHeight() > 0);
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        // The three targets sit on a ring of 0.38 x the pad's smaller side, from the right, anticlockwise.
        double radius = Math.min(pad.getWidth(), pad.getHeight()) * 0.38;
        double angle = 2 * Math.PI * target / 3;
        float x = (float) (cx + radius * Math.cos(angle));
        // Screen y grows downward, so sine is subtracted to put positive angles above the centre.
        float y = (float) (cy - radius * Math.sin(angle));
        long t = SystemClock.uptimeMillis();
        // Only the down event's result is asserted: the pad must take the gesture from its first
        // touch or the later events go nowhere.
        assertTrue(pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0)));
        // The move passes through the midpoint before reaching the target, 50 ms apart, so the
        // handle is dragged rather than jumped.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (cx + x) / 2, (cy + y) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private View content(Notification notification) {
        // Inflates the notification's remote views into a throwaway parent so their child views
        // can be looked up by id.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private File greenPhoto() throws Exception {
        // A 100 × 100 image filled with one colour, so any pixel read back should be that colour.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF20C040);
        File file = new File(app.getCacheDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the colour is written
            // exactly; try-with-resources closes the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private SharedPreferences prefs() {
        // The same default preference file the tests seed and the app's settings are checked
        // against.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
