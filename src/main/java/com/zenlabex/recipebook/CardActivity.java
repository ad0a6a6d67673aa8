/*
 * Shows one recipe: onCreate reads the "url" and "info" extras, picks a source id and server
 * address, and checkInternetAndLoad starts LoadRecipeTask, which fetches the page with Jsoup,
 * parses it into recipeData and steps by source id, and fills the card views in onPostExecute.
 * Checked ingredient rows collect names that can be prepended to the "##"-joined shopping list
 * stored under "SHOPPING LIST VALUE" in the "SETTINGS" preferences, which the shopping list dialog
 * later edits, deletes from and shares. Favorites live in RecipeActivity's static list and are
 * written back as "~~"-joined records. Two share tasks draw a view into shareBitmap, save it as a
 * PNG in the external cache and send it with ACTION_SEND.
 */
package com.zenlabex.recipebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import app.ads.AdManager;
import common.RecipeAdapter;
import common.RecipeItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CardActivity extends AppCompatActivity {
    public String logTag = "ml";
    /**
     * Slots by index: 0 name, 1 description, 2 second description, 3 ingredients joined with "##",
     * 4 main image URL. Every slot starts as "", and onPostExecute hides the matching view for any
     * slot still empty, so a parser only has to fill what it finds.
     */
    public String[] recipeData = {"","","","",""};
    /**
     * url is the page LoadRecipeTask fetches. info, when not empty, is a "##"-separated record
     * with the source id in field 0 and the recipe id in field 2; when empty, both are taken from
     * RecipeActivity and the url instead.
     */
    public String url = "", info = "";
    /**
     * Holds the snapshot a share task draws in onPreExecute until doInBackground compresses it to
     * a file; both tasks set it back to null when they finish or fail.
     */
    public Bitmap shareBitmap;
    /**
     * Text of each checked ingredient row. Ingredient_Select_All rebuilds it from scratch,
     * Ingredient_Check_Click adds or removes one entry, and Ingredient_Add_To_List joins it into
     * the stored shopping list.
     */
    public ArrayList<String> selectedIngredients = new ArrayList<>();
    public Activity activity;
    public Context context;
    public static final int ZERO = 0;
    public LayoutInflater layoutInflater;
    /**
     * Bound to recyclerList through RecipeAdapter in onCreate; nothing in this class adds items to
     * it.
     */
    public ArrayList<RecipeItem> recipeItems = new ArrayList<>();
    public SharedPreferences prefs;
    public View loadingView, errorView, shareInfoView, blockDescription2, blockIngredient, blockSteps;
    public TextView nameView, descriptionView, description2View;
    public LinearLayout containerCard, containerIngredient;
    public ImageView recipeImage;
    public RecyclerView recyclerList;
    public FrameLayout bannerParent;
    /**
     * Each steps entry is "text##imageUrl" with either part possibly empty. selectedSlistItems
     * holds the tags (position strings) of checked shopping list rows; it is null until the edit
     * button first enters delete mode and is set to null again when leaving it.
     */
    public ArrayList<String> steps, selectedSlistItems;
    /**
     * source chooses the parser branch in LoadRecipeTask and whether the server link is shown;
     * serverUrl is the base address opened by Server_Link and removed from url to get a recipe id.
     */
    public String shoppingSelection, source = "", serverUrl = "";
    /**
     * Window size in pixels, read once in onCreate and used to size the dialogs, the main image
     * and the step images.
     */
    public int screenWidth = 0, screenHeight = 0;
    public EditText slistInput;

    /**
     * slistDialog is the shopping list dialog built anew each time the snackbar action runs,
     * slistContainer holds one row per stored item, and slistAlertDialog is the add-item prompt
     * opened from it.
     */
    public Dialog slistDialog;
    public LinearLayout slistContainer;
    public AlertDialog slistAlertDialog;

    /**
     * Resolves source, serverUrl and recipe id first, marks the favorite icon, caches the views,
     * and only then starts loading, since LoadRecipeTask and showError use the cached fields.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present: Bundle.getString returns null for a missing key, and
        // toString here or equals on info would then throw.
        url = bundle.getString("url").toString();
        String recipeId;
        info = bundle.getString("info");
        if (!info.equals("")) {
            // For info "pvr##Soup##123" this gives source "pvr", serverUrl the second entry of
            // RecipeActivity.serverUrls and recipeId "123". A source id matching neither case
            // leaves serverUrl as "", and fewer than three fields make inf[2] throw.
            String[] inf = info.split("##");
            source = inf[0];
            switch (source) {
                case "1000":
                    serverUrl = RecipeActivity.serverUrls[0];
                    break;
                case "pvr":
                    serverUrl = RecipeActivity.serverUrls[1];
                    break;
            }
            recipeId = inf[2];
        } else {
            // Without info, the id is whatever of url follows the base address: a url equal to
            // serverUrl + "r/5" gives "r/5". Favorites_Add derives the same id the same way, so
            // the two stay consistent.
            source = RecipeActivity.selectedServerId;
            serverUrl = RecipeActivity.baseUrl;
            recipeId = url.replace(serverUrl,"");
        }
        // Runs right after setContentView because it looks up the favorite icon itself; it needs
        // the layout but none of the cached fields.
        updateFavoriteIcon(recipeId);
        bannerParent = findViewById(R.id.bannerParent);
        activity = this;
        context = this;
        prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        layoutInflater = getLayoutInflater();
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        containerCard = findViewById(R.id.containerCard);
        containerIngredient = findViewById(R.id.containerIngredient);
        shareInfoView = findViewById(R.id.shareInfo);
        recipeImage = findViewById(R.id.image);
        nameView = findViewById(R.id.name);
        descriptionView = findViewById(R.id.description);
        description2View = findViewById(R.id.description2);
        TextView buyView = findViewById(R.id.ingredient);
        blockDescription2 = findViewById(R.id.block_description2);
        blockIngredient = findViewById(R.id.block_ingredient);
        blockSteps = findViewById(R.id.block_steps);
        // getSize fills the point with the display's usable width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        recyclerList = findViewById(R.id.containerREC);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerList.setLayoutManager(layoutManager);
        recipeItems = new ArrayList<>();
        RecipeAdapter recipeAdapter = new RecipeAdapter(context, recipeItems);
        recyclerList.setAdapter(recipeAdapter);

        // Started last so that every cached view exists when LoadRecipeTask.onPreExecute or
        // showError touches it.
        checkInternetAndLoad();
    }

    /**
     * The zero animations are applied after finishing so the card closes without a transition.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    /**
     * Click handler named in the layout; it goes back exactly as the system back key does.
     */
    public void On_Back(View v) {
        onBackPressed();
    }

    /**
     * Fades the tapped button from full to half alpha over 200 ms as feedback, then reloads as
     * Refresh does.
     */
    public void Refresh_Error_Click(View view) {
        // анимация
        Animation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
        Refresh(null);
    }

    /**
     * Acts only when loadingView is GONE, so a tap during a running load cannot start a second
     * task. The banner is removed because onPostExecute loads a new one only when bannerParent is
     * empty.
     */
    public void Refresh(View v) {
        if (loadingView.getVisibility() == View.GONE) {
            if (bannerParent.getChildCount() != 0) bannerParent.removeAllViews();
            errorView.setVisibility(View.GONE);
            checkInternetAndLoad();
        }
    }

    /**
     * Opens the base address of the current source in whatever app handles ACTION_VIEW for it.
     */
    public void Server_Link(View v) {
        Uri address = Uri.parse(serverUrl);
        Intent openlink = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlink);
    }

    /**
     * Each tap starts a new task; the task snapshots containerShare before any background work
     * begins.
     */
    public void Share_Click(View v) {
        new ShareRecipeTask().execute();
    }

    /**
     * The add button's alpha doubles as its enabled state: it is 1 only while at least one
     * ingredient is selected, so a dimmed tap does nothing. The selection is placed in front of
     * the stored list: selection "Salt##Egg" over stored "Milk" becomes "Salt##Egg##Milk".
     */
    public void Ingredient_Add_To_List(View v) {
        if (v.getAlpha() != 1) return;
        String selection = "";
        for (int i=0; i<selectedIngredients.size(); i++) {
            if (!selection.equals("")) selection += "##";
            selection += selectedIngredients.get(i);
        }
        String list = prefs.getString("SHOPPING LIST VALUE", "");
        // When the stored list is empty, the separator is that empty list itself, so no leading
        // "##" is written.
        String separator = (!list.equals("")) ? "##" : list;
        list = selection + separator + list;
        prefs.edit().putString("SHOPPING LIST VALUE", list).apply();
        ((CheckBox) findViewById(R.id.ingrSelectAll)).setChecked(false);
        // With the select-all box just unchecked, this call clears every row checkbox, empties
        // selectedIngredients and dims the add button, so the same items are not added twice.
        Ingredient_Select_All(findViewById(R.id.ingrSelectAll));

        // The snackbar stays 5000 ms and its action opens the shopping list dialog on the freshly
        // saved string.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.mainFrame), getResources().getText(R.string.added_to_shopping_list), 5000)
                .setAction(R.string.go_to, new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // A new dialog is built each time, so its rows always come from the stored
                        // string rather than from an earlier dialog.
                        slistDialog = new Dialog(context, R.style.DialogTotal);
                        slistDialog.setContentView(R.layout.dialog_slist);
                        slistDialog.show();
                        // The dialog takes 90 percent of the screen width: a 1080 px screen gives
                        // 1080 - 108 = 972 px, with height wrapping the content.
                        slistDialog.findViewById(R.id.parent).setLayoutParams(new FrameLayout.LayoutParams(
                                screenWidth - screenWidth /10, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                        slistContainer = slistDialog.findViewById(R.id.container);
                        String list = prefs.getString("SHOPPING LIST VALUE", "");
                        // An empty stored list builds no rows and shows the empty placeholder
                        // instead.
                        if (!list.equals("")) {
                            String[] products = list.split("##");
                            for (int i=0; i<products.length; i++) {
                                View row = layoutInflater.inflate(R.layout.slist_item, null);
                                // The tag is the row's zero-based position as a string, which is
                                // how delete mode and Slist_Check_Click identify rows, while the
                                // num label shows the one-based position.
                                row.setTag(Integer.toString(i));
                                ((TextView) row.findViewById(R.id.title)).setText(products[i]);
                                ((TextView) row.findViewById(R.id.num)).setText(Integer.toString(i+1));
                                slistContainer.addView(row);
                            }
                        } else slistDialog.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                });
        snackbar.show();
    }

    /**
     * Rows are keyed by their text. Unchecking removes only the first equal entry from the
     * selection and always unchecks the select-all box; checking appends the text. The add
     * button's alpha is then reset from the selection size.
     */
    public void Ingredient_Check_Click(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        View item = (View) view.getParent();
        TextView t = item.findViewById(R.id.title);
        String product = t.getText().toString();
        if (!isChecked) {
            ((CheckBox) findViewById(R.id.ingrSelectAll)).setChecked(false);
            for (int i=0; i<selectedIngredients.size(); i++) {
                if (selectedIngredients.get(i).equals(product)) {
                    selectedIngredients.remove(i);
                    break;
                }
            }
        } else selectedIngredients.add(product);

        if (selectedIngredients.size() > 0) findViewById(R.id.addToSl).setAlpha(1);
            else findViewById(R.id.addToSl).setAlpha(0.5f);
    }

    /**
     * The selection is rebuilt from scratch rather than appended to, so rows already chosen by
     * single taps are not counted twice.
     */
    public void Ingredient_Select_All(View v) {
        boolean isChecked = ((CheckBox) v).isChecked();
        selectedIngredients = new ArrayList<>();
        boolean action;
        if (isChecked) {
            action = true;
            findViewById(R.id.addToSl).setAlpha(1);
        } else {
            action = false;
            findViewById(R.id.addToSl).setAlpha(0.5f);
        }
        for (int i=0; i<containerIngredient.getChildCount(); i++) {
            View item = containerIngredient.getChildAt(i);
            ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(action);
            if (action) {
                TextView t = item.findViewById(R.id.title);
                selectedIngredients.add(t.getText().toString());
            }
        }
    }

    /**
     * Shared click handler for the shopping list dialog and its add prompt, chosen by view id.
     * Every tap fades the view to half alpha over 200 ms first.
     */
    @SuppressLint("SetTextI18n")
    public void Slist_Edit(View view) {
        // анимация
        Animation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
        View add;
        switch (view.getId()) {
            case R.id.edit:
                // The edit button's tag records the mode: "-" is normal mode, "+" is delete mode.
                // With no rows there is nothing to toggle.
                if (slistContainer.getChildCount() == 0) return;
                String action = view.getTag().toString();
                switch (action) {
                    // Entering delete mode tints the edit button, makes the delete frame opaque
                    // and dims the add frame; the other handlers test those alphas to know the
                    // mode. Every row shows an unchecked checkbox and the selection starts empty.
                    case "-":
                        view.setTag("+");
                        ((ImageView) view).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.teal_200)));
                        slistDialog.findViewById(R.id.deleteFrame).setAlpha(1);
                        slistDialog.findViewById(R.id.addFrame).setAlpha(0.3f);
                        ((CheckBox) slistDialog.findViewById(R.id.checkboxAll)).setChecked(false);
                        for (int i=0; i<slistContainer.getChildCount(); i++) {
                            CheckBox checkBox = slistContainer.getChildAt(i).findViewById(R.id.checkbox);
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setChecked(false);
                            selectedSlistItems = new ArrayList<>();
                        }
                        break;
                    // Leaving delete mode restores the default tint and alphas, hides and unchecks
                    // the row checkboxes and drops the selection.
                    case "+":
                        view.setTag("-");
                        ((ImageView) view).setImageTintList(null);
                        slistDialog.findViewById(R.id.deleteFrame).setAlpha(0.2f);
                        slistDialog.findViewById(R.id.addFrame).setAlpha(1);
                        ((CheckBox) slistDialog.findViewById(R.id.checkboxAll)).setChecked(false);
                        for (int i=0; i<slistContainer.getChildCount(); i++) {
                            CheckBox checkBox = slistContainer.getChildAt(i).findViewById(R.id.checkbox);
                            checkBox.setVisibility(View.GONE);
                            checkBox.setChecked(false);
                            selectedSlistItems = null;
                        }
                        break;
                }
                break;

            case R.id.delete:
                // Delete works only while its frame is fully opaque, which is delete mode. Rows
                // are found by their old position tags, so all removals finish before any
                // renumbering.
                if (((View) view.getParent()).getAlpha() != 1) return;
                ((CheckBox) slistDialog.findViewById(R.id.checkboxAll)).setChecked(false);
                for (int i=0; i<selectedSlistItems.size(); i++) {
                    View del = slistContainer.findViewWithTag(selectedSlistItems.get(i));
                    slistContainer.removeView(del);
                }
                selectedSlistItems = new ArrayList<>();
                // The stored string is rebuilt from the remaining rows, which are retagged and
                // renumbered: rows A, B, C with B selected leave "A##C", tags "0" and "1", labels
                // 1 and 2.
                String list = "";
                for (int i=0; i<slistContainer.getChildCount(); i++) {
                    View item = slistContainer.getChildAt(i);
                    item.setTag(Integer.toString(i));
                    TextView t = item.findViewById(R.id.title);
                    if (!list.equals("")) list += "##";
                    list += t.getText().toString();
                    ((TextView) item.findViewById(R.id.num)).setText(Integer.toString(i+1));
                }
                // Deleting the last row also leaves delete mode and shows the empty placeholder.
                if (slistContainer.getChildCount() == 0) {
                    slistDialog.findViewById(R.id.deleteFrame).setAlpha(0.2f);
                    slistDialog.findViewById(R.id.addFrame).setAlpha(1);
                    ImageView edit = slistDialog.findViewById(R.id.edit);
                    edit.setTag("-");
                    edit.setImageTintList(null);
                    slistDialog.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
                prefs.edit().putString("SHOPPING LIST VALUE", list).apply();
                break;

            case R.id.add:
                // Pressing add while the add frame is dimmed (delete mode) first switches back to
                // normal mode through the edit button instead of opening the prompt.
                if (((View) view.getParent()).getAlpha() != 1.0f) {
                    Slist_Edit(slistDialog.findViewById(R.id.edit));
                    return;
                }
                add = layoutInflater.inflate(R.layout.slist_add, null);
                View parent = add.findViewById(R.id.parent);
                // The prompt's root is sized to the whole screen and centered.
                parent.setLayoutParams(new FrameLayout.LayoutParams(
                        screenWidth, screenHeight, Gravity.CENTER));

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context, R.style.AlertDialogCustom);
                builder.setView(add);
                slistAlertDialog = builder.create();
                slistAlertDialog.show();

                slistInput = parent.findViewById(R.id.et);
                // The Enter key and the Done action both add the item. Returning false lets the
                // input method's default handling go on as well.
                slistInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            addSlistItemFromInput();
                        }
                        return false;
                    }
                });

                // The field takes focus and the keyboard is forced open so the user can type at
                // once.
                slistInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;

            case R.id.addClick:
                // The prompt's own add button goes through the same path as Enter.
                addSlistItemFromInput();
                break;

            case R.id.cancel:
                // Cancel hides the keyboard, drops the field reference and closes the prompt; the
                // field reference stays null until add opens the prompt again.
                slistInput.clearFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(slistInput.getWindowToken(), 0);
                slistInput = null;
                slistAlertDialog.dismiss();
                break;
        }
    }

    /**
     * The row's tag comes from the checkbox's parent. Unchecking removes that tag from the
     * selection and unchecks the select-all box; checking appends the tag.
     */
    public void Slist_Check_Click(View view) {
        String tag = ((View) view.getParent()).getTag().toString();
        boolean isChecked = ((CheckBox) view).isChecked();
        if (!isChecked) {
            ((CheckBox) slistDialog.findViewById(R.id.checkboxAll)).setChecked(false);
            for (int i=0; i<selectedSlistItems.size(); i++) {
                if (tag.equals(selectedSlistItems.get(i))) {
                    selectedSlistItems.remove(i);
                    return;
                }
            }
        } else {
            selectedSlistItems.add(tag);
            shoppingSelection += "#"+tag+"#";
        }
    }

    /**
     * Outside delete mode (parent dimmed) the tap is undone and ignored. Otherwise the selection
     * is rebuilt: every row tag when checked, empty when unchecked.
     */
    public void Slist_Check_All(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        View parent = (View) view.getParent();
        if (parent.getAlpha() != 1.0f) {
            ((CheckBox) view).setChecked(false);
            return;
        }
        selectedSlistItems = new ArrayList<>();
        for (int i=0; i<slistContainer.getChildCount(); i++) {
            View item = slistContainer.getChildAt(i);
            ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(isChecked);
            if (isChecked) selectedSlistItems.add(item.getTag().toString());
        }
    }

    public void Slist_Share(View view) {
        // In delete mode a share tap only switches back to normal mode; an empty list is never
        // shared.
        if (((View) view.getParent()).getAlpha() != 1) {
            Slist_Edit(slistDialog.findViewById(R.id.edit));
            return;
        }
        if (((LinearLayout) slistDialog.findViewById(R.id.container)).getChildCount() == 0) return;
        new ShareSlistTask().execute();
    }

    /**
     * A step's number badge is tagged "-" when unmarked and "+" when marked. Tapping unmarked
     * badge N marks steps 1 to N; tapping marked badge N unmarks steps N to the last. With five
     * steps, tapping 3 marks steps 1-3, then tapping 2 unmarks steps 2-5 and leaves step 1 marked.
     */
    public void Step_Number_Click(View view) {
        String action = view.getTag().toString();
        String pos = ((TextView) view).getText().toString();
        LinearLayout layout = (LinearLayout) blockSteps;
        switch (action) {
            case "-":
                // The badge text is parsed as a number, which relies on onPostExecute writing
                // one-based integers into it.
                for (int i=0; i<Integer.parseInt(pos); i++) {
                    LinearLayout step = (LinearLayout) layout.getChildAt(i);
                    // Child 2 of the step's first FrameLayout is the badge, the same path
                    // onPostExecute uses to write the number.
                    View num = ((FrameLayout) step.getChildAt(0)).getChildAt(2);
                    num.setTag("+");
                    num.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.teal_200)));
                    step.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.teal_200)));
                }
                break;

            case "+":
                for (int i=Integer.parseInt(pos)-1; i<layout.getChildCount(); i++) {
                    LinearLayout step = (LinearLayout) layout.getChildAt(i);
                    View num = ((FrameLayout) step.getChildAt(0)).getChildAt(2);
                    num.setTag("-");
                    num.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.step_bg)));
                    step.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.step_bg)));
                }
                break;
        }
    }

    /**
     * Loads and shows the recipe. onPreExecute shows the loading view and hides the top panel,
     * doInBackground fills recipeData and steps off the UI thread, and onPostExecute builds the
     * card. Errors go through publishProgress so showError runs on the UI thread; cancel(true)
     * makes AsyncTask skip onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadRecipeTask extends AsyncTask<Void, String, Void> {
        @Override public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            findViewById(R.id.cardTopPanel).setVisibility(View.INVISIBLE);
    }
        @Override public Void doInBackground(Void... params) {
            // Reset so a refresh never shows fields left over from a previous load.
            recipeData = new String[]{"", "", "", "", ""};
            Document document = null;
            try {
                Connection connection;
                // Jsoup.connect builds a GET request; get() sends it with the referrer header and
                // parses the HTML, throwing IOException on network or HTTP errors and leaving
                // document null.
                connection = Jsoup.connect(url);
                connection.referrer("http://www.google.com");
                document = connection.get();
            } catch (IOException e) {
                publishProgress("error", getResources().getString(R.string.error_loading));
                cancel (true);
            }
            if (document != null) {
                // The "pvr" parser: the name comes from the first ".detailed" element, and a
                // missing name, image box or image tag cancels the load with an error.
                if (source.equals("pvr")) {
                    Elements rec = document.select(".detailed");
                    Element el = rec.first();
                    if (el != null) {
                        recipeData[0] = el.text();

                        rec = document.select(".detailed_full");
                        int block = 0;
                        // The first ".detailed_full" block gives the description and child 1 of
                        // the second gives the second description, so that block needs at least
                        // two children; later blocks are ignored.
                        for (Element el2 : rec) {
                            if (block==0) {
                                recipeData[1] = el2.text();
                            } else if (block==1) {
                                el2 = el2.child(1);
                                recipeData[2] = el2.text();
                            }
                            block++;
                        }

                        rec = document.select(".bigImgBox");
                        el = rec.first();
                        if (el != null) {
                            rec = el.select("img");
                            el = rec.first();
                            if (el != null) {
                                // The image src is kept exactly as written in the page, with no
                                // scheme added.
                                recipeData[4] = el.attr("src");

                                rec = document.select(".detailed_ingredients");
                                el = rec.first();
                                if (el != null) {
                                    // Each list item's text is joined with "##": items "Flour" and
                                    // "Milk" give "Flour##Milk".
                                    rec = el.select("li");
                                    String ingredients = "";
                                    for (Element el2 : rec) {
                                        if (!ingredients.equals("")) ingredients += "##";
                                        ingredients += el2.text();
                                    }
                                    recipeData[3] = ingredients;
                                }

                                // With exactly one instructions div, steps come from the links
                                // inside its big photo blocks, title as text and href as image.
                                // With several divs, each div is one step and divs without a photo
                                // block are skipped. With none, steps stays empty and the steps
                                // block is hidden.
                                rec = document.select("div[itemprop=recipeInstructions]");
                                steps = new ArrayList<String>();
                                if (rec.size() == 1) {
                                    rec = document.select("div[itemprop=recipeInstructions]");
                                    el = rec.first();
                                    if (el != null) {
                                        rec = el.getElementsByClass("detailed_step_photo_big");
                                        for (Element el2 : rec) {
                                            el2 = el2.select("a").first();
                                            if (el2 != null) {
                                                String text = el2.attr("title");
                                                String img = el2.attr("href");
                                                steps.add(text + "##" + img);
                                            }
                                        }
                                    }
                                } else {

                                    for (Element el2 : rec) {
                                        if (el2 != null) {
                                            String img = "", text = "";
                                            Element rec2 = el2.selectFirst(".detailed_step_photo_big");
                                            if (rec2 != null) {
                                                Element el3 = rec2.child(0);
                                                if (el3 != null) {
                                                    img = el3.attr("href");
                                                }
                                                rec2 = el2.selectFirst(".detailed_step_description_big");
                                                if (rec2 != null) {
                                                    text = rec2.text();
                                                }
                                                // A step is kept even if its description is missing,
                                                // as "##imageUrl".
                                                steps.add(text + "##" + img);
                                            }
                                        }
                                    }
                                }

                            } else {
                                publishProgress("error", getResources().getString(R.string.error_loading));
                                cancel(true);
                            }
                        } else {
                            publishProgress("error", getResources().getString(R.string.error_loading));
                            cancel(true);
                        }
                    } else {
                        publishProgress("error", getResources().getString(R.string.error_loading));
                        cancel (true);
                    }

                } else if (source.equals("1000")) {
                    // The "1000" parser reads everything from the main element. Missing parts are
                    // only logged and their slots stay "", so the card shows whatever was found
                    // and the load is never cancelled here.
                    Element els = document.selectFirst("main[class=column is-relative is-centered]");
                    String text, img;
                    if (els != null) {
                        Element rec = document.selectFirst("div[class=main-photo imgr links-no-style] > a");
                        if (rec != null) {
                            // The link target is scheme-relative, so "https:" is put in front.
                            img = "https:"+rec.attr("href");
                            recipeData[4] = img;
                        }

                        rec = els.selectFirst("h1[itemprop=name]");
                        if (rec != null) {
                            text = rec.text();
                            recipeData[0] = text;
                        } else Log.d(logTag, "el2");

                        rec = els.selectFirst("div[class=description is-citation]");
                        if (rec != null) {
                            Element rec2 = rec.selectFirst("a");
                            text = rec.text();
                            if (rec2 != null) {
                                img = rec2.text();
                                if (!img.equals("")) {
                                    // drop the link text and everything after it
                                    String[] splitText = text.split(Pattern.quote(img), -1);
                                    text = text.replace(splitText[splitText.length-1], "");
                                    text = text.replace(img, "");
                                    text = text.trim();
                                }
                            }
                            recipeData[1] = text;
                        } else Log.d(logTag, "el3");

                        rec = els.selectFirst("form[id=recept-list]");
                        if (rec != null) {
                            Elements ingrList = rec.select("div[class=ingredient list-item]");
                            String ingrs = "";
                            for (Element el : ingrList) {
                                // Only ingredients carrying a recipeIngredient meta tag count; its
                                // content attribute is the text joined with "##".
                                Element el2 = el.selectFirst("div[class=list-column no-shrink] > meta[itemprop=recipeIngredient]");
                                if (el2 != null) {
                                    if (!ingrs.equals("")) ingrs += "##";
                                    ingrs += el2.attr("content");
                                }
                            }
                            recipeData[3] = ingrs;
                        } else Log.d(logTag, "el4");

                        // els is reused for the instructions list; the main element is not needed
                        // after this point.
                        els = document.selectFirst("ol[class=instructions]");
                        if (els != null) {
                            steps = new ArrayList<>();
                            for (Element el : els.select("li")) {
                                if (el != null) {
                                    Element el2 = el.selectFirst("a");
                                    if (el2 != null) {
                                        img = "https:" + el2.attr("href");
                                        text = el2.attr("title");
                                        // strip the "Шаг N." prefix from the step title
                                        if (text.length() >= 5 && text.substring(0,5).contains("Шаг")) {
                                            // The title is split at the first dot only: "Шаг 2.
                                            // Boil water" gives " Boil water", keeping the leading
                                            // space.
                                            String[] parts = text.split("\\.", 2);
                                            if (parts.length >= 2) text=parts[1];
                                        }
                                        steps.add(text + "##" + img);
                                    }
                                }
                            }
                        } else Log.d(logTag, "el8");
                    } else Log.d(logTag, "el");
                }

            } else {
                publishProgress("error", getResources().getString(R.string.error_loading));
                cancel (true);
            }
            return null;
        }
        /**
         * Runs on the UI thread; "error" is the only kind published, with the message in the
         * second slot.
         */
        @Override public void onProgressUpdate(String... progress) {
            switch (progress[0]) {
                case "error":
                    showError(progress[1]);
                    break;
            }
        }
        /**
         * Builds the card from recipeData and steps, adds the server link and banner, and finally
         * hides the loading view and shows the top panel.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            shareInfoView.setVisibility(View.INVISIBLE);
            containerCard.setVisibility(View.VISIBLE);
            ((ScrollView) containerCard.getParent()).scrollTo(0,0);
            // The main image is square at screen width and step images are half as tall: a 1080 px
            // screen gives 1080 px and 540 px.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    screenWidth);
            FrameLayout.LayoutParams paramsStep = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, screenWidth/2, Gravity.CENTER);
            parms.gravity = Gravity.CENTER;
            recipeImage.setLayoutParams(parms);
            try {
                // The view tag keeps the image URL, or "" when loading failed, because
                // Favorites_Add copies the tag into the favorite record.
                if (!loadImage(recipeImage, recipeData[4])) {
                    recipeImage.setVisibility(View.GONE);
                    recipeImage.setTag("");
                } else {
                    recipeImage.setVisibility(View.VISIBLE);
                    recipeImage.setTag(recipeData[4]);
                    findViewById(R.id.watermark).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {recipeImage.setVisibility(View.GONE);}

            if (!recipeData[0].equals("")) {
                nameView.setText(recipeData[0]);
                nameView.setVisibility(View.VISIBLE);
            } else nameView.setVisibility(View.GONE);

            if (!recipeData[1].equals("")) {
                descriptionView.setText(recipeData[1]);
                descriptionView.setVisibility(View.VISIBLE);
            } else descriptionView.setVisibility(View.GONE);

            if (!recipeData[2].equals("")) {
                description2View.setText(recipeData[2]);
                blockDescription2.setVisibility(View.VISIBLE);
            } else blockDescription2.setVisibility(View.GONE);

            // Old rows are removed first so a refresh does not duplicate the ingredient list; the
            // add button is shown only with at least one ingredient.
            if (!recipeData[3].equals("")) {
                containerIngredient.removeAllViews();
                String[] ingredients = recipeData[3].split("##");
                for (int i=0; i<ingredients.length; i++) {
                    View row = layoutInflater.inflate(R.layout.recipe_ingr, null);
                    ((TextView) row.findViewById(R.id.title)).setText(ingredients[i]);
                    containerIngredient.addView(row);
                }
                blockIngredient.setVisibility(View.VISIBLE);
                findViewById(R.id.addToSl).setVisibility(View.VISIBLE);
            } else {
                blockIngredient.setVisibility(View.GONE);
                findViewById(R.id.addToSl).setVisibility(View.GONE);
            }

            if (steps != null && steps.size()>0) {
                blockSteps.setVisibility(View.VISIBLE);
                LinearLayout layout = (LinearLayout) blockSteps;
                layout.removeAllViews();
                int i = 1;
                for (int j = 0; j<steps.size(); j++) {
                    // Each stored step has a "##" separator, and split keeps an empty image URL
                    // as the second part.
                    String[] step = steps.get(j).split("##", -1);
                    // The step rows are looked up by tags set in the step layout, and the third
                    // child of its first FrameLayout holds the number badge.
                    LinearLayout stepLayout = (LinearLayout) layoutInflater.inflate(R.layout.recipe_step, layout, false);
                    ((TextView) stepLayout.findViewWithTag("text")).setText(step[0]);
                    ((TextView) ((FrameLayout) stepLayout.getChildAt(0)).getChildAt(2)).setText(Integer.toString(i));
                    i++;
                    ImageView image = (ImageView) stepLayout.findViewWithTag("image");
                    image.setLayoutParams(paramsStep);
                    Log.d(logTag, step[1]);
                    try {
                        // A step whose image request fails to start is hidden, but the step text
                        // and watermark stay.
                        if (!loadImage(image, step[1])) image.setVisibility(View.GONE);
                    } catch (Exception ex) {}
                    stepLayout.findViewWithTag("watermark").setVisibility(View.VISIBLE);
                    layout.addView(stepLayout);
                }
                Log.d(logTag,  String.valueOf(recipeItems.size()));
            } else blockSteps.setVisibility(View.GONE);

            if (RecipeActivity.serverIdsWithLink.contains(source)) {
                TextView serverLink = findViewById(R.id.serverLink);
                serverLink.setVisibility(View.VISIBLE);
                serverLink.setText(serverUrl.replace("https://",""));
            }

            // A banner is loaded only when none is present yet; Refresh empties bannerParent so
            // that a reload gets a new one.
            if (bannerParent.getChildCount() == 0) {
                AdManager adManager = new AdManager(activity, context, findViewById(R.id.bannerParent),
                        loadingView, RecipeActivity.adUnitIds[3]+"-large");
                adManager.loadBanner();
            }
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.cardTopPanel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares a picture of the card. onPreExecute hides the checkboxes and shows the share info
     * before drawing containerShare into a bitmap at its current size, so the picture contains the
     * info and no checkboxes; drawing must happen on the UI thread, which is why it is here. A
     * view of zero width or height makes createBitmap throw.
     */
    public class ShareRecipeTask extends AsyncTask<Void, Void, Void> {
        @Override public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.ingrSelectAll).setVisibility(View.INVISIBLE);
            for (int i=0; i<containerIngredient.getChildCount(); i++) containerIngredient.getChildAt(i).findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            shareInfoView.setVisibility(View.VISIBLE);
            View v = findViewById(R.id.containerShare);
            shareBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            v.draw(canvas);
        }
        @Override public Void doInBackground(Void... params) {
            // Setting a default, empty VM policy turns off all VM-level StrictMode checks,
            // including the one that rejects file Uris such as the one made by Uri.fromFile below.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            String msg = getResources().getString(R.string.app_name) + "\n";
            msg += "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            // The file name is the app name plus ".png" in the external cache directory; both
            // share tasks write the same path, so each share replaces the previous picture.
            File image = new File(getExternalCacheDir()+"/"+getResources().getString(R.string.app_name)+".png");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // PNG is lossless and the quality argument of 100 does not affect it. The
            // try-with-resources block also closes the stream.
            try (FileOutputStream fileOutputStream = new FileOutputStream(image)) {
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        shareBitmap = null;
                        shareInfoView.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
                e.printStackTrace();
                return null;
            }
            // The chooser carries the picture plus a text with the app name and a store link built
            // from the package name.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.show_more)));
            return null;
        }
        /**
         * Restores the checkboxes, hides the share info and loading views and frees the bitmap.
         */
        @Override public void onPostExecute(Void result) {
            super.onPostExecute(result);
            shareBitmap = null;
            findViewById(R.id.ingrSelectAll).setVisibility(View.VISIBLE);
            for (int i=0; i<containerIngredient.getChildCount(); i++) containerIngredient.getChildAt(i).findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
            shareInfoView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as ShareRecipeTask for the shopping list dialog: titleShare is shown while its
     * containerShare is drawn and hidden again once sharing ends or fails.
     */
    public class ShareSlistTask extends AsyncTask<Void, Void, Void> {
        @Override public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            slistDialog.findViewById(R.id.titleShare).setVisibility(View.VISIBLE);
            View v = slistDialog.findViewById(R.id.containerShare);
            shareBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            v.draw(canvas);
        }
        @Override public Void doInBackground(Void... params) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            String msg = getResources().getString(R.string.app_name) + "\n";
            msg += "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            File image = new File(getExternalCacheDir()+"/"+getResources().getString(R.string.app_name)+".png");
            Intent intent = new Intent(Intent.ACTION_SEND);
            try (FileOutputStream fileOutputStream = new FileOutputStream(image)) {
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        shareBitmap = null;
                        slistDialog.findViewById(R.id.titleShare).setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
                e.printStackTrace();
                return null;
            }
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.show_more)));
            return null;
        }
        @Override public void onPostExecute(Void result) {
            super.onPostExecute(result);
            shareBitmap = null;
            slistDialog.findViewById(R.id.titleShare).setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an open prompt, since slistInput is set only while it is shown. Empty input shows a
     * toast and adds nothing. Otherwise the item goes in front of the stored string and at the top
     * of the rows: adding "Eggs" to "Milk" stores "Eggs##Milk". Both paths close the prompt.
     */
    public final void addSlistItemFromInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(slistInput.getWindowToken(), 0);
        String product = slistInput.getText().toString();
        if (product.equals("")) Toast.makeText(context,
                R.string.the_name_cannot_be_empty_item_not_added, Toast.LENGTH_SHORT).show();
        else {
            ((ScrollView) slistDialog.findViewById(R.id.sv)).smoothScrollTo(0,0);
            String list = prefs.getString("SHOPPING LIST VALUE", "");
            String separator = (!list.equals("")) ? "##" : "";
            list = product + separator + list;
            prefs.edit().putString("SHOPPING LIST VALUE", list).apply();
            View item = layoutInflater.inflate(R.layout.slist_item, null);
            item.setTag("0");
            ((TextView) item.findViewById(R.id.title)).setText(product);
            slistContainer.addView(item, 0);
            // Inserting at index 0 shifts every other row, so all tags and number labels are
            // rewritten to match their new positions.
            for (int i = 0; i<slistContainer.getChildCount(); i++) {
                item = slistContainer.getChildAt(i);
                item.setTag(Integer.toString(i));
                ((TextView) item.findViewById(R.id.num)).setText(Integer.toString(i+1));
            }
            slistDialog.findViewById(R.id.empty).setVisibility(View.GONE);
        }
        slistInput.clearFocus();
        slistInput = null;
        slistAlertDialog.dismiss();
    }

    // Проверяем интернет и загружаем рецепт
    public final void checkInternetAndLoad() {
        // A network that is connected or still connecting counts as online. Offline, no task is
        // started and showError shows the message with a retry button plus a toast.
        boolean isInternet;
        // включен ли интернет
        Log.d("log", "getInternetConnection");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        isInternet = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isInternet)
            Log.d("log", "getInternetConnectionNEW: successfully");
        else
            Log.d("log", "getInternetConnectionNEW: error");
        if (isInternet) {
            new LoadRecipeTask().execute();
        }
        else {
            showError(getResources().getString(R.string.error_internet_connection));
        }
    }

    /**
     * favoritesValue is the "~~"-joined list of "source##name##id##image" records, so "##id##"
     * matches only the id field: record "pvr##Soup##123##img" matches id "123" but not "12". The
     * icon is only ever marked here, never cleared, and tag "+" means already a favorite.
     */
    public final void updateFavoriteIcon(String recipeId) {
        // The id must be a whole field of the joined favorites string.
        if (RecipeActivity.favoritesValue.contains("##" + recipeId + "##")) {
            ImageView favoriteView = findViewById(R.id.favorite);
            favoriteView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
            favoriteView.setTag("+");
        }
    }

    public void Favorites_Add(View view) {
        // Does nothing until RecipeActivity has loaded its list. The icon's tag chooses the
        // action: "+" removes the favorite, "-" adds it.
        if (RecipeActivity.favoriteList == null) return;
        String action = view.getTag().toString();
        ImageView favoriteView = (ImageView) view;
        switch (action) {
            case "+":
                view.setTag("-");
                favoriteView.setImageTintList(null);
                for (int i=0; i<RecipeActivity.favoriteList.size(); i++) {
                    // Only the first record containing the id is removed; setting i to the list
                    // size ends the loop right after the removal.
                    if (RecipeActivity.favoriteList.get(i).contains("##" + url.replace(serverUrl,"") + "##")) {
                        RecipeActivity.favoriteList.remove(i);
                        i = RecipeActivity.favoriteList.size();
                    }
                }
                break;
            case "-":
                view.setTag("+");
                favoriteView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                String favorite = "";
                String recipeId;
                // The source id and recipe id are resolved exactly as in onCreate, so the stored
                // id matches what updateFavoriteIcon looks for.
                if (!info.equals("")) {
                    String[] inf = info.split("##");
                    favorite = inf[0];
                    recipeId = inf[2];
                } else {
                    favorite = RecipeActivity.selectedServerId;
                    recipeId = url.replace(serverUrl,"");
                }
                favorite += "##" + nameView.getText().toString();
                // The record has the form source##name##id##image, and the image is "" when the
                // main image failed: "pvr##Soup##123##" followed by the image URL. It goes to the
                // top of the list.
                favorite += "##" + recipeId+"##"+recipeImage.getTag();
                RecipeActivity.favoriteList.add(0, favorite);
                Toast.makeText(activity, getResources().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();

                // анимация
                FrameLayout mainFrame = findViewById(R.id.mainFrame);
                // A heart view is placed over the frame for the animation and removed when the
                // animation ends.
                View fav = layoutInflater.inflate(R.layout.fav_anim, null);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fav_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        mainFrame.removeView(fav);
                    }
                    @Override public void onAnimationRepeat(Animation animation) {}
                });
                mainFrame.addView(fav);
                fav.startAnimation(animation);
                break;
        }
        String favorites = "";
        // Records are joined with "~~" and no trailing separator: ["a", "b"] gives "a~~b".
        for (int i = 0; i< RecipeActivity.favoriteList.size(); i++) {
            favorites += RecipeActivity.favoriteList.get(i);
            if (i<RecipeActivity.favoriteList.size()-1) favorites += "~~";
        }
        // The joined string is saved under "FAVORITES", and RecipeActivity's static copy and
        // changed flag are updated with it.
        SharedPreferences preferences = context.getSharedPreferences("SETTINGS", MODE_PRIVATE);
        preferences.edit().putString("FAVORITES", favorites).apply();
        RecipeActivity.favoritesValue = favorites;
        RecipeActivity.favoritesChanged = true;
    }

    /**
     * Hides the card, top panel and loading view and shows the message. The retry button is hidden
     * for the nothing_found and the_list_is_empty messages; a connection error also shows a toast.
     */
    public final void showError(String msg) {
        findViewById(R.id.cardTopPanel).setVisibility(View.GONE);
        containerCard.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ((TextView) errorView.findViewById(R.id.errorMsg)).setText(msg);
        if (msg.equals(getResources().getString(R.string.nothing_found)) || msg.equals(getResources().getString(R.string.the_list_is_empty))) {
            errorView.findViewById(R.id.errorButton).setVisibility(View.GONE);
        } else {
            errorView.findViewById(R.id.errorButton).setVisibility(View.VISIBLE);
            if (msg.equals(getResources().getString(R.string.error_internet_connection))) {
                Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Glide loads asynchronously, so true means only that the request was started; a failed
     * download still returns true. False comes only when building the request throws.
     */
    public boolean loadImage(ImageView view, String src) {
        try {
            // RGB_565 decoding halves the memory per pixel compared with ARGB_8888.
            // Target.SIZE_ORIGINAL keeps the image from being scaled down to the view's size.
            Glide.with(context)
                    .load(src)
                    .apply(new RequestOptions().dontAnimate()
                            .format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .into(view);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
