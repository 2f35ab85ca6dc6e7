/*
 * Shows the album's videos sorted by date, newest first, each row with its title, date, duration
 * and thumbnail. reload copies the album's media into videos, sorts it and sets a new
 * TimelineAdapter. A tap hands a copy of the sorted list and the row's position to the host
 * activity, but only when that activity is a MediaClickListener.
 */
package org.renmelix.videoplayer.syncmedia_galleryvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.interfaces.MediaClickListener;
import org.renmelix.videoplayer.syncmedia_fragments.BaseFragment;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The timeline: every video of the album, newest first, each with its date. A tap plays the
 * list from the tapped video, through the activity.
 */
public class Vintage_Gallery_Fragment extends BaseFragment {

  private final ArrayList<Media> videos = new ArrayList<>();
  /**
   * Formats in the default locale's medium style; one instance serves every row.
   */
  private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

  public static Vintage_Gallery_Fragment newInstance(Album album) {
    Vintage_Gallery_Fragment fragment = new Vintage_Gallery_Fragment();
    fragment.setAlbum(album);
    return fragment;
  }

  @Override
  protected void reload() {
    videos.clear();
    videos.addAll(getAlbum().getMedia(getContext()));
    // Comparing b with a sorts by descending date: dates 100, 300, 200 become 300, 200, 100.
    // Long.compare avoids the overflow that a subtraction of two longs could hit.
    Collections.sort(videos, new Comparator<Media>() {
      @Override
      public int compare(Media a, Media b) {
        return Long.compare(b.getDate(), a.getDate());
      }
    });
    recyclerView.setAdapter(new TimelineAdapter());
    showEmpty(videos.isEmpty());
    // The timeline has no selection mode, so it always reports selection off, with the list's
    // size.
    notifyEditMode(false, 0, videos.size(), null);
  }

  @Override
  protected String getToolbarTitle() {
    return getString(R.string.timeline_toolbar_title);
  }

  private void play(int position) {
    // The listener comes only from the host activity; with any other host a tap does nothing.
    if (getActivity() instanceof MediaClickListener) {
      // A copy: the player keeps the list while this one may be read again.
      ((MediaClickListener) getActivity()).onMediaClick(getAlbum(), new ArrayList<>(videos), position);
    }
  }

  private class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TimelineViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.timeline_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
      Media media = videos.get(position);
      holder.titleView.setText(media.getTitle());
      // Date reads the value as milliseconds since the epoch.
      holder.dateView.setText(dateFormat.format(new Date(media.getDate())));
      // The duration is looked up from the file path at every bind.
      holder.durationView.setText(media.getDuration(media.getPath()));
      // The inherited helper tags the view with this Media, so a thumbnail that finishes after the
      // row is recycled is not shown.
      showThumbnail(holder.thumbnailView, media);
    }

    @Override
    public int getItemCount() {
      return videos.size();
    }
  }

  private class TimelineViewHolder extends RecyclerView.ViewHolder {
    final ImageView thumbnailView;
    final TextView durationView;
    final TextView titleView;
    final TextView dateView;

    TimelineViewHolder(View view) {
      super(view);
      thumbnailView = view.findViewById(R.id.timeline_video_iv);
      durationView = view.findViewById(R.id.timeline_duration_tv);
      titleView = view.findViewById(R.id.timeline_title_tv);
      dateView = view.findViewById(R.id.timeline_date_tv);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition gives the row's current place in the sorted list, which is the
          // index play hands to the activity.
          play(getAdapterPosition());
        }
      });
    }
  }
}
