/*
 * Click handler that opens the app store's details page for the host activity's package, then
 * finishes the task and ends the process.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenlabex.recipebook.RecipeActivity;

public class StoreLinkListener implements View.OnClickListener {
    public final RecipeActivity activity;

    public StoreLinkListener(final RecipeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                          activity.hostActivity.getPackageName()
                                        ));

        // The view intent is sent before the task is finished and the process exits; reversing
        // these steps would end the process without opening the page.
        activity.startActivity(intent);

        activity.finishAndRemoveTask();
        System.exit(0);
    }
}
