/*
 * Exercises the ad manager under Robolectric. Each test builds AdManager objects over one
 * SharedPreferences file, a parent FrameLayout and a loading view, calls loadAd or loadBanner, and
 * then drains the main looper with idle() so that posted callbacks run before the assertions.
 * Interstitial tests read the outcome from the "AD STATUS" preference and from the loading view's
 * visibility, while banner tests inspect the views added to the parent. Timeouts are measured from
 * the main looper's last scheduled task instead of by waiting. The last two tests click listeners
 * that end the process, so clickExpectingExit turns System.exit into an exception the test can
 * catch.
 */
package app.ads;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.yandex.mobile.ads.common.MobileAds;
import com.zenlabex.recipebook.RecipeActivity;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and "SETTINGS" is the file the managers write their ad status to, as
     * the "AD STATUS" asserts show.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("SETTINGS", 0);
    /**
     * get() without setup() returns the activity without running its lifecycle callbacks.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final FrameLayout parent = new FrameLayout(context);
    private final View loading = new View(context);

    /**
     * Builds a manager with no player, starts its interstitial and returns it so the caller can
     * inspect interstitialUnitId or timeoutTask; the looper is not drained, so nothing posted has
     * run yet.
     */
    private AdManager interstitial(String placement) {
        AdManager manager = new AdManager(activity, context, parent, loading, placement);
        manager.loadAd();
        return manager;
    }

    /**
     * Runs the tasks due on the paused main looper; without this call the posted ad callbacks
     * would not run before the asserts.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The delay of the most recently scheduled main-looper task, measured from now; read right
     * after loadAd, that task is the timeout, so a task due 10 000 ms ahead gives 10_000.
     */
    private static long timeLimit() {
        return shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void rolikstartAdShowsThenResumesTheVideo() {
        List<String> played = new ArrayList<>();
        // The dynamic proxy implements YouTubePlayer and records every call as its name plus its
        // argument list, so loadVideo("vid", 0.0) becomes "loadVideo[vid, 0.0]".
        YouTubePlayer player = (YouTubePlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{YouTubePlayer.class}, (p, m, args) -> played.add(m.getName() + Arrays.toString(args)));
        YouTubePlayerView youTubeView = new YouTubePlayerView(context);
        parent.addView(youTubeView);
        View playerContainer = new View(context);
        // It starts hidden so that the final assert proves the manager shows the container after
        // the ad.
        playerContainer.setVisibility(GONE);
        prefs.edit().putString("AD STATUS", "start").apply();
        // This overload takes no parent but does take the player, its view and a video id; the
        // asserts expect that video to be loaded at 0.0 and shown full screen once the ad is done.
        AdManager manager = new AdManager(activity, context, null, loading, "app-rolikstart", playerContainer,
                player, youTubeView, "vid", true);
        manager.loadAd();
        assertEquals("YOUR_APP_ROLIKSTART_INTERSTITIAL_ID", manager.interstitialUnitId);
        idle();
        // A shown ad leaves no pending timeout behind.
        assertNull(manager.timeoutTask);
        assertEquals("shown", prefs.getString("AD STATUS", ""));
        assertEquals(GONE, loading.getVisibility());
        assertEquals(List.of("loadVideo[vid, 0.0]"), played);
        assertTrue(youTubeView.isFullScreen());
        assertEquals(VISIBLE, playerContainer.getVisibility());
    }

    @Test
    public void interstitialIsShownOnce() {
        interstitial("donor-daily");
        idle();
        assertEquals(GONE, loading.getVisibility());
        // Reset to VISIBLE so the test can tell whether a second ad would hide the view again;
        // after idle it stays visible, so the same placement is not shown twice.
        loading.setVisibility(VISIBLE);
        interstitial("donor-daily");
        idle();
        assertEquals(VISIBLE, loading.getVisibility());
    }

    @Test
    public void timeLimitRecordsFailureAndDropsTheLateAd() {
        AdManager manager = interstitial("app-daily");
        // Read before idle, while this manager's timeout is still the last scheduled task.
        assertEquals(10_000, timeLimit());
        // Firing the timeout by hand before the looper runs makes the ad arrive late; the asserts
        // expect the failure to stand and the loading view to stay visible.
        manager.timeoutTask.run();
        idle();
        assertEquals("failed", prefs.getString("AD STATUS", ""));
        assertEquals(VISIBLE, loading.getVisibility());
    }

    @Test
    public void timeLimitAndUnitByPlacement() {
        assertEquals("R-M-DEMO-interstitial", interstitial("skin").interstitialUnitId);
        assertEquals(15_000, timeLimit());
        // The skin manager's queued work is drained first; the daily placement is then expected to
        // have no timeout right after loadAd.
        idle();
        assertNull(interstitial("daily").timeoutTask);
    }

    @Test
    public void bannerUnitAndSizeByPlacement() {
        // Banner sizes are in dp, so each expected pixel value is the dp figure times the density,
        // truncated by the int cast; for example, 300 dp at density 1.5 gives 450.
        float density = context.getResources().getDisplayMetrics().density;
        AdManager small = new AdManager(activity, context, parent, loading, "donor-small-300x250");
        small.loadBanner();
        AdManager large = new AdManager(activity, context, parent, loading, "app-large");
        large.loadBanner();
        idle();
        assertEquals("YOUR_DONOR_SMALL_BANNER_ID", small.bannerUnitId);
        assertEquals("YOUR_APP_LARGE_BANNER_ID", large.bannerUnitId);
        // Each loadBanner adds one container to parent in call order, and the banner view is that
        // container's first child.
        ViewGroup.LayoutParams first = ((ViewGroup) parent.getChildAt(0)).getChildAt(0).getLayoutParams();
        ViewGroup.LayoutParams second = ((ViewGroup) parent.getChildAt(1)).getChildAt(0).getLayoutParams();
        assertEquals(List.of((int) (300 * density), (int) (250 * density), (int) (320 * density), (int) (50 * density)),
                List.of(first.width, first.height, second.width, second.height));
    }

    @Test
    public void bannerOffOrWithoutOwnerLoadsNothing() {
        // A placement ending in "-false" and the bare "small" placement must both add no child to
        // parent.
        new AdManager(activity, context, parent, loading, "app-small-false").loadBanner();
        new AdManager(activity, context, parent, loading, "small").loadBanner();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void sdkInitIsLogged() {
        AdManager manager = new AdManager(context);
        // The SDK is initialized directly with the production listener, whose callback is expected
        // to log under the tag "ml".
        MobileAds.initialize(manager.context, new SdkInitListener(manager));
        idle();
        assertTrue(ShadowLog.getLogsForTag("ml").stream().anyMatch(log -> log.msg.equals("SDK AYA initialized")));
    }

    /**
     * Clicks the listener while a temporary security manager turns System.exit into a
     * SecurityException, so the test JVM keeps running and the status can be checked as "exit 0".
     */
    private static void clickExpectingExit(View.OnClickListener listener) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> listener.onClick(null)).getMessage());
        } finally {
            // Restored even when the assertion fails, so that later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void storeLinkOpensThisAppsPageThenExits() {
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).get();
        recipe.hostActivity = recipe;
        clickExpectingExit(new StoreLinkListener(recipe));
        // The started intent's data is the store page of the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.zenlabex.recipebook",
                shadowOf(recipe).getNextStartedActivity().getDataString());
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void closeEndsTheTaskThenExits() {
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).get();
        // No started activity is checked here, only that the activity finishes before the exit.
        clickExpectingExit(new CloseClickListener(recipe));
        assertTrue(recipe.isFinishing());
    }
}
