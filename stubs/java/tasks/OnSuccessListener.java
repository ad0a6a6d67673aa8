// Stand-in for the task library's success listener (called with the result).
package tasks;

public interface OnSuccessListener {

    void onSuccess(Object result);
}
