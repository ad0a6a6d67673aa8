package com.zenlabex.recipebook;

/**
 * Runs the startup check on a plain thread. The fetch and parse are StartupCheckTask's own; each
 * message it publishes reaches the UI thread and goes to RecipeActivity.handleStartupMessage.
 */
public class StartupRunnable implements Runnable {

    private final RecipeActivity activity;

    public StartupRunnable(RecipeActivity activity) {
        this.activity = activity;
    }

    /**
     * Blocks the calling thread for the whole fetch and parse, so run must not be called on the UI
     * thread.
     */
    @Override
    public void run() {
        // The task is not executed, only its background work is run here. publishProgress still
        // posts to the UI thread and, as in the task, drops messages published after cancel(true).
        activity.new StartupCheckTask() {
            @Override
            public void onProgressUpdate(String[]... values) {
                // Only the first array of each publishProgress call is handled.
                // handleStartupMessage is static, so the activity is passed in.
                RecipeActivity.handleStartupMessage(activity, values[0]);
            }
        }.doInBackground();
    }
}
