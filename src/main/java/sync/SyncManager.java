package sync;

/**
 * Process-wide on/off flag that MainActivity keeps off while the main screen exists.
 */
public final class SyncManager {
    private static SyncManager instance;

    public boolean enabled;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
