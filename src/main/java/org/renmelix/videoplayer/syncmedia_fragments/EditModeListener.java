package org.renmelix.videoplayer.syncmedia_fragments;

import android.view.View;

/**
 * Told by a list fragment when its selection mode starts, changes or ends, so the activity can
 * show the selection count and the check icon in its toolbar.
 */
public interface EditModeListener {

  /**
   * @param inEditMode whether the fragment is selecting items
   * @param checkedItemsCount how many items are selected
   * @param totalItemsCount how many items the list holds
   * @param onClickListener what the toolbar's check icon does while selecting
   * @param toolbarTitle the fragment's own title (e.g. the album's name)
   */
  void updateToolbar(boolean inEditMode, int checkedItemsCount, int totalItemsCount,
      View.OnClickListener onClickListener, String toolbarTitle);

  /**
   * Sent only while selecting, after updateToolbar. Any list's counts are passed here, whatever
   * the parameter names say.
   */
  void onItemsSelected(int selectedAlbumCount, int totalAlbumCount);
}
