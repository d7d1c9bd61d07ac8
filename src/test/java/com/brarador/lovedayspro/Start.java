package com.brarador.lovedayspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): does the host's part. Robolectric creates MyApplication from
 * the manifest; this launches Splash, lets its one-second delay pass, follows each activity that
 * gets started (tapping Save on the first-run date screen, the one user step), and for each screen prints the activity's name and writes a PNG of its window
 * under target/screens/. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The host installs the content providers that the manifest declares (WorkManager's start-up).
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brarador.lovedays.pro.androidx-startup");
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.brarador.lovedays.pro", Splash.class.getName());
        // At most ten screens, so a chain of activities that keep starting each other still ends.
        // The loop also stops when nothing new is started.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            ComponentName component = next.getComponent();
            // asSubclass throws if the component named in the intent is not an Activity.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Pictures are decoded on Picasso's threads: give them real time, and the clock 0.6 s.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            System.out.println(screen + ". " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor view must already be
            // laid out; setup() does that at the configured 360x640 dp size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The number in the file name keeps a second visit to the same activity from
            // overwriting the first.
            try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // One second of clock covers Splash's delay before it starts the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(activity).getNextStartedActivity();
            // The Save tap happens only when the date screen started nothing by itself.
            if (next == null && activity instanceof DateInputActivity) {
                // The one user step on the way: the first run's Save, with the picker's date.
                System.out.println("   (taps Save)");
                activity.findViewById(com.brarador.lovedays.pro.R.id.date_input_save).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
