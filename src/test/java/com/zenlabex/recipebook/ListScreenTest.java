/*
 * Covers the recipe list screen reached from the main screen: category pages, site search,
 * favourites, errors, the layout switch, paging and back. The static helpers here are also used by
 * the blogger list test. open() starts the main screen, waits for it to load, performs a tap, and
 * builds ListActivity from the intent that tap started. tap() finds a view by its declared
 * android:onClick method name, cards counts adapter items and card reaches laid-out rows. The
 * recipe site is chosen by the "SERVER ID" preference set before opening, and favourites are kept
 * in the "FAVORITES" preference.
 */
package com.zenlabex.recipebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListScreenTest {
    /**
     * Favourite entries have the form "site##title##path##image" and are joined by "~~"; a card
     * opens the site's address plus the path and passes the whole entry as the info extra.
     */
    static final String OLIVIE = "pvr##Оливье##/recipe/olivie##https://recipes-pvr.example/img/olivie.png",
            BORSCH = "pvr##Борщ##/recipe/borsch##https://recipes-pvr.example/img/borsch.png";

    @Before
    public void serve() {
        Screens.serve();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /** Starts the main screen, taps there and opens the list with the intent the main screen started. */
    static ListActivity open(Consumer<RecipeActivity> tap) {
        // setup() runs create, start and resume, so the main screen begins loading its content.
        RecipeActivity main = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        Screens.until("the main screen", () -> main.noveltyGrid != null && main.noveltyGrid.getChildCount() > 0
                && main.loadingView.getVisibility() == View.GONE);
        tap.accept(main);
        // The list receives exactly the intent the main screen started.
        return Robolectric.buildActivity(ListActivity.class, started(main)).setup().get();
    }

    static Intent started(android.app.Activity activity) {
        // The one-element array lets the lambda hand out the intent; getNextStartedActivity
        // removes it from the queue, so each call returns the next start.
        Intent[] next = {null};
        Screens.until("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view whose android:onClick names the handler. */
    static View handler(View view, String name) {
        // Views wired through android:onClick get the framework's DeclaredOnClickListener, whose
        // private mMethodName is read here by reflection; a view is checked before its children,
        // and null means no match.
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && name.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = handler(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(android.app.Activity activity, String name) {
        // Searches the whole window; an unknown name returns null, and the click then throws and
        // fails the test.
        handler(activity.getWindow().getDecorView(), name).performClick();
    }

    static void loaded(ListActivity list) {
        // A hidden loading view alone is not enough; at least one row must be laid out.
        Screens.until("the list", () -> list.loadingView.getVisibility() == View.GONE && list.recipeRecycler.getChildCount() > 0);
    }

    static void category(RecipeActivity main) {
        ((ViewGroup) main.findViewById(R.id.menuCategoryContainer)).getChildAt(0).findViewById(R.id.name).performClick();
    }

    static int cards(RecyclerView recycler) {
        // Counts every adapter item, while card only reaches rows that are laid out and throws for
        // any other.
        return recycler.getAdapter().getItemCount();
    }

    static View card(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void categoryPvrPagesOnReachingTheEndAndCardOpensTheRecipe() {
        ListActivity list = open(ListScreenTest::category);
        loaded(list);
        assertEquals("Категория: Закуски", text(list.findViewById(R.id.titleET)));
        card(list.recipeRecycler, 0).performClick();
        Intent recipe = started(list);
        assertEquals(CardActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("https://recipes-pvr.example/recipe/olivie", recipe.getStringExtra("url"));
        // Opening a card that is not a favourite passes an empty info extra.
        assertEquals("", recipe.getStringExtra("info"));

        // After 500 ms without scrolling there is still one page of 10; reaching the last card
        // loads the next 10.
        Screens.idle(500);
        assertEquals(10, cards(list.recipeRecycler));
        list.recipeRecycler.smoothScrollToPosition(9);
        Screens.until("the next page", () -> cards(list.recipeRecycler) == 20);
    }

    @Test
    public void category1000AsksForTheNextPageAtOnceWhileFewerThan11Cards() {
        // The server is chosen before the main screen is created, so both screens use it.
        prefs().edit().putString("SERVER ID", "1000").commit();
        ListActivity list = open(ListScreenTest::category);
        // 21 recipes, 10 a page: the second page comes without scrolling, the third does not.
        Screens.until("the second page", () -> cards(list.recipeRecycler) == 20);
        // Idling a further second shows that the third page is not fetched while 20 cards are
        // present.
        Screens.idle(1000);
        assertEquals(20, cards(list.recipeRecycler));
        assertEquals("Оливье", text(card(list.recipeRecycler, 0).findViewById(R.id.name)));
    }

    @Test
    public void search1000ListsTheSiteResultsOrTellsNothingFound() {
        prefs().edit().putString("SERVER ID", "1000").commit();
        ListActivity list = open(main -> {
            main.searchField.setText("салат");
            tap(main, "Search_Intent");
        });
        loaded(list);
        assertEquals(4, cards(list.recipeRecycler));
        // Each card's tag holds its recipe address.
        assertEquals("https://recipes-1000.example/recipes/grecheskiy", card(list.recipeRecycler, 0).getTag());

        list.searchEditText.setText("zzz");
        tap(list, "Search");
        Screens.until("the empty result", () -> list.errorView.getVisibility() == View.VISIBLE);
        assertEquals("Ничего не найдено", text(list.findViewById(R.id.errorMsg)));
        assertEquals(View.GONE, list.findViewById(R.id.errorButton).getVisibility());
    }

    @Test
    public void searchListPagesAndSearchesAgainFromTheField() {
        ListActivity list = open(main -> {
            main.searchField.setText("а");
            tap(main, "Search_Intent");
        });
        loaded(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchFL).getVisibility());
        assertEquals("а", list.searchEditText.getText().toString());
        assertEquals(10, cards(list.recipeRecycler));
        list.recipeRecycler.smoothScrollToPosition(9);
        Screens.until("the next page", () -> cards(list.recipeRecycler) == 20);

        list.searchEditText.setText("салат");
        tap(list, "Search");
        Screens.until("the new search", () -> cards(list.recipeRecycler) == 4);
        assertTrue(text(card(list.recipeRecycler, 0).findViewById(R.id.name)).toLowerCase().contains("салат"));

        list.searchEditText.setText("zzz");
        tap(list, "Search");
        Screens.until("the empty result", () -> list.errorView.getVisibility() == View.VISIBLE);
        // This server's empty search shows "Список пуст" rather than the message server 1000
        // gives, again without the retry button.
        assertEquals("Список пуст", text(list.findViewById(R.id.errorMsg)));
        assertEquals(View.GONE, list.findViewById(R.id.errorButton).getVisibility());
    }

    @Test
    public void favouritesOpenWithTheirEntryFadeWhenRemovedAndClearAfterConfirmation() {
        // An entry from site 1000, while the default site stays selected.
        String other = "1000##Борщ##/recipes/borsch##https://recipes-1000.example/img/borsch.png";
        prefs().edit().putString("FAVORITES", OLIVIE + "~~" + BORSCH + "~~" + other).commit();
        ListActivity list = open(main -> tap(main, "Favorite_Intent"));
        loaded(list);
        assertEquals("Избранное", text(list.findViewById(R.id.titleET)));
        assertEquals(3, cards(list.recipeRecycler));
        card(list.recipeRecycler, 0).performClick();
        Intent recipe = started(list);
        assertEquals("https://recipes-pvr.example/recipe/olivie", recipe.getStringExtra("url"));
        assertEquals(OLIVIE, recipe.getStringExtra("info"));

        View borsch = card(list.recipeRecycler, 1);
        // Removing a favourite updates the preference at once, fades the card with an alpha
        // animation and leaves it without a click listener.
        borsch.findViewById(R.id.favorite).performClick();
        assertTrue(borsch.getAnimation() instanceof AlphaAnimation);
        assertTrue(!borsch.hasOnClickListeners());
        assertEquals(OLIVIE + "~~" + other, prefs().getString("FAVORITES", null));
        card(list.recipeRecycler, 2).findViewById(R.id.favorite).performClick(); // from the site not chosen
        assertEquals(OLIVIE, prefs().getString("FAVORITES", null));

        // Clear_List only opens a confirmation dialog; the preference keeps its value until the
        // positive button is pressed, after which the empty message shows and the clear button
        // hides.
        tap(list, "Clear_List");
        assertEquals(OLIVIE, prefs().getString("FAVORITES", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("", prefs().getString("FAVORITES", null));
        assertEquals("Список пуст", text(list.findViewById(R.id.errorMsg)));
        assertEquals(View.GONE, list.findViewById(R.id.clearList).getVisibility());
    }

    @Test
    public void errorRetryTableTypeRefreshMoveToTopAndBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the failing load.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ListActivity list = open(main -> {
            category(main);
            // Going offline inside the tap, after the main screen has loaded but before the list
            // is built, makes the list's first load fail.
            shadowOf(connectivity).setActiveNetworkInfo(null);
        });
        assertEquals(View.VISIBLE, list.errorView.getVisibility());
        assertEquals("Нет подключения к интернету", text(list.findViewById(R.id.errorMsg)));
        assertEquals("Нет подключения к интернету", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the connection is back, the retry button reloads the list.
        list.findViewById(R.id.errorButton).performClick();
        loaded(list);
        assertEquals(View.GONE, list.errorView.getVisibility());

        // Switches to the one-column layout, saved as "1" under "TABLE TYPE LIST".
        tap(list, "Table_Type_Click");
        loaded(list);
        assertEquals("1", prefs().getString("TABLE TYPE LIST", null));
        assertEquals(1, ((GridLayoutManager) list.recipeRecycler.getLayoutManager()).getSpanCount());

        list.recipeRecycler.smoothScrollToPosition(9);
        Screens.until("the next page", () -> cards(list.recipeRecycler) == 20);
        // Once the list has paged, the move-to-top button shows, and clicking it scrolls until the
        // list can no longer move up.
        assertEquals(View.VISIBLE, list.moveToTopView.getVisibility());
        list.moveToTopView.performClick();
        Screens.until("the top", () -> !list.recipeRecycler.canScrollVertically(-1));

        // Refresh starts over from the first page of 10 cards.
        tap(list, "Refresh");
        loaded(list);
        assertEquals(10, cards(list.recipeRecycler));

        // The declared back handler finishes the screen.
        tap(list, "On_Back");
        assertTrue(list.isFinishing());
    }
}
