/*
 * Shows one screen of recipe or video cards in a RecyclerView grid. The static list type picks the
 * source: saved favorites, a recipe site search or category page scraped with Jsoup, or a blogger
 * page whose text is parsed into video entries played in an embedded YouTube player. LoadTask's
 * background step fills loadedItems, itemCount and nextPageUrl, and its post step turns each
 * "title##link##image" string into a RecipeItem; ScrollListener and Show_More call loadContent
 * again with isLoadMore set to append the next page. In the video mode SearchTask filters the
 * parsed entries into a second list, and resetSearchMode swaps back to the main one. Favorites are
 * "~~"-joined strings kept in the SETTINGS preferences and mirrored in RecipeActivity's static
 * fields, which onResume checks to reload.
 */
package com.zenlabex.recipebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import app.ads.AdManager;
import app.ads.YouTubePlayerListener;
import common.RecipeAdapter;
import common.RecipeItem;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen activity; its capitalised public methods are click handlers that take the tapped view,
 * and its inner AsyncTasks write the shared fields below from a background thread before the
 * UI-thread callbacks read them.
 */
public class ListActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen and is overwritten by each onCreate
     * from the "type" extra. The code branches on the values "search", "category", "marta" and
     * "favorite".
     */
    public static String listType = "";
    public String logTag = "ml", url = "";
    public RecyclerView recipeRecycler, secondRecycler;
    public RecipeAdapter recipeAdapter, secondAdapter;
    /**
     * loadedItems is the batch produced by the last background step, one "##"-joined string per
     * card; allItems holds every entry parsed from the blogger page and is the pool that paging
     * and local search read from.
     */
    public ArrayList<String> loadedItems, allItems;
    public ArrayList<RecipeItem> recipeItems = new ArrayList<>(), secondItems = new ArrayList<>();
    public Activity activity;
    public Context context;
    public LayoutInflater layoutInflater;
    public View loadingView, loadingExtraView, errorView, moveToTopView;
    public SharedPreferences prefs;
    public EditText searchEditText;
    /**
     * Card sizes are derived from screenWidth by applyTableType. scrollOffset and scrollLimit
     * drive the collapsing blogger header, scrolledDistance decides when the move-to-top button
     * shows, and itemCount counts the entries loaded so far and doubles as the read position into
     * allItems when paging the video list.
     */
    public int screenWidth = 0, cardWidth = 0, cardHeight = 0, cardPadding = 0, columnCount = 1, itemCount = 0, scrollOffset = 0, scrollLimit = 0;
    public String sourceType = "", videoFavorites = "";
    public AlertDialog dialog = null;
    /**
     * isLoadMore tells LoadTask to append instead of replacing; loadingMore blocks a second page
     * request while one is running; searchActive marks that the second list is showing filtered
     * results; bloggerFirstLoad is the handshake with the player's ready callback; parseOk reports
     * the result of loadBloggerPage.
     */
    public boolean isLoadMore = false, loadingMore = false, bloggerFirstLoad = false, parseOk = false, autoPlay = true, searchActive = false;
    public boolean isFullscreen = false;
    /**
     * Empty means there is no further page, which stops the scroll listener from loading more. In
     * the video mode it holds the marker "next" instead of a URL whenever allItems still has
     * entries beyond itemCount.
     */
    public String nextPageUrl = "";
    public FrameLayout bannerContainer, playerContainer, bloggerFrame;
    public Spinner categorySpinner;
    /**
     * Category labels parsed from the blogger page; LoadTask's post step feeds them to the spinner
     * adapter.
     */
    public String[] categories;
    public String bannerUrl = "", currentVideoId = "";
    public YouTubePlayer player = null;
    public YouTubePlayerView youTubeView = null;
    public DefaultPlayerUiController playerUiController = null;
    public ImageView playerFavIcon;
    // блок переменных для реализации порога для показа рекламы
    public float videoDuration = 0, currentSecond = 0, adThreshold = -1, adAccumulator = 0, adIncrement = 0;
    /**
     * A negative adFrequency switches the ad branch in Item_Rec_Click off entirely; LoadTask sets
     * both limits from the blogger record.
     */
    public int adFrequency = -1, adCounter = 0, scrolledDistance = 0;
    /**
     * Parsed from the "VIDEO FAVORITES" preference in onCreate and only created in the video mode;
     * each entry is "title##videoId".
     */
    public ArrayList<String> videoFavoritesList = null;

    /**
     * Starts an asynchronous Glide load at the image's original size, decoded as RGB_565 and
     * cached on disk in every form. A true result only means the request was queued without
     * throwing; the image itself arrives later.
     */
    public boolean loadImage(ImageView img, String url) {
        boolean isImageLoaded = false;
        try {
            RequestOptions rqopt = new RequestOptions()
                    .dontAnimate()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            Glide.with(context).load(url).apply(rqopt).into(img);
            isImageLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (isImageLoaded);
    }

    /**
     * Asks for confirmation in a custom dialog before wiping every saved favorite; the dialog is
     * kept in a field so the positive button can dismiss it.
     */
    public void Clear_List(View view) {
        View layout = layoutInflater.inflate(R.layout.alertdialog_custom_center, null);
        ((TextView) layout.findViewById(R.id.title)).setText(R.string.delete_all);
        TextView btPositive = layout.findViewById(R.id.positiveButton);
        btPositive.setVisibility(View.VISIBLE);
        btPositive.setText(R.string.delete);
        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the list with an empty one and then runs the same join loop as
                // Favorite_Add, which produces the empty string, so the stored FAVORITES value and
                // the static mirror both become "".
                if (dialog != null) {
                    dialog.dismiss();
                }
                findViewById(R.id.clearList).setVisibility(View.GONE);
                clearRecipes();
                showError(getResources().getString(R.string.the_list_is_empty));
                // сохранение изменений
                ArrayList<String> newList = new ArrayList<String>();
                RecipeActivity.favoriteList = newList;
                String favoritesNew = "";
                for (int i = 0; i < newList.size(); i++) {
                    favoritesNew += newList.get(i);
                    if (i < newList.size() - 1) {
                        favoritesNew += "~~";
                    }
                }
                context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putString("FAVORITES", favoritesNew).apply();
                RecipeActivity.favoritesValue = favoritesNew;
                // Setting the flag makes screens that check it in onResume rebuild their lists.
                RecipeActivity.favoritesChanged = true;
                // Hides the positive button itself.
                v.setVisibility(View.GONE);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setView(layout);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Toggles a recipe card's favorite state. The icon's tag holds the state: "+" means it is
     * saved and a tap removes it, "-" means it is not and a tap adds it. Taps are ignored while
     * the icon's alpha is anything other than 1.
     */
    public void Favorite_Add(View view) {
        if (view.getAlpha() != 1.0f) {
            return;
        }
        // On the favorites screen a removed card is faded out over 300 ms and its click listeners
        // are cleared so it cannot be tapped again while fading.
        if (listType.equals("favorite")) {
            // скрытие карточки в списке избранного
            view.setOnClickListener(null);
            // The card root is two levels above the icon; its tag is the recipe URL used to build
            // the stored path.
            View parent = (View) view.getParent().getParent();
            parent.setOnClickListener(null);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            parent.startAnimation(anim);
        }
        // Skips everything when the shared favorite list has not been created.
        if (RecipeActivity.favoriteList != null) {
            String favTag = view.getTag().toString();
            ImageView favIcon = (ImageView) view;
            View parent = (View) view.getParent().getParent();
            TextView name = parent.findViewById(R.id.name);
            ImageView image = parent.findViewById(R.id.image);
            String recipeUrl = parent.getTag().toString();
            switch (favTag) {
                case "+":
                    // удаление из избранного
                    view.setTag("-");
                    favIcon.setImageTintList(null);
                    // The stored path is the URL with the current server's base link removed, so
                    // the same recipe matches whatever server prefix it was loaded with.
                    String recipePath = recipeUrl.replace(RecipeActivity.baseUrl, "");
                    if (listType.equals("favorite")) {
                        // A favorites card may be from another server; its frame holds the stored entry.
                        recipePath = ((View) view.getParent()).getTag().toString().split("##")[2];
                    }
                    // Example: with path "/r/12", the entry "pvr##Soup##/r/12##img" contains
                    // "##/r/12##" and is removed; the surrounding separators keep "/r/1" from
                    // matching "/r/12".
                    for (int i = 0; i < RecipeActivity.favoriteList.size(); i++) {
                        // The first stored entry whose path field is this path is removed.
                        if (RecipeActivity.favoriteList.get(i).contains("##" + recipePath + "##")) {
                            RecipeActivity.favoriteList.remove(i);
                            break;
                        }
                    }
                    break;
                case "-":
                    // добавление в избранное
                    view.setTag("+");
                    favIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.yellow)));
                    // Stored entry format: server id, title, path (the URL without the server link)
                    // and image, joined by "##". The whole list is joined with "~~", so neither
                    // string may appear in a title.
                    String favItem = RecipeActivity.selectedServerId + "##" + name.getText().toString() + "##" + recipeUrl.replace(RecipeActivity.baseUrl, "") + "##" + image.getTag();
                    // New favorites go to the front, so the favorites screen lists the most recent
                    // first.
                    RecipeActivity.favoriteList.add(0, favItem);
                    Toast.makeText(activity, getResources().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // сохранение изменений
            ArrayList<String> favorites = RecipeActivity.favoriteList;
            // Joins the list with "~~" and no trailing separator: ["a", "b"] becomes "a~~b", and
            // an empty list becomes "".
            String favoritesNew = "";
            for (int i = 0; i < favorites.size(); i++) {
                favoritesNew += favorites.get(i);
                if (i < favorites.size() - 1) {
                    favoritesNew += "~~";
                }
            }
            // The preference, the static string mirror and the changed flag are all updated
            // together so other screens reading any of them stay consistent.
            context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putString("FAVORITES", favoritesNew).apply();
            RecipeActivity.favoritesValue = favoritesNew;
            RecipeActivity.favoritesChanged = true;
        }
    }

    /**
     * Removes items from the front one at a time and then sends a single range-removed
     * notification for the whole count. The scroll distance is reset because the list now starts
     * at the top.
     */
    public final void clearRecipes() {
        final int listSize = recipeItems.size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                recipeItems.remove(0);
            }
            recipeAdapter.notifyItemRangeRemoved(0, listSize);
        }
        scrolledDistance = 0;
    }

    /**
     * One instance is attached to each recycler; both update the same scrolledDistance and header
     * offset fields.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Reaching the bottom and coming to rest starts the next page, but only if no page is
            // loading, a next page exists and the local search list is not the one showing.
            if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!loadingMore && !nextPageUrl.equals("") && !searchActive) {
                    isLoadMore = true;
                    loadingMore = true;
                    loadingExtraView.setVisibility(View.VISIBLE);
                    loadContent();
                }
            }
            // Back at the very top, the distance and the collapsing header are reset exactly so
            // that rounding from accumulated deltas does not leave the header partly hidden.
            if (!recyclerView.canScrollVertically(-1)) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolledDistance = 0;
                    if (listType.equals("marta")) {
                        scrollOffset = 0;
                        bloggerFrame.setPadding(0, 0, 0, 0);
                    }
                }
            }
            // The move-to-top button appears once the user has scrolled further than one card's
            // height.
            if (scrolledDistance > cardHeight)
                moveToTopView.setVisibility(View.VISIBLE);
            else
                moveToTopView.setVisibility(View.GONE);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // In the video mode, scrolling down adds bottom padding to the header frame up to
            // scrollLimit, which pushes its bottom-aligned child upward and out of view. Example:
            // with scrollLimit 720, scrolling 300 then 500 gives padding 300 and then 800, since
            // the check happens before adding.
            if (dy > 0) {
                scrolledDistance += dy;
                if (listType.equals("marta")) {
                    if (scrollOffset < scrollLimit) {
                        scrollOffset += dy;
                        bloggerFrame.setPadding(0, 0, 0, scrollOffset);
                    }
                }
            } else if (dy < 0) {
                // Scrolling up shrinks the padding again, but only while the total distance is
                // back within scrollLimit, so the header reappears only near the top of the list.
                scrolledDistance += dy;
                if (listType.equals("marta")) {
                    if (scrollOffset >= 0) {
                        if (scrolledDistance < scrollLimit) {
                            scrollOffset += dy;
                            bloggerFrame.setPadding(0, 0, 0, scrollOffset);
                        }
                    }
                }
            } else {
                System.out.println("No Vertical Scrolled");
            }
        }
    }

    /**
     * Reports whether an active network exists and is connected or connecting; it does not check
     * that a server is reachable.
     */
    private boolean getInternetConnection(Context context) {
        Log.d("log", "getInternetConnection");
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            Log.d("log", "getInternetConnectionNEW: successfully");
            return true;
        }
        Log.d("log", "getInternetConnectionNEW: error");
        return false;
    }

    /**
     * Every network load goes through this gate. Without a connection, a page append only hides
     * the small spinner, clears loadingMore so another attempt can start, and shows a toast; a
     * first load replaces the list with the error view.
     */
    public final void loadContent() {
        errorView.setVisibility(View.GONE);
        if (getInternetConnection(context)) {
            new LoadTask().execute();
        } else {
            if (isLoadMore) {
                loadingExtraView.setVisibility(View.GONE);
                loadingMore = false;
                Toast.makeText(activity, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                showError(getResources().getString(R.string.error_internet_connection));
            }
        }
    }

    /**
     * Same front-removal approach as clearRecipes, applied to the second (search) list.
     */
    public final void clearSecondList() {
        final int listSize = secondItems.size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                secondItems.remove(0);
            }
            secondAdapter.notifyItemRangeRemoved(0, listSize);
        }
    }

    /**
     * Stores the column count in the toggle view's tag and derives card sizes from the screen
     * width. Example with screenWidth 1080: type "1" gives 1080 × 720 cards with padding 17; type
     * "2" gives 540 × 540 with padding 10. Any other value leaves the sizes unchanged, and a
     * non-numeric value makes parseInt throw.
     */
    public final void applyTableType(String type) {
        findViewById(R.id.rightTop).setTag(type);
        columnCount = Integer.parseInt(type);
        switch (type) {
            case "1":
                cardWidth = screenWidth;
                cardHeight = screenWidth - (screenWidth / 3);
                cardPadding = 17;
                break;
            case "2":
                cardWidth = screenWidth / 2;
                cardHeight = screenWidth / 2;
                cardPadding = 10;
                break;
            default:
                break;
        }
    }

    /**
     * Local search over the already parsed video entries, used only in the video mode. Results go
     * to the second recycler so the main list and its paging position survive and can be restored
     * by resetSearchMode.
     */
    public class SearchTask extends AsyncTask<Void, String, Void> {

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            clearSecondList();
            // A fresh grid manager picks up the current column count in case the table type
            // changed.
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);

            secondRecycler.setLayoutManager(layoutManager);
            String itemText = "";
            if (loadedItems != null) {
                for (int i = 0; i < loadedItems.size(); i++) {
                    itemText = loadedItems.get(i);
                    // A "NEW" anywhere in the entry, including inside a title, marks the card as
                    // new.
                    boolean isNew = loadedItems.get(i).contains("NEW");
                    String[] params = itemText.split("##");
                    secondItems.add(new RecipeItem(params[0], params[1], params[2], "", isNew, cardWidth, cardHeight, cardPadding));
                }
                secondAdapter.notifyDataSetChanged();
            }
            // For no results the error view shows "nothing found" without the retry button, while
            // the second list is still made the visible one.
            if (loadedItems == null || loadedItems.size() == 0) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                clearSecondList();
                ((TextView) errorView.findViewById(R.id.errorMsg)).setText(getResources().getString(R.string.nothing_found));
                errorView.findViewById(R.id.errorButton).setVisibility(View.GONE);
            }
            recipeRecycler.setVisibility(View.GONE);
            secondRecycler.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            searchActive = true;
            scrollOffset = 0;
            scrolledDistance = 0;
            bloggerFrame.setPadding(0, 0, 0, 0);
            clearSecondList();
            loadingView.setVisibility(View.VISIBLE);
            // Typing the localised favorites word switches on the favorites icon, keeping it in
            // step with Blogger_Fav_Show.
            if (searchEditText.getText().toString().trim().toUpperCase().equals(getResources().getString(R.string.favorites).toUpperCase())) {
                ImageView blFav = (ImageView) findViewById(R.id.blFav);
                blFav.setTag("+");
                blFav.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
            } else {
                ImageView blFav = (ImageView) findViewById(R.id.blFav);
                blFav.setTag("-");
                blFav.setImageTintList(null);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            String searchText = searchEditText.getText().toString().trim();
            if (searchText.toUpperCase().equals(getResources().getString(R.string.favorites).toUpperCase())) {
                loadedItems = new ArrayList<>();
                String itemText = "";
                for (int i = 0; i < videoFavoritesList.size(); i++) {
                    itemText = videoFavoritesList.get(i).toString();
                    if (!itemText.equals("")) {
                        String[] params = itemText.split("##");
                        String previewUrl = "https://img.youtube.com/vi/" + params[1] + "/hqdefault.jpg";
                        itemText += "##" + previewUrl;
                        loadedItems.add(itemText);
                    }
                }
            } else {
                if (allItems != null) {
                    // ключи поиска: вся строка, слова, их основы и половины длинных слов
                    String[] searchKeys = {"###", "###", "###", "###", "###", "###", "###", "###", "###", "###"};
                    searchKeys[0] = searchText.toLowerCase();
                    String str = "";
                    String[] searchArr = searchKeys[0].split(" ");
                    // Only the first four words are used. For word i, slot i+1 gets the word, i+2
                    // its stem and i+3 its first half; words of three letters or fewer add no
                    // keys.
                    for (int i = 0; i < searchArr.length; i++) {
                        str = searchArr[i].trim();
                        if (str.length() > 3) {
                            searchKeys[i + 1] = str;
                            String[] endArr = {"нье", "ньи", "ой", "ный", "ная", "ной", "ное", "ные", "кий", "кая", "кое", "кие", "ний", "няя", "нее", "ние", "вый", "вая", "вое", "вые", "мый", "мая", "мое", "мые"};
                            String stem = "";
                            for (int e = 0; e < endArr.length; e++) {
                                // The check is contains, not endsWith, and it always cuts three
                                // characters. Example: "куриный" contains "ный", so the stem is
                                // "кури".
                                if (str.contains(endArr[e])) {
                                    stem = str.substring(0, str.length() - 3);
                                    searchKeys[i + 2] = stem;
                                }
                            }
                            // When no listed ending is found, a final "ы" or "и" is dropped
                            // instead.
                            if (stem.equals("")) {
                                String lastChar = str.substring(str.length() - 1);
                                if (lastChar.toLowerCase().equals("ы") || lastChar.toLowerCase().equals("и")) {
                                    searchKeys[i + 2] = str.substring(0, str.length() - 1);
                                }
                            }
                            // Words longer than six letters also add their first half, rounded up:
                            // a seven-letter word gives four letters, an eight-letter word gives
                            // four.
                            if (str.length() > 6) {
                                if (str.length() % 2 == 0)
                                    searchKeys[i + 3] = str.substring(0, (str.length() / 2));
                                else
                                    searchKeys[i + 3] = str.substring(0, ((str.length() + 1) / 2));
                            }
                        }
                        if (i >= 3) {
                            break;
                        }
                    }

                    loadedItems = new ArrayList<>();
                    // An entry is kept when its lowercased text contains any of the ten keys, so
                    // matches can come from the title, the video id or the preview URL.
                    for (int i = 0; i < allItems.size(); i++) {
                        String itemToCheckText = allItems.get(i).toLowerCase();
                        if (itemToCheckText.contains(searchKeys[0]) || itemToCheckText.contains(searchKeys[1]) || itemToCheckText.contains(searchKeys[2]) || itemToCheckText.contains(searchKeys[3]) ||
                                itemToCheckText.contains(searchKeys[4]) || itemToCheckText.contains(searchKeys[5]) || itemToCheckText.contains(searchKeys[6]) ||
                                itemToCheckText.contains(searchKeys[7]) || itemToCheckText.contains(searchKeys[8]) || itemToCheckText.contains(searchKeys[9])) {
                            loadedItems.add(allItems.get(i));
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String[] params) {
            switch (params[0]) {
                case "error":
                    showError(params[1]);
                    break;
                default:
            }
        }
    }

    /**
     * Entry point for (re)loading the main list. The favorites screen is built from the shared
     * list without any network request, although it still requires a connection; every other type
     * goes through loadContent.
     */
    public final void loadItems() {
        if (listType.equals("favorite")) {
            if (getInternetConnection(context)) {
                ArrayList<String> favorites = RecipeActivity.favoriteList;
                clearRecipes();
                GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
                recipeRecycler.setLayoutManager(layoutManager);
                String[] arItem;
                String itemPrefix = "", itemText = "";
                if (favorites.size() > 0) {
                    for (int i = 0; i < favorites.size(); i++) {
                        arItem = favorites.get(i).split("##");
                        // The first field of a stored entry names its server and selects the link
                        // prefix: "pvr" uses serverUrls[1], "1000" uses serverUrls[0], and an
                        // unknown id leaves the path unprefixed. Example: "1000##Soup##/r/5##img"
                        // yields the link serverUrls[0] + "/r/5".
                        switch (arItem[0]) {
                            case "pvr":
                                itemPrefix = RecipeActivity.serverUrls[1];
                                break;
                            case "1000":
                                itemPrefix = RecipeActivity.serverUrls[0];
                                break;
                            default:
                                itemPrefix = "";
                                break;
                        }
                        itemText = itemPrefix + arItem[2];
                        // The whole stored entry is passed as the fourth argument so a card can
                        // later be matched back to it.
                        recipeItems.add(new RecipeItem(arItem[1], itemText, arItem[3], favorites.get(i), false, cardWidth, cardHeight, cardPadding));
                    }
                    recipeAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                } else {
                    showError(getResources().getString(R.string.the_list_is_empty));
                }
                // The clear-all button only makes sense when something is saved.
                if (favorites.size() == 0)
                    findViewById(R.id.clearList).setVisibility(View.GONE);
                else
                    findViewById(R.id.clearList).setVisibility(View.VISIBLE);
            } else {
                if (isLoadMore) {
                    Toast.makeText(activity, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    showError(getResources().getString(R.string.error_internet_connection));
                }
            }
        } else {
            if (listType.equals("search")) {
                // For searches the URL is rebuilt from the current text so a refresh repeats the
                // latest query.
                url = RecipeActivity.searchUrlPrefix + searchEditText.getText().toString();
            }
            loadContent();
        }
    }

    /**
     * Runs on the background thread. It downloads the blogger page with a 15 s timeout and appends
     * parsed entries to allItems, setting parseOk; allItems must already exist. The page text is
     * split into "/////" blocks: a block with "CAT" carries categories, a block with "nextPage"
     * names the next page path, and any other block of the form "image~~title[~~extra]" becomes an
     * entry.
     */
    public final void loadBloggerPage(String bloggerPage, String page) {
        Document doc = null;
        try {
            final String url = "https://vk.com/" + bloggerPage;
            Connection conn = Jsoup.connect(url);
            conn.referrer("http://www.google.com");
            conn.timeout(15000);
            doc = conn.get();
        } catch (IOException e) {
            parseOk = false;
        }
        if (doc != null) {
            Element bloggerContent = doc.selectFirst("div.bp_content");
            Element el;
            if (bloggerContent != null) {
                String bloggerText = "";
                // Only the first page carries the banner: the style attribute of the nested
                // element holds "url(...)", and the text between the brackets becomes bannerUrl,
                // or "" when it cannot be cut out.
                if (page.equals("start")) {
                    el = bloggerContent.child(1);
                    el = el.child(0);
                    el = el.child(0);
                    if (el != null) {
                        try {
                            bannerUrl = el.attr("style").split("url\\(")[1].split("\\)")[0];
                        } catch (Exception e) {
                            bannerUrl = "";
                        }
                    }
                }
                bloggerText = bloggerContent.text();
                String[] itemsArr = bloggerText.split("/////");
                for (int k = 0; k < itemsArr.length; k++) {
                    // сначала искать категории
                    if (itemsArr[k].contains("CAT")) {
                        // Example: "CAT -- Soups##Salads" gives the categories ["Soups",
                        // "Salads"]; a block containing "null" hides the spinner.
                        String[] catsArr = (itemsArr[k].split("--")[1].trim()).split("##");
                        categories = catsArr;
                        final String categoryEntry = itemsArr[k];
                        // The spinner is a view, so it is shown or hidden on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (categoryEntry.contains("null"))
                                    categorySpinner.setVisibility(View.GONE);
                                else
                                    categorySpinner.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // The next page is loaded recursively and this page is abandoned at once, so
                    // blocks after the marker are not parsed and parseOk comes from the last page
                    // read.
                    if (itemsArr[k].contains("nextPage")) {
                        String[] nextPageArr = itemsArr[k].split("~~");
                        // переход на следующую страницу
                        loadBloggerPage(nextPageArr[1], "next");
                        return;
                    }
                    boolean isNew = false;
                    if (itemsArr[k].contains("NEW"))
                        isNew = true;
                    String[] arItem = itemsArr[k].split("~~");
                    if (arItem.length >= 2) {
                        String itemTitle = arItem[1].trim();
                        // The first field identifies the video: "ytID:abc" gives "abc" directly,
                        // and a link such as ".../watch?v=abc&t=10" is cut after "v=" and before
                        // "&", also giving "abc".
                        String imgUrl = arItem[0].trim();
                        String extra = (arItem.length >= 3) ? arItem[2] : "";
                        if (imgUrl.contains("ytID:")) {
                            imgUrl = imgUrl.replace("ytID:", "");
                        } else {
                            if (imgUrl.contains("youtube") || imgUrl.contains("youtu")) {
                                if (imgUrl.contains("v="))
                                    imgUrl = imgUrl.split("v=")[1];
                                if (imgUrl.contains("&"))
                                    imgUrl = imgUrl.split("&")[0];
                            }
                        }

                        // Resulting shape: "title##id##preview URL", plus "##extra" when a third
                        // field was present; the YouTube thumbnail URL is built from the id.
                        itemTitle += "##" + imgUrl;
                        itemTitle += "##" + "https://img.youtube.com/vi/" + imgUrl + "/hqdefault.jpg";
                        if (!extra.equals(""))
                            itemTitle += "##" + extra;
                        allItems.add(itemTitle);
                    }
                }
                parseOk = true;
            }
        } else {
            parseOk = false;
        }
    }

    /**
     * Opens the contact link stored in the icon's tag with any app that handles ACTION_VIEW; a
     * missing tag or no handling app is only logged.
     */
    public void Blogger_Contact_Click(View view) {
        // подготовка анимации
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setDuration(200);
        // подключение анимации к элементу
        view.startAnimation(anim);
        try {
            String link = view.getTag().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the open video in the video favorites. The icon's tag tracks the state as in
     * Favorite_Add, and the "~~"-joined string and the list are kept in step before the string is
     * written to "VIDEO FAVORITES".
     */
    public void Blogger_Fav_Add(View view) {
        ImageView favIcon = (ImageView) view;
        String favTag = favIcon.getTag().toString();
        switch (favTag) {
            case "+":
                favTag = "-";
                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_null));
                favIcon.setImageTintList(null);
                // удаление из избранного
                if (videoFavorites.contains(currentVideoId)) {
                    // Поиск ролика в избранном
                    int i = 0;
                    for (i = 0; i < videoFavoritesList.size(); i++) {
                        if (videoFavoritesList.get(i).contains(currentVideoId)) {
                            videoFavoritesList.remove(i);
                            break;
                        }
                    }
                    videoFavorites = "";
                    for (i = 0; i < videoFavoritesList.size(); i++) {
                        if (!videoFavorites.equals("")) {
                            videoFavorites += "~~";
                        }
                        videoFavorites += videoFavoritesList.get(i);
                    }
                }
                break;
            case "-":
                favTag = "+";
                favIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav));
                favIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                // сохранение в избранное
                String params = playerContainer.findViewById(R.id.playerParams).getTag().toString();
                if (params.contains("NEW"))
                    params = params.replace("NEW", "");
                videoFavoritesList.add(0, params);
                String itemText;
                itemText = params;
                // Prepends the entry to the string so its order matches the list, which also gets
                // it at index 0.
                if (!videoFavorites.equals("")) {
                    itemText += "~~";
                }
                videoFavorites = itemText + videoFavorites;

                // anim
                View favAnim = layoutInflater.inflate(R.layout.fav_anim, null);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_fav_add);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playerContainer.removeView(favAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                playerContainer.addView(favAnim);
                favAnim.startAnimation(animation);

                Toast.makeText(activity, getResources().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        prefs.edit().putString("VIDEO FAVORITES", videoFavorites).apply();
        view.setTag(favTag);
    }

    /**
     * Toggles showing the saved videos: turning it on puts the favorites word into the search
     * field and runs a search, which SearchTask recognises; turning it off leaves search mode.
     */
    public void Blogger_Fav_Show(View view) {
        ImageView favIcon = view.findViewById(R.id.blFav);
        String favTag = favIcon.getTag().toString();
        switch (favTag) {
            case "+":
                favTag = "-";
                favIcon.setImageTintList(null);
                resetSearchMode();
                break;
            case "-":
                favTag = "+";
                favIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                searchEditText.setText(getResources().getString(R.string.favorites));
                Search(null);
                break;
            default:
                break;
        }
        favIcon.setTag(favTag);
    }

    /**
     * Undoes everything a local search changed: search flag, second list, field text, favorites
     * icon, category selection and header offset, then makes the main recycler visible again
     * scrolled to the top.
     */
    public final void resetSearchMode() {
        searchActive = false;
        clearSecondList();
        errorView.setVisibility(View.GONE);
        searchEditText.setText("");
        searchEditText.clearFocus();
        ImageView blFav = (ImageView) findViewById(R.id.blFav);
        blFav.setTag("-");
        blFav.setImageTintList(null);
        categorySpinner.setSelection(0);
        scrollOffset = 0;
        scrolledDistance = 0;
        bloggerFrame.setPadding(0, 0, 0, 0);
        recipeRecycler.setVisibility(View.VISIBLE);
        recipeRecycler.getLayoutManager().scrollToPosition(0);
        secondRecycler.setVisibility(View.GONE);
        secondRecycler.getLayoutManager().scrollToPosition(0);
    }

    /**
     * Each branch first fades the card to half opacity for 200 ms and acts only when the animation
     * ends, so the press is visible before the screen changes.
     */
    public void Item_Rec_Click(View view) {
        AlphaAnimation anim;
        if (listType.equals("marta")) {
            // подготовка анимации
            anim = new AlphaAnimation(1.0f, 0.5f);
            anim.setDuration(200);
            // анимация
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The card's tag is the video id; the title and id are stored on the player
                    // for Blogger_Fav_Add.
                    currentVideoId = view.getTag().toString();
                    TextView title = view.findViewById(R.id.name);
                    playerContainer.findViewById(R.id.playerParams).setTag(title.getText().toString() + "##" + currentVideoId);
                    // состояние значка избранного
                    if (videoFavorites.contains(currentVideoId)) {
                        playerFavIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav));
                        playerFavIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                        playerFavIcon.setTag("+");
                    } else {
                        playerFavIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_null));
                        playerFavIcon.setImageTintList(null);
                        playerFavIcon.setTag("-");
                    }

                    TextView newStatus = view.findViewById(R.id.newItem);
                    String newStatusText = newStatus.getText().toString();

                    if (player != null)
                        player.pause();

                    // An ad is shown before the video when the accumulated value reaches
                    // adThreshold, the counter reaches adFrequency, or the card is labelled new;
                    // each of these resets both counters. Example: with threshold 120, accumulator
                    // 100 and increment 30, the sum 130 triggers an ad.
                    if (adFrequency >= 0) {
                        adAccumulator += adIncrement;
                        adIncrement = 0.0f;
                        if (adAccumulator >= adThreshold || adCounter >= adFrequency || newStatusText.equals(getResources().getString(R.string.new_item))) {
                            adAccumulator = 0.0f;
                            adCounter = 0;
                            loadingView.setVisibility(View.VISIBLE);
                            // The status preference is set before the ad manager starts, and the
                            // manager receives the player, video id and autoplay flag.
                            prefs.edit().putString("AD STATUS", "start").apply();
                            AdManager adManager = new AdManager(activity, context, null, loadingView, RecipeActivity.adUnitIds[0] + "-rolikstart", playerContainer, player, youTubeView, currentVideoId, autoPlay);
                            adManager.loadAd();
                        } else {
                            showPlayer();
                        }
                    }
                    else {
                        showPlayer();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // подключение анимации к элементу
            view.startAnimation(anim);
        } else {
            if (listType.equals("favorite")) {
                anim = new AlphaAnimation(1.0f, 0.5f);
                anim.setDuration(200);
                // анимация
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // On the favorites screen the card's inner view carries the stored entry,
                        // which is passed as "info" along with the URL.
                        String url = view.getTag().toString();
                        String info = view.findViewById(R.id.click).getTag().toString();
                        Intent intent = new Intent(context, CardActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("info", info);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // подключение анимации к элементу
                view.startAnimation(anim);
            } else {
                anim = new AlphaAnimation(1.0f, 0.5f);
                anim.setDuration(200);
                // анимация
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String url = view.getTag().toString();
                        Intent intent = new Intent(context, CardActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("info", "");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // подключение анимации к элементу
                view.startAnimation(anim);
            }
        }
    }

    /**
     * Loads the current video from its start only once the player is ready; with autoplay on it
     * also goes fullscreen and shows the watermark view.
     */
    public final void showPlayer() {
        if (player != null) {
            player.loadVideo(currentVideoId, 0f);
            if (autoPlay) {
                playerContainer.findViewById(R.id.watermarkOlga).setVisibility(View.VISIBLE);
                youTubeView.enterFullScreen();
            }
            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the screen to its error state: hides the blogger header and loading view and
     * empties the main list. "Nothing found" and "empty list" are final states without the retry
     * button; any other message shows retry, and a connection error also shows a toast.
     */
    public final void showError(String errorMsg) {
        findViewById(R.id.bloggerFrame).setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        clearRecipes();
        if (listType.equals("marta") && searchActive)
            resetSearchMode();
        ((TextView) errorView.findViewById(R.id.errorMsg)).setText(errorMsg);
        if (errorMsg.equals(getResources().getString(R.string.nothing_found)) || errorMsg.equals(getResources().getString(R.string.the_list_is_empty))) {
            errorView.findViewById(R.id.errorButton).setVisibility(View.GONE);
        } else {
            errorView.findViewById(R.id.errorButton).setVisibility(View.VISIBLE);
            if (errorMsg.equals(getResources().getString(R.string.error_internet_connection))) {
                Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void On_Back(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * When a list has 30 or more items it first jumps to position 30, so the smooth scroll back to
     * the top covers at most 30 items. Both lists are scrolled because either may be the visible
     * one.
     */
    public void Rec_Move_To_Top(View view) {
        if (recipeItems.size() >= 30)
            recipeRecycler.getLayoutManager().scrollToPosition(30);
        if (secondItems.size() >= 30)
            secondRecycler.getLayoutManager().scrollToPosition(30);
        recipeRecycler.getLayoutManager().smoothScrollToPosition(recipeRecycler, new RecyclerView.State(), 0);
        secondRecycler.getLayoutManager().smoothScrollToPosition(secondRecycler, new RecyclerView.State(), 0);
    }

    /**
     * Ignored while a full load is showing its spinner. A refresh always restarts from the first
     * page: banners are removed, isLoadMore is cleared and loadItems rebuilds the list.
     */
    public void Refresh(View view) {
        if (loadingView.getVisibility() == View.GONE) {
            if (bannerContainer.getChildCount() != 0) {
                bannerContainer.removeAllViews();
            }
            errorView.setVisibility(View.GONE);
            moveToTopView.setVisibility(View.GONE);
            isLoadMore = false;
            loadItems();
        }
    }

    /**
     * While a video is open in the video mode the retry tap only animates. A new blank view is
     * passed because Refresh does not use its argument.
     */
    public void Refresh_Error_Click(View view) {
        // подготовка анимации
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setDuration(200);
        // подключение анимации к элементу
        view.startAnimation(anim);
        if (!(listType.equals("marta") && playerContainer.getVisibility() == View.VISIBLE)) {
            Refresh(new View(context));
        }
    }

    /**
     * In the video mode the search runs locally over allItems, resetting the category first;
     * elsewhere a non-empty query builds a new search URL and loads its first page, and an empty
     * one only flashes the field.
     */
    public void Search(View view) {
        errorView.setVisibility(View.GONE);
        if (listType.equals("marta")) {
            searchActive = false;
            categorySpinner.setSelection(0);
            new SearchTask().execute();
        } else {
            String newSearchValue = searchEditText.getText().toString();
            if (newSearchValue.equals("")) {
                // анимация
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                searchEditText.startAnimation(anim);
            } else {
                searchEditText.clearFocus();
                url = RecipeActivity.searchUrlPrefix + newSearchValue;
                isLoadMore = false;
                loadContent();
            }
        }
    }

    /**
     * Requests the next page with the same flags the scroll listener sets.
     */
    public void Show_More(View view) {
        isLoadMore = true;
        loadingMore = true;
        loadingExtraView.setVisibility(View.VISIBLE);
        loadContent();
    }

    /**
     * Switches between one and two columns, saving the choice under "TABLE TYPE LIST" with "2" as
     * default, then rebuilds the list with the new card sizes. Ignored while a page is loading so
     * that page's items are not mixed with the rebuild.
     */
    public void Table_Type_Click(View view) {
        if (loadingMore)
            return;
        String type = prefs.getString("TABLE TYPE LIST", "2");
        switch (type) {
            case "1":
                type = "2";
                break;
            case "2":
                type = "1";
                break;
            default:
                break;
        }
        view.setTag(type);
        prefs.edit().putString("TABLE TYPE LIST", type).apply();
        applyTableType(type);
        clearRecipes();
        if (listType.equals("marta")) {
            resetSearchMode();
        }
        Refresh(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fetches one batch for the main list. When the background step calls cancel(true), AsyncTask
     * skips onPostExecute, so every failure path publishes its error first; a publishProgress
     * after the cancel would not be delivered.
     */
    public class LoadTask extends AsyncTask<Void, String, Void> {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A first load replaces the list and resets the grid manager with the current column
            // count; an append keeps both.
            if (!isLoadMore) {
                clearRecipes();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                recipeRecycler.setLayoutManager(gridLayoutManager);
            }
            if (listType.equals("marta")) {
                // Header geometry: with screenWidth 1080, scrollLimit is 720, the frame is 1440
                // tall and shifted up by 720, and its first child is 720 tall and bottom-aligned,
                // so only the child shows until the scroll listener adds padding.
                scrollLimit = screenWidth - (screenWidth / 3);
                bloggerFrame = findViewById(R.id.bloggerFrame);
                FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(screenWidth, scrollLimit * 2);
                frameLP.topMargin = -scrollLimit;
                bloggerFrame.setLayoutParams(frameLP);
                bloggerFrame.getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(screenWidth, scrollLimit, Gravity.BOTTOM));

                ImageView overlayImage = bloggerFrame.findViewById(R.id.bloggerBanner);
                boolean isImageLoaded = true;
                // The bundled banner is used when no URL was parsed or the load could not be
                // started.
                if (!bannerUrl.equals("")) {
                    try {
                        isImageLoaded = loadImage(overlayImage, bannerUrl);
                        if (!isImageLoaded) {
                            overlayImage.setImageDrawable(getResources().getDrawable(R.drawable.olga_banner));
                        }
                    } catch (Exception e) {
                        overlayImage.setImageDrawable(getResources().getDrawable(R.drawable.olga_banner));
                    }
                } else {
                    overlayImage.setImageDrawable(getResources().getDrawable(R.drawable.olga_banner));
                }

                String[] arBloggerInfo;
                if (!RecipeActivity.bloggerInfo.equals("")) {
                    // bloggerInfo is a "##"-separated record read by index: field 4 is the
                    // description with a "desc:" prefix, field 5 the contacts and field 6 the ad
                    // limits.
                    arBloggerInfo = RecipeActivity.bloggerInfo.split("##");

                    // описание
                    String bloggerDescription = arBloggerInfo[4].trim();
                    TextView description = bloggerFrame.findViewById(R.id.bloggerDesc);
                    if (bloggerDescription.contains("desc:")) {
                        bloggerDescription = bloggerDescription.replace("desc:", "");
                        if (!bloggerDescription.equals("")) {
                            description.setVisibility(View.VISIBLE);
                        } else {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        description.setVisibility(View.GONE);
                        bloggerDescription = "";
                    }
                    description.setText(bloggerDescription);

                    // контакты
                    String[] contactsArr = arBloggerInfo[5].split("@@");
                    View bloggerContacts = findViewById(R.id.bloggerContacts);
                    String contactUrl = "", bloggerContactText = "";
                    for (int i = 0; i < contactsArr.length; i++) {
                        bloggerContactText = contactsArr[i].trim();
                        if (bloggerContactText.contains("inst:")) {
                            contactUrl = bloggerContactText.replace("inst:", "");
                            View contactInst = bloggerContacts.findViewById(R.id.contInst);
                            contactInst.setTag(contactUrl);
                            contactInst.setVisibility(View.VISIBLE);
                        } else if (bloggerContactText.contains("vk:")) {
                            contactUrl = bloggerContactText.replace("vk:", "");
                            View contactVk = bloggerContacts.findViewById(R.id.contVk);
                            contactVk.setTag(contactUrl);
                            contactVk.setVisibility(View.VISIBLE);
                        } else if (bloggerContactText.contains("yt:")) {
                            contactUrl = bloggerContactText.replace("yt:", "");
                            View contactYt = bloggerContacts.findViewById(R.id.contYt);
                            contactYt.setTag(contactUrl);
                            contactYt.setVisibility(View.VISIBLE);
                        } else if (bloggerContactText.contains("tt:")) {
                            contactUrl = bloggerContactText.replace("tt:", "");
                            View contactTt = bloggerContacts.findViewById(R.id.contTt);
                            contactTt.setTag(contactUrl);
                            contactTt.setVisibility(View.VISIBLE);
                        } else if (bloggerContactText.contains("tg:")) {
                            contactUrl = bloggerContactText.replace("tg:", "");
                            View contactTg = bloggerContacts.findViewById(R.id.contTg);
                            contactTg.setTag(contactUrl);
                            contactTg.setVisibility(View.VISIBLE);
                        } else if (bloggerContactText.contains("yd:")) {
                            contactUrl = bloggerContactText.replace("yd:", "");
                            View contactYd = bloggerContacts.findViewById(R.id.contYd);
                            contactYd.setTag(contactUrl);
                            contactYd.setVisibility(View.VISIBLE);
                        }
                    }
                    // установка лимита показа рекламы
                    String adLimit = arBloggerInfo[6];
                    // Ad limits are "--"-separated: a second field containing "false" disables
                    // ads, otherwise the third field is the frequency and the fourth the
                    // threshold. Example: "ad--true--5--120" gives frequency 5 and threshold 120.
                    String[] adLimitPrms = adLimit.split("--");
                    if(adLimitPrms[1].contains("false")) {
                        adFrequency = -1;
                        adThreshold = -1;
                    } else {
                        adFrequency = Integer.parseInt(adLimitPrms[2]);
                        adThreshold = Float.parseFloat(adLimitPrms[3]);
                    }
                    bloggerFrame.setVisibility(View.VISIBLE);
                }
                // установка слушателя на спинер
                ArrayAdapter<String> adapterCats = new ArrayAdapter<String>(context, R.layout.spinner_cats_main, categories);
                adapterCats.setDropDownViewResource(R.layout.spinner_cats_item);
                categorySpinner.setAdapter(adapterCats);
                categorySpinner.setOnItemSelectedListener(new SpinnerSelectListener(ListActivity.this));
            }
            // блок загрузки рецептов с сайта
            if (loadedItems != null) {
                String itemText = "";
                for (int i = 0; i < loadedItems.size(); i++) {
                    itemText = loadedItems.get(i);
                    boolean isNew = loadedItems.get(i).contains("NEW");
                    String[] params = itemText.split("##");
                    recipeItems.add(new RecipeItem(params[0], params[1], params[2], "", isNew, cardWidth, cardHeight, cardPadding));
                }
                recipeAdapter.notifyDataSetChanged();
            }

            // itemCount is cumulative across appended pages, so this only fires when nothing has
            // loaded at all.
            if (itemCount == 0) {
                showError(getResources().getString(R.string.the_list_is_empty));
            }
            // Each page of source "1000" yields at most 10 items, so the first screen chains one
            // more page: after page one itemCount is 10 and another page is requested, after page
            // two it is 20 and chaining stops.
            if (sourceType.equals("1000") && itemCount < 11) {
                if (itemCount < 11 && !nextPageUrl.equals("")) {
                    Show_More(null);
                }
            }
            // скрытие загрузки
            if (listType.equals("marta")) {
                // The flag is shared with the player's onReady: whichever of the first blogger
                // load and the player ready arrives second hides the spinner.
                if (!bloggerFirstLoad) {
                    bloggerFirstLoad = true;
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
            // Clearing the flag here lets the scroll listener request the next page.
            loadingMore = false;
            loadingExtraView.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only a first load resets the count and shows the full-screen spinner; appends use
            // the small one.
            if (!isLoadMore) {
                itemCount = 0;
                loadingView.setVisibility(View.VISIBLE);
            }
            // A page load replaces any local search so new items land in the visible main list.
            if (listType.equals("marta") && searchActive) {
                resetSearchMode();
            }
        }

        @Override
        public void onProgressUpdate(String[] params) {
            switch (params[0]) {
                case "error":
                    showError(params[1]);
                    break;
                default:
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // A fresh batch each run; onPostExecute adds only these strings, which is how appends
            // avoid duplicating earlier pages.
            loadedItems = new ArrayList<>();
            Document doc = null;
            String arrVal = "", imgVal = "", linkVal = "";
            if (listType.equals("search")) {
                // The first page uses the search URL; later pages follow the stored next-page
                // link.
                final String findUrl = (!isLoadMore) ? url : nextPageUrl;
                try {
                    Connection conn = Jsoup.connect(findUrl);
                    conn.referrer("http://www.google.com");
                    doc = conn.get();
                } catch (IOException e) {
                    Log.d(logTag, "doc catch");
                    publishProgress("error", getResources().getString(R.string.error_loading));
                    cancel(true);
                }
                Element list, elText1, elText2;
                if (doc != null) {
                    if (sourceType.equals("pvr")) {
                        Elements listAll = doc.select(".recipe_list");
                        list = listAll.first();
                        if (list != null) {
                            listAll = list.getElementsByClass("recipe");
                            for (Element elItem : listAll) {
                                if (elItem != null) {
                                    elText1 = elItem.select("a.listRecipieTitle").first();
                                    if (elText1 != null) {
                                        arrVal = elText1.text();
                                        // Each card string is "title##link##image", with the link
                                        // made absolute by prefixing the server's base URL.
                                        linkVal = RecipeActivity.baseUrl + elText1.attr("href");
                                        elText2 = elItem.select("img").first();
                                        if (elText2 != null) {
                                            imgVal = elText2.attr("src");
                                        } else {
                                            Log.d(logTag, "null 5");
                                            publishProgress("error", getResources().getString(R.string.error_loading));
                                            cancel(true);
                                            imgVal = "";
                                        }
                                        arrVal += "##" + linkVal + "##" + imgVal;
                                        loadedItems.add(arrVal);
                                        itemCount++;
                                    } else {
                                        Log.d(logTag, "null 4");
                                        publishProgress("error", getResources().getString(R.string.error_loading));
                                        cancel(true);
                                    }
                                } else {
                                Log.d(logTag, "null 3");
                                publishProgress("error", getResources().getString(R.string.error_loading));
                                cancel(true);
                                }
                            }
                            // просмотр ссылки на следующую страницу
                            String nextPageSelector = "div.pager > div.nav > span.next > a";
                            elText1 = doc.selectFirst(nextPageSelector);
                            if (elText1 != null) {
                                nextPageUrl = elText1.attr("href");
                            } else {
                                nextPageUrl = "";
                            }
                        } else {
                            Log.d(logTag, "null 1");
                            publishProgress("error", getResources().getString(R.string.error_loading));
                            cancel(true);
                        }
                    } else {
                        if (sourceType.equals("1000")) {
                            Elements listAll = doc.select("div.cooking-block");
                            list = listAll.first();
                            if (list != null) {
                                listAll = list.select("div.cn-item");
                                // An empty result list reports "nothing found"; the loop below
                                // then has nothing to add.
                                if (listAll.size() == 0) {
                                    Log.d(logTag, "null 22");
                                    publishProgress("error", getResources().getString(R.string.nothing_found));
                                    cancel(true);
                                }
                                int limitLoad = 0;
                                String title = "", link = "", imgSrc = "";
                                for (Element elItem : listAll) {
                                   // Caps a page at 10 cards; further items are skipped but the
                                   // loop still visits them.
                                   if (limitLoad < 10) {
                                        if (elItem != null) {
                                            elText1 = elItem.selectFirst("div.photo.is-relative > a");
                                            if (elText1 != null) {
                                                link = RecipeActivity.baseUrl + elText1.attr("href");
                                                elText2 = elText1.selectFirst("img");
                                                if (elText2 != null) {
                                                    title = elText2.attr("alt");
                                                    // Image sources here are protocol-relative, so
                                                    // "https:" is prepended.
                                                    imgSrc = "https:" + elText2.attr("src");
                                                    arrVal = title + "##" + link + "##" + imgSrc;
                                                    loadedItems.add(arrVal);
                                                    limitLoad++;
                                                    itemCount++;
                                                } else {
                                                    Log.d(logTag, "null 5");
                                                    publishProgress("error", getResources().getString(R.string.error_loading));
                                                    cancel(true);
                                                }
                                            } else {
                                                Log.d(logTag, "null 4");
                                            }
                                        } else {
                                            Log.d(logTag, "null 3");
                                            publishProgress("error", getResources().getString(R.string.error_loading));
                                            cancel(true);
                                        }
                                    }
                                }
                            } else {
                                Log.d(logTag, "null 1");
                                publishProgress("error", getResources().getString(R.string.nothing_found));
                                cancel(true);
                            }
                        } else {
                            Log.d(logTag, "null server");
                            publishProgress("error", getResources().getString(R.string.error_loading));
                            cancel(true);
                        }
                    }
                } else {
                    Log.d(logTag, "doc null");
                    publishProgress("error", getResources().getString(R.string.error_loading));
                    cancel(true);
                }
            } else {
                if (listType.equals("category")) {
                    final String findUrl = (!isLoadMore) ? url : nextPageUrl;
                    try {
                        Connection conn = Jsoup.connect(findUrl);
                        conn.referrer("http://www.google.com");
                        doc = conn.get();
                    } catch (IOException e) {
                        publishProgress("error", getResources().getString(R.string.error_loading));
                        cancel(true);
                    }
                    Element list, listItem;
                    if (doc != null) {
                        if (sourceType.equals("pvr")) {
                            list = doc.selectFirst(".recipe_list");
                            if (list != null) {
                                Elements listItems = list.getElementsByClass("recipe");
                                for (Element el : listItems) {
                                    if (el != null) {
                                        listItem = el.select("a.listRecipieTitle").first();
                                        if (listItem != null) {
                                            arrVal = listItem.text();
                                            linkVal = RecipeActivity.baseUrl + listItem.attr("href");
                                            Element listItemRecipeImage = el.select("img").first();
                                            // Category entries without an image are skipped
                                            // silently rather than reported.
                                            if (listItemRecipeImage != null) {
                                                imgVal = listItemRecipeImage.attr("src");
                                                arrVal += "##" + linkVal + "##" + imgVal;
                                                loadedItems.add(arrVal);
                                                itemCount++;
                                            }
                                        } else {
                                            Log.d(logTag, "null 4");
                                            publishProgress("error", getResources().getString(R.string.error_loading));
                                            cancel(true);
                                        }
                                    } else {
                                        Log.d(logTag, "null 3");
                                        publishProgress("error", getResources().getString(R.string.error_loading));
                                        cancel(true);
                                    }
                                }
                            } else {
                                Log.d(logTag, "null 1");
                                publishProgress("error", getResources().getString(R.string.error_loading));
                                cancel(true);
                            }
                        } else if (sourceType.equals("1000")) {
                            list = doc.selectFirst("div.cooking-block");
                            if (list != null) {
                                Elements listAll = list.select("div.cn-item");
                                int limitLoad = 0;
                                for (Element elItem : listAll) {
                                    if (elItem != null) {
                                        String photoLinkSelector = "div.photo.is-relative > a";
                                        Element elValue1 = elItem.selectFirst(photoLinkSelector);
                                        if (elValue1 != null) {
                                            Element elValue2 = elValue1.selectFirst("img");
                                            if (elValue2 != null) {
                                                String title = elValue2.attr("alt");
                                                String link = RecipeActivity.baseUrl + elValue1.attr("href");
                                                String imgSrc = "https:" + elValue2.attr("src");
                                                arrVal = title + "##" + link + "##" + imgSrc;
                                                loadedItems.add(arrVal);
                                                limitLoad++;
                                                itemCount++;
                                                // Stops after 10 cards, matching the limit of the
                                                // search branch.
                                                if (limitLoad >= 10) {
                                                    break;
                                                }
                                            } else {
                                                Log.d(logTag, "elValue2 null");
                                            }
                                        } else {
                                            Log.d(logTag, "elValue1 null");
                                        }
                                    } else {
                                        Log.d(logTag, "elItem null");
                                    }
                                }
                            } else {
                                Log.d(logTag, "null 1");
                                publishProgress("error", getResources().getString(R.string.error_loading));
                                cancel(true);
                            }
                        }
                    } else {
                        Log.d(logTag, "doc null");
                        publishProgress("error", getResources().getString(R.string.error_loading));
                        cancel(true);
                    }
                } else {
                    if (listType.equals("marta")) {
                        // The first video load parses the whole blogger page into allItems and
                        // shows up to 30 entries.
                        if (!isLoadMore) {
                            itemCount = 0;
                            allItems = new ArrayList<>();
                            String[] arReference = RecipeActivity.bloggerInfo.split("##");
                            // bloggerInfo is a "##"-separated record; field 3 is the page path
                            // passed to loadBloggerPage.
                            final String vkRef = arReference[3].trim();
                            loadBloggerPage(vkRef, "start");
                            if (parseOk) {
                                loadedItems = new ArrayList<>();
                                int limitLoad = 0;
                                for (int i = 0; i < allItems.size(); i++) {
                                    arrVal = allItems.get(i).toString();
                                    loadedItems.add(arrVal);
                                    itemCount++;
                                    limitLoad++;
                                    if (limitLoad >= 30) {
                                        break;
                                    }
                                }
                            } else {
                                publishProgress("error", getResources().getString(R.string.error_loading));
                                cancel(true);
                            }
                        } else {
                            loadedItems = new ArrayList<>();
                            int limitLoad = 0;
                            // Appends read the next 30 entries from allItems starting at
                            // itemCount, without touching the network. Example with 75 entries:
                            // the loads show 30, then 60, then 75.
                            for (int i = itemCount; i < allItems.size(); i++) {
                                loadedItems.add(allItems.get(i));
                                itemCount++;
                                limitLoad++;
                                if (limitLoad >= 30) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // An unrecognised list type loads nothing.
                        cancel(true);
                    }
                }
            }
            // Finds the next page for either recipe source whenever a document was fetched. For
            // source "1000" the link is the pager child right after the one whose class contains
            // "active": children [1 active, 2, 3] give the href of 2.
            if (doc != null) {
                nextPageUrl = "";
                if (sourceType.equals("1000")) {
                    Element elements = doc.selectFirst("div.search-pages");
                    if (elements != null) {
                        Elements listAll = elements.children();
                        boolean isChecked = false;
                        for (Element elItem : listAll) {
                            if (elItem != null) {
                                if (isChecked) {
                                    nextPageUrl = RecipeActivity.baseUrl + elItem.attr("href");
                                    break;
                                }
                                if (elItem.attr("class").contains("active")) {
                                    isChecked = true;
                                }
                            }
                        }
                    } else {
                        nextPageUrl = "";
                    }
                } else {
                    if (sourceType.equals("pvr")) {
                        String nextPageSelector = "div.pager > div.nav > span.next > a";
                        Element elText2 = doc.selectFirst(nextPageSelector);
                        if (elText2 != null) {
                            nextPageUrl = RecipeActivity.baseUrl + elText2.attr("href");
                        } else {
                            nextPageUrl = "";
                        }
                    }
                }
            }
            // The video mode has no URL to follow, so the marker "next" only signals that allItems
            // still has unread entries; without it the scroll listener stops loading.
            if (listType.equals("marta")) {
                nextPageUrl = "";
                if (allItems.size() > itemCount)
                    nextPageUrl = "next";
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        searchEditText = findViewById(R.id.searchET);
        final Bundle extras = getIntent().getExtras();
        // The "url" extra must be present; a missing extra throws when converted to a string.
        url = extras.getString("url").toString();
        searchEditText.setText(extras.getString("value"));
        listType = extras.getString("type");
        activity = this;
        context = this;
        layoutInflater = getLayoutInflater();
        prefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        recipeRecycler = findViewById(R.id.containerREC);
        recipeItems = new ArrayList<>();
        recipeAdapter = new RecipeAdapter(context, recipeItems);
        recipeRecycler.setAdapter(recipeAdapter);
        // Both recyclers share one kind of listener, so either list drives the scroll button and
        // header.
        recipeRecycler.addOnScrollListener(new ListActivity.ScrollListener());

        secondRecycler = findViewById(R.id.containerREC2);
        secondItems = new ArrayList<>();
        secondAdapter = new RecipeAdapter(context, secondItems);
        secondRecycler.setAdapter(secondAdapter);
        secondRecycler.addOnScrollListener(new ListActivity.ScrollListener());

        moveToTopView = findViewById(R.id.moveToTop);

        if (listType.equals("search")) {
            // поиск блюда
            findViewById(R.id.searchFL).setVisibility(View.VISIBLE);
            searchEditText.setText(extras.getString("value"));
        } else if (listType.equals("category")) {
            // заголовок раздела
            TextView category = findViewById(R.id.titleET);
            category.setVisibility(View.VISIBLE);
            category.setText(getResources().getString(R.string.category) + " " + extras.getString("value"));
        } else if (listType.equals("marta")) {
            // поиск
            findViewById(R.id.searchFL).setVisibility(View.VISIBLE);
            categorySpinner = findViewById(R.id.blodderCasSpinner);
            // инициализация основных настроек для плеера
            youTubeView = findViewById(R.id.ytPlayer);
            YouTubePlayerView youTubePlayerView = youTubeView;
            // Automatic initialization is off so the player can be started with custom options,
            // here with the built-in controls hidden; registering it as a lifecycle observer ties
            // its pause and resume to the activity.
            youTubePlayerView.setEnableAutomaticInitialization(false);
            getLifecycle().addObserver(youTubePlayerView);

            YouTubePlayerListener youtubePlayerListener = new YouTubePlayerListener(this);
            IFramePlayerOptions.Builder watchOptions = new IFramePlayerOptions.Builder();
            watchOptions.controls(0);
            final IFramePlayerOptions iFramePlayerOptions = watchOptions.build();
            // инициализация плеера
            youTubeView.initialize(youtubePlayerListener, true, iFramePlayerOptions);
            // Video favorites are stored as one "~~"-joined string; an empty string gives an empty
            // list instead of a list with one blank entry.
            videoFavorites = prefs.getString("VIDEO FAVORITES", "");
            if (!videoFavorites.equals("")) {
                videoFavoritesList = new ArrayList<>(Arrays.asList(videoFavorites.split("~~")));
            } else {
                videoFavoritesList = new ArrayList<>();
            }
        } else {
            // избранное
            if (listType.equals("favorite")) {
                // заголовок раздела
                TextView category = findViewById(R.id.titleET);
                category.setVisibility(View.VISIBLE);
                category.setText(getResources().getString(R.string.favorites));
            }
        }

        // The server id chooses the parsing rules and next-page selectors in LoadTask.
        sourceType = RecipeActivity.selectedServerId;

        bannerContainer = findViewById(R.id.bannerParent);
        loadingView = findViewById(R.id.loading);
        loadingExtraView = findViewById(R.id.loadingExtra);
        errorView = findViewById(R.id.error);
        playerContainer = findViewById(R.id.vidPlayer);
        playerFavIcon = findViewById(R.id.playerFavIV);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key or the keyboard's done action runs the search;
                // returning false keeps the default handling of the action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Search(null);
                }
                return false;
            }
        });
        applyTableType(prefs.getString("TABLE TYPE LIST", "2"));
        loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when favorites were changed elsewhere; the flag is not cleared here.
        if (RecipeActivity.favoritesChanged) {
            Refresh(null);
        }
        // A banner ad is shown only once some cards have loaded, replacing any banner already in
        // the container.
        if (itemCount > 0) {
            if (bannerContainer.getChildCount() > 0)
                bannerContainer.removeAllViews();
            AdManager adManager = new AdManager(activity, context, findViewById(R.id.bannerParent), loadingView, RecipeActivity.adUnitIds[2] + "-small");
            adManager.loadBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In the video mode, back first closes the open player, then leaves local search; only
        // after that does it leave the screen.
        if (listType.equals("marta")) {
            if (playerContainer.getVisibility() == View.VISIBLE) {
                if (youTubeView != null) {
                    boolean isFullscreen = youTubeView.isFullScreen();
                    if (isFullscreen) {
                        Player_Cancel(null);
                    } else {
                        Player_Cancel(null);
                    }
                } else {
                    playerContainer.setVisibility(View.GONE);
                }
                return;
            }
            if (searchActive) {
                resetSearchMode();
                return;
            }
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Pauses playback before hiding the player, so the audio does not continue in the background.
     */
    public void Player_Cancel(View view) {
        if (player != null)
            player.pause();
        playerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video mode creates the player, so only it releases it.
        if (listType.equals("marta")) {
            if (youTubeView != null) {
                youTubeView.release();
            }
        }
    }

}
