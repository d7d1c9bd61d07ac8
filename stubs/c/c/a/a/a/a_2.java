// Stand-in for the broadcast-callback library's callback (c.c.a.a.a.a_2, real name unknown): hears dispatched broadcasts.
package c.c.a.a.a;

import android.content.Context;
import android.content.Intent;

public interface a_2 {
    void a(Context context, Intent intent);
}
