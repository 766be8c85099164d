/*
 * Caches a sound speed per mode key and file path pair in a concurrent map, with 1500 returned for
 * pairs never stored.
 */
package app.sonar.ui;

import app.sonar.binding.EventPoster;

import java.util.concurrent.ConcurrentHashMap;

public abstract class SoundSpeedCache {
    public static final ConcurrentHashMap<String, Float> speeds = new ConcurrentHashMap<>();
    public static float lastSpeed = 0.0f;
    public static float lastRange = 0.0f;

    public static float getSpeed(String modeKey, String filePath) {
        // The key is the plain concatenation of mode key then path, so a null part becomes the
        // text null.
        Float speed = speeds.get(modeKey + filePath);
        if (speed != null) {
            return speed.floatValue();
        }
        return 1500.0f;
    }

    public static void putSpeed(String modeKey, String filePath, float speed) {
        speeds.put(EventPoster.concat(modeKey, filePath), Float.valueOf(speed));
    }
}
