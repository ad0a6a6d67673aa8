package adapters;

import android.content.Context;

import java.util.concurrent.Executor;

import policy.Policy;
import store.EventStore;
import store.StatsStore;
import sync.SyncGuard;
import timing.Clock;

/**
 * Built by ServiceProvider. The critical sections (CampaignReloader, EventQuery) reach the store through
 * eventStore. The other arguments are the ones ServiceProvider passes; nothing reads them.
 */
public final class Uploader {
    public final EventStore eventStore;

    /**
     * Only eventStore is kept, so any other argument may be null, as the policies are in the
     * example.
     */
    public Uploader(Context context, Clock clock, EventStore eventStore, Listener listener, Executor executor,
                    SyncGuard guard, Policy firstPolicy, Policy secondPolicy, StatsStore statsStore) {
        this.eventStore = eventStore;
    }
}
