package org.renmelix.videoplayer.data.filter;

/**
 * Which media an album shows. AlbumSettings parcels the ordinal.
 */
public enum FilterMode {
    /**
     * Stored by ordinal, so new modes go after VIDEO, or saved albums change mode.
     */
    VIDEO
}
