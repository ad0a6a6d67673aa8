/*
 * Drives RecipeActivity through altered server configs and checks the startup branch each one
 * takes: a status that is not enabled, a version gate, disabled servers, the second site's layout,
 * list load failures and the blogger block. Each test rewrites the served config with
 * MainScreenTest.config before launching. It then uses settled() when it expects an error panel or
 * dialog, and MainScreenTest.loaded() when it expects the grid. The launch, tap, intent and text
 * helpers come from MainScreenTest by static import, so both classes share one way of driving the
 * screen.
 */
package com.zenlabex.recipebook;

import static com.zenlabex.recipebook.MainScreenTest.config;
import static com.zenlabex.recipebook.MainScreenTest.launch;
import static com.zenlabex.recipebook.MainScreenTest.loaded;
import static com.zenlabex.recipebook.MainScreenTest.next;
import static com.zenlabex.recipebook.MainScreenTest.tap;
import static com.zenlabex.recipebook.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.StubServer;

/** The main screen's rules: the config's status, version and server branches, the second site, errors. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenRulesTest {
    /**
     * The page address both the blocking dialog's positive button and the newVersion banner must
     * open, as the data string of an ACTION_VIEW intent.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.zenlabex.recipebook";
    SharedPreferences prefs;

    @Before
    public void serve() {
        // Runs before each test, so every test starts from the pages Screens.serve sets up rather
        // than from an earlier test's overrides.
        Screens.serve();
        // Mode 0 is MODE_PRIVATE; this is the same SETTINGS file the tests seed with SERVER ID and
        // TABLE TYPE MAIN before launching.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
    }

    static RecipeActivity settled() {
        // Launches the screen and waits for whichever end state comes first: errorView, the
        // errorBook panel, or any dialog. Branches that never build a grid need this, because
        // loaded() would wait for a grid that never appears.
        RecipeActivity a = launch();
        Screens.until("the check", () -> a.errorView.getVisibility() == View.VISIBLE
                || a.findViewById(R.id.errorBook).getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        return a;
    }

    @Test
    public void statusNotEnableOrUnknownShowsAnErrorWithRetry() {
        // Rewrites every "##enable##" in the config to "##not enable##"; this status must give the
        // plain errorView with the temporarily unavailable message.
        config("##enable##", "##not enable##");
        RecipeActivity a = settled();
        assertEquals(View.VISIBLE, a.errorView.getVisibility());
        assertEquals(a.getString(R.string.service_is_temporarily_unavailable), text(a.findViewById(R.id.errorMsg)));
        // Restores the served config before the retry, so the retry runs a normal startup and the
        // grid fills.
        Screens.serve();
        tap(a.findViewById(R.id.errorButton));
        Screens.until("the grid", () -> a.noveltyGrid != null && a.noveltyGrid.getChildCount() > 0);

        // The "##off##" status takes a different path from the one above: it shows the errorBook
        // panel with the same message, and no grid is ever built.
        config("##enable##", "##off##");
        RecipeActivity b = settled();
        assertEquals(View.VISIBLE, b.findViewById(R.id.errorBook).getVisibility());
        assertEquals(a.getString(R.string.service_is_temporarily_unavailable), text(b.findViewById(R.id.errorBookMessage)));
        assertNull(b.noveltyGrid);
    }

    @Test
    public void versionBelowMinimumBlocksAndBelowNewestShowsTheBanner() {
        // Both version fields are rewritten so the first launch takes the blocking branch: a
        // dialog that cannot be cancelled, and no grid.
        config("1.00##1.09", "1.10##1.10");
        RecipeActivity a = settled();
        // Gives the dialog time to come up before it is read.
        Screens.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(a.getString(R.string.a_new_version_message), text(dialog.findViewById(R.id.title)));
        assertNull(a.noveltyGrid);
        // The negative button ends the process with status 0, which exitTrapped turns into an
        // exception. The activity finishes and starts nothing.
        MainScreenTest.exitTrapped(() -> dialog.findViewById(R.id.negativeButton).performClick());
        assertTrue(a.isFinishing());
        assertNull(next(a));
        // The positive button also runs under exitTrapped, and it must have started the view
        // intent for STORE before it exits.
        MainScreenTest.exitTrapped(() -> dialog.findViewById(R.id.positiveButton).performClick());
        Intent store = next(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        // Only the second field changes this time, so startup gets past the gate and loads the
        // grid, with the newVersion banner shown and linked to the same page.
        config("1.00##1.09", "1.00##1.10");
        RecipeActivity b = loaded();
        assertEquals(View.VISIBLE, b.findViewById(R.id.newVersion).getVisibility());
        tap(b.findViewById(R.id.newVersionClick));
        assertEquals(STORE, next(b).getDataString());
    }

    @Test
    public void disabledServersAreLeftOutAndNoneEnabledIsAnError() {
        // Selects the 1000 server and then disables it in the config. The test expects the menu to
        // list only the remaining server, checked, and the grid to be built on PVR addresses.
        prefs.edit().putString("SERVER ID", "1000").commit();
        config("1000--true", "1000--false");
        RecipeActivity a = loaded();
        LinearLayout servers = a.findViewById(R.id.menuServerContainer);
        assertEquals(1, servers.getChildCount());
        assertTrue(((RadioButton) servers.getChildAt(0).findViewById(R.id.rb)).isChecked());
        assertEquals(MainScreenTest.PVR + "/recipe/olivie", a.noveltyGrid.getChildAt(0).getTag());

        // With both servers disabled, the error reads no_enable_server. Its button restarts
        // RecipeActivity with FLAG_ACTIVITY_CLEAR_TOP set, which the bit test checks.
        config("pvr--true", "pvr--false", "1000--true", "1000--false");
        RecipeActivity b = settled();
        assertEquals(b.getString(R.string.no_enable_server), text(b.findViewById(R.id.errorMsg)));
        tap(b.findViewById(R.id.errorButton));
        Intent restart = next(b);
        assertEquals(RecipeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void secondSiteInOneColumnWithItsFixedCategories() {
        // Every category, the last one too, holds just this recipe, and the random recipe may come from any.
        StubServer.override("recipes.txt", "olivie | zakuski salaty buterbrodj supj vtoroe-bludo garnirj sousj vjpechka "
                + "retsept-testa desert tortj dlya-tortov napitki molochnye-produkty-domashnie domashnie-zagotovki | Оливье\nСалат\n");
        // SERVER ID 1000 selects the second site, and TABLE TYPE MAIN "1" asks for a single-column
        // grid.
        prefs.edit().putString("SERVER ID", "1000").putString("TABLE TYPE MAIN", "1").commit();
        RecipeActivity a = loaded();
        LinearLayout servers = a.findViewById(R.id.menuServerContainer);
        // The 1000 server is the second row in the server menu, so row 1 must be the checked one.
        assertTrue(((RadioButton) servers.getChildAt(1).findViewById(R.id.rb)).isChecked());
        assertEquals(1, a.noveltyGrid.getColumnCount());
        View olivie = a.noveltyGrid.getChildAt(0);
        // On this site, item addresses are built as host plus "/recipes/" plus the slug, and
        // pictures as host plus "/img/" plus the slug plus ".png".
        assertEquals("https://recipes-1000.example/recipes/olivie", olivie.getTag());
        assertEquals("https://recipes-1000.example/img/olivie.png", olivie.findViewById(R.id.image).getTag());
        assertEquals(2, a.mainContainer.getChildCount());
        LinearLayout categories = a.findViewById(R.id.menuCategoryContainer);
        // Fifteen rows, one for each of the fifteen category slugs that the override above
        // attaches to the recipe.
        assertEquals(15, categories.getChildCount());
        tap(categories.getChildAt(0).findViewById(R.id.name));
        assertEquals("https://recipes-1000.example/catalog/zakuski", next(a).getStringExtra("url"));
        // The random card is the parent of the click view in the first child of mainContainer.
        // Each refresh must still land on olivie, since it is the only recipe in every category.
        View random = (View) a.mainContainer.getChildAt(0).findViewById(R.id.click).getParent();
        for (int i = 0; i < 3; i++) {
            assertEquals("https://recipes-1000.example/recipes/olivie", random.getTag());
            random.findViewById(R.id.refresh).performClick();
            Screens.until("the new random recipe", () -> random.findViewById(R.id.loading).getVisibility() == View.GONE);
        }
    }

    @Test
    public void listLoadErrors() {
        RecipeActivity a = loaded();
        ConnectivityManager manager = a.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, tapping rightTop triggers a reload that fails. The failure must
        // show the internet error both in errorMsg and as a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        View grid = a.noveltyGrid;
        tap(a.findViewById(R.id.rightTop));
        String noNet = a.getString(R.string.error_internet_connection);
        assertEquals(noNet, text(a.findViewById(R.id.errorMsg)));
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(connected);
        tap(a.findViewById(R.id.errorButton));
        // The reload has only succeeded once noveltyGrid is a new object, not the one saved before
        // the tap.
        Screens.until("the reload", () -> a.noveltyGrid != grid && a.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.errorView.getVisibility());

        // Points the config's PVR entry at a "/none" path so the list fetch fails. The result is
        // error_loading, and the retry button stays visible.
        config("##" + MainScreenTest.PVR + "##", "##" + MainScreenTest.PVR + "/none##");
        RecipeActivity b = settled();
        assertEquals(b.getString(R.string.error_loading), text(b.findViewById(R.id.errorMsg)));
        assertEquals(View.VISIBLE, b.findViewById(R.id.errorButton).getVisibility());

        Screens.serve();
        // An empty recipe list is not treated as a load error: it shows the_list_is_empty and
        // hides the retry button.
        StubServer.override("recipes.txt", "");
        RecipeActivity c = settled();
        assertEquals(c.getString(R.string.the_list_is_empty), text(c.findViewById(R.id.errorMsg)));
        assertEquals(View.GONE, c.findViewById(R.id.errorButton).getVisibility());
    }

    @Test
    public void bloggerBlockWithAMessageOrHidden() {
        // A "msg--" entry makes the blogger tap show the text after "--" as a toast, without
        // starting any screen.
        config("##list##", "##msg--Скоро##");
        RecipeActivity a = loaded();
        tap(a.findViewById(R.id.olgaClick));
        assertEquals("Скоро", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        // Switching the blogger flag to false hides the whole serverParentOlga block.
        config("blogger##true", "blogger##false");
        assertEquals(View.GONE, loaded().findViewById(R.id.serverParentOlga).getVisibility());
    }
}
