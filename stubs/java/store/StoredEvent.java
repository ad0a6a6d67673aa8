// Stand-in for the library's implementation of the persisted event.
package store;

import transport.Event;
import transport.TransportContext;

public final class StoredEvent extends PersistedEvent {
    private final long id;
    private final TransportContext context;
    private final Event event;

    public StoredEvent(long id, TransportContext context, Event event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public TransportContext getContext() {
        return context;
    }

    @Override
    public Event getEvent() {
        return event;
    }
}
