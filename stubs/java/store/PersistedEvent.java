// Stand-in for the library's persisted event: an event with its row id and its context.
package store;

import transport.Event;
import transport.TransportContext;

public abstract class PersistedEvent {

    public abstract long getId();

    public abstract TransportContext getContext();

    public abstract Event getEvent();
}
