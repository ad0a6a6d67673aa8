/*
 * Runs the dispatcher classes against a real SqlEventStore held in Robolectric's SQLite. The event
 * helper writes rows straight into its tables; they are then loaded, counted, cleaned up and
 * handed to the uploader through inTransaction and runCriticalSection. Two further tests chain a
 * Task onto EventQuery used as a continuation and onto CampaignReloader used as a success
 * listener.
 */
package adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.my.tracker.obfuscated.b_2;
import com.my.tracker.obfuscated.l0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import services.ServiceExecutors;
import services.TaskIntentService;
import store.PersistedEvent;
import store.SqlEventStore;
import tracking.Response;
import transport.TransportContext;

@RunWith(RobolectricTestRunner.class)
public class EventStoreJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The clock is fixed at 100_000 ms. With Config(2, 50_000), a load returns at most two events,
     * and clean-up drops an event stamped 10_000 (90_000 old), while events at 90_000 and later
     * stay.
     */
    private final SqlEventStore store = new SqlEventStore(context, () -> 100_000L, new SqlEventStore.Config(2, 50_000));
    private final TransportContext cct = new TransportContext("cct");
    private final TransportContext fll = new TransportContext("fll");
    /**
     * A sorted set, so the assert ignores the order of schedule calls and repeated calls collapse
     * into one entry.
     */
    private final Set<String> reported = new TreeSet<>();
    private final Listener listener = new Listener() {
        public void schedule(TransportContext c, int attemptNumber) { reported.add(c.backendName + ":" + attemptNumber); }
        public void onStateChanged(TransportContext c, int value, boolean success) { }
    };

    @After
    public void close() {
        store.close();
    }

    // Stores an event of the context (1 = cct, 2 = fll) with name/value metadata pairs, as the library's writer does.
    private long event(long contextId, long timestamp, String... metadata) {
        ContentValues row = new ContentValues();
        row.put("_id", contextId);
        row.put("backend_name", contextId == 1 ? "cct" : "fll");
        // replace writes the context row on every call, so events of one context can be stored
        // without setting the context up first.
        store.getWritableDatabase().replace("transport_contexts", null, row);
        row = new ContentValues();
        row.put("context_id", contextId);
        row.put("transport_name", contextId == 1 ? "cct" : "fll");
        row.put("timestamp_ms", timestamp);
        row.put("uptime_ms", 5);
        row.put("payload", new byte[]{7});
        long id = store.getWritableDatabase().insert("events", null, row);
        // metadata is read as name/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < metadata.length; i += 2) {
            row = new ContentValues();
            row.put("event_id", id);
            row.put("name", metadata[i]);
            row.put("value", metadata[i + 1]);
            store.getWritableDatabase().insert("event_metadata", null, row);
        }
        return id;
    }

    @Test
    public void loadsABatchOfEventsWithTheirMetadata() {
        long first = event(1, 90_000, "k", "1", "m", "2");
        long second = event(1, 91_000);
        event(1, 92_000, "k", "3");
        event(2, 93_000, "k", "4");
        // Three cct events exist, but the batch size of 2 stops the load at the first two by id,
        // and the fll event is left out.
        List<PersistedEvent> events = (List<PersistedEvent>) store.inTransaction(new EventQuery(store, cct, 0));
        assertEquals(2, events.size());
        assertEquals(first, events.get(0).getId());
        assertEquals(Map.of("k", "1", "m", "2"), events.get(0).getEvent().metadata);
        assertEquals(90_000, events.get(0).getEvent().timestampMs);
        assertEquals(second, events.get(1).getId());
        // An event with no metadata rows gets an empty map, not null.
        assertEquals(Map.of(), events.get(1).getEvent().metadata);
    }

    @Test
    public void unknownContextLoadsNothing() {
        event(1, 90_000, "k", "1");
        // A backend name with no context row yields an empty list.
        assertEquals(List.of(), store.inTransaction(new EventQuery(store, new TransportContext("none"), 0)));
    }

    @Test
    public void criticalSectionsRunOnTheUploadersStore() {
        // The store fills the event store, guard and stats positions, and the clock gives the same
        // 100_000 as the store's own.
        Uploader uploader = (Uploader) new ServiceProvider(() -> context, () -> () -> 100_000L, () -> store,
                () -> listener, () -> Runnable::run, () -> store, () -> null, () -> null, () -> store).get();
        Pipeline pipeline = (Pipeline) new PipelineFactory(() -> Runnable::run, () -> store, () -> listener, () -> store).get();
        event(1, 10_000, "k", "1");
        event(1, 90_000);
        event(2, 95_000);
        // The per-backend counts include the old event, because clean-up has not run yet.
        assertEquals(Map.of("cct", 2L, "fll", 1L), store.runCriticalSection(new ViewHandler(store, 0)));
        // The executor is Runnable::run, so the task and its listener calls finish before the next
        // line.
        pipeline.executor.execute(new TaskRunner(pipeline, 0));
        assertEquals(Set.of("cct:1", "fll:1"), reported);
        // Only the event at 10_000 is old enough to be removed.
        assertEquals(1, store.runCriticalSection(new Relay(store, 0)));
        Object sent = store.inTransaction(new EventQuery(store, cct, 0));
        // The loaded cct batch goes to the uploader's success path; afterwards cct has nothing
        // pending, while fll still does.
        store.runCriticalSection(new EventQuery(uploader, sent, 0));
        assertEquals(false, store.runCriticalSection(new CampaignReloader(uploader, cct)));
        assertEquals(true, store.runCriticalSection(new CampaignReloader(uploader, fll)));
    }

    public static class Downloads extends TaskIntentService {
        @Override
        protected Task handleIntent(Intent intent) {
            return Tasks.forResult("done");
        }
    }

    @Test
    public void result402HandsTheIntentToTheBoundService() {
        Downloads service = Robolectric.setupService(Downloads.class);
        Intent intent = new Intent(context, Downloads.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, Downloads.class), service.onBind(intent));
        TaskCompletionSource<Integer> first = new TaskCompletionSource<>();
        Task chained = first.getTask().continueWithTask(ServiceExecutors.EXECUTOR, new EventQuery(context, intent, 0));
        first.setResult(402);
        // Binding callbacks arrive on the main looper, so the looper is idled before the result is
        // read.
        shadowOf(getMainLooper()).idle();
        assertNull(chained.getResult());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void otherResultsPassTheTaskOn() {
        Task task = Tasks.forResult(200);
        // For a result other than 402, then returns the very task it was given.
        assertSame(task, new EventQuery(context, new Intent(), 0).then(task));
    }

    @Test
    public void trackerResponseGoesToItsRequest() {
        List<Object> got = new ArrayList<>();
        l0_2 request = new l0_2();
        Response response = new Response();
        TaskCompletionSource<Response> task = new TaskCompletionSource<>();
        // No idle comes before the assert: the listener is expected to have run on
        // ServiceExecutors.EXECUTOR by the time setResult returns.
        task.getTask().addOnSuccessListener(ServiceExecutors.EXECUTOR, new CampaignReloader(new b_2((r, s) -> {
            got.add(r);
            got.add(s);
        }), request));
        task.setResult(response);
        assertEquals(List.of(request, response), got);
    }
}
