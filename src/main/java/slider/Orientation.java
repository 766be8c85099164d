/*
 * Names the two axes, horizontal and vertical, an orientation can take.
 */
package slider;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum Orientation {
    HORIZONTAL,
    VERTICAL;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private Orientation() {}
}
