/*
 * Keeps a SQLite table of recently opened media, one row per title and path pair, with size and
 * duration stored as text. saveMediaIfAbsent looks for a row with the same title and path. If one
 * exists, it deletes it through removePendingMedia and inserts it again from that call's success
 * callback, so the entry gets a new, higher ID. If none exists, it inserts directly. Each public
 * operation opens the writable database into the shared field first and closes the helper at the
 * end, and reports its outcome through DBSimpleCallbacks instead of a return value.
 */
package org.renmelix.videoplayer.exoplayerview.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.renmelix.videoplayer.data.Media;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName = "JTechVideoPlayer.db";

    private String tableName = "Recent_Files_T";
    /**
     * Set by openWritableDatabase and used by insertRecord, so it is only usable after an open and
     * before the next close.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Version 1 is passed here; raising it makes onUpgrade run, which drops every stored row.
        super(context, databaseName, null, 1);
    }

    private void openWritableDatabase() {
        database = this.getWritableDatabase();
    }

    /**
     * Requires openWritableDatabase to have run first; SQLiteDatabase.insert returns -1 on
     * failure, so true means a row was added.
     */
    private boolean insertRecord(Media media) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("video_title", media.getTitle());
        contentValues.put("video_path", media.getPath());
        contentValues.put("video_size", media.getSize());
        contentValues.put("video_duration", media.getDuration());

        long resultVal = database.insert(tableName, null, contentValues);

        return resultVal != -1L;
    }


    public void saveMediaIfAbsent(Media media, DBSimpleCallbacks callbacks){
        Cursor cursor = null;
        openWritableDatabase();
        String title = media.getTitle();
        String path = media.getPath();
        String query = "Select * from " + tableName + " WHERE video_title = ? AND video_path = ?;";
        // Title and path are bound to the ? placeholders rather than concatenated into the SQL.
        cursor = database.rawQuery(query, new String[]{title, path});
        try {
            // An existing record is removed first so the re-inserted one becomes the most recent
            if(cursor.getCount() != 0) {
                // removePendingMedia calls back inside its try, so insertRecord runs before its
                // finally block closes the helper.
                removePendingMedia(media, new DBSimpleCallbacks() {
                    @Override
                    public void onSuccess(String message) {
                        if (insertRecord(media)) {
                            callbacks.onSuccess("Record Inserted successfully");
                        } else {
                            callbacks.onFailure("Unable to insert record.");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        callbacks.onFailure(message);
                    }
                });
            } else if (insertRecord(media)) {
                callbacks.onSuccess("Record Inserted successfully");
            } else {
                callbacks.onFailure("Unable to insert record.");
            }

            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from the inserts or from the caller's own callbacks end up here; the
            // message passed on may be null.
            callbacks.onFailure(e.getMessage());
        }  finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        close();
    }

    /**
     * Deletes rows matching both title and path. Zero deleted rows counts as a failure, so a
     * caller can tell "nothing to remove" from success. The helper is closed afterwards, so later
     * work must reopen it.
     */
    public void removePendingMedia(Media media, DBSimpleCallbacks callbacks) {
        try {
            openWritableDatabase();

            int deletedRows = database.delete(tableName, "video_title = ? AND video_path = ?", new String[]{media.getTitle(), media.getPath()});
            if (deletedRows > 0) {
                callbacks.onSuccess("Pending Data Removed Successfully");
            } else {
                callbacks.onFailure("Unable to remove pending data from LocalDB.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onFailure(e.getMessage());
        } finally {
            close();
        }
        close();
    }


    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps IDs increasing, so a higher ID means a more recent insert.
        db.execSQL("CREATE TABLE " + tableName +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT, video_title TEXT NOT NULL,video_path TEXT NOT NULL,video_size TEXT NOT NULL," +
                "video_duration TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data; the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /**
     * Exactly one of the two methods is called per operation, with a human-readable message.
     */
    public interface DBSimpleCallbacks {
        void onSuccess(String message);

        void onFailure(String message);
    }
}
