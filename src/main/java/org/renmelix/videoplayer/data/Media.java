package org.renmelix.videoplayer.data;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * One video: its file, the MediaStore facts a query gives (title, size, duration, date) and the
 * thumbnail once a list has loaded it. Lists built from a folder may set only path and title; the
 * rest is then derived from the path.
 */
public class Media {

    /**
     * With neither title nor path set, getTitle returns null, because getName then hands back the
     * null title.
     */
    private String path;
    private String title;
    private long size;
    private long duration;
    private long date;
    private Bitmap thumbnail;

    public Media() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The MediaStore title, or the file name when there is none. */
    public String getTitle() {
        return title != null ? title : getName();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The file name, taken from the path. */
    public String getName() {
        return path != null ? new File(path).getName() : title;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Duration in milliseconds, 0 when not known. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The duration as shown over a thumbnail ("1:05", "1:02:03"). When it is not known yet it is
     * read from the file at the given path; "" when the file gives none.
     */
    public String getDuration(String path) {
        // Only a known duration is kept. A file that gives none is read again on every call.
        if (duration <= 0) {
            duration = readDuration(path != null ? path : this.path);
        }
        if (duration <= 0) {
            return "";
        }
        // Sub-second parts are dropped: 3,723,400 ms is 3723 s, which is 1 h, 2 min and 3 s, shown
        // as "1:02:03".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private static long readDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A value that is not a number throws here and ends up as 0 below.
            return value != null ? Long.parseLong(value) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            // Caught so that a failing release cannot replace the duration already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Date of the file (last modified) in milliseconds. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** The second line under the title in the player notifications: the folder holding the file. */
    public String getSubtitle(String path) {
        String file = path != null ? path : this.path;
        File folder = file != null ? new File(file).getParentFile() : null;
        // A bare file name has no parent folder and gives "".
        return folder != null ? folder.getName() : "";
    }
}
