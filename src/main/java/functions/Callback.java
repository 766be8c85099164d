package functions;

/**
 * A deferred action with a result; DelayedTask kind 9 calls it.
 */
public interface Callback {
    Object call();
}
