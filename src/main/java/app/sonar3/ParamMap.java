/*
 * A raw HashMap subclass with no added members; SonarUtils fills it with Float thresholds.
 */
package app.sonar3;

import java.util.HashMap;

public final class ParamMap extends HashMap {
    public ParamMap() { }
}
