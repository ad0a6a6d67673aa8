// Stand-in for the task library's Task: holds a result or a failure and runs its callbacks on their
// executors once it is finished.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public void setResult(Object result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(Object result, Exception exception) {
        List<Runnable> callbacks;
        synchronized (this) {
            complete = true;
            this.result = result;
            this.exception = exception;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    private void whenComplete(Runnable callback) {
        synchronized (this) {
            if (!complete) {
                waiting.add(callback);
                return;
            }
        }
        callback.run();
    }

    public Task addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        whenComplete(() -> executor.execute(() -> listener.onComplete(this)));
        return this;
    }

    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    /** The returned task finishes as the task that the continuation returns. */
    public Task continueWithTask(Executor executor, Continuation continuation) {
        Task next = new Task();
        whenComplete(() -> executor.execute(() -> {
            Task task;
            try {
                task = (Task) continuation.then(this);
            } catch (RuntimeException e) {
                next.setException(e);
                return;
            }
            task.whenComplete(() -> next.finish(task.result, task.exception));
        }));
        return next;
    }
}
