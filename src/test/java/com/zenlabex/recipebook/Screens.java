package com.zenlabex.recipebook;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.StubServer;

/** Test helpers: the stand-in server, and the main looper run in step with the real clock (the app's
 *  tasks run on background threads and report through the main looper). */
final class Screens {
    /**
     * Holds only static helpers.
     */
    private Screens() {
    }

    /** The stand-in server with its own data (a test's overrides dropped). */
    static void serve() {
        StubServer.start();
        // Reset comes after start, so each test begins with the data files and none of an earlier
        // test's overrides.
        StubServer.reset();
    }

    /** A folder where the share picture is written, so that writing it fails. */
    static void blockSharePicture(Activity activity) {
        File picture = new File(activity.getExternalCacheDir(), activity.getString(R.string.app_name) + ".png");
        // Removes a file or empty folder left from before, so mkdirs returns true; a non-empty
        // folder stays there and fails the assertion.
        picture.delete();
        assertTrue(picture.mkdirs());
    }

    static void idle(int ms) {
        // Runs ceil(ms / 20) steps, e.g. 50 ms gives 3 steps, about 60 ms.
        for (int waited = 0; waited < ms; waited += 20) {
            step();
        }
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    static void until(String what, BooleanSupplier done) {
        for (int waited = 0; !done.getAsBoolean(); waited += 20) {
            // Counts steps, not clock time: about 1,500 steps of 20 ms before it fails.
            if (waited > 30_000) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    private static void step() {
        // idleFor moves the looper's clock, and the sleep gives the background threads real time
        // to post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
