/*
 * Lists the folders that hold videos, either the visible ones or those on the hidden list, and
 * lets the user select some to hide or unhide. reload reads the folders again and resets the
 * selection. A long-press, or a tap while selecting, goes through toggleSelection, which keeps
 * selectedAlbums and the activity's toolbar in step. The toolbar's check icon then updates the
 * folders and the hidden list through AlbumsHelper and reloads. Covers are made in the background
 * and kept by folder path for the fragment's life.
 */
package org.renmelix.videoplayer.syncmedia_fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.AlbumsHelper;
import org.renmelix.videoplayer.data.Media;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The folders that hold videos, each with its name, video count and a cover. Long-press starts
 * selection mode; the toolbar's check icon then hides the selected folders, or, when the fragment
 * shows the hidden folders, unhides them.
 */
public class Vintage_Folder_Fragment extends BaseFragment {

  public interface AlbumClickListener {
    void onAlbumClicked(Album album);
  }

  private AlbumClickListener albumClickListener;
  private boolean showHidden;
  private boolean editMode;
  /**
   * albums is the order the adapter shows. selectedAlbums holds the folders picked in selection
   * mode, matched through Album's equals.
   */
  private final ArrayList<Album> albums = new ArrayList<>();
  private final ArrayList<Album> selectedAlbums = new ArrayList<>();
  /** Covers by folder path, made once per fragment. */
  private final HashMap<String, Bitmap> covers = new HashMap<>();
  private FolderAdapter adapter;

  /**
   * One listener is handed over with every toolbar update while selecting. It acts on whichever
   * mode the fragment is in at click time, and the following reload clears the selection and reads
   * the changed lists.
   */
  private final View.OnClickListener checkIconClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (showHidden) {
        unhideSelectedFolders();
      } else {
        hideSelectedFolders();
      }
      reload();
    }
  };

  public void setAlbumClickListener(AlbumClickListener albumClickListener) {
    this.albumClickListener = albumClickListener;
  }

  /**
   * @param showHidden true to list only the hidden folders, false for the visible ones
   */
  public void setShowHidden(boolean showHidden) {
    this.showHidden = showHidden;
    // A shown view is not re-created by the caller's detach/attach in one transaction (fragment
    // 1.3+ settles the state once), so the list is read again here.
    if (getView() != null) {
      reload();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (albumClickListener == null && context instanceof AlbumClickListener) {
      albumClickListener = (AlbumClickListener) context;
    }
  }

  @Override
  protected void reload() {
    // The selection is reset before the list changes, so no selected folder outlives a reload. A
    // new adapter replaces the old one instead of being notified.
    editMode = false;
    selectedAlbums.clear();
    albums.clear();
    albums.addAll(showHidden ? loadHiddenAlbums() : loadVisibleAlbums());
    adapter = new FolderAdapter();
    recyclerView.setAdapter(adapter);
    showEmpty(albums.isEmpty());
    notifyEditMode(false, 0, albums.size(), null);
  }

  @Override
  protected String getToolbarTitle() {
    return getString(showHidden ? R.string.hidden_folder : R.string.folder);
  }

  @Override
  public boolean handleBackPressed() {
    if (editMode) {
      leaveEditMode();
      return true;
    }
    return false;
  }

  /**
   * The folders MediaStore knows, less those in the hidden list (a device's scanner may still
   * list a folder that holds a .nomedia file).
   */
  private ArrayList<Album> loadVisibleAlbums() {
    ArrayList<String> hiddenFolders = AlbumsHelper.getNoMediaFolders();
    ArrayList<Album> visible = new ArrayList<>();
    for (Album album : Album.getAlbums(getContext())) {
      // Matching is by exact path string.
      if (!hiddenFolders.contains(album.getPath())) {
        visible.add(album);
      }
    }
    return visible;
  }

  /**
   * The folders of the hidden list; one MediaStore no longer lists is counted on disk.
   */
  private ArrayList<Album> loadHiddenAlbums() {
    // MediaStore's folders are indexed by path, so a hidden path that MediaStore still lists
    // reuses that Album with its id and count.
    HashMap<String, Album> known = new HashMap<>();
    for (Album album : Album.getAlbums(getContext())) {
      known.put(album.getPath(), album);
    }
    ArrayList<Album> hidden = new ArrayList<>();
    for (String path : AlbumsHelper.getNoMediaFolders()) {
      Album album = known.get(path);
      if (album == null) {
        File folder = new File(path);
        // The id is the hash of the lower-cased path, the name is the last path segment, and the
        // count comes from the disk. For example, "/storage/emulated/0/Clips" is named "Clips".
        album = new Album(path.toLowerCase().hashCode(), folder.getName(), path, countVideoFiles(folder));
      }
      hidden.add(album);
    }
    return hidden;
  }

  private static int countVideoFiles(File folder) {
    int count = 0;
    // listFiles gives null when the path is not a readable directory, and that counts as zero.
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        // Only files directly in the folder whose name maps to a "video/" type are counted;
        // subfolders are not entered.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (file.isFile() && type != null && type.startsWith("video/")) {
          count++;
        }
      }
    }
    return count;
  }

  private void hideSelectedFolders() {
    ArrayList<String> hiddenFolders = AlbumsHelper.getNoMediaFolders();
    for (Album album : selectedAlbums) {
      AlbumsHelper.createNoMediaFile(album.getPath(), getContext());
      // Each selected folder goes through AlbumsHelper, but a path already on the hidden list is
      // not added twice. The list is saved once, after the loop.
      if (!hiddenFolders.contains(album.getPath())) {
        hiddenFolders.add(album.getPath());
      }
    }
    AlbumsHelper.setNoMediaFolders(hiddenFolders);
  }

  private void unhideSelectedFolders() {
    ArrayList<String> hiddenFolders = AlbumsHelper.getNoMediaFolders();
    for (Album album : selectedAlbums) {
      AlbumsHelper.deleteNoMediaFile(album.getPath(), getContext());
      // remove(Object) drops the first equal path; a path not on the list leaves it unchanged.
      hiddenFolders.remove(album.getPath());
    }
    AlbumsHelper.setNoMediaFolders(hiddenFolders);
  }

  private void toggleSelection(Album album) {
    // remove returns false when the folder was not selected, so this one call both selects and
    // deselects.
    if (!selectedAlbums.remove(album)) {
      selectedAlbums.add(album);
    }
    // Deselecting the last folder ends selection mode instead of showing a count of zero.
    if (selectedAlbums.isEmpty()) {
      leaveEditMode();
      return;
    }
    editMode = true;
    // Every row is redrawn so each check mark and background matches selectedAlbums.
    adapter.notifyDataSetChanged();
    notifyEditMode(true, selectedAlbums.size(), albums.size(), checkIconClickListener);
  }

  private void leaveEditMode() {
    editMode = false;
    selectedAlbums.clear();
    adapter.notifyDataSetChanged();
    notifyEditMode(false, 0, albums.size(), null);
  }

  private void showCover(final ImageView imageView, final Album album) {
    // The tag records which folder this recycled view shows now; a late cover is set only if the
    // view still shows that folder.
    imageView.setTag(album.getPath());
    Bitmap cover = covers.get(album.getPath());
    if (cover != null) {
      imageView.setImageBitmap(cover);
      return;
    }
    // A placeholder is shown while the cover is made; otherwise a recycled view would keep another
    // folder's cover.
    imageView.setImageResource(R.drawable.img_video_folder);
    final Context context = getContext().getApplicationContext();
    new AsyncTask<Void, Void, Bitmap>() {
      @Override
      protected Bitmap doInBackground(Void... voids) {
        // The newest video of the folder gives the cover.
        ArrayList<Media> media = album.getMedia(context);
        return media.isEmpty() ? null : ThumbnailUtils.createVideoThumbnail(media.get(0).getPath(),
            MediaStore.Images.Thumbnails.MINI_KIND);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
        // A folder with no video, or whose thumbnail cannot be made, keeps the placeholder.
        // Nothing is stored in covers, so the next bind tries again.
        if (bitmap == null) {
          return;
        }
        covers.put(album.getPath(), bitmap);
        if (album.getPath().equals(imageView.getTag())) {
          imageView.setImageBitmap(bitmap);
        }
      }
    }.execute();
  }

  private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new FolderViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.folder_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
      Album album = albums.get(position);
      boolean selected = selectedAlbums.contains(album);
      holder.nameView.setText(album.getName());
      holder.countView.setText(getString(R.string.folder_video_count, album.getCount()));
      showCover(holder.coverView, album);
      holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
      // 0 is fully transparent, which clears the highlight from a recycled row.
      holder.itemView.setBackgroundColor(selected
          ? ContextCompat.getColor(holder.itemView.getContext(), R.color.folder_selected_background)
          : 0);
    }

    @Override
    public int getItemCount() {
      return albums.size();
    }
  }

  private class FolderViewHolder extends RecyclerView.ViewHolder {
    final ImageView coverView;
    final TextView nameView;
    final TextView countView;
    final ImageView checkView;

    FolderViewHolder(View view) {
      super(view);
      coverView = view.findViewById(R.id.folder_cover_iv);
      nameView = view.findViewById(R.id.folder_name_tv);
      countView = view.findViewById(R.id.folder_count_tv);
      checkView = view.findViewById(R.id.folder_check_iv);
      checkView.setImageDrawable(new IconicsDrawable(view.getContext(), GoogleMaterial.Icon.gmd_check_circle)
          .color(ContextCompat.getColor(view.getContext(), R.color.colorAccent)).sizeDp(24));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Album album = albums.get(getAdapterPosition());
          // While selecting, a tap toggles the folder instead of opening it.
          if (editMode) {
            toggleSelection(album);
          } else if (albumClickListener != null) {
            albumClickListener.onAlbumClicked(album);
          }
        }
      });
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // A long-press starts selection mode, or toggles the folder when selection is already
          // on. Returning true consumes it, so no tap follows.
          toggleSelection(albums.get(getAdapterPosition()));
          return true;
        }
      });
    }
  }
}
