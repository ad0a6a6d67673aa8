/*
 * Robolectric tests that run ElevationFabImpl against a real FloatingActionButton in the app
 * theme. A hand-written ShadowViewDelegate gives a fixed radius, records the shadow padding it is
 * handed and reads compat padding from the button. Each test changes the button's state or
 * settings, calls into the impl, and checks the elevation, translation Z, padding or rotation that
 * results.
 */
package ui.fab;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.zenlabex.recipebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FabTest {
    /**
     * Material components check their theme when they are built, so the button needs a context
     * wrapped in AppTheme rather than the bare application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final FloatingActionButton fab = new FloatingActionButton(context);
    private final Rect shadowPadding = new Rect();
    // The button's shadow side, as the FAB hands it to its implementation.
    private final ShadowViewDelegate delegate = new ShadowViewDelegate() {
        public float getRadius() { return 28f; }
        public void setShadowPadding(int l, int t, int r, int b) { shadowPadding.set(l, t, r, b); }
        public void setBackgroundDrawable(Drawable drawable) { }
        // This is read live, so a later setUseCompatPadding call in a test changes what the impl
        // sees.
        public boolean isCompatPaddingEnabled() { return fab.getUseCompatPadding(); }
    };
    private final ElevationFabImpl impl = new ElevationFabImpl(fab, delegate);

    @Test
    public void elevationFollowsStateThroughStateListAnimator() {
        impl.l(6f, 8f, 12f);
        fab.refreshDrawableState();
        // This ends any running state animation at once, so values can be read without stepping
        // time; it is repeated after each state change below.
        fab.jumpDrawablesToCurrentState();
        assertEquals(6f, fab.getElevation(), 0f);
        assertEquals(0f, fab.getTranslationZ(), 0f);
        fab.setPressed(true);
        fab.jumpDrawablesToCurrentState();
        assertEquals(12f, fab.getTranslationZ(), 0f);
        fab.setPressed(false);
        fab.setHovered(true);
        fab.jumpDrawablesToCurrentState();
        assertEquals(8f, fab.getTranslationZ(), 0f);
        fab.setEnabled(false);
        fab.jumpDrawablesToCurrentState();
        // The disabled state is checked as a sum, so the test does not depend on how zero is split
        // between elevation and translation Z.
        assertEquals(0f, fab.getElevation() + fab.getTranslationZ(), 0f);
    }

    @Test
    public void api21SetsElevationByHandPerState() {
        int sdk = Build.VERSION.SDK_INT;
        // This fakes the API level for this test only; the finally block restores the saved value
        // so later tests in the same JVM see the real one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            impl.d = 6f;
            impl.e = 8f;
            impl.f = 12f;
            fab.setPressed(true);
            impl.k(fab.getDrawableState());
            assertEquals(6f, fab.getElevation(), 0f);
            assertEquals(12f, fab.getTranslationZ(), 0f);
            fab.setPressed(false);
            impl.k(fab.getDrawableState());
            assertEquals(0f, fab.getTranslationZ(), 0f);
            fab.setEnabled(false);
            impl.k(fab.getDrawableState());
            assertEquals(0f, fab.getElevation(), 0f);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void paddingRectPerCompatPaddingAndTouchTarget() {
        Rect rect = new Rect();
        impl.f(rect);
        assertEquals(new Rect(0, 0, 0, 0), rect);
        fab.setEnsureMinTouchTargetSize(true);
        impl.f(rect);
        assertEquals(new Rect(-4, -4, -4, -4), rect); // half of a 48 touch target less the size of 56
        fab.setUseCompatPadding(true);
        fab.setElevation(4.5f);
        impl.l(4.5f, 8f, 12f); // the padding reaches the shadow delegate when elevations change
        assertEquals(new Rect(5, 5, 5, 5), shadowPadding);
        fab.setElevation(6f);
        impl.j(); // and when the compat shadow changes
        assertEquals(new Rect(6, 6, 6, 6), shadowPadding);
    }

    @Test
    public void rotationIsTakenAtPreDrawOnlyWhenChanged() {
        fab.getViewTreeObserver().addOnPreDrawListener(new FabRotationListener(impl));
        fab.setRotation(45f);
        // Robolectric draws no frames, so the pre-draw pass is dispatched by hand to reach the
        // listener.
        fab.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(45f, impl.k, 0f);
    }
}
