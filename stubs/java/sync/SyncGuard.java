// Stand-in for the library's synchronization guard, which runs a critical section on the event store.
package sync;

public interface SyncGuard {

    Object runCriticalSection(CriticalSection section);

    interface CriticalSection {

        Object execute();
    }
}
