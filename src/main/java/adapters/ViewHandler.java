/*
 * Forwards callbacks from a guarded stats load, a player, a controller and ad components to a
 * single target, casting it for each interface. Kind matters in only two methods. In the
 * no-argument a, kind 4 goes to one component and any other value finishes the activity. In the
 * two-argument a, kinds 6 and 7 pick the instream handler or another handler, and any other value
 * goes to the native banner ad.
 */
package adapters;

import android.content.Context;

import com.my.target.b0_2;
import com.my.target.c6_2;
import com.my.target.common.MyTargetActivity;
import com.my.target.g0_2;
import com.my.target.g1_2;
import com.my.target.instreamads.InstreamAd;
import com.my.target.k1_2;
import com.my.target.n0_2;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.o4_2;
import com.my.target.p6_2;
import com.my.target.q2_2;
import com.my.target.q6_2;
import com.my.target.r2_2;
import com.my.target.t4_2;
import com.my.target.u4_2;
import com.my.target.v2_2;
import com.my.target.x2_2;
import com.my.target.x5_2;

import media.Controller;
import player.InternalPlayer;
import store.StatsStore;
import sync.SyncGuard;

public final class ViewHandler implements SyncGuard.CriticalSection, InternalPlayer.UpdateListener, Controller.Callback, x5_2.a_2, q6_2.d_2, com.my.target.f_2.c, b0_2.b_2, p6_2.a_2, com.my.target.s.b_2, c6_2.a_2, t4_2.b_2, g0_2.b_2 {
    /**
     * Callers must choose kind to match the target's type; otherwise the cast in the chosen branch
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ViewHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a() {
        switch (this.kind) {
            case 4: {
                ((g1_2) this.target).b();
                return;
            }
            default: {
                ((MyTargetActivity) this.target).finish();
                return;
            }
        }
    }

    @Override
    public final void a(final Context context) {
        // The context is passed through unchanged, together with the target.
        u4_2.a((u4_2) this.target, context);
    }

    @Override
    public final void a(final q2_2 q2_2, final String s) {
        switch (this.kind) {
            case 6: {
                InstreamAd.a((InstreamAd) this.target, (r2_2) q2_2, s);
                return;
            }
            case 7: {
                k1_2.a((k1_2) this.target, (x2_2) q2_2, s);
                return;
            }
            default: {
                NativeBannerAd.a((NativeBannerAd) this.target, (v2_2) q2_2, s);
                return;
            }
        }
    }

    @Override
    public final void a(final boolean b) {
        ((n0_2) this.target).d(b);
    }

    @Override
    public final Object execute() {
        // Run as a critical section, this returns whatever the store loads as stats.
        return ((StatsStore) this.target).loadStats();
    }

    @Override
    public final void c() {
        ((t4_2) this.target).c();
    }

    @Override
    public final void d() {
        ((o4_2) this.target).k();
    }
}
