// Replacement for com.eightbitlab.bottomnavigationbar.BottomBarItem (no registry serves the library),
// written from the project's callers: one tab of BottomNavigationBar, an icon and a title.
package com.eightbitlab.bottomnavigationbar;

public class BottomBarItem {
    final int iconRes;
    final int titleRes;

    public BottomBarItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
