// Stand-in for the library's SQLite event store. Tables: transport_contexts (one row per backend), events
// (one row per event, with its context_id), event_metadata (name/value rows per event_id).
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import encoding.Encoding;
import sync.SyncGuard;
import timing.Clock;
import transport.TransportContext;

public final class SqlEventStore extends SQLiteOpenHelper implements EventStore, StatsStore, SyncGuard {

    public static final Encoding DEFAULT_ENCODING = new Encoding("raw");

    public final Config config;
    private final Clock clock;

    public SqlEventStore(Context context, Clock clock, Config config) {
        super(context, "events.db", null, 1);
        this.clock = clock;
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT, payload BLOB NOT NULL,"
                + " code INTEGER, inline BOOLEAN NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL,"
                + " value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs the function with the database inside one transaction and returns its result. */
    public Object inTransaction(Function function) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Object runCriticalSection(CriticalSection section) {
        return inTransaction(db -> section.execute());
    }

    /** Runs the function with the cursor, then closes the cursor. */
    public static Object tryWithCursor(Cursor cursor, Function function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The row id of the context, or null when the context has no row. */
    public Long getContextId(SQLiteDatabase db, TransportContext context) {
        return (Long) tryWithCursor(db.query("transport_contexts", new String[]{"_id"}, "backend_name = ?",
                new String[]{context.backendName}, null, null, null), c -> ((Cursor) c).moveToFirst() ? ((Cursor) c).getLong(0) : null);
    }

    @Override
    public int cleanUp() {
        String[] cutoff = {String.valueOf(clock.getTime() - config.maxAgeMs())};
        return (Integer) inTransaction(db -> {
            SQLiteDatabase database = (SQLiteDatabase) db;
            database.delete("event_metadata", "event_id IN (SELECT _id FROM events WHERE timestamp_ms < ?)", cutoff);
            return database.delete("events", "timestamp_ms < ?", cutoff);
        });
    }

    @Override
    public Iterable<TransportContext> loadActiveContexts() {
        return (List<TransportContext>) inTransaction(db -> tryWithCursor(((SQLiteDatabase) db).rawQuery(
                "SELECT DISTINCT backend_name FROM transport_contexts JOIN events ON events.context_id = transport_contexts._id",
                null), c -> {
            Cursor cursor = (Cursor) c;
            List<TransportContext> contexts = new ArrayList<>();
            while (cursor.moveToNext()) {
                contexts.add(new TransportContext(cursor.getString(0)));
            }
            return contexts;
        }));
    }

    @Override
    public boolean hasPendingEventsFor(TransportContext context) {
        return (Boolean) inTransaction(db -> {
            SQLiteDatabase database = (SQLiteDatabase) db;
            Long contextId = getContextId(database, context);
            return contextId != null
                    && DatabaseUtils.queryNumEntries(database, "events", "context_id = ?", new String[]{contextId.toString()}) > 0;
        });
    }

    @Override
    public void recordSuccess(Iterable<PersistedEvent> events) {
        inTransaction(db -> {
            SQLiteDatabase database = (SQLiteDatabase) db;
            for (PersistedEvent event : events) {
                String[] id = {String.valueOf(event.getId())};
                database.delete("event_metadata", "event_id = ?", id);
                database.delete("events", "_id = ?", id);
            }
            return null;
        });
    }

    /** The number of stored events per transport name. */
    @Override
    public Object loadStats() {
        return inTransaction(db -> tryWithCursor(((SQLiteDatabase) db).rawQuery(
                "SELECT transport_name, COUNT(*) FROM events GROUP BY transport_name", null), c -> {
            Cursor cursor = (Cursor) c;
            Map<String, Long> counts = new HashMap<>();
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getLong(1));
            }
            return counts;
        }));
    }

    /** A step that works on a database or a cursor. */
    public interface Function {

        Object apply(Object o);
    }

    /** One metadata row of an event. */
    public static final class Metadata {
        public final String name;
        public final String value;

        // The third argument is not used; the callers pass null.
        public Metadata(String name, String value, Object unused) {
            this.name = name;
            this.value = value;
        }
    }

    public static final class Config {
        private final int loadBatchSize;
        private final long maxAgeMs;

        public Config(int loadBatchSize, long maxAgeMs) {
            this.loadBatchSize = loadBatchSize;
            this.maxAgeMs = maxAgeMs;
        }

        /** The most events one load returns. */
        public int loadBatchSize() {
            return loadBatchSize;
        }

        /** Events older than this are removed by cleanUp. */
        public long maxAgeMs() {
            return maxAgeMs;
        }
    }
}
