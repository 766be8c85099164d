package app.sonar.ui;

/** The single-beam view type on screen now (a KEY_LIVEMINI_... key), set when its view opens. */
public final class ActiveBeam {
    public static volatile String type;

    private ActiveBeam() {
    }

    public static void set(String viewType) {
        type = viewType;
    }
}
