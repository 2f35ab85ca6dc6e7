/*
 * Static helpers for per-folder media visibility and sort preferences. The list of no-media folder
 * paths is stored with Hawk under key "h". A folder is hidden or shown by creating or deleting its
 * .nomedia file and then rescanning that path through MediaHelper. Sort mode and order are read
 * from and written to Prefs.
 */
package org.renmelix.videoplayer.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.renmelix.videoplayer.data.sort.SortingMode;
import org.renmelix.videoplayer.data.sort.SortingOrder;
import org.renmelix.videoplayer.util.preferences.Prefs;

public class AlbumsHelper {

    public static ArrayList<String> getNoMediaFolders() {
        // Returns a new empty list when nothing is stored under "h".
        return Hawk.get("h", new ArrayList<String>());
    }

    public static void createNoMediaFile(String folderPath, Context c) {
        File folder = new File(folderPath);

        File file = new File(folder, ".nomedia");
        // An existing marker is left as it is, and no rescan is triggered.
        if (!file.exists()) {
            try {
                // Writes a zero-byte file; its presence alone marks the folder.
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.flush();
                outputStream.close();
                MediaHelper.scanFiles(c, new String[]{file.getAbsolutePath()});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setNoMediaFolders(ArrayList<String> folders) {
        Hawk.put("h", folders);
    }

    public static void setSortingMode(SortingMode sortingMode) {
        Prefs.setSortingMode(sortingMode);
    }

    public static void setSortingOrder(SortingOrder sortingOrder) {
        Prefs.setSortingOrder(sortingOrder);
    }

    public static SortingMode getSortingMode() {
        return Prefs.getSortingMode();
    }

    public static void deleteNoMediaFile(String folderPath, Context c) {
        File folder = new File(folderPath);

        File file = new File(folder, ".nomedia");
        if (file.exists()) {
            // The rescan runs only when the delete actually succeeded.
            if (file.delete()) {
                MediaHelper.scanFiles(c, new String[]{file.getAbsolutePath()});

            }
        }
    }

    public static SortingOrder getSortingOrder() {
        return Prefs.getSortingOrder();
    }
}
