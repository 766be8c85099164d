package app.state;

/**
 * The state with nothing saved: SavedStateBase.EMPTY_STATE.
 */
public final class EmptySavedState extends SavedStateBase {
}
