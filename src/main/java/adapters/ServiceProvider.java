/*
 * Injection provider that creates a new Uploader on each get call. It takes one value from each of
 * nine providers: context, clock, event store, listener, executor, guard, two policies and the
 * stats store.
 */
package adapters;

import android.content.Context;

import java.util.concurrent.Executor;
import javax.inject.Provider;

import policy.Policy;
import store.EventStore;
import store.StatsStore;
import sync.SyncGuard;
import timing.Clock;

public final class ServiceProvider implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<Clock> clockProvider;
    public final Provider<EventStore> storeProvider;
    public final Provider<Listener> listenerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SyncGuard> guardProvider;
    /**
     * Both policy providers share one type, so only their position tells them apart.
     */
    public final Provider<Policy> firstPolicyProvider;
    public final Provider<Policy> secondPolicyProvider;
    public final Provider<StatsStore> statsProvider;

    @Override
    public Object get() {
        // Arguments follow the Uploader constructor order. firstPolicyProvider fills the first
        // policy slot and secondPolicyProvider the second; because both have type Policy, swapping
        // them would compile and silently swap the policies.
        return new Uploader(contextProvider.get(), clockProvider.get(), storeProvider.get(), listenerProvider.get(), executorProvider.get(), guardProvider.get(), firstPolicyProvider.get(), secondPolicyProvider.get(), statsProvider.get());
    }

    public ServiceProvider(Provider<Context> contextProvider, Provider<Clock> clockProvider, Provider<EventStore> storeProvider, Provider<Listener> listenerProvider, Provider<Executor> executorProvider, Provider<SyncGuard> guardProvider, Provider<Policy> firstPolicyProvider, Provider<Policy> secondPolicyProvider, Provider<StatsStore> statsProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.storeProvider = storeProvider;
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
        this.guardProvider = guardProvider;
        this.firstPolicyProvider = firstPolicyProvider;
        this.secondPolicyProvider = secondPolicyProvider;
        this.statsProvider = statsProvider;
    }
}
