/*
 * The start of the app, the host's part only: starts the stand-in server (host.StubServer),
 * launches RecipeActivity (the launcher activity) in Robolectric, runs its main looper until the
 * main screen has loaded, prints the screen's visible text (and the drawer's) and writes a
 * picture of it to target/main-screen.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * (not named *Test, so the ordinary test run leaves it out).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenlabex.recipebook.R;
import com.zenlabex.recipebook.RecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    static final int STEP_MS = 50;

    @Test
    public void launch() throws Exception {
        StubServer.start();
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class).setup().get();

        // The app's tasks run on background threads and report through the main looper.
        int waited = 0;
        while (!loaded(activity) && waited < 60_000) {
            waited += idle(STEP_MS);
        }
        // Then give the pictures time to arrive.
        for (int picturesWaited = 0; picturesWaited < 2_000
                || !picturesShown(activity.mainContainer) && picturesWaited < 10_000; ) {
            picturesWaited += idle(STEP_MS);
        }

        System.out.println(loaded(activity) ? "Main screen loaded after " + waited + " ms"
                : "Main screen NOT loaded after " + waited + " ms");
        View decor = activity.getWindow().getDecorView();
        List<String> text = new ArrayList<>();
        collect(decor, text);
        System.out.println("---- main screen: visible text ----");
        text.forEach(System.out::println);
        for (int i = 0; i < activity.drawer.getChildCount(); i++) {
            View child = activity.drawer.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0) {
                List<String> drawerText = new ArrayList<>();
                collectChildren(child, drawerText);
                System.out.println("---- drawer (closed): text ----");
                drawerText.forEach(System.out::println);
            }
        }
        File png = new File("target", "main-screen.png");
        write(decor, png);
        System.out.println("---- picture: " + png.getAbsolutePath() + " ----");
    }

    /** Runs the main looper for a while, in step with the real clock; returns the time spent. */
    static int idle(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
        return ms;
    }

    /** The grid is filled and the loading view gone, or an error shows. */
    static boolean loaded(RecipeActivity activity) {
        boolean grid = activity.noveltyGrid != null && activity.noveltyGrid.getChildCount() > 0
                && activity.loadingView.getVisibility() == View.GONE;
        return grid || activity.errorView.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.errorBook).getVisibility() == View.VISIBLE;
    }

    /** Every shown picture that has a URL tag has its image. */
    static boolean picturesShown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ImageView && view.getTag() instanceof String && ((String) view.getTag()).startsWith("http")) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            collectChildren(view, out);
        }
    }

    static void collectChildren(View view, List<String> out) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().replace('\n', ' ').trim();
            if (!text.isEmpty()) {
                out.add(text);
            } else if (view instanceof EditText && textView.getHint() != null) {
                out.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void write(View decor, File file) throws Exception {
        int width = decor.getWidth(), height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = decor.getResources().getDisplayMetrics().widthPixels;
            height = decor.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
