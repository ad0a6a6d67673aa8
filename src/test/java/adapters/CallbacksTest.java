/*
 * Checks that Relay, ViewHandler, EventQuery, CampaignReloader and TaskRunner each pass a call on
 * to the right method of the target they were built with, with the int argument choosing which
 * callback. Direct calls are checked at once. TaskRunners are posted to the main looper and run
 * when post idles it. Targets either add to got or set their own fields, and the asserts read
 * these back in call order.
 */
package adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.a_2;
import com.my.target.InstreamResearch;
import com.my.target.c7_2;
import com.my.target.common.MyTargetActivity;
import com.my.target.common.MyTargetManager;
import com.my.target.f5_2;
import com.my.target.g1_2;
import com.my.target.i7_2;
import com.my.target.instreamads.InstreamAd;
import com.my.target.k1_2;
import com.my.target.n0_2;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeAdLoader;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.NativeBannerAdLoader;
import com.my.target.o0_2;
import com.my.target.o4_2;
import com.my.target.q2_2;
import com.my.target.r2_2;
import com.my.target.t1_2;
import com.my.target.t4_2;
import com.my.target.u4_2;
import com.my.target.v2_2;
import com.my.target.v8_2;
import com.my.target.x2_2;
import com.my.target.ads.MyTargetView;
import com.my.tracker.campaign.CampaignService;
import com.my.tracker.obfuscated.q_2;
import com.my.tracker.obfuscated.s0;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;
import com.yandex.mobile.ads.exo.offline.c;
import com.yandex.mobile.ads.exo.offline.e_2;
import com.yandex.mobile.ads.impl.aj1;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import buffers.PooledDecoder;
import codec.CodecInfo;
import player.Player;
import player.PlayerSession;
import source.MediaLoader;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance for each test method, so each test starts with an empty list
     * and its indexes count only that test's calls.
     */
    private final List<Object> got = new ArrayList<>();
    private final Handler handler = new Handler(getMainLooper());
    /**
     * A 1280x720 AVC format with a codecs string; every matches case compares a codec against it.
     */
    private final Format hd = new Format.Builder().setSampleMimeType("video/avc").setCodecs("avc1.64001F")
            .setWidth(1280).setHeight(720).build();

    /**
     * The section argument is dropped and only the label and the error are kept, so a null error
     * would be recorded as label:null.
     */
    private <S> BiConsumer<S, String> record(String ad) {
        return (section, error) -> got.add(ad + ":" + error);
    }

    /**
     * All kinds are queued before a single idle, so they run in the given order; the banner below
     * gets 14, then -1.
     */
    private void post(Object target, int... kinds) {
        for (int kind : kinds) {
            handler.post(new TaskRunner(target, kind));
        }
        // Idling runs every queued task before post returns, so the asserts that follow see their
        // effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mediaCallbacks() {
        Player player = new Player() { };
        Player.Events events = new Player.Events();
        // invoke should call the listener once, with the player and the events exactly as passed.
        new Relay(player, 0).invoke((Player.Listener) (p, e) -> { got.add(p); got.add(e); }, events);
        assertEquals(List.of(player, events), got);

        PooledDecoder decoder = new PooledDecoder();
        PooledDecoder.Buffer buffer = new PooledDecoder.Buffer();
        buffer.flags = 4;
        buffer.payload = ByteBuffer.allocate(8);
        // Flags and payload are set first so that the asserts show recycle resetting them to 0 and
        // null before it pools the buffer.
        new Relay(decoder, 0).recycle(buffer);
        assertSame(buffer, decoder.availableBuffers.peek());
        assertEquals(0, buffer.flags);
        assertNull(buffer.payload);

        assertEquals(1, new Relay(hd, 0).matches(new CodecInfo("video/avc", 1920, 1080)));

        PlayerSession session = new PlayerSession();
        a_2 drm = new a_2();
        // Starting at 2 lets a single decrement by kind 2 show as 1.
        drm.referenceCount = 2;
        post(session, 1);
        post(drm, 2);
        // MediaLoader hands its string to the consumer, which here is got::add.
        post(new MediaLoader("tracks", got::add), 3);
        assertEquals(1, session.updates);
        assertEquals(1, drm.referenceCount);
        // Index 2, because the player and the events already sit at 0 and 1 from the first check.
        assertEquals("tracks", got.get(2));
    }

    @Test
    public void codecQueryKeepsAFailureApartFromARejection() {
        // 0 means the codec rejects the format, here for a smaller size and for another MIME type.
        // -1 marks a codecs string that cannot be parsed, so a failure never reads as a rejection.
        assertEquals(0, new Relay(hd, 0).matches(new CodecInfo("video/avc", 640, 480)));
        assertEquals(0, new Relay(hd, 0).matches(new CodecInfo("video/hevc", 1920, 1080)));
        Format unreadable = hd.buildUpon().setCodecs("avc1..bad").build();
        assertEquals(-1, new Relay(unreadable, 0).matches(new CodecInfo("video/avc", 1920, 1080)));
    }

    @Test
    public void webPlayerCallbacks() {
        WebViewYouTubePlayer player = new WebViewYouTubePlayer(context, null, 0);
        // Two listeners show that kind 12 reaches every registered listener, each with the same
        // instance.
        for (int i = 0; i < 2; i++) {
            player.addListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    got.add(youTubePlayer);
                }
            });
        }
        post(new webplayer.PlayerBridge(player), 12);
        assertEquals(List.of(player.getInstance(), player.getInstance()), got);

        WebViewYouTubePlayer page = new WebViewYouTubePlayer(context, null, 0);
        post(page, 13);
        assertEquals("javascript:playVideo()", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void adSdkPostedTasks() {
        c7_2 view = new c7_2();
        f5_2 deferred = new f5_2();
        v8_2 worker = new v8_2();
        CampaignService service = Robolectric.setupService(CampaignService.class);
        com.my.tracker.obfuscated.a_2 buffer = new com.my.tracker.obfuscated.a_2();
        q_2 tracker = new q_2();
        s0 sender = new s0();
        com.yandex.mobile.ads.banner.d_2 banner = new com.yandex.mobile.ads.banner.d_2();
        post(view, 4);
        post(context, 5);
        post(deferred, 6);
        post(worker, 7);
        post(service, 8);
        post(buffer, 9);
        post(tracker, 10);
        post(sender, 11);
        // Kinds 14 and -1 each add one run to banner, so the assert expects a total of 2.
        post(banner, 14, -1);
        assertTrue(view.refreshed && deferred.done && worker.stopped && buffer.flushed && tracker.flushed && sender.sent);
        assertSame(context, MyTargetManager.context);
        // Kind 8 on the campaign service makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, banner.runs);
    }

    @Test
    public void adLoadResultsReachTheirAdByKind() {
        // One v2_2 is reused as the section for several calls, since record ignores it.
        q2_2 v2 = new v2_2();
        new CampaignReloader(new NativeBannerAdLoader(record("bannerLoader")), null).a(v2, "e1");
        new EventQuery(new MyTargetView(record("view")), null, 3).a(new x2_2(), "e2");
        new EventQuery(new NativeAdLoader(record("nativeLoader")), null, 0).a(v2, "e3");
        new Relay(new InstreamResearch(record("research")), 8).a(new t1_2(), "e4");
        new Relay(new NativeAd(record("native")), 10).a(v2, "e5");
        new Relay(new NativeBannerAd(record("banner")), 0).a(v2, "e6");
        new ViewHandler(new InstreamAd(record("instream")), 6).a(new r2_2(), "e7");
        new ViewHandler(new k1_2(record("k1")), 7).a(new x2_2(), "e8");
        // The same ad class goes through ViewHandler kind 0 here as through Relay kind 0 above,
        // and both calls are expected to reach its listener.
        new ViewHandler(new NativeBannerAd(record("banner")), 0).a(v2, "e9");
        // One entry per call, in call order, so each result reaches only its own ad's listener.
        assertEquals(List.of("bannerLoader:e1", "view:e2", "nativeLoader:e3", "research:e4", "native:e5",
                "banner:e6", "instream:e7", "k1:e8", "banner:e9"), got);
    }

    @Test
    public void adViewCallbacks() {
        i7_2 timer = new i7_2();
        new Relay(timer, 0).a();
        e_2 download = new e_2();
        // The three numbers are expected back, in order, in download.progress.
        new Relay(download, 0).a(1, 2, 3);
        c watcher = new c();
        aj1 request = new aj1();
        new Relay(watcher, 0).a(request, 5);
        o0_2 holder = new o0_2();
        new Relay(holder, 0).a(true);
        g1_2 presenter = new g1_2();
        new ViewHandler(presenter, 4).a();
        MyTargetActivity activity = Robolectric.setupActivity(MyTargetActivity.class);
        new ViewHandler(activity, 0).a();
        u4_2 user = new u4_2();
        new ViewHandler(user, 0).a(context);
        n0_2 controls = new n0_2();
        new ViewHandler(controls, 0).a(true);
        t4_2 clickable = new t4_2();
        new ViewHandler(clickable, 0).c();
        o4_2 video = new o4_2();
        new ViewHandler(video, 0).d();
        assertTrue(timer.fired && holder.visible && presenter.closed && activity.isFinishing());
        assertArrayEquals(new long[]{1, 2, 3}, download.progress);
        assertSame(request, watcher.watcher);
        assertEquals(5, watcher.value);
        assertSame(context, user.context);
        assertTrue(controls.enabled && clickable.clicked && video.started);
    }
}
