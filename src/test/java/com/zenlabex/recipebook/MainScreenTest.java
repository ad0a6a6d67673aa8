/*
 * Tests RecipeActivity's main screen against the served config and recipe pages: startup, the
 * paged grid, the random recipe card, the drawer, favourites, search, the column switch, the
 * shopping list dialog, offline start, back handling, the blogger prompt and ads. It also holds
 * the static helpers that MainScreenRulesTest imports. launch builds and resumes the activity, and
 * loaded waits until the grid, the loading view and the random card have all settled. tap, next
 * and text keep the assertions short. config rewrites the served config from the file on disk, and
 * exitTrapped turns a System.exit call into a checked exception. Favourites and the shopping list
 * are seeded and read through the SETTINGS preferences.
 */
package com.zenlabex.recipebook;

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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.StubServer;

/** The main screen, one test for each of its jobs, on the stand-in server's pages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {
    /**
     * The first server's base address. Expected item, picture and search addresses are this string
     * plus a path.
     */
    static final String PVR = "https://recipes-pvr.example";
    SharedPreferences prefs;

    @Before
    public void serve() {
        Screens.serve();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
        // lastBackPressTime is static, so it survives from one test to the next. Clearing it keeps
        // an earlier back press from counting as the first half of a double press.
        RecipeActivity.lastBackPressTime = 0;
    }

    static RecipeActivity launch() {
        // setup() runs create, start and resume, so the screen has begun its config and list loads
        // by the time this returns.
        return Robolectric.buildActivity(RecipeActivity.class).setup().get();
    }

    static RecipeActivity loaded() {
        RecipeActivity a = launch();
        // Also waits for a refresh button in mainContainer, meaning the random recipe card is
        // built, not only the grid.
        Screens.until("the grid and the random recipe", () -> a.noveltyGrid != null && a.noveltyGrid.getChildCount() > 0
                && a.loadingView.getVisibility() == View.GONE && a.mainContainer.findViewById(R.id.refresh) != null);
        return a;
    }

    /** A tap, then time for its fade to end. */
    static void tap(View v) {
        // The assertion fails when the view has no click listener, since performClick then returns
        // false. The 400 ms idle lets the tap's fade finish before the test looks again.
        assertTrue(v.performClick());
        Screens.idle(400);
    }

    static Intent next(RecipeActivity a) {
        // Takes the oldest intent in the shadow's queue and removes it, so each started screen is
        // returned once. The result is null when nothing has been started.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The stand-in config with the given replacements (from, to, from, to...). */
    static void config(String... change) {
        String config;
        try {
            // The path is relative to the working directory the tests run in. An IOException
            // becomes an AssertionError, so a missing file fails the test.
            config = Files.readString(Paths.get("stubs/server/config.txt"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Pairs are applied in order, and String.replace changes every occurrence. For example,
        // config("a", "b", "b", "c") ends with each "a" as "c". An odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < change.length; i += 2) {
            config = config.replace(change[i], change[i + 1]);
        }
        // Replaces what the screen receives for config.txt; the file on disk is left unchanged.
        StubServer.override("config.txt", config);
    }

    @Test
    public void startupAppliesTheConfig() {
        RecipeActivity a = loaded();
        assertEquals(View.GONE, a.findViewById(R.id.newVersion).getVisibility());
        assertEquals(View.GONE, a.errorView.getVisibility());
        LinearLayout servers = a.findViewById(R.id.menuServerContainer);
        // The default config gives two servers, with the first one checked and its name also shown
        // on the loading panel.
        assertEquals(2, servers.getChildCount());
        RadioButton pvr = servers.getChildAt(0).findViewById(R.id.rb);
        assertEquals("Домашняя кухня", pvr.getText().toString());
        assertTrue(pvr.isChecked());
        assertFalse(((RadioButton) servers.getChildAt(1).findViewById(R.id.rb)).isChecked());
        assertEquals("Домашняя кухня", text(a.findViewById(R.id.loadingBookServerName)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.serverParentOlga).getVisibility());
        // adUnitIds is static and is filled from the config during startup.
        assertEquals("app", RecipeActivity.adUnitIds[0]);
        assertEquals("app-3", RecipeActivity.adUnitIds[3]);
    }

    @Test
    public void gridShowsThePageAndShowMoreAddsTheNext() {
        // Favourites are stored as entries joined by "~~", each with the fields server id, name,
        // path and picture joined by "##". Here borsch is stored, so its grid heart carries "+"
        // while olivie's carries "-".
        prefs.edit().putString("FAVORITES", "pvr##Борщ##/recipe/borsch##i").commit();
        RecipeActivity a = loaded();
        GridLayout grid = a.noveltyGrid;
        // Two columns with ten items per page.
        assertEquals(2, grid.getColumnCount());
        assertEquals(10, grid.getChildCount());
        View olivie = grid.getChildAt(0);
        assertEquals("Оливье", text(olivie.findViewById(R.id.name)));
        ImageView picture = olivie.findViewById(R.id.image);
        assertEquals(PVR + "/img/olivie.png", picture.getTag());
        Screens.until("the picture", () -> picture.getDrawable() != null);
        assertEquals("-", olivie.findViewById(R.id.favorite).getTag());
        assertEquals("+", grid.getChildAt(1).findViewById(R.id.favorite).getTag());
        tap(olivie);
        assertEquals(PVR + "/recipe/olivie", next(a).getStringExtra("url"));

        // The last child of mainContainer holds the show_more title. Its click adds the next page
        // to the same grid object, taking it from 10 to 20 children.
        View more = a.mainContainer.getChildAt(a.mainContainer.getChildCount() - 1).findViewById(R.id.title);
        assertEquals(a.getString(R.string.show_more), text(more));
        more.performClick();
        Screens.until("the next page", () -> grid.getChildCount() == 20 && a.loadingView.getVisibility() == View.GONE);
        assertEquals("Домашний майонез", text(grid.getChildAt(10).findViewById(R.id.name)));
    }

    @Test
    public void randomRecipeCardOpensAndRefreshes() {
        RecipeActivity a = loaded();
        // The first child of mainContainer is the random recipe block, and its grid holds a single
        // card.
        ViewGroup top = (ViewGroup) a.mainContainer.getChildAt(0);
        assertEquals(a.getString(R.string.random_recipe), text(top.findViewById(R.id.title)));
        View card = ((GridLayout) top.findViewById(R.id.grid)).getChildAt(0);
        String url = card.getTag().toString();
        assertTrue(url.startsWith(PVR + "/recipe/"));
        tap(card);
        Intent open = next(a);
        assertEquals(CardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("url"));

        // The refresh shows the card's loading view at once. When it hides again, the block must
        // still hold one card with a non-empty name.
        card.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.loading).getVisibility());
        Screens.until("the new random recipe", () -> card.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(1, ((GridLayout) top.findViewById(R.id.grid)).getChildCount());
        assertFalse(text(card.findViewById(R.id.name)).isEmpty());
    }

    @Test
    public void drawerOpensCategoriesFavouritesAndServers() {
        // Seven stored entries give five rows, and row 1 is the 1000 borsch entry, so the "other"
        // entry stored second does not appear ahead of it.
        prefs.edit().putString("FAVORITES", "pvr##Оливье##/recipe/olivie##i~~other##X##/x##i~~1000##Борщ##/recipes/borsch##i"
                + "~~pvr##A##/a##i~~pvr##B##/b##i~~pvr##C##/c##i~~pvr##D##/d##i").commit();
        RecipeActivity a = loaded();
        LinearLayout categories = a.findViewById(R.id.menuCategoryContainer);
        View snacks = categories.getChildAt(0);
        assertEquals("Закуски", text(snacks.findViewById(R.id.name)));
        LinearLayout subs = snacks.findViewById(R.id.container);
        assertEquals(2, subs.getChildCount());
        // The expander is the second child of the name's parent; its text becomes "-" while the
        // sub-list is open.
        TextView expander = (TextView) ((ViewGroup) snacks.findViewById(R.id.name).getParent()).getChildAt(1);
        tap(expander);
        assertEquals(View.VISIBLE, subs.getVisibility());
        assertEquals("-", text(expander));
        tap(expander);
        assertEquals(View.GONE, subs.getVisibility());
        // A subcategory tap opens ListActivity with a full category address, the shown name as
        // "value" and "category" as "type".
        tap(subs.getChildAt(0));
        Intent list = next(a);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(PVR + "/category/salaty", list.getStringExtra("url"));
        assertEquals("Салаты", list.getStringExtra("value"));
        assertEquals("category", list.getStringExtra("type"));

        // The category title toggles the visibility of the whole category list.
        tap(a.findViewById(R.id.menuCategoryTitle));
        assertEquals(View.GONE, categories.getVisibility());
        tap(a.findViewById(R.id.menuCategoryTitle));
        assertEquals(View.VISIBLE, categories.getVisibility());

        LinearLayout favourites = a.findViewById(R.id.menuFavoritesContainer);
        assertEquals(5, favourites.getChildCount());
        assertEquals("Борщ", text(favourites.getChildAt(1).findViewById(R.id.name)));
        tap(favourites.getChildAt(1).findViewById(R.id.name));
        Intent card = next(a);
        assertEquals("https://recipes-1000.example/recipes/borsch", card.getStringExtra("url"));
        // The card receives the full stored entry as "info". Its "url" is the 1000 server's host
        // plus the stored path.
        assertEquals("1000##Борщ##/recipes/borsch##i", card.getStringExtra("info"));
        ViewGroup menu = (ViewGroup) favourites.getParent();
        // The view just after the favourites container in the menu opens the list with type
        // "favorite".
        tap(menu.getChildAt(menu.indexOfChild(favourites) + 1));
        assertEquals("favorite", next(a).getStringExtra("type"));

        LinearLayout servers = a.findViewById(R.id.menuServerContainer);
        RadioButton other = servers.getChildAt(1).findViewById(R.id.rb);
        // Picking the other server stores its id and starts RecipeActivity again, finishing this
        // instance.
        tap(other);
        assertEquals("1000", prefs.getString("SERVER ID", ""));
        assertEquals(RecipeActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteToggleOnAGridItem() {
        RecipeActivity a = loaded();
        // New favourites go to the front, so tapping olivie and then borsch stores borsch first,
        // then olivie. The picture field holds the full picture address.
        View olivie = a.noveltyGrid.getChildAt(0).findViewById(R.id.favorite);
        tap(olivie);
        tap(a.noveltyGrid.getChildAt(1).findViewById(R.id.favorite));
        String o = "pvr##Оливье##/recipe/olivie##" + PVR + "/img/olivie.png";
        String b = "pvr##Борщ##/recipe/borsch##" + PVR + "/img/borsch.png";
        assertEquals(b + "~~" + o, prefs.getString("FAVORITES", ""));
        assertEquals("+", olivie.getTag());
        LinearLayout menu = a.findViewById(R.id.menuFavoritesContainer);
        assertEquals("Борщ", text(menu.getChildAt(0).findViewById(R.id.name)));
        assertEquals(PVR + "/recipe/borsch", menu.getChildAt(0).findViewById(R.id.name).getTag());
        // A second tap removes only olivie's entry; the tag returns to "-" and the menu is left
        // with one row.
        tap(olivie);
        assertEquals(b, prefs.getString("FAVORITES", ""));
        assertEquals("-", olivie.getTag());
        assertEquals(1, menu.getChildCount());
    }

    @Test
    public void searchFieldOpensTheSearchList() {
        RecipeActivity a = loaded();
        // The third child of cardTopPanel is the search button. With an empty field it starts
        // nothing.
        View find = ((ViewGroup) a.findViewById(R.id.cardTopPanel)).getChildAt(2);
        tap(find);
        assertNull(next(a));
        a.searchField.setText("салат");
        tap(find);
        Intent search = next(a);
        assertEquals(ListActivity.class.getName(), search.getComponent().getClassName());
        // The address is PVR plus "/search?q=" plus the text exactly as typed. The field is
        // cleared once the list has been started.
        assertEquals(PVR + "/search?q=салат", search.getStringExtra("url"));
        assertEquals("салат", search.getStringExtra("value"));
        assertEquals("search", search.getStringExtra("type"));
        assertEquals("", a.searchField.getText().toString());
    }

    @Test
    public void tableTypeSwitchesColumnsAndIsKept() {
        RecipeActivity a = loaded();
        View grid = a.noveltyGrid;
        // rightTop switches TABLE TYPE MAIN between "1" and "2" and rebuilds the grid. A fresh
        // launch keeps the stored single column.
        tap(a.findViewById(R.id.rightTop));
        assertEquals("1", prefs.getString("TABLE TYPE MAIN", ""));
        Screens.until("the reload", () -> a.noveltyGrid != grid && a.noveltyGrid.getChildCount() == 10
                && a.loadingView.getVisibility() == View.GONE);
        assertEquals(1, a.noveltyGrid.getColumnCount());
        assertEquals(1, loaded().noveltyGrid.getColumnCount());
        tap(a.findViewById(R.id.rightTop));
        assertEquals("2", prefs.getString("TABLE TYPE MAIN", ""));
    }

    @Test
    public void shoppingListDialog() {
        // The shopping list is stored as items joined by "##". Added items go to the front, and
        // rows are numbered from 1.
        prefs.edit().putString("SHOPPING LIST VALUE", "Яйца##Соль").commit();
        RecipeActivity a = loaded();
        tap(a.findViewById(R.id.slistClick));
        Dialog list = a.shoppingDialog;
        LinearLayout rows = list.findViewById(R.id.container);
        assertEquals(2, rows.getChildCount());
        tap(list.findViewById(R.id.add));
        // Confirming an empty name adds nothing and only shows a toast.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.addClick));
        assertEquals(a.getString(R.string.the_name_cannot_be_empty_item_not_added), ShadowToast.getTextOfLatestToast());
        tap(list.findViewById(R.id.add));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("Молоко");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.addClick));
        assertEquals("Молоко##Яйца##Соль", prefs.getString("SHOPPING LIST VALUE", ""));
        assertEquals("3", text(rows.getChildAt(2).findViewById(R.id.num)));

        tap(list.findViewById(R.id.edit));
        // Edit mode shows the row checkboxes. Deleting the checked egg row removes it from both
        // the stored value and the rows.
        CheckBox egg = rows.getChildAt(1).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, egg.getVisibility());
        egg.performClick();
        tap(list.findViewById(R.id.delete));
        assertEquals("Молоко##Соль", prefs.getString("SHOPPING LIST VALUE", ""));
        assertEquals("Соль", text(rows.getChildAt(1).findViewById(R.id.title)));

        // The share button is the second child of addFrame. The first tap comes while edit mode is
        // on and is checked only for resetting edit's tag to "-"; the chooser is awaited after the
        // second tap.
        View share = ((ViewGroup) list.findViewById(R.id.addFrame)).getChildAt(1);
        tap(share);
        assertEquals("-", list.findViewById(R.id.edit).getTag());
        tap(share);
        Screens.until("the share", () -> a.loadingView.getVisibility() == View.GONE);
        Intent chooser = next(a);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // With the picture blocked, the share ends with the loading view hidden and no chooser
        // started.
        Screens.blockSharePicture(a);
        tap(share);
        Screens.until("the failed share", () -> a.loadingView.getVisibility() == View.GONE);
        Screens.idle(200);
        assertNull(next(a));

        tap(list.findViewById(R.id.edit));
        tap(list.findViewById(R.id.checkboxAll));
        tap(list.findViewById(R.id.delete));
        // The default "x" shows that the key is still present but holds an empty string once
        // everything is deleted.
        assertEquals("", prefs.getString("SHOPPING LIST VALUE", "x"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void noConnectionShowsTheBookErrorAndItsRetryLoads() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // The network is removed before launch, so startup stops at the errorBook panel. Its
        // button hides the panel and loads the grid once the network is back.
        network.setActiveNetworkInfo(null);
        RecipeActivity a = launch();
        View book = a.findViewById(R.id.errorBook);
        assertEquals(View.VISIBLE, book.getVisibility());
        assertEquals(a.getString(R.string.error_internet_connection), text(book.findViewById(R.id.errorBookMessage)));
        network.setActiveNetworkInfo(connected);
        tap(book.findViewById(R.id.errorBookButton));
        assertEquals(View.GONE, book.getVisibility());
        Screens.until("the grid", () -> a.noveltyGrid != null && a.noveltyGrid.getChildCount() > 0);
    }

    @Test
    public void backClosesTheDrawerThenTwiceExits() {
        RecipeActivity a = loaded();
        // The first child of cardTopPanel opens the drawer. settle then runs its slide so that
        // isDrawerOpen reports the end state.
        tap(((ViewGroup) a.findViewById(R.id.cardTopPanel)).getChildAt(0));
        settle(a);
        assertTrue(a.drawer.isDrawerOpen(GravityCompat.START));
        // A back press with the drawer open only closes the drawer and shows no toast.
        a.onBackPressed();
        settle(a);
        assertFalse(a.drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());
        a.onBackPressed();
        assertEquals(a.getString(R.string.press_once_again_for_exit), ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the first press expire, so the next press only warns again. A
        // further press right after that one exits with status 0.
        Screens.idle(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        exitTrapped(a::onBackPressed);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bloggerEntryAndTheNewVideoPrompt() {
        RecipeActivity a = loaded();
        // The blogger entry opens a screen with type "marta". The olgaNewVideo prompt is shown
        // because no video id is stored yet.
        tap(a.findViewById(R.id.olgaClick));
        assertEquals("marta", next(a).getStringExtra("type"));
        ViewGroup prompt = a.findViewById(R.id.olgaNewVideo);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The prompt's third child dismisses it and stores the config's video id, so the next
        // launch keeps the prompt hidden.
        tap(prompt.getChildAt(2));
        assertEquals(View.GONE, prompt.getVisibility());
        assertNull(next(a));
        assertEquals("kbVideo0001", prefs.getString("NEW VIDEO ID", ""));
        assertEquals(View.GONE, loaded().findViewById(R.id.olgaNewVideo).getVisibility());

        // A new id in the config brings the prompt back. olgaNewVideoGo stores that id and opens
        // the same screen.
        config("kbVideo0001", "kbVideo0002");
        RecipeActivity b = loaded();
        tap(b.findViewById(R.id.olgaNewVideoGo));
        assertEquals("kbVideo0002", prefs.getString("NEW VIDEO ID", ""));
        assertEquals("marta", next(b).getStringExtra("type"));
    }

    @Test
    public void adsShowTheStartInterstitialAndTheBanner() {
        // The controller is kept so the test can pause and resume the activity; the banner is
        // checked only after that cycle.
        ActivityController<RecipeActivity> controller = Robolectric.buildActivity(RecipeActivity.class).setup();
        RecipeActivity a = controller.get();
        Screens.until("the grid", () -> a.noveltyGrid != null && a.loadingView.getVisibility() == View.GONE);
        // The start interstitial records "shown" under AD STATUS.
        assertEquals("shown", prefs.getString("AD STATUS", ""));
        controller.pause().resume();
        Screens.idle(100);
        ViewGroup banner = (ViewGroup) a.bannerParent.getChildAt(0);
        assertTrue(banner instanceof BannerAdView);
        assertEquals("Реклама", text(banner.getChildAt(0)));
    }

    /** Lets the drawer's slide run (a screen would draw it). */
    static void settle(RecipeActivity a) {
        // Thirty rounds of computeScroll with 20 ms idles give the drawer about 600 ms to slide,
        // since nothing draws the view to drive the scroll.
        for (int i = 0; i < 30; i++) {
            a.drawer.computeScroll();
            Screens.idle(20);
        }
    }

    /** Runs an action that ends the process, with the exit turned into an exception. */
    @SuppressWarnings("removal")
    static void exitTrapped(Runnable action) {
        // This manager allows every permission check, including the later reset to null. Only
        // checkExit is blocked, so System.exit throws with its status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // The exit must use status 0. If the action returns without exiting, nothing here
            // fails.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Always removes the manager so later code can exit normally.
            System.setSecurityManager(null);
        }
    }
}
