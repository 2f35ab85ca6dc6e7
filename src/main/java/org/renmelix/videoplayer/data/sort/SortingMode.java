package org.renmelix.videoplayer.data.sort;

/**
 * What a list of videos is sorted by. The value is what settings store.
 */
public enum SortingMode {
    /**
     * These numbers are what is saved. Changing one makes saved settings read as another mode.
     */
    NAME(0), DATE(1), SIZE(2);

    private final int value;

    SortingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode stored under the given value; DATE for an unknown one. */
    public static SortingMode fromValue(int value) {
        for (SortingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DATE;
    }
}
