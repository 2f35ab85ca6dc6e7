package org.renmelix.videoplayer.data.sort;

/**
 * Direction of a sort. The value is what settings store (AlbumSettings' default 1 = newest/largest first).
 */
public enum SortingOrder {
    ASCENDING(0), DESCENDING(1);

    private final int value;

    SortingOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SortingOrder fromValue(int value) {
        // Every value but 0, unknown ones included, reads as DESCENDING, the default order.
        return value == ASCENDING.value ? ASCENDING : DESCENDING;
    }
}
