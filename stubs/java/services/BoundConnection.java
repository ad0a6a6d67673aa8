// Stand-in for the library's connection to a bound TaskIntentService: binds on the first request and
// delivers queued requests once the service is connected.
package services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayDeque;
import java.util.Queue;

public class BoundConnection implements ServiceConnection {
    private final Context context;
    private final Intent bindIntent;
    private final Queue<Request> queue = new ArrayDeque<>();
    private ServiceBinder binder;
    private boolean binding;

    public BoundConnection(Context context, Intent bindIntent) {
        this.context = context;
        this.bindIntent = bindIntent;
    }

    /** The returned task finishes when the service has handled the intent. */
    public synchronized Task send(Intent intent) {
        Request request = new Request(intent);
        queue.add(request);
        flush();
        return request.done.getTask();
    }

    private synchronized void flush() {
        if (binder == null) {
            if (!binding) {
                binding = true;
                if (!context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE)) {
                    binding = false;
                    while (!queue.isEmpty()) {
                        queue.poll().finish();
                    }
                }
            }
            return;
        }
        while (!queue.isEmpty()) {
            binder.send(queue.poll());
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        binder = (ServiceBinder) service;
        flush();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        binder = null;
        binding = false;
        flush();
    }

    /** One intent on its way to the service. */
    public static final class Request {
        final Intent intent;
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();

        Request(Intent intent) {
            this.intent = intent;
        }

        public void finish() {
            done.setResult(null);
        }
    }
}
