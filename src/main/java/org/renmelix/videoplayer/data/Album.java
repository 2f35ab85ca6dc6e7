/*
 * Builds albums and their video lists from MediaStore queries on external video content.
 * getAlbums() turns every video row into a one-video album and merges rows by bucket ID to count
 * videos per folder. getMedia() queries the rows of one bucket, or every row for the all-media
 * album, maps each to a Media, sorts by the album's settings and records the count.
 */
package org.renmelix.videoplayer.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.renmelix.videoplayer.data.sort.SortingMode;
import org.renmelix.videoplayer.data.sort.SortingOrder;

/**
 * A folder that holds videos, as MediaStore groups them (one bucket), or the album of every video.
 */
public class Album {

    /**
     * Negative, so it cannot match a real bucket ID, and isAllMedia() tests only this value.
     */
    private static final long ALL_MEDIA_ID = -1;
    private static final String ALL_MEDIA_NAME = "All videos";

    private static final String[] MEDIA_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_MODIFIED};

    private static final String[] ALBUM_PROJECTION = {
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA};

    /** A row of a video query as a Media (MediaStore dates are in seconds). */
    private static final CursorHandler<Media> MEDIA_HANDLER = new CursorHandler<Media>() {
        @Override
        public Media mapCursor(Cursor cursor) {
            Media media = new Media();
            media.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            media.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            media.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
            media.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            // DATE_MODIFIED is in seconds, so 90 becomes 90,000 ms, the unit the date sort
            // compares.
            media.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000);
            return media;
        }
    };

    /** A row of a video query as the album (bucket) holding that video, counting the one video. */
    private static final CursorHandler<Album> ALBUM_HANDLER = new CursorHandler<Album>() {
        @Override
        public Album mapCursor(Cursor cursor) {
            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            // A null DATA column gives the album a null path.
            File folder = data != null ? new File(data).getParentFile() : null;
            // Each row stands for one video, so every new album starts with a count of 1 before
            // merging.
            return new Album(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)),
                    folder != null ? folder.getAbsolutePath() : null, 1);
        }
    };

    private long id;
    private String name;
    private String path;
    private int count;
    /**
     * Sorting mode and order start as AlbumSettings.createDefault() gives them.
     */
    private AlbumSettings settings = AlbumSettings.createDefault();

    public Album(long id, String name, String path, int count) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.count = count;
    }

    /** The album of every video on the device. Its path "" is the prefix of every path. */
    public static Album getAllMediaAlbum() {
        // The count stays 0 until getMedia() runs on this album.
        return new Album(ALL_MEDIA_ID, ALL_MEDIA_NAME, "", 0);
    }

    public boolean isAllMedia() {
        return id == ALL_MEDIA_ID;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /** Number of videos: from the folder listing, or of the last getMedia(). */
    public int getCount() {
        return count;
    }

    /**
     * Every folder that holds videos in MediaStore, one album per bucket with its video count, by
     * name.
     */
    public static ArrayList<Album> getAlbums(Context context) {
        // Keyed by bucket ID, so the first row seen for a bucket fixes its name and path and later
        // rows only add to its count.
        LinkedHashMap<Long, Album> albums = new LinkedHashMap<>();
        // No selection and no sort order, so every video row comes back in provider order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION, null, null, null);
        // A null cursor yields an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Album album = ALBUM_HANDLER.mapCursor(cursor);
                    Album known = albums.get(album.id);
                    if (known != null) {
                        // Three videos in one bucket give one album with a count of 3.
                        known.count++;
                    } else {
                        albums.put(album.id, album);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<Album> list = new ArrayList<>(albums.values());
        Collections.sort(list, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                // String.valueOf turns a null name into "null", so the comparison never
                // dereferences null; because Collections.sort is stable, equal names keep their
                // insertion order.
                return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
            }
        });
        return list;
    }

    /**
     * This album's videos from MediaStore (every video for the all-media album), sorted by the
     * album's settings.
     */
    public ArrayList<Media> getMedia(Context context) {
        String selection = null;
        String[] selectionArgs = null;
        // The all-media album has no selection and so receives every video.
        if (!isAllMedia()) {
            selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
            // The bucket ID is bound as a string argument to the "?" placeholder.
            selectionArgs = new String[]{String.valueOf(id)};
        }
        ArrayList<Media> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MEDIA_PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(MEDIA_HANDLER.mapCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        sort(list, settings.getSortingMode(), settings.getSortingOrder());
        // The count is updated on each call, so getCount() reflects the last query.
        count = list.size();
        return list;
    }

    private static void sort(ArrayList<Media> list, final SortingMode mode, SortingOrder order) {
        Comparator<Media> comparator = new Comparator<Media>() {
            @Override
            public int compare(Media a, Media b) {
                switch (mode) {
                    case NAME:
                        return a.getName().compareToIgnoreCase(b.getName());
                    case SIZE:
                        return Long.compare(a.getSize(), b.getSize());
                    case DATE:
                    default:
                        // DATE, and any mode not listed above, sorts by modification time in
                        // milliseconds.
                        return Long.compare(a.getDate(), b.getDate());
                }
            }
        };
        // Descending reverses the comparator: sizes 10, 30, 20 sort as 10, 20, 30 ascending and as
        // 30, 20, 10 descending.
        Collections.sort(list, order == SortingOrder.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
    }
}
