// Stand-in for the library's processor that delivers an intent to the app's service by binding to it.
package services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class BroadcastProcessor {

    /** Guards the connections. */
    private static final Object LOCK = new Object();

    private static final Map<ComponentName, BoundConnection> connections = new HashMap<>();

    /** Binds (once per service, with its first intent) to the service the intent names and hands it the intent. */
    public static Task bindToService(Context context, Intent intent) {
        BoundConnection bound;
        synchronized (LOCK) {
            bound = connections.get(intent.getComponent());
            if (bound == null) {
                bound = new BoundConnection(context.getApplicationContext(), intent);
                connections.put(intent.getComponent(), bound);
            }
        }
        return bound.send(intent);
    }
}
