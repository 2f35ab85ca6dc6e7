package org.renmelix.videoplayer.syncmedia_activities.base;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import syncmedia.hdplayer.videoplayer.R;

/**
 * AppCompat base of the main screen: its colours (fixed, from resources), the toolbar icons and
 * the toolbar menu with the settings entry.
 */
public abstract class SharedMediaActivity extends AppCompatActivity {

  /**
   * Runs after the subclass's onCreate, so overrides can reach the views it has bound.
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The subclass has set its content and bound its views in onCreate by now.
    applyToolbarTheme();
  }

  /**
   * Colours the screen's toolbar and bars. The base has no views of its own; subclasses call it
   * first and then colour their toolbar and layout.
   */
  public void applyToolbarTheme() {
  }

  public int getPrimaryColor() {
    return ContextCompat.getColor(this, R.color.shared_primary);
  }

  public int getBackgroundColor() {
    return ContextCompat.getColor(this, R.color.shared_background);
  }

  /**
   * The light overlay is used for toolbar popup menus, independent of the toolbar colour.
   */
  public int getPopupToolbarTheme() {
    return R.style.ThemeOverlay_AppCompat_Light;
  }

  public void applyStatusBarColor() {
    // Bar colours can be set only from Lollipop on; older versions keep the theme's bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.shared_primary_dark));
    }
  }

  public void applyNavigationBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.shared_navigation_bar));
    }
  }

  /**
   * Sets the label and colour this screen has in the recent tasks.
   */
  public void applyAppLabel(String label) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // With a null icon, the system shows the app's own icon in the recent tasks.
      setTaskDescription(new ActivityManager.TaskDescription(label, (Bitmap) null, getPrimaryColor()));
    }
  }

  public IconicsDrawable getToolbarIcon(IIcon icon) {
    // Sized for use as a toolbar action icon.
    return new IconicsDrawable(this, icon).actionBar();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true makes the inflated menu show.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }
}
