package tasks;

/**
 * Completes the one {@link Task} it hands out.
 */
public class CompletionSource<T> {

    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    /**
     * A second complete runs no listener again, but it replaces the result.
     */
    public void complete(T result) {
        task.complete(result);
    }
}
