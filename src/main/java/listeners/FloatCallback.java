package listeners;

/**
 * Callback for float values.
 */
public interface FloatCallback {
    /**
     * Called with a single float; the interface sets no range or threading rule.
     */
    void onValue(float value);
}
