/*
 * A plain mutable record of four long timing fields and an int frame count, with no logic.
 */
package app.sonar3;

public final class FrameTiming {
    public long lastNanos;
    public long maxNanos;
    public int frameCount;
    public long minNanos;
    public long startNanos;
}
