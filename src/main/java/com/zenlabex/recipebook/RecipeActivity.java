/*
 * Runs the app's main screen. It checks connectivity, fetches a remote configuration page, and
 * applyServerConfig splits that text to choose a recipe server and set its base, search and ad
 * values. initMainScreen then builds the favorites menu, sizes the grid cells and starts
 * RecipeListTask. That task scrapes the server's page with Jsoup into "title##url##image" strings,
 * renders them as a grid with a "show more" footer and a category menu, and then RandomRecipeTask
 * adds a random-recipe card on top. Static fields carry the chosen server and favorites text
 * between calls. SharedPreferences "SETTINGS" persists the server choice, grid type, favorites and
 * a shopping list edited in a dialog.
 */
package com.zenlabex.recipebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yandex.mobile.ads.common.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.ads.AdManager;
import app.ads.CloseClickListener;
import app.ads.SdkInitListener;
import app.ads.StoreLinkListener;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Most fields are public and several are static, so their values outlive this instance, and the
 * tasks below read and write them directly. Click handlers with capitalised names such as
 * Show_More and Slist_Edit take a View and are reached from listeners or from layout click
 * attributes.
 */
public class RecipeActivity extends AppCompatActivity {

    /**
     * Holds every persisted value under these keys: "SERVER ID", "TABLE TYPE MAIN", "FAVORITES",
     * "SHOPPING LIST VALUE", "NEW VIDEO ID" and "AD STATUS".
     */
    public SharedPreferences preferences;
    public LayoutInflater layoutInflater;
    /**
     * columnCount is the grid type parsed as a number, 1 or 2; applyTableType sets the cell size
     * and text size from the screen width, and RecipeListTask applies them to each cell.
     */
    public int columnCount = 1, itemWidth = 0, itemHeight = 0, itemTextSize = 0;
    /**
     * Set to the screen being opened ("category", "search", "favorite", "card" and others) just
     * before it starts, and reset to "main" in onResume.
     */
    public static String currentPage = "main";
    /**
     * Time of the previous back press in milliseconds; onBackPressed exits when two presses fall
     * within 2000 ms.
     */
    public static long lastBackPressTime = 0;
    /**
     * serverReady becomes true once a server is chosen and gates search, the grid switch and the
     * retry path; isFirstPage true means the list loads baseUrl and rebuilds the grid, false means
     * it appends nextPageUrl; favoriteItemClick tells openCard to pass the favorite entry;
     * useThreadLoader picks StartupRunnable on a thread over StartupCheckTask.
     */
    public boolean serverReady = false, isFirstPage = true, favoriteItemClick = false, useThreadLoader = true;
    public Activity hostActivity;
    public Context context;
    /**
     * randomRecipeView has two uses: while the "pvr" category menu is built it holds the current
     * top-level item, and for RandomRecipeTask a null value means a new card must be made.
     * moreView is the footer that the next page removes.
     */
    public View errorView, loadingView, loadingIntentView, loadingBookView, randomRecipeView = null, moreView = null;
    public LinearLayout mainContainer, shoppingListContainer;
    /**
     * addItemEditText is non-null only while the add-item dialog is open; addShoppingItem and the
     * cancel branch set it back to null.
     */
    public EditText searchField, addItemEditText = null;
    public FrameLayout bannerParent;
    public DrawerLayout drawer;
    public AlertDialog addItemDialog = null;
    /**
     * noveltyList is refilled by each list load with "title##url##image" strings.
     * selectedShoppingItems holds the row tags (positions as strings) checked in edit mode, and is
     * null after edit mode is left.
     */
    public ArrayList<String> noveltyList = null, selectedShoppingItems;
    public GridLayout noveltyGrid;
    /**
     * menuCategoriesData is the "pvr" menu flattened as "b~name~href==" and "s~name~href=="
     * entries; serverIds is the comma-joined ids of enabled servers, read by refreshFavoritesMenu;
     * nextPageUrl is empty on the last page.
     */
    public String menuCategoriesData, logTag = "ml", nextPageUrl = "", serverIds = "", shoppingSelectionLog = "", favoriteKey = "";
    /**
     * When set, it holds the random recipe as title, full URL and image URL in that order; null
     * means no card is shown.
     */
    public String[] randomRecipeData = null;
    /**
     * serverUrls has five slots filled by slot number from the configuration. adUnitIds[0] is the
     * base ad id and slots 1 to 3 are the base joined by "-" with a suffix.
     */
    public static String[] serverUrls = {"", "", "", "", ""}, adUnitIds = {"", "", "", ""};
    /**
     * baseUrl is the chosen server's root, prepended to relative hrefs and stripped from URLs
     * stored as favorites; searchUrlPrefix is joined with the query text; favoritesValue is the
     * raw stored favorites text; bloggerInfo is the raw featured section of the configuration.
     */
    public static String baseUrl = "", serverIdsWithLink = "", selectedServerId = "", searchUrlPrefix = "", favoritesValue = "", bloggerInfo = "";
    public static ArrayList<String> favoriteList = null;
    /**
     * When true, onResume rebuilds the favorites menu and clears the flag.
     */
    public static boolean favoritesChanged = false;
    public Dialog shoppingDialog = null;
    public Bitmap shareBitmap = null;
    /**
     * Display size in pixels, captured in onCreate; cells, the random card and the dialogs are
     * sized from it.
     */
    public static int screenWidth = 0, screenHeight = 0;


    /**
     * Finds the views, records the screen size and starts the configuration fetch; the main
     * content is built later, once that fetch reports back.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        // Every setting is kept in the private "SETTINGS" file; Favorite_Add writes to the same
        // file through context.
        preferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        hostActivity = this;
        context = this;
        bannerParent = (FrameLayout) findViewById(R.id.bannerParent);
        findViewById(R.id.rootView);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        loadingView = findViewById(R.id.loading);
        loadingIntentView = findViewById(R.id.loadingIntent);
        loadingBookView = findViewById(R.id.loadingBook);
        errorView = findViewById(R.id.error);
        mainContainer = (LinearLayout) findViewById(R.id.containerMain);
        searchField = (EditText) findViewById(R.id.searchET);
        findViewById(R.id.cardTopPanel);
        layoutInflater = getLayoutInflater();

        // The size has to be known before loadMainPage, since applyTableType and the dialogs
        // derive their sizes from screenWidth and screenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // With the drawer locked closed, a swipe does not open it; only Menu_Open does.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The Enter key or the keyboard's search action both run Search_Intent. Search_Intent
        // never reads its View argument, so a new empty View is enough. Returning false leaves the
        // default handling of the key in place.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    Search_Intent(new View(context));
                }
                return false;
            }
        });

        ((TextView) findViewById(R.id.appVers)).setText(getResources().getString(R.string.version)
                + "1.09");

        // Starts the configuration fetch; applyServerConfig, initMainScreen and the list load
        // follow from its result.
        loadMainPage();

        // Starts the ads SDK with the application context; SdkInitListener receives the callback
        // when it is ready.
        AdManager adManager = new AdManager(getApplicationContext());
        MobileAds.initialize(adManager.context, new SdkInitListener(adManager));

    }

    /**
     * Returning from another screen hides the intent loading overlay that was shown when that
     * screen was opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentPage = "main";
        loadingIntentView.setVisibility(View.GONE);
        // refreshFavoritesMenu only appends views, so the container is emptied first to avoid
        // duplicate entries.
        if (favoritesChanged) {
            favoritesChanged = false;
            ((LinearLayout) findViewById(R.id.menuFavoritesContainer)).removeAllViews();
            refreshFavoritesMenu();
        }
        // A new banner is loaded only once main content exists; any old banner is removed first,
        // and the unit id is adUnitIds[1] with "-small" appended.
        if (mainContainer.getChildCount() > 0) {
            if (bannerParent.getChildCount() > 0) {
                bannerParent.removeAllViews();
            }
            AdManager adManager = new AdManager(hostActivity, context, findViewById(R.id.bannerParent),
                    loadingView, adUnitIds[1] + "-small");
            adManager.loadBanner();
        }
    }

    /**
     * Called once a server has been chosen; it records "start" under "AD STATUS" and loads an ad
     * whose unit id is adUnitIds[0] with "-daily" appended.
     */
    public final void startAds() {
        preferences.edit().putString("AD STATUS", "start").apply();
        AdManager adManager = new AdManager(hostActivity, getApplicationContext(), drawer, loadingView,
                adUnitIds[0] + "-daily");
        adManager.loadAd();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network the result is false. Whether a host can be reached is not checked.
     */
    private boolean getInternetConnection() {
        Log.d("log", "getInternetConnection");
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            Log.d("log", "getInternetConnectionNEW: successfully");
            return true;
        } else {
            Log.d("log", "getInternetConnectionNEW: error");
            return false;
        }
    }

    /**
     * With no connection it passes "startErrorInternet", which showError turns into the book
     * overlay with a retry button. Otherwise it shows the loader on the first page, hides any
     * error and starts the fetch on a plain thread or as an AsyncTask, depending on
     * useThreadLoader.
     */
    public final void loadMainPage() {
        if (getInternetConnection()) {
            if (useThreadLoader) {
                if (isFirstPage) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
                Thread thread = new Thread(new StartupRunnable(this));
                thread.start();
            } else {
                StartupCheckTask startupCheckTask = new StartupCheckTask();
                startupCheckTask.execute();
            }
        } else {
            showError("startErrorInternet");
        }
    }

    /**
     * Does nothing while the loading view is visible, so a load already in progress is not started
     * twice. isFirstPage is reset so the list is fetched from baseUrl again and the grid is
     * rebuilt.
     */
    public final void reloadPage() {
        if (loadingView.getVisibility() == View.GONE) {
            if (bannerParent.getChildCount() != 0) {
                bannerParent.removeAllViews();
            }
            errorView.setVisibility(View.GONE);
            isFirstPage = true;
            loadRecipeList();
        }
    }

    // Sections separated by "~~": server list, featured block, ad settings
    public final void applyServerConfig(String responseString) {
        // Section 0 holds the version line that StartupCheckTask reads; sections 1, 2 and 3 are
        // the servers, the featured block and the ads. A section that is too short makes the split
        // lookups throw an index error, which the catch below does not handle.
        String[] sections = responseString.split("~~");
        try {
            LinearLayout menuServerContainer = (LinearLayout) findViewById(R.id.menuServerContainer);
            // "false" stands for "no server chosen yet"; it is replaced below by the first enabled
            // server.
            selectedServerId = preferences.getString("SERVER ID", "false");
            // Servers are separated by "@@", and each one reads
            // "id--status--slot--name##url##searchPrefix##link". For example,
            // "pvr--true--1--N##U##S##linknull" sets serverUrls[1] to U, adds a radio button
            // tagged "pvr" and labelled N, and adds nothing to serverIdsWithLink.
            String[] serverList = sections[1].split("@@"), serverData;
            for (int i = 0; i < serverList.length; i++) {
                serverData = serverList[i].split("##");
                String[] serverPart = serverData[0].split("--");
                String serverId = serverPart[0].trim(), serverStatus = serverPart[1];
                // The slot number indexes serverUrls, which has five entries, so it must be 0 to
                // 4. Only a NumberFormatException from this parse is caught below.
                int serverNumber = Integer.parseInt(serverPart[2].trim());
                String serverName = serverPart[3];
                serverUrls[serverNumber] = serverData[1].trim();
                // Status "true" lists the server in the menu and in serverIds. Status "false"
                // drops a saved selection that names this server. Any other status does neither,
                // but the URL slot is still filled.
                if (serverStatus.equals("true")) {
                    View menuItem = layoutInflater.inflate(R.layout.server_item, null);
                    RadioButton ui_menuItemServerRadioButton = (RadioButton) menuItem.findViewById(R.id.rb);
                    ui_menuItemServerRadioButton.setTag(serverId);
                    ui_menuItemServerRadioButton.setText(serverName);
                    menuServerContainer.addView(menuItem);
                    if (!serverIds.equals("")) {
                        serverIds += ",";
                    }
                    serverIds += serverId;
                } else if (serverStatus.equals("false")) {
                    if (serverId.equals(selectedServerId)) {
                        selectedServerId = "false";
                    }
                }
                // Any link field other than "linknull" records the server id in the comma-joined
                // serverIdsWithLink.
                if (!serverData[3].trim().equals("linknull")) {
                    if (!serverIdsWithLink.equals("")) {
                        serverIdsWithLink = serverIdsWithLink + ",";
                    }
                    serverIdsWithLink = serverIdsWithLink + serverId;
                }
            }
            // Runs only when at least one server is enabled. The first radio button's tag is used
            // when nothing valid is saved, and the second pass then looks up that server's URL and
            // search prefix.
            if (menuServerContainer.getChildCount() > 0) {
                if (selectedServerId.equals("false")) {
                    selectedServerId = menuServerContainer.getChildAt(0).findViewById(R.id.rb).getTag().toString();
                }
                for (int i = 0; i < serverList.length; i++) {
                    serverData = serverList[i].split("##");
                    if (serverData[0].split("--")[0].trim().equals(selectedServerId)) {
                        // If the saved id names a server with no radio button (for example one
                        // whose status is neither "true" nor "false"), the lookup throws and
                        // selectedServerId is cleared, which leads to the "noServer" error below.
                        try {
                            ((RadioButton) menuServerContainer.findViewWithTag(selectedServerId)).setChecked(true);
                            ((TextView) loadingBookView.findViewById(R.id.loadingBookServerName)).
                                    setText(((RadioButton) menuServerContainer.findViewWithTag(selectedServerId)).getText().toString());
                        } catch (Exception e) {
                            selectedServerId = "";
                        }
                        baseUrl = serverData[1].trim();
                        searchUrlPrefix = serverData[2].trim();
                        break;
                    }
                }
            } else {
                selectedServerId = "";
            }
            // The whole featured section is kept so that RecipeListTask can look for "NEWVIDEO"
            // and read field 7 from it.
            bloggerInfo = sections[2].trim();

            // Field 1 "true" shows the featured block. A field 2 containing "msg" carries text
            // after "--", and that text is set as the tag of both featured views so that
            // Olga_Click shows it as a toast rather than opening the list.
            String[] olgaData = sections[2].split("##");
            if (olgaData[1].trim().equals("true")) {
                findViewById(R.id.serverParentOlga).setVisibility(View.VISIBLE);
                String olgaMessage = olgaData[2];
                if (olgaMessage.contains("msg")) {
                    olgaMessage = olgaMessage.split("--")[1].trim();
                    findViewById(R.id.serverParentOlga).setTag(olgaMessage);
                    findViewById(R.id.olgaClick).setTag(olgaMessage);
                }
            } else {
                findViewById(R.id.serverParentOlga).setVisibility(View.GONE);
            }

            // The ad section is "ad##enabled##baseId##s1##s2##s3". For example,
            // "ad##true##X##a##null##b" sets adUnitIds[0]="X", [1]="X-a" and [3]="X-b", and leaves
            // [2] unchanged; the base id is stored even when ads are not enabled.
            String adData = sections[3].trim();
            if (adData.contains("ad")) {
                String[] adList = adData.split("##");
                boolean adEnable = adList[1].equals("true");
                adUnitIds[0] = adList[2];
                if (adEnable) {
                    int i = 3;
                    if (!adList[i].contains("null")) {
                        adUnitIds[1] = adList[2] + "-" + adList[i];
                    }
                    i = 4;
                    if (!adList[i].contains("null")) {
                        adUnitIds[2] = adList[2] + "-" + adList[i];
                    }
                    i = 5;
                    if (!adList[i].contains("null")) {
                        adUnitIds[3] = adList[2] + "-" + adList[i];
                    }
                }
            }

            // An empty id at this point means no usable server, shown as the "noServer" error;
            // otherwise the screen is marked ready, ads start and the main screen is built.
            if (selectedServerId.equals("")) {
                showError("noServer");
            } else {
                serverReady = true;
                startAds();
                initMainScreen();
            }
        } catch (NumberFormatException | Resources.NotFoundException e) {
            showError(getResources().getString(R.string.service_is_temporarily_unavailable));
        }
    }


    /**
     * The order matters: the favorites menu loads favoritesValue, which the grid uses to star
     * items, and applyTableType must set the cell sizes before RecipeListTask renders.
     */
    public final void initMainScreen() {
        refreshFavoritesMenu();
        String tableType = preferences.getString("TABLE TYPE MAIN", "2");
        applyTableType(tableType);
        loadRecipeList();
    }

    /**
     * Connectivity is checked for every page, the first one and each "show more"; with no
     * connection the error appears in the main error view, which has a retry button.
     */
    public final void loadRecipeList() {
        if (getInternetConnection()) {
            RecipeListTask recipeListTask = new RecipeListTask();
            recipeListTask.execute();
        } else {
            showError(getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * Loads one page of recipes. doInBackground fills noveltyList, nextPageUrl and (for "pvr")
     * menuCategoriesData, and onPostExecute renders them. Errors go through publishProgress to
     * showError, followed by cancel(true); AsyncTask then calls onCancelled in place of
     * onPostExecute, so the grid is not rebuilt after a failed load.
     */
    public class RecipeListTask extends AsyncTask<Void, String, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (isFirstPage) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
        }
        @Override
        public Void doInBackground(Void... params) {
            // A fresh list each run means a later page renders only its own items into the
            // existing grid.
            noveltyList = new ArrayList<>();

            String url;
            // nextPageUrl has already been made absolute by Show_More, so both branches hold a
            // full URL.
            if (isFirstPage) {
                url = baseUrl;
            } else {
                url = nextPageUrl;
            }
            Document doc = null;
            try {
                // The request sends a fixed referrer and waits up to 20000 ms; on an IOException
                // doc stays null, and the check below reports the error as well.
                Connection http = Jsoup.connect(url);
                http.referrer("http://www.google.com");
                http.timeout(20000);
                doc = http.get();
            } catch (IOException e) {
                publishProgress(new String[]{"error", getResources().getString(R.string.error_loading)});
                cancel(true);
            }
            if (doc != null) {
                // Each server id has its own page structure: "pvr" and "1000" are parsed below,
                // and any other id is reported as a loading error.
                if (selectedServerId.equals("pvr")) {
                    Element docRecipeParent;
                    // Each ".recipe" element that has both a title link and an image becomes
                    // "title##baseUrl+href##src". For example, a title "Soup" with href "/r/1"
                    // gives "Soup##<baseUrl>/r/1##<src>". Items missing either part are skipped.
                    docRecipeParent = doc.selectFirst("div.recipe_list > div.recipe_list");
                    if (docRecipeParent != null) {
                        ArrayList<Element> docItems = docRecipeParent.getElementsByClass("recipe");
                        if (docItems.size() > 0) {
                            String tempValue, recipeTitle, recipeUrl;
                            for (Element docRecipe : docItems) {
                                if (docRecipe != null) {
                                    Element docValue;
                                    docValue = docRecipe.select("a.listRecipieTitle").first();
                                    if (docValue != null) {
                                        recipeUrl = baseUrl + docValue.attr("href");
                                        recipeTitle = docValue.text();
                                        tempValue = recipeTitle + "##";
                                        tempValue = tempValue + recipeUrl + "##";
                                        docValue = docRecipe.select("img").first();
                                        if (docValue != null) {
                                            tempValue = tempValue + docValue.attr("src");
                                            noveltyList.add(tempValue);
                                        }
                                    }
                                }
                            }
                        } else {
                            // This path only publishes the error and does not cancel, so
                            // onPostExecute still runs; showError shows this message without a
                            // retry button.
                            publishProgress(new String[]{"error", getResources().getString(R.string.the_list_is_empty)});
                        }

                        // All descendants are walked in document order: "fmHead" adds "b~",
                        // "fmItem" adds "s~", and other classes are skipped. For example, a head
                        // "Soups" (href "/c/s") followed by an item "Cold" (href "/c/cold") gives
                        // "b~Soups~/c/s==s~Cold~/c/cold==".
                        Element floatingMenu = doc.getElementsByClass("floatingMenu").first();
                        if (floatingMenu != null) {
                            ArrayList<Element> floatingMenuItems = floatingMenu.getAllElements();
                            menuCategoriesData = "";
                            for (Element menuItem : floatingMenuItems) {
                                if (menuItem != null) {
                                    String menuItemClass = menuItem.attr("class");
                                    if (menuItemClass.equals("fmHead")) {
                                        menuCategoriesData += "b~";
                                    } else if (menuItemClass.equals("fmItem")) {
                                        menuCategoriesData += "s~";
                                    } else {
                                        continue;
                                    }
                                    menuCategoriesData += menuItem.text() + "~";
                                    menuCategoriesData += menuItem.attr("href") + "==";
                                }
                            }
                        }

                        Element docItem;
                        // The next-page href is stored as it appears in the page; Show_More later
                        // prefixes baseUrl. An empty value marks the last page and stops the
                        // footer.
                        docItem = doc.selectFirst("div.pager > div.nav > span.next > a");
                        if (docItem != null) {
                            nextPageUrl = docItem.attr("href");
                        } else {
                            nextPageUrl = "";
                        }
                    }
                } else  if (selectedServerId.equals("1000")) {
                    String tempValue, recipeUrl;
                    // For "1000", each "div.cn-item" contributes its image alt text as the title,
                    // baseUrl plus the link href as the URL, and the image src with "https:"
                    // prepended.
                    Element docItem = doc.selectFirst("div.cooking-block");
                    if (docItem != null) {
                        ArrayList<Element> docItems = docItem.select("div.cn-item");
                        for (Element blockItem : docItems) {
                            if (blockItem != null) {
                                docItem = blockItem.selectFirst("div.photo.is-relative > a");
                                if (docItem != null) {
                                    recipeUrl = baseUrl + docItem.attr("href");
                                    Element docValue = docItem.selectFirst("img");
                                    if (docValue != null) {
                                        tempValue = docValue.attr("alt") + "##";
                                        tempValue = tempValue + recipeUrl + "##";
                                        tempValue = tempValue + "https:" + docValue.attr("src");
                                        noveltyList.add(tempValue);
                                    }
                                }
                            }
                        }
                    } else {
                        publishProgress(new String[]{"error", getResources().getString(R.string.error_loading)});
                        cancel(true);
                    }
                } else {
                    publishProgress(new String[]{"error", getResources().getString(R.string.error_loading)});
                    cancel(true);
                }
            } else {
                publishProgress(new String[]{"error", getResources().getString(R.string.error_loading)});
                cancel(true);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Only the "error" message kind is handled; values[1] is the text passed to showError.
            switch (values[0]) {
                case "error":
                    showError(values[1]);
                    break;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The first page clears the content, scrolls to the top and inflates a fresh grid
            // attached to mainContainer. A later page only removes the old footer and adds to the
            // existing noveltyGrid.
            if (isFirstPage) {
                mainContainer.removeAllViews();
                ((ScrollView) findViewById(R.id.sv)).scrollTo(0, 0);
                View topContainer = layoutInflater.inflate(R.layout.gridlayout_add, mainContainer, true);
                noveltyGrid = (GridLayout) topContainer.findViewById(R.id.grid);
                noveltyGrid.setColumnCount(columnCount);
            } else {
                if (moreView != null) {
                    mainContainer.removeView(moreView);
                    moreView = null;
                }
            }

            // The prompt is shown only while the featured section mentions "NEWVIDEO".
            if (bloggerInfo.contains("NEWVIDEO")) {
                String videoId = preferences.getString("NEW VIDEO ID", "novideoresult");
                // The prompt is skipped once the stored video id appears in bloggerInfo. Field 7 of
                // the split has the form "key--videoId".
                if (!bloggerInfo.contains(videoId)) {
                    String newVideoId = "";
                    try {
                        // For example, if field 7 reads "k--V7" the id is "V7". A missing field
                        // throws an exception, which is caught, so the prompt stays hidden.
                        newVideoId = bloggerInfo.split("##")[7].trim().split("--")[1];
                        if (!newVideoId.equals(videoId)) {
                            View olgaNewVideo = findViewById(R.id.olgaNewVideo);
                            olgaNewVideo.setTag(newVideoId);
                            olgaNewVideo.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ImageView image, favorite;
            TextView ui_title, ui_name, ui_nameFeik;
            if (noveltyList != null) {
                if (noveltyList.size() > 0) {
                    // The section title belongs to the grid's parent layout inflated above; it is
                    // only shown when there are items.
                    ui_title = (TextView) ((View) noveltyGrid.getParent()).findViewById(R.id.title);
                    ui_title.setVisibility(View.VISIBLE);
                    ui_title.setText(R.string.novelties);
                    int startItemPosition = 0;
                    String[] listItemData;
                    for (int i = startItemPosition; i < noveltyList.size(); i++) {
                        listItemData = noveltyList.get(i).split("##");
                        FrameLayout ui_item = (FrameLayout) layoutInflater.inflate(R.layout.recipe_item_4, noveltyGrid, false);
                        // The outer frame carries the recipe URL for NoveltyClickListener.
                        ui_item.setTag(listItemData[1]);
                        ui_item.setOnClickListener(new NoveltyClickListener(this));
                        // An item counts as a favorite when its path is a whole field of the stored
                        // favorites text.
                        if (favoritesValue.contains("##" + listItemData[1].replace(baseUrl, "") + "##")) {
                            favorite = (ImageView) ui_item.findViewById(R.id.favorite);
                            favorite.setTag("+");
                            favorite.setVisibility(View.VISIBLE);
                            favorite.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.yellow)));
                        }
                        FrameLayout ui_frameItem = (FrameLayout) ui_item.getChildAt(0);
                        image = (ImageView) ui_frameItem.getChildAt(0);
                        FrameLayout ui_frameName = (FrameLayout) ui_frameItem.getChildAt(1);
                        ui_name = (TextView) ui_frameName.getChildAt(1);
                        ui_nameFeik = (TextView) ui_frameName.getChildAt(0);
                        ui_frameItem.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight, Gravity.CENTER));
                        // The inner frame carries the entry in the same shape as a stored
                        // favorite. For example, server "pvr", item "Soup##B/r/1##I" and baseUrl
                        // "B" give "pvr##Soup##/r/1##I".
                        ui_frameItem.setTag(selectedServerId + "##" + noveltyList.get(i).replace(baseUrl, ""));
                        ui_name.setTextSize(itemTextSize);
                        ui_name.setText(listItemData[0]);
                        ui_nameFeik.setTextSize(itemTextSize);
                        image.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight, Gravity.CENTER));
                        image.setTag(listItemData[2]);
                        try {
                            // loadImage returns false only when Glide throws while the request is
                            // being set up; in that case, or on any other exception here, the
                            // image is hidden.
                            if (!loadImage(image, listItemData[2])) image.setVisibility(View.GONE);
                        } catch (Exception e) {
                            image.setVisibility(View.GONE);
                        }
                        noveltyGrid.addView(ui_item);
                    }
                }
            }

            // While there is a next page, a "show more" footer follows the grid. Its button
            // carries the next page's path, and Show_More takes the footer from the button.
            if (!nextPageUrl.equals("")) {
                View footer = layoutInflater.inflate(R.layout.gridlayout_add, mainContainer, false);
                TextView moreButton = (TextView) footer.findViewById(R.id.title);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setText(R.string.show_more);
                moreButton.setTag(nextPageUrl);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Show_More(v);
                    }
                });
                mainContainer.addView(footer);
            }

            String[] itemData;
            // The drawer's category menu is rebuilt after every page, including later pages.
            LinearLayout ui_menuCategoryContainer = (LinearLayout) findViewById(R.id.menuCategoryContainer);
            ui_menuCategoryContainer.removeAllViews();

            if (selectedServerId.equals("pvr")) {
                // A "b" entry makes a top-level menu item and becomes the parent, and the "s"
                // entries after it go into that parent's container; an "s" that comes before any
                // "b" is dropped. randomRecipeView is borrowed as that parent and cleared
                // afterwards, because RandomRecipeTask takes a non-null value to mean an existing
                // card.
                itemData = menuCategoriesData.split("==");
                for (int i = 0; i < itemData.length; i++) {
                    String[] entryFields = itemData[i].split("~");
                    if (entryFields[0].equals("b")) {
                        View menuItem = layoutInflater.inflate(R.layout.menu_category_item, null);
                        menuItem.setTag(baseUrl + entryFields[2]);
                        ui_name = (TextView) menuItem.findViewById(R.id.name);
                        ui_name.setTag(baseUrl + entryFields[2]);
                        ui_name.setText(entryFields[1]);
                        ui_menuCategoryContainer.addView(menuItem);
                        randomRecipeView = menuItem;
                    } else if (entryFields[0].equals("s")) {
                        if (randomRecipeView != null) {
                            try {
                                LinearLayout ui_menuItemContainer = (LinearLayout) randomRecipeView.findViewById(R.id.container);
                                View menuItem = layoutInflater.inflate(R.layout.menu_category_item_small, null);
                                ui_name = (TextView) menuItem.findViewById(R.id.name);
                                ui_name.setTag(baseUrl + entryFields[2]);
                                ui_name.setText(entryFields[1]);
                                ui_menuItemContainer.addView(menuItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                randomRecipeView = null;
            } else if (selectedServerId.equals("1000")) {
                // Each entry is "display name/slug", and the link becomes baseUrl + "/catalog/" +
                // slug; for example, "X/desert" links to "<baseUrl>/catalog/desert".
                String[] categoryList = {
                        "Закуски/zakuski",
                        "Напитки/napitki",
                        "Салаты/salaty",
                        "Тесто домашнее/retsept-testa",
                        "Бутерброды/buterbrodj",
                        "Молочные продукты домашние/molochnye-produkty-domashnie",
                        "Супы первые блюда/supj",
                        "Вторые горячие блюда/vtoroe-bludo",
                        "Гарниры/garnirj",
                        "Соусы/sousj",
                        "Десерты/desert",
                        "Выпечка/vjpechka",
                        "Торты домашние/tortj",
                        "Для тортов и выпечки/dlya-tortov",
                        "Заготовки на зиму/domashnie-zagotovki",
                };

                for (int i = 0; i < categoryList.length; i++) {
                    itemData = categoryList[i].split("/");
                    View menuItem = layoutInflater.inflate(R.layout.menu_category_item, null);
                    menuItem.setTag(baseUrl + "/catalog/" + itemData[1]);
                    ui_name = (TextView) menuItem.findViewById(R.id.name);
                    ui_name.setTag(baseUrl + "/catalog/" + itemData[1]);
                    ui_name.setText(itemData[0]);
                    ui_menuCategoryContainer.addView(menuItem);
                }
            }

            // Only the first page of a known server gets the random card. That task's
            // onPostExecute hides the loaders; in every other case they are hidden here.
            if (isFirstPage == true) {
                if (selectedServerId.equals("pvr") || selectedServerId.equals("1000")) {
                    randomRecipeView = null;
                    RandomRecipeTask randomRecipeTask = new RandomRecipeTask();
                    randomRecipeTask.execute();
                } else {
                    loadingBookView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                loadingBookView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only messages containing "startError" use the book overlay, which shows a retry button.
     * Every other message is shown as text in the main error view.
     */
    public final void showError(String message) {
        // An empty string results when a "startError" message contains none of "Internet", "Load"
        // or "Notenable".
        View uiLayout;
        TextView ui_msg;
        if (message.contains("startError")) {
            String errorString = "";
            if (message.contains("Internet")) {
                errorString = getResources().getString(R.string.error_internet_connection);
            } else if (message.contains("Load")) {
                errorString = getResources().getString(R.string.error_loading);
            } else if (message.contains("Notenable")) {
                errorString = getResources().getString(R.string.service_is_temporarily_unavailable);
            }
            // The progress spinner on the book overlay gives way to its error panel.
            loadingBookView.findViewById(R.id.bookPb).setVisibility(View.GONE);
            uiLayout = findViewById(R.id.errorBook);
            uiLayout.setVisibility(View.VISIBLE);
            ((TextView) uiLayout.findViewById(R.id.errorBookButton)).setTextColor(getResources().getColor(R.color.main_reverse));
            ((TextView) uiLayout.findViewById(R.id.errorBookButton)).setOnClickListener(new View.OnClickListener() {
                // The tint shows the tap. 200 ms later the error panel is hidden, the spinner
                // returns and the whole startup runs again.
                @Override
                public void onClick(View v) {
                    ((TextView)v).setTextColor(getResources().getColor(R.color.teal_200));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadingBookView.findViewById(R.id.errorBook).setVisibility(View.GONE);
                            loadingBookView.findViewById(R.id.bookPb).setVisibility(View.VISIBLE);
                            loadMainPage();
                        }
                    }, 200);
                }
            });
            ui_msg = (TextView) uiLayout.findViewById(R.id.errorBookMessage);
            ui_msg.setText(errorString);
        } else {
            // Both loaders are hidden and the content is cleared, so the error view is all that
            // remains on screen.
            loadingView.setVisibility(View.GONE);
            loadingBookView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            mainContainer.removeAllViews();
            uiLayout = errorView;
            ui_msg = ((TextView) uiLayout.findViewById(R.id.errorMsg));
            ui_msg.setText(message);

            // When nothing was found or the list is empty, the button is hidden, since retrying
            // would not help; the comparison is against the translated resource strings.
            if (message.equals(getResources().getString(R.string.nothing_found)) ||
                    message.equals(getResources().getString(R.string.the_list_is_empty))) {
                errorView.findViewById(R.id.errorButton).setVisibility(View.GONE);
            } else if (message.equals("noServer")) {
                ui_msg.setText(R.string.no_enable_server);
                errorView.findViewById(R.id.errorButton).setVisibility(View.VISIBLE);
                findViewById(R.id.errorButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent gotoActivity = new Intent(context, RecipeActivity.class);
                        gotoActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(gotoActivity);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                // For other messages the retry button is shown; a connection error also shows a
                // short toast.
                errorView.findViewById(R.id.errorButton).setVisibility(View.VISIBLE);
                if (message.equals(getResources().getString(R.string.error_internet_connection)) ) {
                    Toast.makeText(hostActivity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Picks a random category from the drawer menu, loads that category's page and picks one
     * random recipe from it for the card at the top of the main screen. randomRecipeData stays
     * null whenever a step finds nothing.
     */
    public class RandomRecipeTask extends AsyncTask<Void, String[], Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            randomRecipeData = null;
            LinearLayout menuCategoryContainer = (LinearLayout) findViewById(R.id.menuCategoryContainer);
            if (menuCategoryContainer.getChildCount() > 0) {
                Random random = new Random();
                // nextInt(n) gives 0 to n-1, so with 15 categories any of the 15 top-level items
                // can be chosen; the URL comes from the tag of that item's name view.
                String url = menuCategoryContainer.getChildAt(random.nextInt(menuCategoryContainer.getChildCount())).
                        findViewById(R.id.name).getTag().toString();
                if (!url.equals("")) {
                    Element item, element;
                    String recipeTitle, recipeUrl, recipeImageUrl;
                    try {
                        // Same fixed referrer as the list load, with a 20000 ms timeout.
                        Connection http = Jsoup.connect(url);
                        http.referrer("http://www.google.com");
                        http.timeout(20000);
                        Document doc = http.get();

                        if (selectedServerId.equals("pvr")) {
                            // For "pvr", a random ".recipe" element is only chosen here; its
                            // fields are read after this try block.
                            element = doc.selectFirst(".recipe_list");
                            if (element == null) {
                                Log.d(logTag, "elParent22 null");
                                return null;
                            }
                            ArrayList<Element> items = element.getElementsByClass("recipe");
                            if (items.size() > 0) {
                                int itemIndex = random.nextInt(items.size());
                                item = items.get(itemIndex);
                            } else {
                                Log.d(logTag, "elsItem22 null");
                                return null;
                            }
                            if (item == null) {
                                Log.d(logTag, "elItem22 null");
                                return null;
                            }
                        } else if (selectedServerId.equals("1000")) {
                            // For "1000", the title, URL and image are read here and the method
                            // returns at once; a missing link or image leaves randomRecipeData
                            // null.
                            element = doc.selectFirst("div.cooking-block");
                            if (element == null) {
                                return null;
                            }
                            ArrayList<Element> items = element.select("div.cn-item");
                            if (items.isEmpty()) {
                                return null;
                            }
                            item = items.get(new Random().nextInt(items.size()));
                            if (item == null) {
                                return null;
                            }
                            element = item.selectFirst("div.photo.is-relative > a");
                            if (element != null) {
                                Element docValue = element.selectFirst("img");
                                if (docValue != null) {
                                    recipeUrl = baseUrl + element.attr("href");
                                    recipeTitle = docValue.attr("alt");
                                    recipeImageUrl = "https:" + docValue.attr("src");
                                    randomRecipeData = new String[3];
                                    randomRecipeData[0] = recipeTitle;
                                    randomRecipeData[1] = recipeUrl;
                                    randomRecipeData[2] = recipeImageUrl;
                                    return null;
                                }
                                Log.d(logTag, "elValue2 null");
                            } else {
                                Log.d(logTag, "elValue1 null");
                            }
                            return null;
                        } else {
                            return null;
                        }
                    } catch (IOException e) {
                        randomRecipeData = null;
                        return null;
                    }

                    try {
                        // Both the title link and the image are needed; if either is missing,
                        // randomRecipeData stays null and no card is shown.
                        element = item.select("a.listRecipieTitle").first();
                        if (element != null) {
                            recipeUrl = baseUrl + element.attr("href");
                            Element docValue = item.select("img").first();
                            if (docValue != null) {
                                recipeImageUrl = docValue.attr("src");
                                randomRecipeData = new String[3];
                                randomRecipeData[0] = element.text();
                                randomRecipeData[1] = recipeUrl;
                                randomRecipeData[2] = recipeImageUrl;
                            }
                        }
                        return null;
                    } catch (Exception e) {
                        randomRecipeData = null;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String[]... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no data, only the loading views are hidden at the end.
            if (randomRecipeData != null) {
                ImageView image;
                View ui_layout;
                TextView name;

                // After a list load randomRecipeView is null, so a new one-column section is
                // inserted at index 0, above the novelties. The card is screenWidth wide and two
                // thirds of that high; at 1080 px that is 1080 by 720. Its refresh view is wired
                // to RandomRecipeRefreshListener.
                if (randomRecipeView == null) {
                    View addView = layoutInflater.inflate(R.layout.gridlayout_add, null);
                    GridLayout gridLayout = (GridLayout) addView.findViewById(R.id.grid);
                    gridLayout.setColumnCount(1);
                    mainContainer.addView(addView, 0);
                    name = (TextView) addView.findViewById(R.id.title);
                    name.setVisibility(View.VISIBLE);
                    name.setText(R.string.random_recipe);
                    ui_layout = layoutInflater.inflate(R.layout.recipe_item_random, gridLayout, false);
                    ui_layout.setOnClickListener(new RandomRecipeClickListener(this));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth - screenWidth / 3, Gravity.CENTER);
                    ui_layout.findViewById(R.id.click).setLayoutParams(layoutParams);
                    image = (ImageView) ui_layout.findViewById(R.id.image);
                    image.setLayoutParams(layoutParams);
                    View refreshView = ui_layout.findViewById(R.id.refresh);
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.setOnClickListener(new RandomRecipeRefreshListener(this));
                    gridLayout.addView(ui_layout);
                } else {
                    // A non-null randomRecipeView is an existing card that is filled again, and
                    // the field is cleared so the next run starts from null.
                    ui_layout = randomRecipeView;
                    image = (ImageView) ui_layout.findViewById(R.id.image);
                    randomRecipeView = null;
                }

                // The card's tag is the recipe URL, which RandomRecipeClickListener is given
                // access to through this task.
                ui_layout.setTag(randomRecipeData[1]);
                name = (TextView) ui_layout.findViewById(R.id.name);
                name.setTextSize(17);
                name.setText(randomRecipeData[0]);
                name = (TextView) ui_layout.findViewById(R.id.nameFeik);
                name.setTextSize(17);

                image.setTag(randomRecipeData[2]);
                try {
                    if (!loadImage(image, randomRecipeData[2])) image.setVisibility(View.GONE);
                } catch (Exception e) {
                    image.setVisibility(View.GONE);
                }

                // Stars the card with the same "##path##" test the grid uses against the stored
                // favorites text.
                if (favoritesValue.contains("##" + randomRecipeData[1].replace(baseUrl, "") + "##")) {
                    ImageView favorite = (ImageView) ui_layout.findViewById(R.id.favorite);
                    favorite.setTag("+");
                    favorite.setVisibility(View.VISIBLE);
                    favorite.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.yellow)));
                }

                ui_layout.findViewById(R.id.loading).setVisibility(View.GONE);
            } else {
                Log.d(logTag, "null");
            }

            // This is where the first-page load ends, so the loaders are hidden whether or not a
            // card was made.
            loadingBookView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * The tag on the top-right control keeps the current type. For screenWidth 1080, "1" gives
     * 1080 by 720 cells with text size 17, and "2" gives 540 by 540 cells with text size 10. Any
     * other numeric value keeps the previous sizes, and a non-numeric one throws in parseInt.
     */
    public final void applyTableType(String tableType) {
        findViewById(R.id.rightTop).setTag(tableType);
        columnCount = Integer.parseInt(tableType);
        switch (tableType) {
            case "1":
                itemWidth = screenWidth;
                itemHeight = screenWidth - screenWidth / 3;
                itemTextSize = 17;
                break;
            case "2":
                itemWidth = screenWidth / 2;
                itemHeight = screenWidth / 2;
                itemTextSize = 10;
                break;
        }
    }

    /**
     * Glide loads asynchronously, so true only means the request was queued; a failed download
     * does not change the result. RGB_565 uses two bytes per pixel instead of four.
     */
    public boolean loadImage(ImageView imageView, String url) {
        try {
            // Target.SIZE_ORIGINAL keeps the original image size
            Glide.with(context).
                    load(url).
                    apply(new RequestOptions().dontAnimate().format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).
                    into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final void refreshFavoritesMenu() {
        // The favorites are stored as "~~"-joined entries of the form
        // "serverId##title##path##image" (the path without the server link).
        favoritesValue = preferences.getString("FAVORITES", "");
        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.menuFavoritesContainer);
        // favoriteList is rebuilt from the stored text, so Favorite_Add always edits the persisted
        // order.
        if (!favoritesValue.equals("")) {
            String[] favorites = favoritesValue.split("~~");
            favoriteList = new ArrayList<>(Arrays.asList(favorites));
            int index = 0;
            int counter = 0;
            String serverId, temp;
            String[] itemData;
            for (int i = index; i < favoriteList.size(); i++) {
                itemData = favoriteList.get(i).split("##");
                serverId = itemData[0];
                // Only entries whose server id appears in serverIds are listed, and at most 5 of
                // them. The item's tag is the whole entry, which openCard passes on as "info" for
                // favorites.
                if (serverIds.contains(serverId)) {
                    View item = layoutInflater.inflate(R.layout.menu_favorites_item, null);
                    item.setTag(favoriteList.get(i));
                    TextView name = (TextView) item.findViewById(R.id.name);
                    temp = "";
                    // The name's tag is the server root plus the stored path: "pvr" uses
                    // serverUrls[1] and "1000" uses serverUrls[0]. For example,
                    // "pvr##Soup##/r/1##I" with serverUrls[1]="B" gives "B/r/1"; any other id gets
                    // the bare path.
                    switch (serverId) {
                        case "pvr":
                            temp = serverUrls[1];
                            break;
                        case "1000":
                            temp = serverUrls[0];
                            break;
                    }
                    name.setText(itemData[1]);
                    name.setTag(temp + itemData[2]);
                    layoutParent.addView(item);
                    counter++;
                    if (counter >= 5) {
                        break;
                    }
                }
            }
        } else {
            // With nothing stored, favoriteList becomes an empty list rather than null, so
            // Favorite_Add still works, and a centred placeholder with an empty tag is shown.
            favoriteList = new ArrayList<>();
            View item = layoutInflater.inflate(R.layout.menu_favorites_item, null);
            TextView uiName = ((TextView) item.findViewById(R.id.name));
            uiName.setGravity(Gravity.CENTER);
            uiName.setText(R.string.the_list_is_empty);
            uiName.setTag("");
            uiName.setOnClickListener(null);
            layoutParent.addView(item);
        }
    }

    // Handles a status message produced by the startup check
    public static void handleStartupMessage(RecipeActivity activity, String[] values) {
        // Performs the same dispatch as StartupCheckTask.onProgressUpdate, but takes the message
        // as a flat array, so the two must handle the same message kinds. Any first value
        // containing "Error" goes straight to showError.
        if (values[0].contains("Error")) {
            activity.showError(values[0]);
        } else {
            switch (values[0]) {
                case "start":
                    activity.serverReady = true;
                    activity.initMainScreen();
                    break;
                case "apply":
                    activity.applyServerConfig(values[1]);
                    break;
                case "new version":
                    activity.findViewById(R.id.newVersion).setVisibility(View.VISIBLE);
                    break;
                // The error is shown first, then a dialog with install and exit buttons that
                // cannot be cancelled, so the screen cannot be used past it.
                case "block version":
                    activity.showError(values[1]);
                    View uiLayout = activity.layoutInflater.inflate(R.layout.alertdialog_custom, null);
                    TextView ui_text = (TextView) uiLayout.findViewById(R.id.title);
                    ui_text.setText(R.string.a_new_version_message);
                    TextView ui_button = (TextView) uiLayout.findViewById(R.id.positiveButton);
                    ui_button.setVisibility(View.VISIBLE);
                    ui_button.setText(R.string.install);
                    ui_button.setOnClickListener(new StoreLinkListener(activity));
                    ui_button = (TextView) uiLayout.findViewById(R.id.negativeButton);
                    ui_button.setVisibility(View.VISIBLE);
                    ui_button.setText(R.string.exit);
                    ui_button.setOnClickListener(new CloseClickListener(activity));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.context, R.style.AlertDialogCustom);
                    builder.setView(uiLayout);
                    builder.setCancelable(false);
                    builder.create().show();
                    break;
                case "error":
                    activity.showError(values[1]);
                    break;
            }
        }
    }

    /**
     * Fetches the configuration page and reports through publishProgress. The "apply" path returns
     * before any cancel, so applyServerConfig runs on the UI thread; every other outcome publishes
     * an error or block message and then cancels.
     */
    public class StartupCheckTask extends AsyncTask<Void, String[], Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (isFirstPage) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            Document doc = null;
                try {
                    // The configuration is the text of ".bp_text" inside ".bp_info", with a 10000
                    // ms timeout.
                    Connection http = Jsoup.connect("https://app-config.example/topic");
                    http.referrer("http://www.google.com");
                    http.timeout(10000);
                    doc = http.get();
                } catch (IOException e) {
                    Log.d(logTag, "doc catch");
                    publishProgress(new String[]{"startErrorLoad",
                            getResources().getString(R.string.error_loading)});
                    cancel(true);
                }

                if (doc != null) {
                    Element docParent = doc.selectFirst(".bp_info");
                    if (docParent != null) {
                        Element docItem = docParent.selectFirst(".bp_text");
                        if (docItem != null) {
                            Log.d(logTag, docItem.text());
                            if (!docItem.text().equals("")) {
                                // The first section reads "x##status##minVersion##newVersion". For
                                // example, "v##enable##1.05##1.10" compared with 1.09 is not below
                                // 1.05 but is below 1.10, so "new version" and then "apply" are
                                // published.
                                String[] baseInfo = docItem.text().split("~~");
                                String[] baseInfoItem = baseInfo[0].split("##");
                                String appStatus = baseInfoItem[1].trim();
                                float minVersionItem = Float.parseFloat(baseInfoItem[2].trim());
                                float newVersionItem = Float.parseFloat(baseInfoItem[3].trim());
                                float currentVersion = Float.parseFloat("1.09");

                                if (appStatus.equals("enable")) {
                                    // Below the minimum version, "block version" is published and
                                    // the task is cancelled. publishProgress skips delivery once a
                                    // task is cancelled, so the "apply" that follows never reaches
                                    // the UI.
                                    if (currentVersion < minVersionItem) {
                                        publishProgress(new String[]{"block version",
                                                getResources().getString(R.string.service_is_temporarily_unavailable),
                                                Float.toString(newVersionItem)});
                                        cancel(true);
                                    } else if (currentVersion < newVersionItem) {
                                        publishProgress(new String[]{"new version"});
                                    }
                                    publishProgress(new String[]{"apply", docItem.text()});
                                    return null;
                                } else if (appStatus.equals("not enable")) {
                                    serverReady = false;
                                    publishProgress(new String[]{"error",
                                            getResources().getString(R.string.service_is_temporarily_unavailable)});
                                } else {
                                    serverReady = false;
                                    publishProgress(new String[]{"startErrorNotenable", appStatus});
                                }
                            } else {
                                publishProgress(new String[]{"startErrorLoad",
                                        getResources().getString(R.string.service_is_temporarily_unavailable)});
                            }
                        } else {
                            publishProgress(new String[]{"startErrorLoad",
                                    getResources().getString(R.string.service_is_temporarily_unavailable)});
                        }
                    } else {
                        publishProgress(new String[]{"startErrorLoad",
                                getResources().getString(R.string.service_is_temporarily_unavailable)});
                    }
                } else {
                    publishProgress(new String[]{"startErrorLoad",
                            getResources().getString(R.string.service_is_temporarily_unavailable)});
                }
                // Messages published before this cancel are still delivered; only onPostExecute is
                // replaced by onCancelled.
                cancel(true);

            return null;
        }

        @Override
        public void onProgressUpdate(String[]... values) {
            // Each publishProgress call here passes one array, so values[0] is that array and
            // values[0][0] is its message kind.
            Log.d(logTag, values[0][0]);
            if (values[0][0].contains("Error")) {
                showError(values[0][0]);
            } else {
                switch (values[0][0]) {
                    case "start":
                        serverReady = true;
                        initMainScreen();
                        break;
                    case "apply":
                        applyServerConfig(values[0][1]);
                        break;
                    case "new version":
                        findViewById(R.id.newVersion).setVisibility(View.VISIBLE);
                        break;
                    case "block version":
                        showError(values[0][1]);
                        View uiLayout = layoutInflater.inflate(R.layout.alertdialog_custom, null);
                        TextView ui_text = (TextView) uiLayout.findViewById(R.id.title);
                        ui_text.setText(R.string.a_new_version_message);
                        TextView ui_button = (TextView) uiLayout.findViewById(R.id.positiveButton);
                        ui_button.setVisibility(View.VISIBLE);
                        ui_button.setText(R.string.install);
                        ui_button.setOnClickListener(new StoreLinkListener(RecipeActivity.this));
                        ui_button = (TextView) uiLayout.findViewById(R.id.negativeButton);
                        ui_button.setVisibility(View.VISIBLE);
                        ui_button.setText(R.string.exit);
                        ui_button.setOnClickListener(new CloseClickListener(RecipeActivity.this));
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        builder.setView(uiLayout);
                        builder.setCancelable(false);
                        builder.create().show();
                        break;
                    case "error":
                        showError(values[0][1]);
                        break;
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Because the drawer is locked closed in onCreate, this is the only way it opens.
     */
    public void Menu_Open(View v) {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press. Otherwise, for example, a press at 0 ms shows the
        // toast, and a second press at 1500 ms exits because 0 + 2000 > 1500; a second press at
        // 2500 ms only shows the toast again.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    finishAndRemoveTask();
                    System.exit(0);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.press_once_again_for_exit, Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A tap on the inner click view is passed to its parent so the whole row animates. The dialog
     * is built when the 200 ms fade ends.
     */
    public void Slist_Click(View v) {
        if (v.getId() == R.id.slistClick) {
            v = (View) v.getParent();
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                shoppingDialog = new Dialog(context, R.style.DialogTotal);
                shoppingDialog.setContentView(R.layout.dialog_slist);
                shoppingDialog.show();
                // The dialog is 90% of the screen width; at 1080 px that is 972.
                shoppingDialog.findViewById(R.id.parent).setLayoutParams(new FrameLayout.LayoutParams(screenWidth - screenWidth / 10,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                shoppingListContainer = (LinearLayout) shoppingDialog.findViewById(R.id.container);
                String shoppingListValue = preferences.getString("SHOPPING LIST VALUE", "");

                if (!shoppingListValue.equals("")) {
                    // The stored text "Milk##Bread" gives rows "1 Milk" and "2 Bread" with tags
                    // "0" and "1"; those tags are the positions the selection code works with.
                    String[] values = shoppingListValue.split("##");
                    for (int i = 0; i < values.length; i++) {
                        View item = layoutInflater.inflate(R.layout.slist_item, null);
                        item.setTag(Integer.toString(i));
                        final TextView name = (TextView) item.findViewById(R.id.title);
                        name.setText(values[i]);
                        TextView num = (TextView) item.findViewById(R.id.num);
                        num.setText(Integer.toString(i + 1));
                        shoppingListContainer.addView(item);
                    }
                } else {
                    shoppingDialog.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(alphaAnimation);

    }

    /**
     * Dispatches on the id of the tapped control. In edit mode the delete frame is at full alpha
     * and the add frame is dimmed; the add, delete, share and select-all controls read that alpha
     * to know the mode.
     */
    public void Slist_Edit(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        v.startAnimation(alphaAnimation);
        switch (v.getId()) {
            case R.id.add:
                // A dimmed add frame means edit mode is on, so the tap leaves edit mode instead of
                // opening the add dialog.
                if (((View) v.getParent()).getAlpha() != 1) {
                    v = shoppingDialog.findViewById(R.id.edit);
                    Slist_Edit(v);
                    return;
                } else {
                    // The add dialog fills the screen, its field takes focus and the keyboard is
                    // forced open; Done or Enter calls addShoppingItem.
                    View addItemView = layoutInflater.inflate(R.layout.slist_add, null);
                    View parent = addItemView.findViewById(R.id.parent);
                    parent.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.CENTER));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    builder.setView(addItemView);
                    addItemDialog = builder.create();
                    addItemDialog.show();

                    addItemEditText = (EditText) parent.findViewById(R.id.et);
                    addItemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                addShoppingItem();
                            }
                            return false;
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    addItemEditText.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                }
                break;
            case R.id.addClick:
                addShoppingItem();
                break;
            case R.id.cancel:
                // Cancelling hides the keyboard and drops the field reference so a later add
                // starts fresh.
                addItemEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addItemEditText.getWindowToken(), 0);
                addItemEditText = null;
                addItemDialog.dismiss();
                break;
            case R.id.delete:
                // Works only in edit mode, when the delete frame is at full alpha.
                if (((View) v.getParent()).getAlpha() != 1) {
                    return;
                }
                ((CheckBox) shoppingDialog.findViewById(R.id.checkboxAll)).setChecked(false);
                View view;
                // Rows are removed by tag before renumbering, since the tags identify the
                // selection. For example, with Milk(0), Bread(1) and Eggs(2) and "1" selected, the
                // rows become Milk(0) and Eggs(1), and the stored text becomes "Milk##Eggs".
                for (int i = 0; i < selectedShoppingItems.size(); i++) {
                    view = shoppingListContainer.findViewWithTag(selectedShoppingItems.get(i));
                    shoppingListContainer.removeView(view);
                }
                selectedShoppingItems = new ArrayList<>();

                String value = "";
                for (int i = 0; i < shoppingListContainer.getChildCount(); i++) {
                    view = shoppingListContainer.getChildAt(i);
                    view.setTag(Integer.toString(i));
                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (!value.equals("")) {
                        value += "##";
                    }
                    value += title.getText().toString();
                    TextView num = (TextView) view.findViewById(R.id.num);
                    num.setText(Integer.toString(i+1));
                }
                // Once the list is empty, the controls return to their normal look and the empty
                // label is shown; the edit tag is set back to "-".
                if (shoppingListContainer.getChildCount() == 0) {
                    shoppingDialog.findViewById(R.id.deleteFrame).setAlpha(0.2f);
                    shoppingDialog.findViewById(R.id.addFrame).setAlpha(1);
                    v = shoppingDialog.findViewById(R.id.edit);
                    v.setTag("-");
                    ((ImageView)v).setImageTintList(null);
                    shoppingDialog.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
                preferences.edit().putString("SHOPPING LIST VALUE", value).apply();
                break;
            case R.id.edit:
                // With no rows there is nothing to select, so edit mode is not entered.
                if (shoppingListContainer.getChildCount() == 0) {
                    return;
                }
                String tag = v.getTag().toString();
                ImageView ui_editImageView = (ImageView) v;
                switch (tag) {
                    // "-" enters edit mode: the icon is tinted, delete is enabled, add is dimmed,
                    // and every checkbox is shown unchecked with a new empty selection.
                    case "-":
                        tag = "+";
                        ui_editImageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.teal_200)));
                        shoppingDialog.findViewById(R.id.deleteFrame).setAlpha(1);
                        shoppingDialog.findViewById(R.id.addFrame).setAlpha(0.3f);
                        ((CheckBox) shoppingDialog.findViewById(R.id.checkboxAll)).setChecked(false);
                        for (int i = 0; i < shoppingListContainer.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) shoppingListContainer.getChildAt(i).findViewById(R.id.checkbox);
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setChecked(false);
                            selectedShoppingItems = new ArrayList<>();
                        }
                        break;
                    // "+" leaves edit mode: the checkboxes are hidden and unchecked, and the
                    // selection becomes null.
                    case "+":
                        tag = "-";
                        ui_editImageView.setImageTintList(null);
                        shoppingDialog.findViewById(R.id.deleteFrame).setAlpha(0.2f);
                        shoppingDialog.findViewById(R.id.addFrame).setAlpha(1);
                        ((CheckBox) shoppingDialog.findViewById(R.id.checkboxAll)).setChecked(false);

                        for (int i = 0; i < shoppingListContainer.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) shoppingListContainer.getChildAt(i).findViewById(R.id.checkbox);
                            checkBox.setVisibility(View.GONE);
                            checkBox.setChecked(false);
                            selectedShoppingItems = null;
                        }
                        break;
                }
                v.setTag(tag);
                break;
        }
    }

    /**
     * Hides the keyboard, adds a non-empty entry and then always closes the add dialog.
     */
    public final void addShoppingItem() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(addItemEditText.getWindowToken(), 0);

        View view;
        String value = addItemEditText.getText().toString();
        if (!value.equals("")) {
            ((ScrollView) shoppingDialog.findViewById(R.id.sv)).smoothScrollTo(0, 0);

            // New items go to the front of the stored text; for example, "Milk" plus a new "Eggs"
            // is stored as "Eggs##Milk".
            String temp = preferences.getString("SHOPPING LIST VALUE", "");
            if (!temp.equals("")) {
                temp = "##" + temp;
            }
            temp = value + temp;
            preferences.edit().putString("SHOPPING LIST VALUE", temp).apply();

            view = layoutInflater.inflate(R.layout.slist_item, null);
            view.setTag("0");
            ((TextView)view.findViewById(R.id.title)).setText(value);
            // The new row goes in at index 0, and every row's tag and number are then rewritten so
            // the tags match positions again.
            shoppingListContainer.addView(view, 0);
            for (int i = 0; i < shoppingListContainer.getChildCount(); i++) {
                view = shoppingListContainer.getChildAt(i);
                view.setTag(Integer.toString(i));
                TextView num = (TextView) view.findViewById(R.id.num);
                num.setText(Integer.toString(i+1));
            }
            shoppingDialog.findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            // Empty text adds nothing and stores nothing; only a toast is shown.
            Toast.makeText(context, R.string.the_name_cannot_be_empty_item_not_added, Toast.LENGTH_SHORT).show();
        }

        addItemEditText.clearFocus();
        addItemEditText = null;
        addItemDialog.dismiss();

    }

    /**
     * The row's tag is its position string. Unchecking removes the first matching entry and clears
     * select-all; checking appends the position. It relies on selectedShoppingItems being a list,
     * which holds while edit mode shows the checkboxes.
     */
    public void Slist_Check_Click(View v) {
        View row = (View) v.getParent();
        String position = row.getTag().toString();
        if (!((CheckBox) v).isChecked()) {
            ((CheckBox) shoppingDialog.findViewById(R.id.checkboxAll)).setChecked(false);
            for (int i = 0; i < selectedShoppingItems.size(); i++) {
                if (position.equals(selectedShoppingItems.get(i))) {
                    selectedShoppingItems.remove(i);
                    break;
                }
            }
        } else {
            selectedShoppingItems.add(position);
            // Every checked position is also appended to shoppingSelectionLog in the form "#pos#".
            shoppingSelectionLog = shoppingSelectionLog + "#" + position + "#";
        }
    }

    public void Slist_Check_All(View v) {
        boolean value;
        View item;
        // Outside edit mode the parent is dimmed, so the check is undone and nothing is selected.
        if (((View) v.getParent()).getAlpha() != 1) {
            ((CheckBox) v).setChecked(false);
            return;
        }
        // The selection is rebuilt from scratch: checking selects every row's tag and unchecking
        // leaves the list empty.
        selectedShoppingItems = new ArrayList<>();
        value = ((CheckBox) v).isChecked();
        for (int i = 0; i < shoppingListContainer.getChildCount(); i++) {
            item = shoppingListContainer.getChildAt(i);
            ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(value);
            if (value) {
                selectedShoppingItems.add(item.getTag().toString());
            }
        }
    }

    public void Slist_Share(View v) {
        // When this button's parent is dimmed, the tap toggles edit mode through the edit control
        // instead of sharing.
        if (((View) v.getParent()).getAlpha() != 1) {
            v = shoppingDialog.findViewById(R.id.edit);
            Slist_Edit(v);
            return;
        }
        if (((LinearLayout) shoppingDialog.findViewById(R.id.container)).getChildCount() == 0) {
            return;
        }
        ShareTask shareTask = new ShareTask();
        shareTask.execute();
    }

    /**
     * Captures the shopping list as an image and offers it through the share chooser. onPreExecute
     * draws the view on the UI thread, and doInBackground writes the PNG and builds the intent.
     */
    public class ShareTask extends AsyncTask<Void, String[], Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // The share title is made visible before drawing, so it appears in the bitmap; the
            // bitmap takes the container's current on-screen width and height.
            shoppingDialog.findViewById(R.id.titleShare).setVisibility(View.VISIBLE);

            final View view = shoppingDialog.findViewById(R.id.containerShare);
            shareBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            view.draw(canvas);
        }

        @Override
        public Void doInBackground(Void... params) {
            // A default builder yields a VM policy with no checks, so the file: Uri set below is
            // not rejected when the intent is sent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            final String shareValue = getResources().getString(R.string.app_name)+"\n"+"https://play.google.com/store/apps/details?id=" +
                    hostActivity.getPackageName();
            // The image goes to the external cache directory, named after the app, and is written
            // again on each share.
            File file = new File(getExternalCacheDir() + "/" + getResources().getString(R.string.app_name) + ".png");
                Intent intent = new Intent(Intent.ACTION_SEND);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 does not affect the output.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_TEXT, shareValue);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (IOException e) {
                // On a write failure the overlay is reset on the UI thread and no chooser opens;
                // onPostExecute still runs and resets it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareBitmap = null;
                        shoppingDialog.findViewById(R.id.titleShare).setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
                e.printStackTrace();
                return null;
            }
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.show_more)));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            shareBitmap = null;
            shoppingDialog.findViewById(R.id.titleShare).setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * After a server is chosen, only the list is reloaded; before that, the whole startup runs
     * again.
     */
    public void Refresh_Error_Click(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        v.startAnimation(alphaAnimation);
        if (serverReady) {
            reloadPage();
        } else {
            loadMainPage();
        }
    }

    /**
     * The tag is the raw href from the page. For example, baseUrl "B" and tag "/page/2" give
     * "B/page/2". The footer is kept in moreView so that the next onPostExecute removes it, and
     * the button is swapped for a spinner while loading.
     */
    public void Show_More(View v) {
        isFirstPage = false;
        nextPageUrl = baseUrl + v.getTag().toString();
        moreView = (View) v.getParent();
        moreView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
        loadRecipeList();
    }

    /**
     * The button text is the state: "+" opens the item's subcategory container and turns into "-",
     * "-" closes it and turns back into "+", and any other text is blanked.
     */
    public void Menu_Category_More(View v) {
        TextView button = (TextView) v;
        LinearLayout container = (LinearLayout) ((View) v.getParent().getParent()).findViewById(R.id.container);
        String tag = button.getText().toString();
        switch (tag) {
            case "+":
                tag = "-";
                container.setVisibility(View.VISIBLE);
                break;
            case "-":
                tag = "+";
                container.setVisibility(View.GONE);
                break;
            default:
                tag = "";
                break;
        }
        button.setText(tag);
    }

    /**
     * Switches between one and two columns, saves the choice, works out the new cell sizes and
     * reloads the first page into a cleared container. It is ignored while an error is showing or
     * before a server is chosen.
     */
    public void Table_Type_Click(View v) {
        if (errorView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (serverReady) {
            if (errorView.getVisibility() == View.VISIBLE) {
                return;
            }
            String currentTableType = preferences.getString("TABLE TYPE MAIN", "2");
            switch (currentTableType) {
                case "1":
                    currentTableType = "2";
                    break;
                case "2":
                    currentTableType = "1";
                    break;
            }
            v.setTag(currentTableType);
            preferences.edit().putString("TABLE TYPE MAIN", currentTableType).apply();
            applyTableType(currentTableType);
            mainContainer.removeAllViews();
            reloadPage();
        }
    }

    /**
     * The loading overlay appears at once and onResume hides it again. The list screen opens when
     * the 200 ms fade ends, with the category URL from the view's tag and its text as the title.
     */
    public void Category_Intent(View v) {
        loadingIntentView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                currentPage = "category";
                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("url", v.getTag().toString());
                intent.putExtra("value", ((TextView) v).getText().toString());
                intent.putExtra("type", "category");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(alphaAnimation);
    }


    /**
     * A null favoriteList means refreshFavoritesMenu has not run yet, so the tap does nothing. The
     * row is the star's grandparent; its tag is the recipe URL, which is stored without baseUrl.
     */
    public void Favorite_Add(View v) {
        if (favoriteList != null) {
            String tag = v.getTag().toString();
            final ImageView favorite = ((ImageView) v);
            View row = ((View) v.getParent().getParent());
            final TextView ui_name = ((TextView) row.findViewById(R.id.name));
            final ImageView image = ((ImageView) row.findViewById(R.id.image));
            String url = row.getTag().toString().replace(baseUrl, "");

            // A "+" tag means the item is a favorite and tapping removes it. A "-" tag adds it at
            // the front as "serverId##title##path##image".
            switch (tag) {
                case "+":
                    v.setTag("-");
                    favorite.setVisibility(View.GONE);
                    favorite.setImageTintList(null);
                    // Only the first entry containing "##path##" is removed; setting i to the size
                    // ends the loop.
                    for (int i = 0; i < favoriteList.size(); i++) {
                        if (favoriteList.get(i).contains("##" + url + "##")) {
                            favoriteList.remove(i);
                            i = favoriteList.size();
                        }
                    }
                    break;
                case "-":
                    v.setTag("+");
                    favorite.setVisibility(View.VISIBLE);
                    favorite.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.yellow)));
                    // For example, title B, path "/b" and image J become "pvr##B##/b##J" at the
                    // front, so with one older entry the stored text is
                    // "pvr##B##/b##J~~pvr##A##/a##I".
                    String add = ui_name.getText().toString() + "##";
                    add += url + "##";
                    add += image.getTag();
                    add = selectedServerId + "##" + add;
                    favoriteList.add(0, add);
                    break;
            }
            // Entries are joined with "~~" and no trailing separator, saved, copied into
            // favoritesValue, and the drawer menu is rebuilt at once.
            String data = "";
            for (int i = 0; i < favoriteList.size(); i++) {
                data = data + favoriteList.get(i);
                if (i < favoriteList.size() - 1) {
                    data = data + "~~";
                }
              }
            context.getSharedPreferences("SETTINGS", MODE_PRIVATE).edit().putString("FAVORITES", data).apply();
            favoritesValue = data;
            favoritesChanged = true;
            favoritesChanged = false;
            ((LinearLayout) findViewById(R.id.menuFavoritesContainer)).removeAllViews();
            refreshFavoritesMenu();
        }
    }

    /**
     * Before a server is chosen, or while an error is showing, the field is simply cleared. An
     * empty query only flashes the field.
     */
    public void Search_Intent(View v) {
        if (!serverReady || errorView.getVisibility() == View.VISIBLE) {
            searchField.setText("");
            return;
        }
        String value = searchField.getText().toString();
        if (value.equals("")) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            searchField.startAnimation(alphaAnimation);
        } else {
            searchField.setText("");
            searchField.clearFocus();
            loadingIntentView.setVisibility(View.VISIBLE);
            currentPage = "search";
            String url;
            // The query is appended to the search prefix exactly as typed; for example, prefix "S"
            // and "soup" give "Ssoup".
            url = searchUrlPrefix + value;
            Intent intent = new Intent(context, ListActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("value", value);
            intent.putExtra("type", "search");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The on-screen back control follows the same drawer and double-press rules as the hardware
     * back key.
     */
    public void On_Back(View v) {
        onBackPressed();
    }

    /**
     * Opens the favorites list with empty URL and title; nothing happens while an error is
     * showing.
     */
    public void Favorite_Intent(View v) {
        if (errorView.getVisibility() == View.VISIBLE) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                currentPage = "favorite";
                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("url", "");
                intent.putExtra("value", "");
                intent.putExtra("type", "favorite");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(alphaAnimation);
    }

    /**
     * The flag makes openCard send the parent's tag, the stored favorite entry, as "info".
     */
    public void Favorite_Item_Click(View v) {
        favoriteItemClick = true;
        openCard(v);
    }

    public void Menu_Title_More(View v) {
        View container = null;
        String tag = v.getTag().toString();
        View titleParent = null;
        // An id not in this list leaves container and titleParent null.
        switch (v.getId()) {
            case R.id.menuServerTitle:
                container = findViewById(R.id.menuServerContainer);
                titleParent = findViewById(R.id.menuTitleParentServer);
                break;
            case R.id.menuCategoryTitle:
                container = findViewById(R.id.menuCategoryContainer);
                titleParent = findViewById(R.id.menuTitleParentCategory);
                break;
            case R.id.menuFavoritesTitle:
                container = findViewById(R.id.menuFavoritesContainer);
                titleParent = findViewById(R.id.menuTitleParentFavorites);
                break;
            default:
                break;
        }

        // "+" fades the container out, "-" fades it in
        float outAlpha = 0;
        float inAlpha = 0;
        switch (tag) {
            case "+":
                v.setTag("-");
                outAlpha = 1;
                break;
            case "-":
                v.setTag("+");
                inAlpha = 1;
                break;
            default:
                break;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        titleParent.startAnimation(alphaAnimation);

        AlphaAnimation alphaAnimationContainer = new AlphaAnimation(outAlpha, inAlpha);
        alphaAnimationContainer.setDuration(300);
        final View finalContainer = container;
        final String finalTag = tag;
        alphaAnimationContainer.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (finalTag.equals("+")) {
                    finalContainer.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                if (finalTag.equals("-")) {
                    finalContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        container.startAnimation(alphaAnimationContainer);
    }

    /**
     * Tapping the current server just keeps it checked. Another server unchecks the rest, saves
     * the choice and restarts this activity without animation, so startup runs again with the new
     * server.
     */
    public void Menu_Server_Click(View v) {
        String tag = v.getTag().toString();
        if (tag.equals(selectedServerId)) {
            ((RadioButton) v).setChecked(true);
            return;
        }
        RadioButton rb;
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuServerContainer);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each menu row is a FrameLayout whose first child is the radio button.
            rb = (RadioButton) ((FrameLayout) layout.getChildAt(i)).getChildAt(0);
            if (!rb.getTag().equals(tag)) {
                rb.setChecked(false);
            }
        }
        preferences.edit().putString("SERVER ID", tag).apply();

        Intent restartIntent = new Intent(context, RecipeActivity.class);
        startActivity(restartIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down while a text field has focus clears that focus and hides the keyboard.
        // The event is still passed on, so a tap on a field can focus it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (focusView instanceof EditText) {
                focusView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The card URL is read from the view's tag when the fade ends.
     */
    public final void openCard(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);

        String info = "";
        // The flag is reset straight away, so later card taps send an empty "info".
        if (favoriteItemClick) {
            info = ((View) v.getParent()).getTag().toString();
            favoriteItemClick = false;
        }
        loadingIntentView.setVisibility(View.VISIBLE);
        final String infoFinal = info;
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                currentPage = "card";
                String url = v.getTag().toString();
                Intent intent = new Intent(context, CardActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("info", infoFinal);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        v.startAnimation(alphaAnimation);
    }

    /**
     * A tap on the inner click view is passed to its parent; when the fade ends, the store page
     * for this package opens.
     */
    public void New_Version_Click(View v) {
        if (v.getId() == R.id.newVersionClick) {
            v = (View) v.getParent();
        }
        final View newVersionView = v;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                Intent gotoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                        hostActivity.getPackageName()));
                startActivity(gotoLink);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        newVersionView.startAnimation(alphaAnimation);
    }

    /**
     * The tag is read before moving to the parent, so it is the tapped view's own tag. A non-empty
     * tag (the message set by applyServerConfig) shows a toast; an empty tag opens the list with
     * type "marta", and the "value" extra is the string resource id as an int.
     */
    public void Olga_Click(View v) {
        String tag = v.getTag().toString();
        if (v.getId() == R.id.olgaClick) {
            v = (View) v.getParent();
        }
        loadingIntentView.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (!tag.equals("")) {
                    Toast.makeText(hostActivity, tag, Toast.LENGTH_SHORT).show();
                } else {
                    currentPage = "mila";
                    Intent intent = new Intent(context, ListActivity.class);
                    intent.putExtra("url", "");
                    intent.putExtra("value", R.string.recipes_by_olga);
                    intent.putExtra("type", "marta");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(alphaAnimation);
    }

    /**
     * Saving the id from the parent's tag means RecipeListTask finds it in bloggerInfo and no
     * longer shows the prompt. Both buttons hide it, and the "go" button also opens the list.
     */
    public void Olga_New_Video_Click(View v) {
        final View videoView = (View) v.getParent();
        String videoId = videoView.getTag().toString();
        preferences.edit().putString("NEW VIDEO ID", videoId).apply();
        videoView.setVisibility(View.GONE);
        if (v.getId() == R.id.olgaNewVideoGo) {
            loadingIntentView.setVisibility(View.VISIBLE);
            currentPage = "mila";
            Intent intent = new Intent(context, ListActivity.class);
            intent.putExtra("url", "");
            intent.putExtra("value", R.string.recipes_by_olga);
            intent.putExtra("type", "marta");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

    }

}
