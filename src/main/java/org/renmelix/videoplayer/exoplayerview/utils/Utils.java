/*
 * Holds static state shared across the player screens, the popup, background playback and the
 * notification, plus a MediaStore lookup that lists videos under a folder. The fields are plain
 * static references with no synchronization, so whichever code assigns them last wins.
 * getVideosInFolder queries external video content whose file path starts with the folder prefix,
 * sorted by title ascending. It builds Media objects carrying only a path and a title.
 */
package org.renmelix.videoplayer.exoplayerview.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;

public class Utils {

    public static RemoteViews notificationViews;

    public static ExoVideoView activeVideoView;
    public static ExoVideoView popupVideoView;

    public static ExoVideoView backgroundVideoView;
    public static boolean servicePlaying;
    public static View floatingView;

    public static int playbackIndex;
    public static ArrayList<Media> recentMedia;
    public static ArrayList<Media> pendingMedia;

    public static ArrayList<Media> getVideosInFolder(Context context, String folderPath) {
        ArrayList<Media> videoList = new ArrayList<Media>();
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA,
              MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        String selection = MediaStore.Video.Media.DATA + " LIKE ?";
        // For "/storage/Movies" the pattern is "/storage/Movies/%", and since % also matches
        // slashes, videos in subfolders are included too.
        String[] selectionArgs = {folderPath + "/%"};
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
              selection, selectionArgs, MediaStore.Video.Media.TITLE + " ASC");


        while (c.moveToNext()) {
            Media media = new Media();
            // Only the path and title are copied into Media; size and duration stay at their
            // defaults.
            media.setPath(c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
            media.setTitle(c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
            videoList.add(media);
            Log.d("videoPath", folderPath);
        }

        c.close();

        return videoList;
    }

}
