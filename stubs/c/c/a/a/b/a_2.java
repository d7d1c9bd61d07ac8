// Stand-in for the broadcast-callback library's registrar (c.c.a.a.b.a_2, real name unknown): registers a
// receiver app-wide for the date, time, time zone and screen on/off system broadcasts.
package c.c.a.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class a_2 {
    private final BroadcastReceiver receiver;

    private a_2(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public static a_2 a(BroadcastReceiver receiver) {
        if (receiver == null) {
            throw new IllegalArgumentException("A non-null receiver is required");
        }
        return new a_2(receiver);
    }

    // Registers the receiver on the application context.
    public void a(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }
}
