/*
 * Pairs a target with one extra argument and forwards whichever callback fires to a method on that
 * target, casting both to the types that callback needs. It serves four interfaces at once, so an
 * instance works only through the interface whose casts match what it was built with; calling any
 * other throws ClassCastException.
 */
package adapters;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.my.target.nativeads.NativeBannerAdLoader;
import com.my.target.q2_2;
import com.my.target.v2_2;
import com.my.tracker.obfuscated.l0_2;

import services.TaskIntentService;
import sync.SyncGuard;
import tracking.Response;
import transport.TransportContext;

public final class CampaignReloader implements SyncGuard.CriticalSection, OnCompleteListener, com.my.target.s.b_2, OnSuccessListener {
    public final Object target;
    public final Object obj;

    public CampaignReloader(Object target, Object obj) {
        this.target = target;
        this.obj = obj;
    }

    @Override
    public final void a(final q2_2 q2_2, final String s) {
        NativeBannerAdLoader.a((NativeBannerAdLoader) this.target, (com.my.target.b_2) this.obj, (v2_2) q2_2, s);
    }

    @Override
    public final Object execute() {
        final Uploader uploader = (Uploader) this.target;
        // Runs as a guarded critical section, and its result is the store's pending-events answer
        // for the context held in obj.
        return uploader.eventStore.hasPendingEventsFor((TransportContext) this.obj);
    }

    @Override
    public final void onComplete(final Task task) {
        final TaskIntentService service = (TaskIntentService) this.target;
        // The task's outcome is never read, so success and failure both finish the intent.
        service.finishTask((Intent) this.obj);
    }

    @Override
    public final void onSuccess(final Object o) {
        com.my.tracker.obfuscated.b_2.a((com.my.tracker.obfuscated.b_2) this.target, (l0_2) this.obj, (Response) o);
    }
}
