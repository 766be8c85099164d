package app.task;

/**
 * Builds a new instance of the type it stands for.
 */
public interface Constructible {
    Object construct();
}
