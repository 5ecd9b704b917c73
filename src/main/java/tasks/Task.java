package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that arrives later, completed by its {@link CompletionSource}.
 */
public class Task<T> {

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;

    /**
     * The listener runs when the task completes, at once if it already has.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete)
            listener.onComplete(this);
        else
            listeners.add(listener);
        return this;
    }

    void complete(T value) {
        result = value;
        // Set before the listeners run, so each one sees isSuccessful true and the result.
        complete = true;
        for (OnCompleteListener<T> listener : listeners)
            listener.onComplete(this);
        // Cleared so that a later complete does not run these listeners twice.
        listeners.clear();
    }

    public boolean isSuccessful() {
        // True once the task completes, even when the result is null.
        return complete;
    }

    public T getResult() {
        return result;
    }

    /**
     * Tasks complete only with a result, so there is no exception to report.
     */
    public Exception getException() {
        return null;
    }
}
