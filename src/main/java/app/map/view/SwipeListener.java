package app.map.view;

/**
 * Marks the owner of a SwipeRevealLayout row (AdapterHandler, whose target is the list adapter).
 */
public interface SwipeListener {
}
