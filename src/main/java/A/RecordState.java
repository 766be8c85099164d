package A;

/**
 * Whether any recorder is running. SonarRecorder counts itself in on start and out on stop.
 */
public final class RecordState {
    private static int running;

    private RecordState() {
    }

    public static synchronized boolean isRecording() {
        return running > 0;
    }

    public static synchronized void started() {
        running++;
    }

    public static synchronized void stopped() {
        if (running > 0) {
            running--;
        }
    }
}
