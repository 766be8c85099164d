package listeners;

/**
 * Auto on/off of a ZoomOptView.
 */
public interface AutoStateListener {
    void onAutoStateChanged(boolean auto);
}
