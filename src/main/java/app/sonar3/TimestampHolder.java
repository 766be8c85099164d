/*
 * A mutable holder for a single long timestamp, with no behaviour.
 */
package app.sonar3;

public final class TimestampHolder {
    public long timestamp;
}
