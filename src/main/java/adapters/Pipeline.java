/*
 * Holds the executor, event store, listener and guard used together at startup. TaskRunner kind 0
 * reads guard, and Relay kind 1 reads store and listener to schedule every active context.
 */
package adapters;

import java.util.concurrent.Executor;

import store.EventStore;
import sync.SyncGuard;

public class Pipeline {

    public final Executor executor;
    public final EventStore store;
    public final Listener listener;
    public final SyncGuard guard;

    public Pipeline(Executor executor,
               EventStore store,
               Listener listener,
               SyncGuard guard)
    {
        this.executor = executor;
        this.store = store;
        this.listener = listener;
        this.guard = guard;
    }

}
