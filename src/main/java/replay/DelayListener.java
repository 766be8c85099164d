package replay;

/**
 * Told the delay (ms) before the next replayed frame.
 */
public interface DelayListener {
    void onDelay(int delayMs);
}
