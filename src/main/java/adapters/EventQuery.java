/*
 * Adapts a target and an extra argument to an event-store query, a guarded uploader step, a task
 * continuation and ad callbacks, casting both as each interface needs. The query path, apply, runs
 * on an open database. It loads at most one batch of events for a transport context. It then
 * fetches the metadata for those events in a single second query and rebuilds each event with its
 * metadata attached.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.my.target.ads.MyTargetView;
import com.my.target.b0_2;
import com.my.target.l3_2;
import com.my.target.nativeads.NativeAdLoader;
import com.my.target.q2_2;
import com.my.target.v2_2;
import com.my.target.x2_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import readers.EventRowReader;
import services.BroadcastProcessor;
import services.ServiceExecutors;
import store.PersistedEvent;
import store.SqlEventStore;
import store.StoredEvent;
import store.TaskContinuations;
import sync.SyncGuard;
import transport.Event;
import transport.TransportContext;

public final class EventQuery implements SyncGuard.CriticalSection, SqlEventStore.Function, Continuation, b0_2.b_2, com.my.target.s.b_2 {
    /**
     * Only the two-argument ad callback reads kind: 3 routes to the view handler, and any other
     * value goes to the native loader.
     */
    public final int kind;
    public final Object target;
    public final Object obj;

    public EventQuery(Object target, Object obj, int kind) {
        this.kind = kind;
        this.target = target;
        this.obj = obj;
    }

    @Override
    public Object apply(Object o) {
        SqlEventStore store = (SqlEventStore) this.target;
        TransportContext context = (TransportContext) this.obj;
        SQLiteDatabase database = (SQLiteDatabase) o;
        ArrayList list = new ArrayList<>();
        // A context with no stored id adds no event rows, so the list stays empty.
        Long contextId = store.getContextId(database, context);
        int i = 0;
        if (contextId != null) {
            // The store's configured batch size is passed as the query limit, and EventRowReader
            // turns each row into an entry of list.
            SqlEventStore.tryWithCursor(database.query("events",
                    new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null,
                    String.valueOf(store.config.loadBatchSize())), new EventRowReader(store, list, context));
        }
        HashMap map = new HashMap<>();
        // Joins the ids with commas, so ids 4, 7 and 9 give event_id IN (4,7,9); no comma follows
        // the last id.
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (; i < list.size(); i++) {
            builder.append(((PersistedEvent) list.get(i)).getId());
            if (i < list.size() - 1) {
                builder.append(',');
            }
        }
        builder.append(')');
        // Relay groups the metadata rows into map, keyed by event id, with a set of name and value
        // pairs for each id.
        SqlEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"},
                builder.toString(), null, null, null, null), new Relay(map, 3));
        // Merge the loaded metadata rows into their events.
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) iterator.next();
            // Events with no metadata rows are kept exactly as loaded.
            if (!map.containsKey(event.getId())) {
                continue;
            }
            Event.Builder eventBuilder = event.getEvent().toBuilder();
            for (SqlEventStore.Metadata metadata : (Set<SqlEventStore.Metadata>) map.get(event.getId())) {
                eventBuilder.addMetadata(metadata.name, metadata.value);
            }
            long id = event.getId();
            TransportContext eventContext = event.getContext();
            Event built = eventBuilder.build();
            // Sets the element through the iterator, so the list keeps its order and size while
            // events are replaced.
            iterator.set(new StoredEvent(id, eventContext, built));
        }
        return list;
    }

    @Override
    public final void a(final q2_2 q2_2, final String s) {
        switch (this.kind) {
            case 3: {
                com.my.target.ads.MyTargetView.b((MyTargetView) this.target, (l3_2.a_2) this.obj, (x2_2) q2_2, s);
                return;
            }
            default: {
                NativeAdLoader.a((NativeAdLoader) this.target, (com.my.target.b_2) this.obj, (v2_2) q2_2, s);
                return;
            }
        }
    }

    @Override
    public final Object execute() {
        final Uploader uploader = (Uploader) this.target;
        // Passes the events held in obj to the store's recordSuccess inside the guard; the section
        // yields null.
        uploader.eventStore.recordSuccess((Iterable) this.obj);
        return null;
    }

    @Override
    public final Object then(final Task task) {
        final Context context = (Context) this.target;
        final Intent intent = (Intent) this.obj;
        // The task is returned unchanged unless this is Android O or later and the result is 402.
        // Only then is a service bind started and chained. A non-Integer result would fail the
        // cast.
        return (!PlatformVersion.isAtLeastO() || ((Integer) task.getResult()).intValue() != 402) ? task : BroadcastProcessor.bindToService(context, intent).continueWithTask(ServiceExecutors.EXECUTOR, TaskContinuations.DEFAULT);
    }
}
