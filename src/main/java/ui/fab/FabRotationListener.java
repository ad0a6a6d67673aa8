/*
 * Pre-draw listener that copies impl.r's rotation into impl.k and calls impl.t() only when the
 * rotation changed since the previous pass. It always returns true, so drawing is never cancelled.
 */
package ui.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public class FabRotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 impl;

    public FabRotationListener(d_2 impl) {
        this.impl = impl;
    }

    @Override
    public boolean onPreDraw() {
        final float rotation = impl.r.getRotation();
        if (impl.k != rotation) {
            impl.k = rotation;
            impl.t();
        }
        return true;
    }
}
