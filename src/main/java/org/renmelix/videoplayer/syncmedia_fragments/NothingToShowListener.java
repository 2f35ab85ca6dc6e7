package org.renmelix.videoplayer.syncmedia_fragments;

/**
 * Told by a list fragment when its selection mode is entered or left.
 */
public interface NothingToShowListener {

  /**
   * Sent with every toolbar update, so the same value can arrive several times in a row.
   */
  void onEditModeChanged(boolean inEditMode);
}
