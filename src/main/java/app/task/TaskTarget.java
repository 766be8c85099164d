package app.task;

/**
 * Listener of a running task's life cycle.
 */
public interface TaskTarget {
    void start(TaskHandle handle);

    void finish(TaskHandle handle);

    void stop(TaskHandle handle);

    void pause();

    void resume();
}
