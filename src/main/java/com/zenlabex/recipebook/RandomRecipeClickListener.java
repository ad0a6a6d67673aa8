package com.zenlabex.recipebook;

import android.view.View;

/**
 * A tap on the random recipe card opens that recipe. The card's tag is the recipe URL.
 */
public class RandomRecipeClickListener implements View.OnClickListener {

    // The task that built the card; the activity is reached through the card's context.
    public RandomRecipeClickListener(RecipeActivity.RandomRecipeTask task) {
    }

    /**
     * Casts the view's context, so the card must be inflated with a RecipeActivity context.
     */
    @Override
    public void onClick(View v) {
        ((RecipeActivity) v.getContext()).openCard(v);
    }
}
