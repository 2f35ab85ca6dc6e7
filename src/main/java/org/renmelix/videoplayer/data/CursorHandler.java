/*
 * Maps a Cursor's current row to one object of type T.
 */
package org.renmelix.videoplayer.data;

import android.database.Cursor;

public interface CursorHandler<T> {
	T mapCursor(Cursor cursor);
}
