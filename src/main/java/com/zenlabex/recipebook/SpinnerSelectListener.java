package com.zenlabex.recipebook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import common.RecipeItem;

/**
 * The blogger list's category spinner. A category shows, in the second list, the entries whose
 * optional third field names it; the first item returns to the full list.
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
        if (position == 0) {
            if (filtered && activity.searchEditText.getText().toString().trim().equals("")) {
                activity.resetSearchMode();
            }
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
        activity.clearSecondList();
        activity.secondRecycler.setLayoutManager(new GridLayoutManager(activity.context, activity.columnCount));
        // Stored rows are "title##videoId##thumbnail##extra"; the extra field holds the category.
        if (activity.allItems != null) {
            for (int i = 0; i < activity.allItems.size(); i++) {
                String itemText = activity.allItems.get(i);
                String[] params = itemText.split("##");
                if (params.length >= 4 && params[3].contains(category)) {
                    activity.secondItems.add(new RecipeItem(params[0], params[1], params[2], "", itemText.contains("NEW"), activity.cardWidth, activity.cardHeight, activity.cardPadding));
                }
            }
        }
        activity.secondAdapter.notifyDataSetChanged();
        if (activity.secondItems.size() == 0) {
            activity.errorView.setVisibility(View.VISIBLE);
            ((TextView) activity.errorView.findViewById(R.id.errorMsg)).setText(activity.getResources().getString(R.string.nothing_found));
            activity.errorView.findViewById(R.id.errorButton).setVisibility(View.GONE);
        }
        activity.recipeRecycler.setVisibility(View.GONE);
        activity.secondRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
