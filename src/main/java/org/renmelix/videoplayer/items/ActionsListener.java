/*
 * Callbacks for an action on an item, an action on a child within an item, and selection changes.
 */
package org.renmelix.videoplayer.items;

public interface ActionsListener {

  void onItemAction(int position);

  void onItemActionAt(int position, int childPosition);

  void onSelectionChanged(boolean isSelected);
}
