package listeners;

/**
 * Callback for integer values.
 */
public interface IntCallback {
    /**
     * Called with a single int; the interface sets no range or threading rule.
     */
    void onValue(int value);
}
