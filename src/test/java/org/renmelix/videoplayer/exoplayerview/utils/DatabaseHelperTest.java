/*
 * Drives DatabaseHelper's recent-files store through its save and remove calls. After each call
 * the test reads the table back directly, and it records every success or failure callback as one
 * character. Re-saving a path that is already stored must leave it last in ID order rather than
 * adding a duplicate. Removing a path that is not stored must report failure and leave the table
 * unchanged.
 */
package org.renmelix.videoplayer.exoplayerview.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.Media;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent-files store the player and the services write to. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(context);
    /** What the callbacks reported, "+" for success and "-" for failure. */
    private final StringBuilder results = new StringBuilder();
    /**
     * Each call appends exactly one character, so the length of results counts the callbacks and
     * their order matches the calls.
     */
    private final DatabaseHelper.DBSimpleCallbacks callbacks = new DatabaseHelper.DBSimpleCallbacks() {
        @Override
        public void onSuccess(String message) {
            results.append('+');
        }

        @Override
        public void onFailure(String message) {
            results.append('-');
        }
    };

    /**
     * Only the path is set, because these tests identify records by path alone.
     */
    private static Media media(String path) {
        Media m = new Media();
        m.setPath(path);
        return m;
    }

    /** The stored paths, oldest first. */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Opens the helper's database file by name and queries it directly, so the check does not
        // depend on DatabaseHelper's own read methods. Ordering by ID gives insertion order.
        try (SQLiteDatabase sql = context.openOrCreateDatabase("JTechVideoPlayer.db", 0, null);
             Cursor c = sql.rawQuery("SELECT video_path FROM Recent_Files_T ORDER BY ID", null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    @Test
    public void reSavingMovesToMostRecentAndRemoveDeletes() {
        db.saveMediaIfAbsent(media("/v/a.mp4"), callbacks);
        db.saveMediaIfAbsent(media("/v/b.mp4"), callbacks);
        // The re-save still reports success, and it leaves a after b. In ID order that means a's
        // stored row now has a higher ID than b's, not its original lower one.
        db.saveMediaIfAbsent(media("/v/a.mp4"), callbacks);
        assertEquals("[/v/b.mp4, /v/a.mp4]", paths().toString());
        db.removePendingMedia(media("/v/b.mp4"), callbacks);
        assertEquals("[/v/a.mp4]", paths().toString());
        // Three saves and one remove each report success exactly once.
        assertEquals("++++", results.toString());
    }

    @Test
    public void removingAMissingRecordReportsFailure() {
        db.saveMediaIfAbsent(media("/v/a.mp4"), callbacks);
        // The path was never saved, so the only callback is a failure, and a's row is untouched.
        db.removePendingMedia(media("/v/other.mp4"), callbacks);
        assertEquals("+-", results.toString());
        assertEquals("[/v/a.mp4]", paths().toString());
    }
}
