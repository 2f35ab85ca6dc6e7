package org.renmelix.videoplayer.exoplayerview.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file-system path behind a video URI, for the player to list the videos of its folder.
 */
public class RealPathUtil {

    /**
     * The path of a {@code file} URI, or of a {@code content} URI whose provider gives one (MediaStore's
     * {@code _data}, the external-storage, media and downloads document providers); null when there is none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Scheme names are compared without regard to case, so "FILE" also matches.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Document URIs exist only from KitKat on. Below that, every content URI goes straight to
        // the _data query at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Movies/a.mp4", or "<volume id>:path" for a removable volume
                String[] split = docId.split(":", 2);
                // A document id without a colon names no volume, so there is no path.
                if (split.length < 2) {
                    return null;
                }
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // A removable volume is taken as mounted under /storage. For example,
                // "1234-ABCD:Movies/a.mp4" gives "/storage/1234-ABCD/Movies/a.mp4".
                return "/storage/" + split[0] + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // "raw:/path" carries the path; a plain number is a row of the public downloads
                if (docId.startsWith("raw:")) {
                    // Drops the four characters of "raw:". For example,
                    // "raw:/storage/emulated/0/Download/a.mp4" gives
                    // "/storage/emulated/0/Download/a.mp4".
                    return docId.substring(4);
                }
                try {
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, downloadUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "video:123" (or image/audio): the MediaStore row with that id
                String[] split = docId.split(":", 2);
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The id goes in as a selection argument rather than being joined into the
                // selection text.
                return getDataColumn(context, contentUri, "_id = ?", new String[]{split[1]});
            }
            return null;
        }
        // Any other content URI is asked for its _data column directly.
        return getDataColumn(context, uri, null, null);
    }

    /** The {@code _data} column of the first row the query gives, or null (no row, no such column, no path). */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider did not return the column.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // the provider has no _data column, or refuses the query
        } finally {
            // Runs on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
