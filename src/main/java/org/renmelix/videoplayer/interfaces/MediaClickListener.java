/*
 * Callback for a tap on a media item, given its album, the full list and the tapped index.
 */
package org.renmelix.videoplayer.interfaces;

import java.util.ArrayList;

import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.Media;

public interface MediaClickListener {

    void onMediaClick(Album album, ArrayList<Media> mediaList, int position);
}
