// Example of the library parts beside the recipe book app (adapters, ui.fab, app.packageinfo), used once each
// the way their library uses them, hosted in Robolectric. Prints what each call returned.
// Run: mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import adapters.*;
import android.app.Application;
import android.content.*;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import com.google.android.exoplayer2.Format;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import app.packageinfo.PackageQueryProvider;
import buffers.PooledDecoder;
import codec.CodecInfo;
import player.*;
import services.*;
import store.*;
import transport.TransportContext;
import ui.fab.*;

/**
 * Robolectric's runner supplies the Application, the main looper and the SQLite used below. The
 * one test method runs the steps in order and prints each result instead of asserting it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    // The app's service that a task result 402 binds to.
    public static class Sync extends TaskIntentService {
        @Override
        protected Task handleIntent(Intent intent) {
            // An already completed task, so the service has nothing to wait for once the intent
            // reaches it.
            return Tasks.forResult("synced");
        }
    }

    private static void print(String what, Object result) {
        System.out.println(what + " -> " + result);
    }

    private static void run(Object target, int kind) {
        new Handler(getMainLooper()).post(new TaskRunner(target, kind));
        // Posting and then idling the main looper runs the TaskRunner before run returns, so the
        // print after each call sees what the kind-selected callback changed.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // package info of this app
        print("package info", PackageQueryProvider.getQuery(app).getPackageInfo(app.getPackageName(), 0).packageName);

        // ui.fab: elevation per state, padding, rotation
        FloatingActionButton fab = new FloatingActionButton(new ContextThemeWrapper(app, com.zenlabex.recipebook.R.style.AppTheme));
        // The delegate reports a fixed radius of 28, ignores shadow padding and background
        // changes, and takes compat padding from the button itself.
        ElevationFabImpl impl = new ElevationFabImpl(fab, new ShadowViewDelegate() {
            public float getRadius() { return 28f; }
            public void setShadowPadding(int l, int t, int r, int b) { }
            public void setBackgroundDrawable(android.graphics.drawable.Drawable d) { }
            public boolean isCompatPaddingEnabled() { return fab.getUseCompatPadding(); }
        });
        impl.l(6f, 8f, 12f);
        fab.setPressed(true);
        // Jumping to the current state ends any state-list animation at once, so the elevation and
        // z read next are the pressed values, not values from partway through.
        fab.jumpDrawablesToCurrentState();
        print("pressed FAB elevation, z", fab.getElevation() + ", " + fab.getTranslationZ());
        Rect rect = new Rect();
        impl.f(rect);
        print("padding rect", rect);
        fab.getViewTreeObserver().addOnPreDrawListener(new FabRotationListener(impl));
        fab.setRotation(90f);
        // No frame is drawn in this host, so the pre-draw pass that runs the rotation listener is
        // dispatched by hand once the rotation is set.
        fab.getViewTreeObserver().dispatchOnPreDraw();
        print("rotation seen at pre-draw", impl.k);

        // events stored in SQLite and loaded back with their metadata
        SqlEventStore store = new SqlEventStore(app, System::currentTimeMillis, new SqlEventStore.Config(10, 60_000));
        android.database.sqlite.SQLiteDatabase db = store.getWritableDatabase();
        // Context row 1 ties the events' context_id to the backend name cct, and that is how the
        // query built from TransportContext("cct") finds them.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct')");
        // One event is stamped now and one 120_000 ms back, which is twice the 60_000 in Config.
        for (long age : new long[]{0, 120_000}) {
            db.execSQL("INSERT INTO events (context_id, transport_name, timestamp_ms, uptime_ms, payload)"
                    + " VALUES (1, 'recipes', ?, 0, x'68')", new Object[]{System.currentTimeMillis() - age});
            // last_insert_rowid() is the id of the event inserted just before, so each metadata
            // row must follow its own event.
            db.execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (last_insert_rowid(), 'age', ?)",
                    new Object[]{age});
        }
        TransportContext cct = new TransportContext("cct");
        // inTransaction returns Object, hence the raw cast; get(0) below throws if nothing
        // matched.
        List<PersistedEvent> events = (List) store.inTransaction(new EventQuery(store, cct, 0));
        print("loaded events", events.size() + ", first's metadata " + events.get(0).getEvent().metadata);

        // Uploader and Pipeline from their providers, through the critical sections
        Listener listener = new Listener() {
            public void schedule(TransportContext c, int size) { print("listener: reschedule", c.backendName + " " + size); }
            public void onStateChanged(TransportContext c, int value, boolean success) { }
        };
        // Matched against the Uploader constructor, the store takes the event store, guard and
        // stats positions, and Runnable::run runs work inline; Uploader keeps only the event
        // store.
        Uploader uploader = (Uploader) new ServiceProvider(() -> app, () -> System::currentTimeMillis, () -> store,
                () -> listener, () -> Runnable::run, () -> store, () -> null, () -> null, () -> store).get();
        Pipeline pipeline = (Pipeline) new PipelineFactory(() -> Runnable::run, () -> store, () -> listener, () -> store).get();
        print("stats", store.runCriticalSection(new ViewHandler(store, 0)));
        // With the inline executor, the task finishes inside execute and calls listener.schedule
        // once per stored context, with attempt 1.
        pipeline.executor.execute(new TaskRunner(pipeline, 0));
        print("clean-up removed", store.runCriticalSection(new Relay(store, 0)));
        print("pending", store.runCriticalSection(new CampaignReloader(uploader, cct)));
        // The inner transaction loads the cct batch again, and the critical section hands it to
        // the uploader's success path; after that, the pending check for cct is expected to be
        // false.
        store.runCriticalSection(new EventQuery(uploader, store.inTransaction(new EventQuery(store, cct, 0)), 0));
        print("pending after success", store.runCriticalSection(new CampaignReloader(uploader, cct)));
        store.close();

        // task callbacks: a result 402 hands the intent to the bound service
        Sync service = Robolectric.setupService(Sync.class);
        Intent intent = new Intent(app, Sync.class);
        // Robolectric answers a bindService for this intent with the service's own binder, so the
        // continuation reaches this Sync instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, Sync.class), service.onBind(intent));
        TaskCompletionSource<Integer> task = new TaskCompletionSource<>();
        Task chained = task.getTask().continueWithTask(ServiceExecutors.EXECUTOR, new EventQuery(app, intent, 0));
        task.setResult(402);
        // Binding callbacks arrive on the main looper, so it is idled before the result is read.
        // EventStoreJobsTest expects a null result and a service that stopped itself.
        shadowOf(getMainLooper()).idle();
        print("402 chain result, service stopped", chained.getResult() + ", " + shadowOf(service).isStoppedBySelf());

        // media callbacks
        new Relay(new Player() { }, 0).invoke((Player.Listener) (p, e) -> print("player listener", "events"), new Player.Events());
        PooledDecoder decoder = new PooledDecoder();
        new Relay(decoder, 0).recycle(new PooledDecoder.Buffer());
        print("buffers back in pool", decoder.availableBuffers.size());
        Format format = new Format.Builder().setSampleMimeType("video/avc").setWidth(1280).setHeight(720).build();
        // CallbacksTest expects 1 when the codec covers the format, 0 for another MIME type or a
        // smaller size, and -1 for a codecs string that cannot be read.
        print("codec matches", new Relay(format, 0).matches(new CodecInfo("video/avc", 1920, 1080)));
        PlayerSession session = new PlayerSession();
        run(session, 1);
        print("session updates", session.updates);

        // web player callbacks
        WebViewYouTubePlayer player = new WebViewYouTubePlayer(app, null, 0);
        player.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) { print("player ready", youTubePlayer == player.getInstance()); }
        });
        // Kind 12 calls onReady on every listener of the player with its getInstance(), so the
        // listener above prints true.
        run(new webplayer.PlayerBridge(player), 12);
        WebViewYouTubePlayer page = new WebViewYouTubePlayer(app, null, 0);
        // Kind 13 makes the page load the playVideo JavaScript URL, which the shadow records.
        run(page, 13);
        print("page loaded", shadowOf(page).getLastLoadedUrl());

        // ad callbacks
        new Relay(new com.my.target.nativeads.NativeAd((section, error) -> print("native ad loaded", error == null)), 10).a(new com.my.target.v2_2(), null);
    }
}
