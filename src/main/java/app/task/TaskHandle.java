package app.task;

/**
 * A running task that can be cancelled.
 */
public interface TaskHandle {
    void cancel();
}
