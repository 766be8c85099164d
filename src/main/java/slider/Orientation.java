package slider;

import entries.EntryList;

import utils.AccessibilityUtils;

public enum Orientation {
    HORIZONTAL,
    VERTICAL;

    /**
     * Built once from values(), so reordering constants changes this list.
     */
    private static final EntryList $ENTRIES = AccessibilityUtils.entriesOf(values());

    private Orientation() {}
}
