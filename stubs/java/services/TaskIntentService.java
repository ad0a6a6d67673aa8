// Stand-in for the library's service that handles each intent as a task; subclasses do the work.
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;

import adapters.CampaignReloader;

public abstract class TaskIntentService extends Service {

    /** Intents being handled; the service stops itself when the last one is finished. */
    private static int handling;

    protected abstract Task handleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    synchronized Task processIntent(Intent intent) {
        handling++;
        Task task = handleIntent(intent);
        task.addOnCompleteListener(ServiceExecutors.EXECUTOR, new CampaignReloader(this, intent));
        return task;
    }

    public synchronized void finishTask(Intent intent) {
        if (--handling == 0) {
            stopSelf();
        }
    }
}
