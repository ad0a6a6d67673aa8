// Stand-in for the library's reader that turns rows of the events table into persisted events.
package readers;

import android.database.Cursor;

import java.util.HashMap;
import java.util.List;

import encoding.Encoding;
import store.PersistedEvent;
import store.SqlEventStore;
import store.StoredEvent;
import transport.Event;
import transport.TransportContext;

/**
 * Reads the columns in EventQuery's order: _id, transport_name, timestamp_ms, uptime_ms, payload_encoding,
 * payload, code, inline. Every payload is stored in its row, so neither inline nor the store is needed to read it.
 */
public final class EventRowReader implements SqlEventStore.Function {
    private final List<PersistedEvent> events;
    private final TransportContext context;

    public EventRowReader(SqlEventStore store, List<PersistedEvent> events, TransportContext context) {
        this.events = events;
        this.context = context;
    }

    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        while (cursor.moveToNext()) {
            Encoding encoding = cursor.isNull(4) ? SqlEventStore.DEFAULT_ENCODING : new Encoding(cursor.getString(4));
            Integer code = cursor.isNull(6) ? null : cursor.getInt(6);
            Event event = new Event(cursor.getString(1), cursor.getLong(2), cursor.getLong(3), encoding,
                    cursor.getBlob(5), code, new HashMap<>());
            events.add(new StoredEvent(cursor.getLong(0), context, event));
        }
        return null;
    }
}
