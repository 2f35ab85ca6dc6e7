/*
 * Lists an album's videos through VideosListAdapternew and forwards a tap to a MediaClickListener.
 * That listener is set by the creator or, failing that, taken from the host activity on attach.
 * Each reload reads the album's media again, sets a new adapter, toggles the empty view and
 * reports to the activity that selection mode is off.
 */
package org.renmelix.videoplayer.syncmedia_fragments;

import android.content.Context;

import java.util.ArrayList;

import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.interfaces.MediaClickListener;
import org.renmelix.videoplayer.syncmedia_adapters.VideosListAdapternew;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The videos of one album (all videos for the all-media album); a tap plays the list from the
 * tapped video.
 */
public class Vintage_Allvideo_Fragment extends BaseFragment {

  private MediaClickListener mediaClickListener;

  public static Vintage_Allvideo_Fragment newInstance(Album album) {
    Vintage_Allvideo_Fragment fragment = new Vintage_Allvideo_Fragment();
    // setAlbum also stores the album in the arguments, so getAlbum can rebuild it later.
    fragment.setAlbum(album);
    return fragment;
  }

  public void setMediaClickListener(MediaClickListener mediaClickListener) {
    this.mediaClickListener = mediaClickListener;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is filled only when none was set, so one given through setMediaClickListener
    // wins over the host activity.
    if (mediaClickListener == null && context instanceof MediaClickListener) {
      mediaClickListener = (MediaClickListener) context;
    }
  }

  @Override
  protected void reload() {
    ArrayList<Media> videos = getAlbum().getMedia(getContext());
    recyclerView.setAdapter(new VideosListAdapternew(getContext(), false, videos,
        new VideosListAdapternew.VLACallbacks() {
          @Override
          public void onItemClicked(int position, ArrayList<Media> mediaList) {
            if (mediaClickListener != null) {
              // Passes the adapter's list and the tapped position, so playback starts at that
              // video and can go on through the rest.
              mediaClickListener.onMediaClick(getAlbum(), mediaList, position);
            }
          }
        }));
    showEmpty(videos.isEmpty());
    notifyEditMode(false, 0, videos.size(), null);
  }

  @Override
  protected String getToolbarTitle() {
    return getAlbum().isAllMedia() ? getString(R.string.all_videos) : getAlbum().getName();
  }
}
