/*
 * Click handler that finishes the given activity and removes its task, then ends the whole process
 * with System.exit(0).
 */
package app.ads;

import android.view.View;

import com.zenlabex.recipebook.RecipeActivity;

public class CloseClickListener implements View.OnClickListener {
    public final RecipeActivity activity;

    public CloseClickListener(final RecipeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishAndRemoveTask();
        System.exit(0);
    }
}
