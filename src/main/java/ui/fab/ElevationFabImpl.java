/*
 * Subclass of d_2 that sets elevation and translationZ on r according to state through the
 * platform's elevation properties. On API 21 exactly, k() sets these values directly and l() only
 * refreshes r's drawable state. On other levels, l() installs a StateListAnimator built from
 * createElevationAnimator, whose sets jump elevation at once and animate translationZ over 100 ms.
 * q() and f() derive padding from s's compat-padding flag and from s().
 */
package ui.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.shadow.ShadowViewDelegate;

public class ElevationFabImpl extends d_2 {

    public ElevationFabImpl(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float e() {
        // Reports r's live elevation from the platform rather than a stored value.
        return this.r.getElevation();
    }

    @Override
    public void i() {
    }

    @Override
    public void j() {
        u();
    }

    @Override
    public void k(int[] state) {
        // Acts only on API 21, since other levels use the animator from l(). A disabled r gets
        // elevation 0 and translationZ 0. An enabled r gets elevation d and translationZ f when
        // pressed, e when focused or hovered, and 0 otherwise; pressed wins, so a pressed and
        // focused r gets f.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            float translationZ = 0.0f;
            if (this.r.isEnabled()) {
                this.r.setElevation(d);
                if (this.r.isPressed()) {
                    translationZ = this.f;
                    this.r.setTranslationZ(translationZ);
                } else if (this.r.isFocused() || this.r.isHovered()) {
                    translationZ = e;
                    this.r.setTranslationZ(translationZ);
                }
                else {
                    this.r.setTranslationZ(translationZ);
                }
            }
            else {
                this.r.setElevation(0.0f);
                this.r.setTranslationZ(translationZ);
            }
        }
    }

    /**
     * elevation is the resting elevation; the translationZ targets are pressedTranslationZ for the
     * first state set z and hoveredFocusedTranslationZ for the next three.
     */
    @Override
    public void l(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            this.r.refreshDrawableState();
        }
        else {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // Order sets priority, since a StateListAnimator uses the first state set that
            // matches.
            stateListAnimator.addState(d_2.z, createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(d_2.A, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(d_2.B, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(d_2.C, createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            // Elevation jumps instantly to the resting elevation, then translationZ animates;
            // played in sequence, not together.
            animators.add(ObjectAnimator.ofFloat(this.r, "elevation", elevation).setDuration(0L));
            int sdk = Build.VERSION.SDK_INT;
            // On API 22 to 24 an extra 100 ms step first animates translationZ to the value r had
            // when l() ran. The sequence then lasts 200 ms instead of 100 ms before settling at 0.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP_MR1 && sdk <= Build.VERSION_CODES.N) {
                animators.add(ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, this.r.getTranslationZ()).setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, 0.0f).setDuration(100L));
            animatorSet.playSequentially(animators.toArray(new Animator[0]));
            animatorSet.setInterpolator(d_2.y_3);
            stateListAnimator.addState(d_2.D, animatorSet);
            // State E drops both elevation and translationZ to 0.
            stateListAnimator.addState(d_2.E, createElevationAnimator(0.0f, 0.0f));
            this.r.setStateListAnimator(stateListAnimator);
        }
        // Calls u() only when q() holds, that is, with compat padding or when s() is false.
        if (q()) {
            u();
        }
    }

    @Override
    public void p(ColorStateList colorStateList) {
    }

    @Override
    public void t() {
    }

    @Override
    public boolean q() {
        // True when the shadow delegate uses compat padding or s() reports false.
        return s.isCompatPaddingEnabled() || !s();
    }
    
    @Override
    public void f(final Rect rect) {
        // Without compat padding the padding rect comes only from s(): zero on all sides when s()
        // holds, otherwise half the difference between the minimum touch target and the size.
        if (s.isCompatPaddingEnabled())
            super.f(rect);
        else {
            int minEdge = 0;
            if (!s()) {
                // Example: a touch target of 48 and a size dimension of 56 give -4 on every edge.
                minEdge = (r.getResources().getDimensionPixelSize(R.dimen.mtrl_fab_min_touch_target)
                        - (int) (s.getRadius() * 2)) / 2;
            }
            rect.set(minEdge, minEdge, minEdge, minEdge);
        }
    }

    /**
     * Unlike the sequence in l(), these two animators play together: elevation snaps in 0 ms while
     * translationZ moves over 100 ms, both using the y_3 interpolator.
     */
    public final Animator createElevationAnimator(final float targetElevation,
                                                  final float targetTranslationZ) {
        final AnimatorSet animSet = new AnimatorSet();

        animSet.play(ObjectAnimator.ofFloat(r, "elevation", targetElevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, targetTranslationZ).setDuration(100));

        animSet.setInterpolator(y_3);

        return animSet;
    }
}
