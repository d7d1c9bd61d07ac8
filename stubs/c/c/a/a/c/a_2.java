// Stand-in for the broadcast-callback library's registry (c.c.a.a.c.a_2, real name unknown): keeps callbacks
// weakly (a finished activity is not leaked) and hands each dispatched broadcast to all of them.
package c.c.a.a.c;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class a_2 {
    private static final List<WeakReference<c.c.a.a.a.a_2>> CALLBACKS = new ArrayList<>();

    private a_2() {
    }

    // Registers a callback; registering it again keeps one.
    public static void a(c.c.a.a.a.a_2 callback) {
        if (callback == null) {
            throw new IllegalArgumentException("A non-null callback is required");
        }
        synchronized (CALLBACKS) {
            for (c.c.a.a.a.a_2 registered : live()) {
                if (registered == callback) {
                    return;
                }
            }
            CALLBACKS.add(new WeakReference<>(callback));
        }
    }

    // Hands the intent to every registered callback still alive.
    public static void dispatch(Context context, Intent intent) {
        List<c.c.a.a.a.a_2> callbacks;
        synchronized (CALLBACKS) {
            callbacks = live();
        }
        for (c.c.a.a.a.a_2 callback : callbacks) {
            callback.a(context, intent);
        }
    }

    // The callbacks still alive; drops the collected ones. Call with the lock held.
    private static List<c.c.a.a.a.a_2> live() {
        List<c.c.a.a.a.a_2> alive = new ArrayList<>();
        for (Iterator<WeakReference<c.c.a.a.a.a_2>> it = CALLBACKS.iterator(); it.hasNext(); ) {
            c.c.a.a.a.a_2 callback = it.next().get();
            if (callback == null) {
                it.remove();
            } else {
                alive.add(callback);
            }
        }
        return alive;
    }
}
