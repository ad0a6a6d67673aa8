// Stand-in for the library's executors for service callbacks.
package services;

import java.util.concurrent.Executor;

public final class ServiceExecutors {

    /** Runs each callback at once on the thread that finished the task. */
    public static final Executor EXECUTOR = Runnable::run;
}
