// Stand-in for the device's MediaStore video provider (host/test side only; Robolectric has none).
// Register it for the "media" authority before the app queries it:
//     MediaStoreStandIn.setRoot(folder);
//     Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
// On every query it rescans the video files (mp4, mkv, 3gp, webm, avi, mov) under the root folder, skipping
// folders (and their subfolders) that hold a ".nomedia" file as the device's scanner does, into an in-memory
// SQLite table with MediaStore's video columns, and answers the query from that table with its projection,
// selection (wrapped in parentheses, arguments bound as SQL parameters) and sort order.
// Served: content://media/external/video/media and .../media/<id>; any other URI gives a null cursor.
package org.renmelix.videoplayer.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String TABLE = "video";
    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
    }

    private static volatile File root;
    /** A file keeps its _id across rescans, as on a device. */
    private static final Map<String, Long> IDS = new HashMap<String, Long>();

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    /** The folder whose videos the provider indexes (null: none). */
    public static void setRoot(File folder) {
        root = folder;
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(AUTHORITY, "external/video/media", VIDEOS);
        uriMatcher.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        // Every query rescans the folder, so a file added or removed shows at once; on a device
        // MediaStore lists a file only after its media scanner has run.
        rescan();
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        if (selection != null && !selection.isEmpty()) {
            where.append('(').append(selection).append(')');
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (match == VIDEO_ID) {
            where.append(where.length() > 0 ? " AND " : "").append("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < projection.length; i++) {
                sql.append(i > 0 ? ", " : "").append(projection[i]);
            }
        }
        sql.append(" FROM ").append(TABLE);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        cursor.getCount(); // read the rows now: the next query's rescan rewrites the table
        return cursor;
    }

    private void rescan() {
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            if (root != null) {
                scan(root);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mimeType == null || !file.isFile()) {
                continue;
            }
            String path = file.getAbsolutePath();
            Long id;
            synchronized (IDS) {
                id = IDS.get(path);
                if (id == null) {
                    id = (long) IDS.size() + 1;
                    IDS.put(path, id);
                }
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("_data", path);
            values.put("title", name.substring(0, dot));
            values.put("_display_name", name);
            values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", folder.getName());
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("mime_type", mimeType);
            values.put("duration", duration(path));
            db.insert(TABLE, null, values);
        }
    }

    /** The file's duration in ms from MediaMetadataRetriever, 0 where it gives none. */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        return match == VIDEO_ID ? "vnd.android.cursor.item/video" : match == VIDEOS ? "vnd.android.cursor.dir/video" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always null and adds no row here, unlike the device's MediaStore, which inserts the row
        // and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always 0 and deletes nothing, unlike the device's MediaStore.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0 and changes nothing, unlike the device's MediaStore.
        return 0;
    }
}
