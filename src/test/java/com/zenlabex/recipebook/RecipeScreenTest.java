/*
 * Opens recipes from the main screen in CardActivity and checks what it shows and does: the recipe
 * parsed from each site's page, the ingredient and shopping list flows, step marking, favourites,
 * sharing as a picture, and the offline and load errors. Each test launches RecipeActivity with
 * main(), taps an item, and passes open() the intent it started to build the card screen. The
 * SETTINGS preferences are read and seeded through prefs(), list() and the favourites string.
 * rows, marks and assertShared turn the card's views into short strings or checks. Page overrides
 * through StubServer let one test feed the card its own HTML.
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
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.StubServer;

/**
 * Turns off Robolectric's Conscrypt provider for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecipeScreenTest {
    @Before
    public void serve() {
        Screens.serve();
    }

    static SharedPreferences prefs() {
        // Looks the file up on each call; tests write through it both before and after launching
        // screens.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
    }

    static RecipeActivity main() {
        RecipeActivity main = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        // Waits only for a filled grid with the loading view hidden, not for the random card as
        // MainScreenTest.loaded does.
        Screens.until("the grid", () -> main.noveltyGrid != null && main.noveltyGrid.getChildCount() > 0
                && main.loadingView.getVisibility() == View.GONE);
        return main;
    }

    /** Taps a recipe on the main screen and opens the screen it starts. */
    static CardActivity open(RecipeActivity main, View item) {
        item.performClick();
        // The one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable. Each check removes an intent from the queue, and the first non-null one
        // is kept.
        Intent[] started = {null};
        Screens.until("the recipe intent", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The card screen is built with the exact intent the main screen started, so its url and
        // info extras are the real ones.
        CardActivity card = Robolectric.buildActivity(CardActivity.class, started[0]).setup().get();
        Screens.until("the recipe", () -> card.loadingView.getVisibility() == View.GONE);
        return card;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void pvrRecipePage() {
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        assertEquals("Оливье", text(card.containerCard, R.id.name));
        assertEquals("Праздничный салат с картофелем, колбасой и горошком", text(card.containerCard, R.id.description));
        assertEquals("Салат вкуснее, если дать ему постоять час в холодильнике", text(card.containerCard, R.id.description2));
        assertEquals("https://recipes-pvr.example/img/olivie.png", card.recipeImage.getTag());
        // The olivie page gives three ingredient rows and two steps. A step's number is child 2 of
        // the step row's first child, and its text and picture are found by the tags "text" and
        // "image".
        assertEquals(3, card.containerIngredient.getChildCount());
        assertEquals("Варёная колбаса — 300 г", text(card.containerIngredient.getChildAt(1), R.id.title));
        ViewGroup steps = (ViewGroup) card.blockSteps;
        assertEquals(2, steps.getChildCount());
        assertEquals("2", ((TextView) ((ViewGroup) ((ViewGroup) steps.getChildAt(1)).getChildAt(0)).getChildAt(2)).getText());
        assertEquals("Добавьте горошек и заправьте майонезом", ((TextView) steps.getChildAt(1).findViewWithTag("text")).getText());
        ImageView stepImage = steps.getChildAt(1).findViewWithTag("image");
        Screens.until("the pictures", () -> card.recipeImage.getDrawable() != null && stepImage.getDrawable() != null);
        // The server link opens the site's root address in a view intent.
        card.findViewById(R.id.serverLink).performClick();
        Intent link = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://recipes-pvr.example", link.getDataString());
    }

    @Test
    public void linkedDescriptionLongStepsAndAStepWithoutPicture() {
        // Seeds borsch as a favourite so that the first drawer row opens it, then gives both
        // recipe pages minimal HTML.
        prefs().edit().putString("FAVORITES", "1000##Борщ##/recipes/borsch##" + PICTURE).commit();
        StubServer.override("recipes-1000.example/recipes/borsch", "<main class=\"column is-relative is-centered\">"
                + "<h1 itemprop=\"name\">Борщ</h1><div class=\"description is-citation\">Наваристый борщ. Из книги "
                + "<a href=\"/book\">Кулинария (1955)</a></div><ol class=\"instructions\"><li><a href=\"//recipes-1000.example/img/b.png\" "
                + "title=\"Шаг 1. Сварите бульон. Добавьте овощи.\"></a></li></ol></main>");
        StubServer.override("recipes-pvr.example/recipe/olivie", "<h1 class=\"detailed\">Оливье</h1><div class=\"bigImgBox\">"
                + "<img src=\"https://recipes-pvr.example/img/olivie.png\"></div><div itemprop=\"recipeInstructions\">"
                + "<div class=\"detailed_step_photo_big\"><a title=\"Нарежьте овощи\" href=\"\"></a></div></div>");
        RecipeActivity main = main();
        CardActivity card = open(main, ((ViewGroup) main.findViewById(R.id.menuFavoritesContainer)).getChildAt(0).findViewById(R.id.name));
        // Only the description text before the link is kept; the link's own text is dropped.
        assertEquals("Наваристый борщ. Из книги", text(card.containerCard, R.id.description));
        View step = ((ViewGroup) card.blockSteps).getChildAt(0);
        // The step text comes from the anchor's title, with the leading step label removed and the
        // sentences after it kept.
        assertEquals("Сварите бульон. Добавьте овощи.", ((TextView) step.findViewWithTag("text")).getText().toString().trim());

        card = open(main, main.noveltyGrid.getChildAt(0));
        step = ((ViewGroup) card.blockSteps).getChildAt(0);
        // A step with an empty href and no picture still takes its text from the title.
        assertEquals("Нарежьте овощи", ((TextView) step.findViewWithTag("text")).getText());
    }

    /**
     * The picture field of the seeded borsch favourite; the card's main picture tag must equal it.
     */
    static final String PICTURE = "https://recipes-1000.example/img/borsch.png";

    @Test
    public void recipe1000FromDrawerFavouriteAndUnmarked() {
        prefs().edit().putString("FAVORITES", "1000##Борщ##/recipes/borsch##" + PICTURE).commit();
        RecipeActivity main = main();
        ViewGroup favourites = main.findViewById(R.id.menuFavoritesContainer);
        CardActivity card = open(main, favourites.getChildAt(0).findViewById(R.id.name));
        assertEquals("Борщ", text(card.containerCard, R.id.name));
        assertEquals("Наваристый борщ со свёклой и говядиной", text(card.containerCard, R.id.description));
        // This page has no second description, so that block is hidden. serverLink shows the bare
        // host.
        assertEquals(View.GONE, card.blockDescription2.getVisibility());
        assertEquals(PICTURE, card.recipeImage.getTag());
        assertEquals("Свёкла — 2 шт", text(card.containerIngredient.getChildAt(1), R.id.title));
        View step = ((ViewGroup) card.blockSteps).getChildAt(0);
        assertEquals("Сварите бульон из говядины", ((TextView) step.findViewWithTag("text")).getText().toString().trim());
        assertEquals("recipes-1000.example", text(card.containerCard, R.id.serverLink));

        ImageView favourite = card.findViewById(R.id.favorite);
        // A stored favourite shows "+" with a red tint. One tap sets "-", clears the tint, and
        // leaves FAVORITES as an empty string rather than absent.
        assertEquals("+", favourite.getTag());
        assertEquals(card.getColor(R.color.red), favourite.getImageTintList().getDefaultColor());
        favourite.performClick();
        assertEquals("-", favourite.getTag());
        assertNull(favourite.getImageTintList());
        assertEquals("", prefs().getString("FAVORITES", null));
    }

    static CheckBox ingredient(CardActivity card, int i) {
        // Returns the checkbox of ingredient row i, counted from 0.
        return card.containerIngredient.getChildAt(i).findViewById(R.id.checkbox);
    }

    static String list() {
        // Null until anything has been stored, which is how the first add with nothing checked is
        // shown to save nothing.
        return prefs().getString("SHOPPING LIST VALUE", null);
    }

    /** The shopping list dialog's rows as "number.title|...". */
    static String rows(Dialog dialog) {
        ViewGroup container = dialog.findViewById(R.id.container);
        // No rows give an empty string. For example, two rows give "1.Tea|2.Bread".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            b.append(i == 0 ? "" : "|").append(text(row, R.id.num)).append('.').append(text(row, R.id.title));
        }
        return b.toString();
    }

    /** Taps the action of the snackbar shown on the recipe screen. */
    static Dialog snackbarAction(CardActivity card) {
        View decor = card.getWindow().getDecorView();
        // The snackbar is looked for in the window's decor view, and the wait ends once its text
        // view exists. Its action opens the shopping list dialog, which is taken to be the latest
        // dialog.
        Screens.until("the snackbar", () -> decor.findViewById(R.id.snackbar_text) != null);
        assertEquals(card.getString(R.string.added_to_shopping_list), text(decor, R.id.snackbar_text));
        decor.findViewById(R.id.snackbar_action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ingredientsToShoppingList() {
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        View add = card.findViewById(R.id.addToSl);
        add.performClick();
        assertNull(list());
        // Tapping row 0 twice unchecks it again, leaving only row 2. The add button is at full
        // alpha while any row is checked and drops to 0.5 once the add clears the checks.
        ingredient(card, 0).performClick();
        ingredient(card, 2).performClick();
        ingredient(card, 0).performClick();
        assertEquals(1f, add.getAlpha(), 0);
        add.performClick();
        assertEquals("Зелёный горошек — 1 банка", list());
        assertFalse(ingredient(card, 2).isChecked());
        assertEquals(0.5f, add.getAlpha(), 0);

        // After select all, all three rows go to the front in row order, ahead of the peas added
        // earlier. The duplicate is kept, so the list holds four items.
        card.findViewById(R.id.ingrSelectAll).performClick();
        assertTrue(ingredient(card, 1).isChecked());
        add.performClick();
        assertEquals("Картофель — 3 шт##Варёная колбаса — 300 г##Зелёный горошек — 1 банка##Зелёный горошек — 1 банка", list());
        Dialog dialog = snackbarAction(card);
        assertEquals("1.Картофель — 3 шт|2.Варёная колбаса — 300 г|3.Зелёный горошек — 1 банка|4.Зелёный горошек — 1 банка",
                rows(dialog));
    }

    @Test
    public void shoppingListDialog() {
        prefs().edit().putString("SHOPPING LIST VALUE", "Хлеб##Соль").commit();
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        ingredient(card, 0).performClick();
        card.findViewById(R.id.addToSl).performClick();
        Dialog dialog = snackbarAction(card);
        // The checked potato row is placed ahead of the two seeded items, and the dialog numbers
        // the rows in stored order.
        assertEquals("1.Картофель — 3 шт|2.Хлеб|3.Соль", rows(dialog));

        dialog.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addClick).performClick();
        assertEquals(card.getString(R.string.the_name_cannot_be_empty_item_not_added), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.add).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et)).setText("Чай");
        input.findViewById(R.id.addClick).performClick();
        // A valid name closes the input dialog and goes to the front of both the rows and the
        // stored value.
        assertFalse(input.isShowing());
        assertEquals("1.Чай|2.Картофель — 3 шт|3.Хлеб|4.Соль", rows(dialog));
        assertEquals("Чай##Картофель — 3 шт##Хлеб##Соль", list());

        // The pause lets the dialog settle before the share button, the second child of addFrame,
        // is tapped.
        Screens.idle(200);
        ((ViewGroup) dialog.findViewById(R.id.addFrame)).getChildAt(1).performClick();
        assertShared(card);

        dialog.findViewById(R.id.edit).performClick();
        // Edit mode sets the delete frame to full alpha.
        assertEquals(1f, dialog.findViewById(R.id.deleteFrame).getAlpha(), 0);
        ViewGroup container = dialog.findViewById(R.id.container);
        // Rows 1 and 3, the potatoes and the salt, are deleted, and the remaining rows are
        // numbered again from 1.
        container.getChildAt(1).findViewById(R.id.checkbox).performClick();
        container.getChildAt(3).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.delete).performClick();
        assertEquals("1.Чай|2.Хлеб", rows(dialog));
        assertEquals("Чай##Хлеб", list());
        dialog.findViewById(R.id.checkboxAll).performClick();
        dialog.findViewById(R.id.delete).performClick();
        assertEquals("", rows(dialog));
        assertEquals("", list());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty).getVisibility());
        // Deleting every row shows the empty view and sets edit's tag back to "-".
        assertEquals("-", dialog.findViewById(R.id.edit).getTag());

        dialog.findViewById(R.id.add).performClick();
        EditText enter = ShadowDialog.getLatestDialog().findViewById(R.id.et);
        enter.setText("Мёд");
        // Pressing Enter in the input adds the item just as the add button does, so both the down
        // and up events are sent.
        enter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        enter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Мёд", list());

        // Blocking the picture makes the share fail: the loading view hides and no chooser is
        // started.
        Screens.blockSharePicture(card);
        Screens.idle(200);
        ((ViewGroup) dialog.findViewById(R.id.addFrame)).getChildAt(1).performClick();
        Screens.until("the failed share", () -> card.loadingView.getVisibility() == View.GONE);
        Screens.idle(200);
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    /** The share chooser with a picture is started. */
    static void assertShared(CardActivity card) {
        Screens.until("the share", () -> card.loadingView.getVisibility() == View.GONE);
        // The next started intent is the chooser, and the send intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points to a file that must be non-empty, which shows the picture was actually
        // written.
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    /** Whether each step is marked, as "+" or "-". */
    static String marks(CardActivity card) {
        ViewGroup steps = (ViewGroup) card.blockSteps;
        String marks = "";
        for (int i = 0; i < steps.getChildCount(); i++) {
            ColorStateList tint = steps.getChildAt(i).getBackgroundTintList();
            // A step counts as marked only when its background tint is exactly teal_200; a missing
            // tint reads as "-".
            marks += tint != null && tint.getDefaultColor() == card.getColor(R.color.teal_200) ? "+" : "-";
        }
        return marks;
    }

    static void tapStep(CardActivity card, int number) {
        ((ViewGroup) ((ViewGroup) ((ViewGroup) card.blockSteps).getChildAt(number - 1)).getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void stepNumbersMarkAndClear() {
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        // Each number toggles only its own step: marking 2 keeps 1 marked, and unmarking 2 leaves
        // 1 as it was.
        tapStep(card, 1);
        assertEquals("+-", marks(card));
        tapStep(card, 2);
        assertEquals("++", marks(card));
        tapStep(card, 2);
        assertEquals("+-", marks(card));
        tapStep(card, 1);
        assertEquals("--", marks(card));
    }

    @Test
    public void favouriteToggleIsStoredAndShownInTheDrawer() {
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        ViewGroup frame = card.findViewById(R.id.mainFrame);
        int children = frame.getChildCount();
        card.findViewById(R.id.favorite).performClick();
        assertEquals(card.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        // The animation adds one child to mainFrame for a while; the wait ends once the count is
        // back where it started.
        assertEquals(children + 1, frame.getChildCount());
        Screens.until("the animation's end", () -> frame.getChildCount() == children);
        assertEquals("pvr##Оливье##/recipe/olivie##https://recipes-pvr.example/img/olivie.png",
                prefs().getString("FAVORITES", null));

        // A fresh main screen reads the stored entry and lists it as the only row in the drawer.
        ViewGroup favourites = main().findViewById(R.id.menuFavoritesContainer);
        assertEquals(1, favourites.getChildCount());
        assertEquals("Оливье", text(favourites, R.id.name));
    }

    @Test
    public void favouriteIsMatchedByItsWholePath() {
        // Both entries end with an empty picture field. olivie-2's path starts with olivie's, so
        // it tests that the match uses the whole path.
        String other = "pvr##Оливье с курицей##/recipe/olivie-2##", olivie = "pvr##Оливье##/recipe/olivie##";
        prefs().edit().putString("FAVORITES", other).commit();
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        // With only olivie-2 stored, olivie is not marked.
        assertEquals("-", card.findViewById(R.id.favorite).getTag());

        prefs().edit().putString("FAVORITES", other + "~~" + olivie).commit();
        main = main();
        card = open(main, main.noveltyGrid.getChildAt(0));
        card.findViewById(R.id.favorite).performClick();
        // With both stored, the tap removes only the exact olivie entry.
        assertEquals(other, prefs().getString("FAVORITES", null));
    }

    @Test
    public void shareRecipeAsPicture() {
        RecipeActivity main = main();
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        ((ViewGroup) card.findViewById(R.id.cardTopPanel)).getChildAt(1).performClick();
        assertShared(card);
        assertEquals(View.VISIBLE, ingredient(card, 0).getVisibility());

        Screens.blockSharePicture(card);
        ((ViewGroup) card.findViewById(R.id.cardTopPanel)).getChildAt(1).performClick();
        // The failed share is awaited by the checkboxes coming back rather than by the loading
        // view.
        Screens.until("the failed share", () -> ingredient(card, 0).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.loadingView.getVisibility());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void errorViewAndRetry() {
        RecipeActivity main = main();
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is removed before the card opens, so the card shows the internet error in
        // errorMsg and as a toast, and hides cardTopPanel.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CardActivity card = open(main, main.noveltyGrid.getChildAt(0));
        String offline = card.getString(R.string.error_internet_connection);
        assertEquals(offline, text(card.errorView, R.id.errorMsg));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, card.findViewById(R.id.cardTopPanel).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back and recipes.txt emptied, the retry must end in error_loading.
        StubServer.override("recipes.txt", "");
        card.errorView.findViewById(R.id.errorButton).performClick();
        Screens.until("the load error", () -> card.loadingView.getVisibility() == View.GONE);
        assertEquals(card.getString(R.string.error_loading), text(card.errorView, R.id.errorMsg));

        // Restoring the pages lets the next retry load olivie and hide the error view.
        Screens.serve();
        card.errorView.findViewById(R.id.errorButton).performClick();
        Screens.until("the recipe", () -> card.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, card.errorView.getVisibility());
        assertEquals("Оливье", text(card.containerCard, R.id.name));
    }
}
