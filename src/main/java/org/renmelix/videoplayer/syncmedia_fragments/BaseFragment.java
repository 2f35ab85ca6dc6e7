package org.renmelix.videoplayer.syncmedia_fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.Media;

import syncmedia.hdplayer.videoplayer.R;

/**
 * What the main screen's list fragments share: the activity's two listeners, the list layout,
 * the album the fragment shows and the loading of video thumbnails.
 */
public abstract class BaseFragment extends Fragment {

  /**
   * setAlbum and getAlbum must use these same keys.
   */
  private static final String ARG_ALL_MEDIA = "all_media";
  private static final String ARG_ALBUM_ID = "album_id";
  private static final String ARG_ALBUM_NAME = "album_name";
  private static final String ARG_ALBUM_PATH = "album_path";
  private static final String ARG_ALBUM_COUNT = "album_count";

  /**
   * Set by the creator, or taken from the host activity in onAttach.
   */
  private EditModeListener editModeListener;
  private NothingToShowListener nothingToShowListener;
  private Album album;

  protected RecyclerView recyclerView;
  private TextView emptyView;

  public void setEditModeListener(EditModeListener editModeListener) {
    this.editModeListener = editModeListener;
  }

  public void setNothingToShowListener(NothingToShowListener nothingToShowListener) {
    this.nothingToShowListener = nothingToShowListener;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A fragment the FragmentManager restores has lost the listeners its creator set.
    if (editModeListener == null && context instanceof EditModeListener) {
      editModeListener = (EditModeListener) context;
    }
    if (nothingToShowListener == null && context instanceof NothingToShowListener) {
      nothingToShowListener = (NothingToShowListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_media_list, container, false);
    recyclerView = view.findViewById(R.id.media_recycler_view);
    emptyView = view.findViewById(R.id.media_empty_text);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // reload runs only here, once recyclerView and emptyView exist.
    reload();
  }

  /**
   * Reads the fragment's list again, shows it and tells the activity (not selecting).
   */
  protected abstract void reload();

  /**
   * The title handed to the activity with each toolbar update.
   */
  protected abstract String getToolbarTitle();

  /**
   * @return true when the fragment used the Back press (e.g. to leave selection mode)
   */
  public boolean handleBackPressed() {
    return false;
  }

  protected void showEmpty(boolean empty) {
    // Valid only after onCreateView; before that emptyView is null.
    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
  }

  /**
   * Tells the activity the selection state: the toolbar (count, check icon, title), the count,
   * and whether selection mode is on.
   */
  protected void notifyEditMode(boolean inEditMode, int checkedItemsCount, int totalItemsCount,
      View.OnClickListener checkIconClickListener) {
    // Without this listener the toolbar is not told, but the mode change still reaches
    // nothingToShowListener.
    if (editModeListener != null) {
      editModeListener.updateToolbar(inEditMode, checkedItemsCount, totalItemsCount,
          checkIconClickListener, getToolbarTitle());
      // onItemsSelected is sent only while selecting; leaving the mode sends updateToolbar alone.
      if (inEditMode) {
        editModeListener.onItemsSelected(checkedItemsCount, totalItemsCount);
      }
    }
    if (nothingToShowListener != null) {
      nothingToShowListener.onEditModeChanged(inEditMode);
    }
  }

  /**
   * Keeps the album, also in the arguments so a restored fragment finds it again.
   */
  protected void setAlbum(Album album) {
    this.album = album;
    Bundle args = new Bundle();
    // The all-media album is stored as a flag, so getAlbum returns Album.getAllMediaAlbum() again
    // rather than rebuilding it from fields.
    args.putBoolean(ARG_ALL_MEDIA, album.isAllMedia());
    args.putLong(ARG_ALBUM_ID, album.getId());
    args.putString(ARG_ALBUM_NAME, album.getName());
    args.putString(ARG_ALBUM_PATH, album.getPath());
    args.putInt(ARG_ALBUM_COUNT, album.getCount());
    // Replaces any earlier arguments. Call this before the fragment is added to a manager.
    setArguments(args);
  }

  protected Album getAlbum() {
    // After a restore, album is null and is rebuilt from the arguments. This needs setAlbum to
    // have run, or getArguments is null.
    if (album == null) {
      Bundle args = getArguments();
      album = args.getBoolean(ARG_ALL_MEDIA) ? Album.getAllMediaAlbum()
          : new Album(args.getLong(ARG_ALBUM_ID), args.getString(ARG_ALBUM_NAME),
              args.getString(ARG_ALBUM_PATH), args.getInt(ARG_ALBUM_COUNT));
    }
    return album;
  }

  /**
   * Shows the video's thumbnail: the one kept on the Media, or one made in the background and
   * then kept there.
   */
  protected static void showThumbnail(final ImageView imageView, final Media media) {
    // The tag records which Media the view now shows, so the background task can check it.
    imageView.setTag(media);
    // A null thumbnail clears a recycled view's old picture until the new one arrives.
    imageView.setImageBitmap(media.getThumbnail());
    if (media.getThumbnail() != null) {
      return;
    }
    // execute runs these tasks one at a time on AsyncTask's serial executor.
    new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... voids) {
        // A null result is stored as null, so the next bind tries again.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(media.getPath(),
            MediaStore.Images.Thumbnails.MINI_KIND);
        media.setThumbnail(thumbnail);
        return thumbnail;
      }

      @Override
      protected void onPostExecute(Bitmap thumbnail) {
        // The view may show another video by now.
        if (imageView.getTag() == media) {
          imageView.setImageBitmap(thumbnail);
        }
      }
    }.execute();
  }
}
