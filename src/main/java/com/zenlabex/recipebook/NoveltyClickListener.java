package com.zenlabex.recipebook;

import android.view.View;

/**
 * A tap on a grid item of the main screen opens that recipe. The item's tag is the recipe URL.
 */
public class NoveltyClickListener implements View.OnClickListener {

    // The task that built the item; the activity is reached through the item's context.
    public NoveltyClickListener(RecipeActivity.RecipeListTask task) {
    }

    /**
     * Casts the view's context, so the item must be inflated with a RecipeActivity context.
     */
    @Override
    public void onClick(View v) {
        ((RecipeActivity) v.getContext()).openCard(v);
    }
}
