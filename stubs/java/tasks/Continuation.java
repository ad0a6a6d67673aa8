// Stand-in for the task library's continuation: turns a finished task into the next task.
package tasks;

public interface Continuation {

    Object then(Task task);
}
