// Stand-in for the library's processor that delivers an intent to the app's service by binding to it.
package services;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class BroadcastProcessor {

    /** Guards the connection. */
    public static final Object LOCK = new Object();

    private static BoundConnection connection;

    /** Binds (once, with the first intent) to the service the intent names and hands it the intent. */
    public static Task bindToService(Context context, Intent intent) {
        BoundConnection bound;
        synchronized (LOCK) {
            if (connection == null) {
                connection = new BoundConnection(context.getApplicationContext(), intent);
            }
            bound = connection;
        }
        return bound.send(intent);
    }
}
