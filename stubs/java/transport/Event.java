// Stand-in for the library's event: one row of the events table together with its metadata.
package transport;

import java.util.HashMap;
import java.util.Map;

import encoding.Encoding;

public final class Event {

    public final String transportName;
    public final long timestampMs;
    public final long uptimeMs;
    public final Encoding encoding;
    public final byte[] payload;
    public final Integer code;
    public final Map<String, String> metadata;

    public Event(String transportName, long timestampMs, long uptimeMs, Encoding encoding, byte[] payload,
                 Integer code, Map<String, String> metadata) {
        this.transportName = transportName;
        this.timestampMs = timestampMs;
        this.uptimeMs = uptimeMs;
        this.encoding = encoding;
        this.payload = payload;
        this.code = code;
        this.metadata = metadata;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /** Copies an event and adds metadata to the copy. */
    public static final class Builder {
        private final Event event;
        private final Map<String, String> metadata;

        Builder(Event event) {
            this.event = event;
            this.metadata = new HashMap<>(event.metadata);
        }

        public Builder addMetadata(String name, String value) {
            metadata.put(name, value);
            return this;
        }

        public Event build() {
            return new Event(event.transportName, event.timestampMs, event.uptimeMs, event.encoding, event.payload,
                    event.code, metadata);
        }
    }
}
