package G2;

/**
 * Whether the settings list offers the "System" entry (opens the device's system settings).
 * Off unless the build or a test switches it on.
 */
public final class SystemIntent {
    public static boolean enabled;

    private SystemIntent() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
