/*
 * Drives the blogger list end to end. open() starts the main screen, taps into ListActivity, waits
 * for cards, then fires a connectivity broadcast so that the player starts and its WebView
 * appears. Robolectric runs no JavaScript, so ready, duration, time and error events are sent
 * through the bridge found on that WebView, and the player's commands are read back as the last
 * javascript: URL it loaded. Screens.serve runs before each test, and Screens.until and
 * Screens.idle advance the looper. Ad decisions are read from the "AD STATUS" preference.
 */
package com.zenlabex.recipebook;

import static com.zenlabex.recipebook.ListScreenTest.card;
import static com.zenlabex.recipebook.ListScreenTest.cards;
import static com.zenlabex.recipebook.ListScreenTest.prefs;
import static com.zenlabex.recipebook.ListScreenTest.started;
import static com.zenlabex.recipebook.ListScreenTest.tap;
import static com.zenlabex.recipebook.ListScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The blogger list (type "marta") and its YouTube player; the test plays the player page's part through
 *  the library's bridge. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BloggerListTest {
    /**
     * Set by open() and shared by the helpers; page is the JavaScript interface registered on web,
     * through which the test injects player events.
     */
    ListActivity list;
    WebView web;
    YouTubePlayerBridge page;

    @Before
    public void serve() {
        Screens.serve();
    }

    void open() {
        list = ListScreenTest.open(main -> main.findViewById(R.id.olgaClick).performClick());
        // Cards must exist before the player is started, or the card and player helpers would find
        // nothing.
        Screens.until("the blogger list", () -> cards(list.recipeRecycler) > 0);
        // The player starts on the connectivity broadcast, which a phone delivers at once (sticky).
        list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the player time to build its WebView before find() searches for it.
        Screens.idle(100);
        web = find(list.youTubeView);
        page = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
    }

    /**
     * Depth-first search that returns the first WebView among the descendants before testing the
     * view itself, or null if there is none; the instanceof check in the loop condition keeps a
     * plain View from being cast.
     */
    static WebView find(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    void ready() {
        // Both events are needed; the loading view stays visible until they arrive, as the first
        // test asserts.
        page.sendYouTubeIFrameAPIReady();
        page.sendReady();
        Screens.idle(100);
    }

    /** The page reports the video's duration (100 s), or the current second. */
    void duration() {
        page.sendVideoDuration("100");
        Screens.idle(60);
    }

    void second(String second) {
        page.sendVideoCurrentTime(second);
        Screens.idle(60);
    }

    /**
     * Commands reach the page as javascript: URLs, so the last loaded URL is the last command, and
     * it stays the same when a control sends nothing.
     */
    String lastCall() {
        Screens.idle(100);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Waits until the player is shown and the loading view is gone, which covers any ad shown
     * first.
     */
    void play(int position) {
        card(list.recipeRecycler, position).performClick();
        Screens.until("the player", () -> list.playerContainer.getVisibility() == View.VISIBLE
                && list.loadingView.getVisibility() == View.GONE);
    }

    void search(String query) {
        list.searchEditText.setText(query);
        // The button is found by its declared onClick handler name, "Search".
        tap(list, "Search");
        Screens.until("the search", () -> list.loadingView.getVisibility() == View.GONE);
        // The extra idle lets the results reach the recycler after loading hides.
        Screens.idle(100);
    }

    /**
     * Reads only the child views currently laid out, in screen order, not every adapter item.
     */
    static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(text(recycler.getChildAt(i).findViewById(R.id.name)));
        }
        return titles;
    }

    @Test
    public void bloggerListShowsHeaderSpinnerAndCardsInBatchesOf30() {
        open();
        // The first batch holds 30 cards; scrolling to the last of them later brings the total to
        // 34.
        Screens.until("two pages parsed", () -> cards(list.recipeRecycler) == 30);
        Screens.idle(300);
        assertEquals(View.VISIBLE, list.loadingView.getVisibility()); // until the player is ready
        ready();
        assertEquals(View.GONE, list.loadingView.getVisibility());

        assertEquals("Видеорецепты на каждый день: просто, быстро и по-домашнему", text(list.findViewById(R.id.bloggerDesc)));
        assertEquals(View.GONE, list.findViewById(R.id.contInst).getVisibility());
        assertEquals("https://youtube.example/kitchen_blog", list.findViewById(R.id.contYt).getTag());
        assertEquals("https://telegram.example/kitchen_blog", list.findViewById(R.id.contTg).getTag());
        list.findViewById(R.id.contVk).performClick();
        Intent contact = started(list);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("https://vk.com/kitchen_blog", contact.getDataString());
        ImageView banner = list.findViewById(R.id.bloggerBanner);
        Screens.until("the banner picture", () -> banner.getDrawable() != null);
        // The banner must be a downloaded picture, not the bundled olga_banner drawable.
        assertTrue(shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.olga_banner);
        assertEquals("Борщ с пампушками", text(card(list.recipeRecycler, 0).findViewById(R.id.name)));
        assertEquals(View.VISIBLE, card(list.recipeRecycler, 0).findViewById(R.id.newItem).getVisibility());

        list.recipeRecycler.smoothScrollToPosition(29);
        Screens.until("the last batch", () -> cards(list.recipeRecycler) == 34);

        // The spinner has six entries; picking entry 1 shows its 7 matches in secondRecycler and
        // hides the main list.
        assertEquals(6, list.categorySpinner.getAdapter().getCount());
        list.categorySpinner.setSelection(1); // Супы
        Screens.until("the category", () -> list.secondRecycler.getVisibility() == View.VISIBLE);
        assertEquals(7, cards(list.secondRecycler));
        assertEquals(View.GONE, list.recipeRecycler.getVisibility());
        list.categorySpinner.setSelection(0); // Все: the whole list again
        Screens.idle(100);
        assertEquals(View.VISIBLE, list.recipeRecycler.getVisibility());
        assertEquals(View.GONE, list.secondRecycler.getVisibility());
    }

    @Test
    public void bloggerSearchMatchesWordStemsAndTheFavouritesWordShowsSavedVideos() {
        // Saved videos are stored as "title##videoId", seeded before the screen opens so that the
        // favourites search has a match.
        prefs().edit().putString("VIDEO FAVORITES", "Оливье по-домашнему##kbVideo0003").commit();
        open();
        search("рыбный"); // an adjective ending: the stem "рыб"
        assertEquals(List.of("Рыба в кляре"), titles(list.secondRecycler));
        search("торты"); // a plural "ы" dropped
        assertEquals(List.of("Торт Муравейник", "Заварной крем для торта"), titles(list.secondRecycler));
        search("пиццерия"); // a long word's first half
        assertEquals(List.of("Пицца на тонком тесте"), titles(list.secondRecycler));
        // A search with no match shows the empty message and hides the retry button.
        search("zzzz");
        assertEquals("Ничего не найдено", text(list.findViewById(R.id.errorMsg)));
        assertEquals(View.GONE, list.findViewById(R.id.errorButton).getVisibility());
        search("избранное");
        assertEquals(List.of("Оливье по-домашнему"), titles(list.secondRecycler));

        View headerFavourites = list.findViewById(R.id.blFav);
        // The header favourites button carries "+" in its tag; the first click returns from the
        // favourites search to the full list, and the second shows the saved videos again.
        assertEquals("+", headerFavourites.getTag());
        headerFavourites.performClick();
        assertEquals(View.VISIBLE, list.recipeRecycler.getVisibility());
        assertEquals(View.GONE, list.secondRecycler.getVisibility());
        headerFavourites.performClick();
        Screens.until("the saved videos", () -> list.secondRecycler.getVisibility() == View.VISIBLE);
        Screens.idle(100);
        assertEquals(List.of("Оливье по-домашнему"), titles(list.secondRecycler));

        list.onBackPressed(); // leaves the search
        assertEquals(View.VISIBLE, list.recipeRecycler.getVisibility());
        assertEquals("", list.searchEditText.getText().toString());
        assertTrue(!list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void videoPlaysInTheYouTubePlayerWithItsControls() {
        open();
        ready();
        // Card 2 holds kbVideo0003, as the later loadVideo assert shows.
        play(2);
        tap(list, "Player_Cancel");
        assertEquals(View.GONE, list.playerContainer.getVisibility());
        // Cancel hides the player and pauses the video.
        assertEquals("javascript:pauseVideo()", lastCall());
        play(2);
        list.onBackPressed(); // closes the player, not the screen
        assertEquals(View.GONE, list.playerContainer.getVisibility());
        assertTrue(!list.isFinishing());

        play(2);
        assertTrue(lastCall().startsWith("javascript:loadVideo('kbVideo0003'"));
        assertTrue(list.youTubeView.isFullScreen());
        assertEquals(View.VISIBLE, list.findViewById(R.id.watermarkOlga).getVisibility());
        // With a 100 s duration, these custom action buttons move 15 s from the last reported
        // second: 40 gives 25 back and 55 forward, and a rewind from 10 clamps to 0.
        View rewind = list.youTubeView.findViewById(R.id.custom_action_left_button),
                forward = list.youTubeView.findViewById(R.id.custom_action_right_button);
        duration();
        second("40");
        rewind.performClick();
        assertTrue(lastCall().startsWith("javascript:seekTo(25.0"));
        forward.performClick();
        assertTrue(lastCall().startsWith("javascript:seekTo(55.0"));
        second("10");
        rewind.performClick();
        assertTrue(lastCall().startsWith("javascript:seekTo(0.0"));
        second("85");
        forward.performClick(); // under 20 s left: stays
        // The last call is still the earlier seekTo(0.0), so the forward button sent nothing at 85
        // s.
        assertTrue(lastCall().startsWith("javascript:seekTo(0.0"));
        second("100"); // the end: back to 0 and paused
        assertEquals("javascript:pauseVideo()", lastCall());

        // Leaving full screen also hides the watermark.
        list.youTubeView.findViewById(R.id.fullscreen_button).performClick();
        assertTrue(!list.youTubeView.isFullScreen());
        assertEquals(View.GONE, list.findViewById(R.id.watermarkOlga).getVisibility());

        // The favourites icon toggles the current video's "title##videoId" entry; the first click
        // stores it and shows a toast, and the second click removes it, leaving an empty string.
        list.playerFavIcon.performClick();
        assertEquals("Оливье по-домашнему##kbVideo0003", prefs().getString("VIDEO FAVORITES", null));
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
        list.playerFavIcon.performClick();
        assertEquals("", prefs().getString("VIDEO FAVORITES", null));

        // Error code 2 from the page closes the player and shows a load-error toast.
        page.sendError("2");
        Screens.idle(100);
        assertEquals(View.GONE, list.playerContainer.getVisibility());
        assertEquals("Ошибка загрузки", ShadowToast.getTextOfLatestToast());
    }

    /** Plays a card's video and tells whether an ad came first. */
    boolean adBefore(int position, String videoId) {
        // Cancelling first hides any open player, and resetting AD STATUS to "none" means a
        // "shown" value afterwards can only come from this play; the video must load either way.
        tap(list, "Player_Cancel");
        prefs().edit().putString("AD STATUS", "none").commit();
        play(position);
        assertTrue(lastCall().startsWith("javascript:loadVideo('" + videoId + "'"));
        return prefs().getString("AD STATUS", "").equals("shown");
    }

    @Test
    public void adLimitsPutAnAdBeforeTheVideo() { // the stand-in config's adlimit--true--3--10
        open();
        ready();
        // First play: nothing has been watched yet, so no ad is shown.
        assertTrue(!adBefore(2, "kbVideo0003"));
        duration();
        second("12"); // 12 s watched: over the threshold of 10
        assertTrue(adBefore(3, "kbVideo0004"));
        // Replaying kbVideo0003 right after an ad brings none.
        assertTrue(!adBefore(2, "kbVideo0003"));
        // Three duration reports come before the next play, which the test expects to carry an ad.
        duration();
        duration();
        duration();
        assertTrue(adBefore(3, "kbVideo0004")); // the third video since the last ad
        assertTrue(adBefore(0, "kbVideo0001")); // a new video
    }

    @Test
    public void adLimitOffPlaysNewVideosAtOnce() throws Exception {
        // Switches the limit off in the config before the screen opens.
        MainScreenTest.config("adlimit--true", "adlimit--false");
        open();
        ready();
        assertTrue(!adBefore(0, "kbVideo0001"));
    }
}
