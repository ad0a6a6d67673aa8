// Stand-in for the library's event store interface, as the uploader's critical sections use it.
package store;

import transport.TransportContext;

public interface EventStore {

    /** Deletes the events that are too old and returns how many were deleted. */
    int cleanUp();

    /** The contexts that still have stored events. */
    Iterable<TransportContext> loadActiveContexts();

    boolean hasPendingEventsFor(TransportContext context);

    /** Deletes events that were sent, with their metadata. */
    void recordSuccess(Iterable<PersistedEvent> events);
}
