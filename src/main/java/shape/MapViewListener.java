package shape;

import app.display.DisplayConfig;

/**
 * State of a MasterConnector drawable: its elevation overlay settings and the ancestors' elevation.
 */
public final class MapViewListener {
    public DisplayConfig displayConfig;
    public float drawOffset;
}
