package com.zenlabex.recipebook;

import android.view.View;
import android.widget.GridLayout;

/**
 * The refresh button of the random recipe card loads another random recipe into the same card.
 * RandomRecipeTask.onPostExecute fills the card held in randomRecipeView and hides its loading
 * view.
 */
public class RandomRecipeRefreshListener implements View.OnClickListener {

    // The task that built the card; the activity is reached through the button's context.
    public RandomRecipeRefreshListener(RecipeActivity.RandomRecipeTask task) {
    }

    @Override
    public void onClick(View v) {
        RecipeActivity activity = (RecipeActivity) v.getContext();
        // The card is the button's ancestor that sits directly in the grid.
        View card = v;
        // The button must sit inside the grid. Above the grid's root the parent is no longer a
        // View and the cast fails.
        while (!(card.getParent() instanceof GridLayout)) {
            card = (View) card.getParent();
        }
        // The loading view is shown and the card stored before the task starts, because
        // onPostExecute fills randomRecipeView and hides that view.
        card.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        activity.randomRecipeView = card;
        activity.new RandomRecipeTask().execute();
    }
}
