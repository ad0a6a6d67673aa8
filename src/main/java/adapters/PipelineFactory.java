/*
 * Injection provider that builds a new Pipeline on each get call. It takes one value from each of
 * its four providers, in the order executor, store, listener, guard.
 */
package adapters;

import java.util.concurrent.Executor;
import javax.inject.Provider;

import store.EventStore;
import sync.SyncGuard;

public final class PipelineFactory implements Provider {

    public final Provider<Executor> executorProvider;
    public final Provider<EventStore> storeProvider;
    public final Provider<Listener> listenerProvider;
    public final Provider<SyncGuard> guardProvider;

    @Override
    public Object get() {
        // Nothing is cached, so each call makes a new Pipeline; whether its parts are shared
        // depends on the supplied providers.
        return new Pipeline(executorProvider.get(), storeProvider.get(), listenerProvider.get(), guardProvider.get());
    }

    public PipelineFactory(Provider<Executor> executorProvider, Provider<EventStore> storeProvider, Provider<Listener> listenerProvider, Provider<SyncGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.listenerProvider = listenerProvider;
        this.guardProvider = guardProvider;
    }
}
