/*
 * Runnable that performs one action on a stored target, chosen by kind from fourteen numbered
 * cases, 0 through 13, plus a default. Kind 0 enters the pipeline's guard with a Relay of kind 1,
 * so scheduling all active contexts happens inside the critical section. Kind 12 notifies each
 * registered player listener that the player is ready. Every other kind makes a single call on the
 * target.
 */
package adapters;

import android.content.Context;
import android.webkit.WebView;

import com.my.target.c7_2;
import com.my.target.common.MyTargetManager;
import com.my.target.f5_2;
import com.my.target.v8_2;
import com.my.tracker.campaign.CampaignService;
import com.my.tracker.obfuscated.s0;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;

import java.util.Iterator;

import player.PlayerSession;
import source.MediaLoader;
import webplayer.PlayerBridge;

public final class TaskRunner implements Runnable {
    /**
     * Any value outside 0 to 13 falls to the default branch and its banner cast, so kind and
     * target type must agree or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Pipeline pipeline = (Pipeline) this.target;
                // The Relay must have kind 1; kind 0 would run store cleanup instead of
                // scheduling.
                pipeline.guard.runCriticalSection(new Relay(pipeline, 1));
                return;
            case 1:
                ((PlayerSession) this.target).update();
                return;
            case 2:
                ((com.google.android.exoplayer2.drm.a_2) this.target).c(null);
                return;
            case 3:
                ((MediaLoader) this.target).onLoaded();
                return;
            case 4:
                c7_2.c((c7_2) this.target);
                return;
            case 5:
                MyTargetManager.a((Context) this.target);
                return;
            case 6:
                f5_2.a((f5_2) this.target);
                return;
            case 7:
                ((v8_2) this.target).b();
                return;
            case 8:
                ((CampaignService) this.target).stopSelf();
                return;
            case 9:
                com.my.tracker.obfuscated.a_2.c((com.my.tracker.obfuscated.a_2) this.target);
                return;
            case 10:
                com.my.tracker.obfuscated.q_2.b((com.my.tracker.obfuscated.q_2) this.target);
                return;
            case 11:
                s0.a((s0) this.target);
                return;
            case 12:
                PlayerBridge bridge = (PlayerBridge) this.target;
                // Every listener receives the same player instance, taken from the owner.
                Iterator it = bridge.owner.getListeners().iterator();
                while (it.hasNext()) {
                    YouTubePlayerListener listener = (YouTubePlayerListener) it.next();
                    listener.onReady(bridge.owner.getInstance());
                }
                return;
            case 13:
                WebView webViewVideoPlayer = (WebViewYouTubePlayer) this.target;
                // Calls the page's playVideo function; WebView requires this call on the thread
                // that owns the view.
                webViewVideoPlayer.loadUrl("javascript:playVideo()");
                return;
            default:
                com.yandex.mobile.ads.banner.d_2.a((com.yandex.mobile.ads.banner.d_2) this.target);
                return;
        }
    }

    public TaskRunner(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }
}
