package org.renmelix.videoplayer.exoplayerview.ui;

/**
 * What the player is asked to play: the media's URL (a file:// or content:// URI or a stream
 * address) and the name shown in the controller's top bar.
 */
public class SimpleMediaSource {

    /**
     * Fixed at construction; only the display name can change later.
     */
    private final String url;
    /**
     * Null until setDisplayName is called.
     */
    private String displayName;

    public SimpleMediaSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
