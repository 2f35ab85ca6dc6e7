package org.renmelix.videoplayer.data;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaHelper {

    /** Asks the media scanner to rescan the given files, so MediaStore follows their change. */
    public static void scanFiles(Context context, String[] paths) {
        // The scan outlives this call, so it gets the application context. Completion is not
        // reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
