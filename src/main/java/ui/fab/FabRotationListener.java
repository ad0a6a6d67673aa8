package ui.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public class FabRotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 fab;

    public FabRotationListener(d_2 fab) {
        this.fab = fab;
    }

    /**
     * Returns true so drawing always proceeds; t() runs only when the view's rotation actually
     * changed since the last frame.
     */
    @Override
    public boolean onPreDraw() {
        d_2 fab = this.fab;

        final float rotation = fab.r.getRotation();
        if (fab.k != rotation) {
            fab.k = rotation;
            fab.t();
        }
        return true;
    }
}
