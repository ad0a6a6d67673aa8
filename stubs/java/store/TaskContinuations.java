// Stand-in for the library's shared task continuations.
package store;

import com.google.android.gms.tasks.Continuation;

public final class TaskContinuations {

    /** Hands on the task it is given, so the chain ends with that task's outcome. */
    public static final Continuation DEFAULT = task -> task;
}
