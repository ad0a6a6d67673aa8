package com.zenlabex.recipebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartupTest {
    @Before
    public void serve() {
        Screens.serve();
    }

    @Test
    public void startupLoadsTheGrid() {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        Screens.until("the grid", () -> activity.noveltyGrid != null && activity.noveltyGrid.getChildCount() > 0
                && activity.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertTrue(activity.noveltyGrid.getChildCount() >= 10);
    }
}
