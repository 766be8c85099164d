package app.map.view;

/**
 * Sort modes.
 * <ul>
 *   <li>{@link #TIME} — sort by time</li>
 *   <li>{@link #DISTANCE} — sort by distance</li>
 * </ul>
 */
public enum SortMode {
    /**
     * Declaration order gives TIME ordinal 0 and DISTANCE ordinal 1.
     */
    TIME,
    DISTANCE
}
