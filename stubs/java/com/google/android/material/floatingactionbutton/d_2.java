package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Rect;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.shadow.ShadowViewDelegate;

// Stand-in for Material's obfuscated FAB implementation base (d_2): the button, its shadow delegate,
// the elevation values, the state sets and the padding that its subclasses build on.
public abstract class d_2 {
    public static final TimeInterpolator y_3 = AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;
    public static final int[] z = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] A = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] B = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] C = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] D = {android.R.attr.state_enabled};
    public static final int[] E = new int[0];

    public final FloatingActionButton r;
    public final ShadowViewDelegate s;
    // Resting elevation, hovered/focused translationZ, pressed translationZ.
    public float d;
    public float e;
    public float f;
    // The rotation seen at the last pre-draw.
    public float k;

    public d_2(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        this.r = view;
        this.s = shadowViewDelegate;
    }

    public abstract float e();

    public abstract void i();

    public abstract void j();

    public abstract void k(int[] state);

    public abstract void l(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public abstract void p(ColorStateList rippleColor);

    public abstract void t();

    public abstract boolean q();

    // Compat padding: room for the shadow, as deep as the elevation, on every side.
    public void f(Rect rect) {
        int inset = (int) Math.ceil(e());
        rect.set(inset, inset, inset, inset);
    }

    // True when the button keeps its bounds instead of growing to a minimum touch target.
    public boolean s() {
        return !r.shouldEnsureMinTouchTargetSize();
    }

    // Hands the current padding to the shadow delegate.
    public void u() {
        Rect rect = new Rect();
        f(rect);
        s.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
