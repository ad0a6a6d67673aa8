// Stand-in for the task library's completion listener (called on success and on failure).
package tasks;

public interface OnCompleteListener {

    void onComplete(Task task);
}
