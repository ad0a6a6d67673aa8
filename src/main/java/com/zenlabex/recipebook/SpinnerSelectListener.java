package com.zenlabex.recipebook;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * The blogger list's category spinner. A category shows, in the second list, the entries whose
 * optional fourth field names it; the first item returns to the full list.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final ListActivity activity;
    // Set while the second list holds a category, so the first item only undoes this listener's
    // own filter and not a search that moved the spinner back to it.
    public boolean filtered = false;

    public SpinnerSelectListener(ListActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 restores the full list only after this listener's own filter and with an
        // empty search box. A running search is left as it is.
        if (position == 0) {
            if (filtered && activity.searchEditText.getText().toString().trim().equals("")) {
                filtered = false;
                activity.resetSearchMode();
            }
            // Cleared on every return to position 0, so selecting the first item again does
            // nothing until a category is chosen.
            filtered = false;
            return;
        }
        String category = parent.getItemAtPosition(position).toString().trim();
        filtered = true;
        activity.searchActive = true;
        activity.searchEditText.setText("");
        activity.scrollOffset = 0;
        activity.scrolledDistance = 0;
        activity.bloggerFrame.setPadding(0, 0, 0, 0);
        activity.errorView.setVisibility(View.GONE);
        // Stored rows are "title##videoId##thumbnail##extra"; the extra field holds the category.
        // The matches are shown the way SearchTask shows its own.
        ArrayList<String> matches = new ArrayList<>();
        if (activity.allItems != null) {
            for (String itemText : activity.allItems) {
                String[] params = itemText.split("##");
                // Rows with fewer than four fields never match. contains also matches a category
                // that only appears as part of a longer extra field.
                if (params.length >= 4 && params[3].contains(category)) {
                    matches.add(itemText);
                }
            }
        }
        activity.loadedItems = matches;
        // Called directly on the UI thread, without executing the task, only to show loadedItems
        // the way a search does.
        activity.new SearchTask().onPostExecute(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
