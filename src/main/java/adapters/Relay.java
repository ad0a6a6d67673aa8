/*
 * Adapts one target to many callback interfaces: it recycles decoder output buffers, groups
 * metadata rows, runs guarded store work, dispatches player events, scores codecs, finishes bound
 * requests and forwards ad and download callbacks. Each method casts target to the type its
 * interface needs, so an instance works only through the interface it was made for. The metadata
 * reader fills the map that EventQuery passes in, and the non-zero execute branch is what
 * TaskRunner kind 0 runs inside the guard.
 */
package adapters;

import android.database.Cursor;

import com.google.android.exoplayer2.Format;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.my.target.InstreamResearch;
import com.my.target.h7_2;
import com.my.target.i7_2;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.o0_2;
import com.my.target.p6_2;
import com.my.target.q2_2;
import com.my.target.t1_2;
import com.my.target.v2_2;
import com.yandex.mobile.ads.impl.aj1;
import com.yandex.mobile.ads.impl.wg;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import buffers.PooledDecoder;
import codec.CodecInfo;
import codec.CodecUtil;
import decoder.OutputBuffer;
import player.Player;
import services.BoundConnection;
import store.EventStore;
import store.SqlEventStore;
import sync.SyncGuard;
import transport.TransportContext;
import util.FlagSet;
import util.ListenerSet;

// kind selects which callback body runs for the shared target.
public final class Relay implements SyncGuard.CriticalSection, SqlEventStore.Function, ListenerSet.ListenerEvent,
        CodecUtil.ScoreProvider, OutputBuffer.Owner, OnCompleteListener, com.my.target.l_2.b_2, h7_2.a_2,
        com.my.target.s.b_2, p6_2.a_2, aj1.c, wg.a_2 {
    public final int kind;
    public final Object target;

    public Relay(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void recycle(OutputBuffer buffer) {
        final PooledDecoder decoder = (PooledDecoder) this.target;
        final PooledDecoder.Buffer pooled = (PooledDecoder.Buffer) buffer;
        Objects.requireNonNull(decoder);
        // Clears flags and payload before the buffer goes back to the pool, so a reused buffer
        // carries nothing from its last use.
        pooled.flags = 0;
        pooled.payload = null;
        decoder.availableBuffers.add(pooled);
    }

    @Override
    public Object apply(Object o) {
        Map metadataById = (Map) this.target;
        Cursor cursor = (Cursor) o;
        while (cursor.moveToNext()) {
            // Column 0 is event_id, 1 is name and 2 is value, matching the projection EventQuery
            // requests.
            long id = cursor.getLong(0);
            Set set = (Set) metadataById.get(id);
            // The first row for an id creates its set, and later rows with that id join the same
            // set.
            if (set == null) {
                set = new HashSet<>();
                metadataById.put(id, set);
            }
            set.add(new SqlEventStore.Metadata(cursor.getString(1), cursor.getString(2), null));
        }
        // The map passed in is the output, and null is returned.
        return null;
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 0:
                // Kind 0 returns the result of the store's cleanup.
                return ((EventStore) this.target).cleanUp();
            default:
                {
                    Pipeline pipeline = (Pipeline) this.target;
                    // Every other kind treats target as a Pipeline and asks the listener to
                    // schedule each active context with attempt number 1.
                    for (TransportContext context : pipeline.store.loadActiveContexts()) {
                        pipeline.listener.schedule(context, 1);
                    }
                    return null;
                }
        }
    }

    @Override
    public void invoke(Object listener, FlagSet flags) {
        Player player = (Player) this.target;
        ((Player.Listener) listener).onEvents(player, (Player.Events) flags);
    }

    @Override
    public final int matches(final Object o) {
        final Format format = (Format) this.target;
        try {
            // Scores 1 for a supported format and 0 for an unsupported one, and -1 when the codec
            // query throws.
            return ((CodecInfo) o).isFormatSupported(format) ? 1 : 0;
        } catch (CodecUtil.QueryException ex) {
            return -1;
        }
    }

    @Override
    public final void onComplete(final Task task) {
        // The task result is never read, so any completion finishes the request.
        final BoundConnection.Request request = (BoundConnection.Request) this.target;
        request.finish();
    }

    @Override
    public void a() {
        ((i7_2) this.target).a();
    }

    @Override
    public final void a(final long n, final long n2, final long n3) {
        com.yandex.mobile.ads.exo.offline.e_2.a((com.yandex.mobile.ads.exo.offline.e_2) this.target, n, n2, n3);
    }

    @Override
    public final void a(final q2_2 q2_2, final String s) {
        // Kind 8 goes to the research handler and 10 to the native ad; any other kind goes to the
        // native banner ad, and the first argument is cast to suit each branch.
        switch (this.kind) {
            case 8: {
                com.my.target.InstreamResearch.a((InstreamResearch) this.target, (t1_2) q2_2, s);
                return;
            }
            case 10: {
                NativeAd.a((NativeAd) this.target, (v2_2) q2_2, s);
                return;
            }
            default: {
                NativeBannerAd.a((NativeBannerAd) this.target, (v2_2) q2_2, s);
                return;
            }
        }
    }

    @Override
    public void a(aj1 request, int value) {
        com.yandex.mobile.ads.exo.offline.c.b((com.yandex.mobile.ads.exo.offline.c) this.target, request, value);
    }

    @Override
    public void a(boolean z) {
        ((o0_2) this.target).b(z);
    }
}
