/*
 * Shows a list of Media videos in a RecyclerView, each with a thumbnail, title and duration, and
 * narrows the list by title as a text query changes. The list given to the constructor is both the
 * full list and the first displayed list. The filter picks a list of matches, and publishResults
 * makes that list the displayed one and redraws every row. Binding reads from the displayed list
 * and starts a background thumbnail load for any Media that has no thumbnail yet. Clicks pass the
 * holder's current position and the displayed list to the callbacks.
 */
package org.renmelix.videoplayer.syncmedia_adapters;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.renmelix.videoplayer.data.Media;

import syncmedia.hdplayer.videoplayer.R;

public class VideosListAdapternew extends RecyclerView.Adapter<VideosListAdapternew.VideosListVH> implements Filterable {
    /**
     * Searched when the query is empty or does not extend the previous query.
     */
    private ArrayList<Media> allVideos = new ArrayList<>();
    private ArrayList<Media> filteredVideos = new ArrayList<>();
    /**
     * The previous query, compared case-insensitively with the next one to choose which list to
     * search.
     */
    String lastQuery = "";
    /**
     * Backs getItemCount, binding and click callbacks, so all three always agree on the indexes
     * after a filter is published.
     */
    private ArrayList<Media> displayedVideos = new ArrayList<>();
    private VLACallbacks callbacks;
    private Context context;

    @Override
    public int getItemCount() {
        return this.displayedVideos.size();
    }

    public VideosListAdapternew(Context context, Boolean isToday, ArrayList<Media> displayedVideos, VLACallbacks callbacks) {
        this.context = context;
        this.displayedVideos = displayedVideos;
        // The same list object becomes both the full list and the displayed list, with no copy
        // made.
        this.allVideos = displayedVideos;
        this.callbacks = callbacks;
    }

    @Override
    public void onBindViewHolder(final VideosListVH videosListVH, int position) {
        // Position indexes the displayed (possibly filtered) list, not allVideos.
        Media videoFile = this.displayedVideos.get(position);

        // Clearing first stops the bitmap from an earlier bind from showing while a new one loads.
        videosListVH.thumbnailView.setImageBitmap(null);
        videosListVH.thumbnailView.setTag(videoFile); // the item this view shows now
        // Once a loader has stored a thumbnail on the Media, later binds reuse it and start no new
        // task.
        if (videoFile.getThumbnail() != null) {
            videosListVH.thumbnailView.setImageBitmap(videoFile.getThumbnail());
        } else {
            // Thumbnail not cached yet: load it in the background
            ThumbnailAndView thumbnailAndView = new ThumbnailAndView();
            thumbnailAndView.media = videoFile;
            thumbnailAndView.imageView = videosListVH.thumbnailView;
            new ThumbnailLoader().execute(thumbnailAndView);
        }
        videosListVH.titleView.setText(videoFile.getTitle());
        videosListVH.sizeView.setText("" + videoFile.getSize());
        videosListVH.imageDurationView.setText(videoFile.getDuration(videoFile.getPath()));
    }

    /**
     * Every position gets its own view type, so a holder is only ever reused for the same
     * position. After a filter that position may show another item, so a loader writes only into
     * a view that still shows its item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public VideosListVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VideosListVH(LayoutInflater.from(this.context).inflate(R.layout.videos_list_item_sheet, viewGroup, false));
    }

    class VideosListVH extends RecyclerView.ViewHolder {
        LinearLayout coverLayout;
        TextView durationView;
        TextView imageDurationView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView titleView;

        VideosListVH(View view) {
            super(view);
            this.coverLayout = view.findViewById(R.id.vli_cover_layout);
            this.thumbnailView = view.findViewById(R.id.vli_video_iv);
            this.titleView = view.findViewById(R.id.vli_video_title_tv);
            this.sizeView = view.findViewById(R.id.vli_video_size_tv);
            this.durationView = view.findViewById(R.id.vli_video_duration_tv);
            this.imageDurationView = view.findViewById(R.id.img_vli_video_duration_tv);
            // Of the three size and duration text views, only imageDurationView stays visible.
            this.imageDurationView.setVisibility(View.VISIBLE);
            this.sizeView.setVisibility(View.GONE);
            this.durationView.setVisibility(View.GONE);
            this.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // getAdapterPosition is read at click time, so it matches the current
                    // displayed list; it is RecyclerView.NO_POSITION (-1) while an update is still
                    // pending.
                    VideosListAdapternew.this.callbacks.onItemClicked(VideosListVH.this.getAdapterPosition(), VideosListAdapternew.this.displayedVideos);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, but lastQuery lives in the adapter, so it
        // carries across filters.
        return new VideoFilter();
    }

    class VideoFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            String query = charSequence.toString();
            if (query.isEmpty()) {
                // An empty query restores the full list itself, not a copy.
                VideosListAdapternew.this.filteredVideos = VideosListAdapternew.this.allVideos;
            } else {
                // A query that does not extend the last one may match more items, so search the
                // full list again; otherwise narrow down the currently displayed list.
                if (!query.toLowerCase().contains(lastQuery.toLowerCase())) {
                    // Example: lastQuery "cat", query "ca": "ca" does not contain "cat", so every
                    // title in allVideos is checked again.
                    ArrayList<Media> filteredList = new ArrayList<>();
                    for (Media video : VideosListAdapternew.this.allVideos) {
                        if (video.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(video);
                        }
                    }
                    VideosListAdapternew.this.filteredVideos = filteredList;
                } else {
                    // Example: lastQuery "ca", query "cat": "cat" contains "ca", so only the rows
                    // now shown are checked. The first non-empty query also takes this branch,
                    // because every string contains an empty lastQuery.
                    ArrayList<Media> filteredList = new ArrayList<>();
                    for (Media video : VideosListAdapternew.this.displayedVideos) {
                        if (video.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(video);
                        }
                    }
                    VideosListAdapternew.this.filteredVideos = filteredList;
                }
            }
            // Updated on every run, including an empty query, so after clearing, the next query
            // narrows the restored full list.
            lastQuery = query;
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // Also stored in filteredVideos directly; publishResults reads the same list back from
            // the results.
            filterResults.values = VideosListAdapternew.this.filteredVideos;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // publishResults runs on the main thread, so swapping the displayed list and calling
            // notifyDataSetChanged here is safe for the RecyclerView, which then rebinds every
            // row.
            VideosListAdapternew.this.filteredVideos = (ArrayList) filterResults.values;
            VideosListAdapternew.this.displayedVideos = VideosListAdapternew.this.filteredVideos;
            VideosListAdapternew.this.notifyDataSetChanged();
        }
    }

    /**
     * Pairs a Media with the view it was bound to, so the loader can check later whether that view
     * still shows it.
     */
    class ThumbnailAndView {
        ImageView imageView;
        Media media;
    }

    private class ThumbnailLoader extends AsyncTask<ThumbnailAndView, Void, ThumbnailAndView> {

        @Override
        protected ThumbnailAndView doInBackground(ThumbnailAndView... thumbnailAndViews) {
            // Each execute call in onBindViewHolder passes exactly one pair, so only the first
            // argument is read.
            ThumbnailAndView thumbnailAndView = thumbnailAndViews[0];
            Media media = thumbnailAndView.media;
            // The thumbnail is created on the background thread and set on the Media there.
            media.setThumbnail(ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
            return thumbnailAndView;
        }

        @Override
        protected void onPostExecute(ThumbnailAndView thumbnailAndView) {
            // Reference comparison with the tag set in onBindViewHolder; if the view now shows
            // another Media, the bitmap is not set, but it stays on the Media for its next bind.
            if (thumbnailAndView.imageView.getTag() == thumbnailAndView.media) {
                thumbnailAndView.imageView.setImageBitmap(thumbnailAndView.media.getThumbnail());
            }
        }
    }

    public interface VLACallbacks {
        /**
         * Receives the clicked position and the list that position indexes into.
         */
        void onItemClicked(int position, ArrayList<Media> videos);
    }
}
