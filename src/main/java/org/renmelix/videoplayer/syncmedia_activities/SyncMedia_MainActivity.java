/*
 * Hosts the video browser's main screen: a bottom tab bar swaps folder, all-video, timeline and
 * hidden-folder fragments into R.id.content, and the toolbar and back handling follow the current
 * fragmentMode. Fragments call back into this activity for album clicks, media clicks, selection
 * counts and edit-mode changes, and those callbacks drive the next fragment swap or toolbar
 * change. A media click either shows a loaded interstitial ad, whose close callback then starts
 * the player, or starts the player at once, with the clicked position carried through the
 * videoPosition field. onCreate also sends a one-time install report, shows the terms dialog, sets
 * up banner and interstitial ads from the first entry of the shared ad configuration, and hands
 * off to a PIN or pattern screen when the app lock is on.
 */
package org.renmelix.videoplayer.syncmedia_activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eightbitlab.bottomnavigationbar.BottomBarItem;
import com.eightbitlab.bottomnavigationbar.BottomNavigationBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

import org.renmelix.videoplayer.ManageLockType;
import org.renmelix.videoplayer.SyncMedia_Application;
import org.renmelix.videoplayer.SyncMedia_EnterNormalPIN;
import org.renmelix.videoplayer.SyncMedia_EnterPatternLock;
import org.renmelix.videoplayer.data.Album;
import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayer;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.renmelix.videoplayer.interfaces.MediaClickListener;
import org.renmelix.videoplayer.syncmedia_activities.base.SharedMediaActivity;
import org.renmelix.videoplayer.syncmedia_fragments.BaseFragment;
import org.renmelix.videoplayer.syncmedia_fragments.EditModeListener;
import org.renmelix.videoplayer.syncmedia_fragments.NothingToShowListener;
import org.renmelix.videoplayer.syncmedia_fragments.Vintage_Allvideo_Fragment;
import org.renmelix.videoplayer.syncmedia_fragments.Vintage_Folder_Fragment;
import org.renmelix.videoplayer.syncmedia_galleryvideo.Vintage_Gallery_Fragment;
import org.renmelix.videoplayer.util.Security;
import org.json.JSONException;
import org.json.JSONObject;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Registered as the listener on every fragment it creates, so folder album clicks, video media
 * clicks and edit-mode or empty-content events all come back here.
 */
public class SyncMedia_MainActivity extends SharedMediaActivity implements MediaClickListener,
    Vintage_Folder_Fragment.AlbumClickListener, NothingToShowListener, EditModeListener {

  /**
   * fragmentMode holds one of these four codes; updateToolbar and onBackPressed branch on it, so
   * each method that swaps the content fragment must set the matching code first.
   */
  private static final int FRAGMENT_FOLDER_VIEW = 1001;
  private static final int FRAGMENT_ALBUM_VIEW = 1002;
  private static final int FRAGMENT_TIMELINE_VIEW = 1003;
  private static final int FRAGMENT_ALL_VIDEO_VIEW = 1004;
  /**
   * A reference to the {@link ViewHolder}.
   */
  private ViewHolder viewHolder;
  /**
   * Stays 0, which matches none of the codes, until a show method or onCreate sets it; in that
   * state onBackPressed does nothing.
   */
  private int fragmentMode;
  /**
   * True while the folder list shows only hidden folders; updateToolbar chooses the hidden-folder
   * title from it.
   */
  private boolean hiddenFolder;

  /**
   * Returned by ButterKnife.bind in onCreate and released in onDestroy.
   */
  private Unbinder unbinder;

  /**
   * A reference to the {@link Vintage_Folder_Fragment} that lists the videos by folders.
   */
  private Vintage_Folder_Fragment folderFragment;
  /**
   * A reference to the {@link Vintage_Allvideo_Fragment} that lists the videos of an album.
   */
  private Vintage_Allvideo_Fragment allVideoFragment;

  /**
   * Filled only by ButterKnife.bind in onCreate, so applyToolbarTheme cannot use it before that
   * call.
   */
  @BindView(R.id.coordinator_main_layout)
  CoordinatorLayout mainLayout;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  /**
   * Used by the hidden-folder tab when a password is set: success opens the folder list in hidden
   * mode, and failure shows a toast and leaves the current content as it is.
   */
  private void authenticate() {
    Security.authenticate(this, new Security.AuthCallBack() {
      @Override
      public void onFailed() {
        Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAuthenticated() {
        showFolders(true);
      }
    });
  }

  /**
   * Tab bar whose positions 0 to 3 are passed straight to onTabSelected.
   */
  BottomNavigationBar bottomBar;
  private Context context;
  AsyncHttpClient httpClient = new AsyncHttpClient();
  /**
   * Holds the "success" integer from the install report response; it stays 0 until a response is
   * parsed.
   */
  int installFlag;

  private boolean isKitKatOrNewer() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  private void setupToolbar() {
    setSupportActionBar(viewHolder.toolbar);
  }

  /**
   * Reports whether navigation keys are drawn on screen: on API 17 and up by comparing full-screen
   * metrics with usable metrics, and on older devices by the lack of hardware menu and back keys.
   */
  private boolean hasSoftNavigationBar() {
    boolean hasSoftwareKeys = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      DisplayMetrics realDisplayMetrics = new DisplayMetrics();
      d.getRealMetrics(realDisplayMetrics);

      int realHeight = realDisplayMetrics.heightPixels;
      int realWidth = realDisplayMetrics.widthPixels;

      DisplayMetrics displayMetrics = new DisplayMetrics();
      d.getMetrics(displayMetrics);

      int displayHeight = displayMetrics.heightPixels;
      int displayWidth = displayMetrics.widthPixels;

      // Any pixels the usable area lacks are taken as room for on-screen keys; for example, a real
      // height of 1920 against a usable 1794 leaves 126, so the result is true.
      hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    } else {
      boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
      boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
      // Before API 17 the real size cannot be read, so only a device with neither a permanent menu
      // key nor a back key counts as having soft keys.
      hasSoftwareKeys = (!hasMenuKey && !hasBackKey);
    }
    return hasSoftwareKeys;
  }

  private boolean isFolderMode() {
    return fragmentMode == FRAGMENT_FOLDER_VIEW;
  }
  private boolean isAllVideoMode() {
    return fragmentMode == FRAGMENT_ALL_VIDEO_VIEW;
  }

  private boolean isAlbumMode() {
    return fragmentMode == FRAGMENT_ALBUM_VIEW;
  }

  private boolean isTimelineMode() {
    return fragmentMode == FRAGMENT_TIMELINE_VIEW;
  }

  /**
   * The listeners are set before the fragment is committed, so its first callbacks already reach
   * this activity.
   */
  private void createFolderFragment() {
    folderFragment = new Vintage_Folder_Fragment();
    folderFragment.setAlbumClickListener(this);
    folderFragment.setEditModeListener(this);
    folderFragment.setNothingToShowListener(this);
  }

  /**
   * Looks the toolbar up again and sets it as the support action bar; onCreate and the non-album
   * branches of updateToolbar call it.
   */
  private void initViewHolder() {
    viewHolder = new ViewHolder();
    setupToolbar();
  }

  private boolean isPortrait() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  /**
   * Shows the terms dialog on each creation; any exception while building or showing it is
   * swallowed, and the activity then carries on without the dialog.
   */
  private void showPrivacyPolicy() {
    try {
      PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this,
          "https://policy.example/privacy-policy.html", "https://policy.example/privacy-policy.html");
      privacyPolicyDialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
        @Override
        public void onCancel() {
          Log.e("SyncMedia_MainActivity", "Policies not accepted");
          // Cancelling closes this activity, while accepting leaves it running.
          finish();
        }

        @Override
        public void onAccept(boolean isAccepted) {
        }
      });
      privacyPolicyDialog.addPolicyLine("We DO NOT collect or gather any personal information while you visit, " +
          "download or upgrade any application, your personal information like your first name and last " +
          "name, physical addresses, telephone numbers, fax numbers and information stored within your device. " +
          "We will not collect or store your Personal Information and we will not use, transfer or disclose " +
          "your Personal Information, excepting the personal information that you submit to us when you " +
          "create a user account, send an error report or participate in online surveys and other " +
          "activities. In the following circumstances, we may disclose your personal information according " +
          "to your wish or regulations by law:");
      privacyPolicyDialog.addPolicyLine("Protecting your privacy is important to us. We hope the following statement " +
                                "will help you understand how InstaShot deals with the personal identifiable " +
                                "information ('PII') you may occasionally provide to us via Internet " +
                                "(the'Google Play'Platform)");
      privacyPolicyDialog.addPolicyLine("1. Your prior permission.");
      privacyPolicyDialog.addPolicyLine("2. By the applicable law within or outside your country of residence, " +
          "legal process, litigation requests.");
      privacyPolicyDialog.addPolicyLine("3. By requests from public and governmental authorities.");
      privacyPolicyDialog.addPolicyLine("2. Ad Networks and Cross Promotion Ads\n" +
          "\n" +
          "We welcome the third parties ad networks for accepting advertisements (banners, interstitials " +
          "and video ads etc\u2026). In our apps and games, these advertisements authorized to be displayed. " +
          "Advertisers may use cookies and other web-tracking technologies to collect data, in case that " +
          "user clicks on any of these advertisements.\n" +
          "\n" +
          "We promote third parties games, apps and services in different types of ways. That might include " +
          "cross promoting of third parties games or app while you are using a different games or apps of ours.\n" +
          "\n" +
          "We display ads to cross promote apps and games of third parties.\n" +
          "\n" +
          "We do not gather or share any of your personal identification information to display ads.");
      privacyPolicyDialog.addPolicyLine("Privacy Policy Changes.");
      privacyPolicyDialog.addPolicyLine("Our Privacy Policy may change from time to time, we will post any privacy " +
                                "policy changes on this page, so please review it periodically. " +
                                "We may provide you additional forms of notice of modifications " +
                                "or updates as appropriate under the circumstances.");
      privacyPolicyDialog.setTitleTextColor(Color.parseColor("#222222"));
      privacyPolicyDialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.colorAccent));
      privacyPolicyDialog.setTitle("Terms of Service");
      privacyPolicyDialog.setTermsOfServiceSubtitle("If you click on {accept}, you acknowledge that it makes the content " +
                                "present and all the content of our {terms}Terms of Service{/terms} " +
                                "and implies that you have read our {privacy}Privacy " +
                                "Policy{privacy}.");

      privacyPolicyDialog.show();
    } catch (Exception e) {
    }
  }

  /**
   * Loads the next ad into adMobInterstitial, which must already be created in onCreate;
   * onAdClosed calls this again, so a fresh ad is requested after each one is shown.
   */
  private void loadInterstitialAd() {
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
        .build();

    adMobInterstitial.loadAd(adRequest);
  }

  /**
   * SRC_ATOP keeps the icon's alpha shape and replaces its colour with the theme's primary colour.
   */
  private void tintScrollbarIcon() {
    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_scrollbar);
    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
    drawable.setColorFilter(colorFilter);
  }

  private void setupBottomBar() {
    bottomBar = findViewById(R.id.bottom_bar);

    // The order of addTab below fixes the positions: folders 0, all videos 1, timeline 2, hidden
    // folders 3.
    BottomBarItem videoFolderTab = new BottomBarItem(R.drawable.img_video_folder, R.string.tab_folder);
    BottomBarItem allVideoTab = new BottomBarItem(R.drawable.img_allvideo, R.string.tab_allvideo);
    BottomBarItem videoTimeTab = new BottomBarItem(R.drawable.img_timeline, R.string.tab_galleryvideo);
    BottomBarItem hiddenFolderTab = new BottomBarItem(R.drawable.ic_tab_icon, R.string.tab_hidevideo);

    bottomBar.addTab(videoFolderTab)
        .addTab(allVideoTab)
        .addTab(videoTimeTab)
        .addTab(hiddenFolderTab);

    bottomBar.setOnSelectListener(new BottomNavigationBar.OnSelectListener() {
      @Override
      public void onSelect(int position) {
        onTabSelected(position);
      }
    });

    canAdjustNavigationBar();
  }

  private boolean canAdjustNavigationBar() {
    return isKitKatOrNewer() && isPortrait() && hasSoftNavigationBar();
  }

  private void setFolderTitle() {
    viewHolder.toolbar.setTitle("Folders");
    setSupportActionBar(viewHolder.toolbar);
  }

  /**
   * Shows a title with a white navigation icon whose click runs the given listener; it is used for
   * selection mode and for album view.
   */
  private void setToolbarTitleWithIcon(String title, IIcon iIcon,
                                       View.OnClickListener onClickListener) {
    viewHolder.toolbar.setTitle(title);
    setSupportActionBar(viewHolder.toolbar);
    viewHolder.toolbar.setNavigationIcon(
        getToolbarIcon(iIcon).color(getResources().getColor(R.color.md_white_1000)));
    viewHolder.toolbar.setNavigationOnClickListener(onClickListener);
  }

  /**
   * Reuses a single folder fragment across calls, so the hidden flag set here is the only thing
   * that tells the folder tab (false) from the hidden tab (true).
   */
  private void showFolders(boolean showOnlyHiddenFolder) {
    hiddenFolder = showOnlyHiddenFolder;
    fragmentMode = FRAGMENT_FOLDER_VIEW;
    if (folderFragment == null) {
      createFolderFragment();
    }
    folderFragment.setShowHidden(showOnlyHiddenFolder);
    final FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.content, folderFragment, "Vintage_Folder_Fragment");
    // Every swap in this class is added to the back stack, but onBackPressed never calls super, so
    // those entries are only popped by returnToFolders.
    transaction.addToBackStack(null);
    transaction.detach(folderFragment);
    transaction.attach(folderFragment);
    transaction.commit();
  }

  /**
   * Depends on viewHolder and the ButterKnife-bound mainLayout, so it needs initViewHolder and the
   * bind in onCreate to have run first.
   */
  @SuppressLint("RestrictedApi")
  @Override
  public void applyToolbarTheme() {
    super.applyToolbarTheme();
    viewHolder.toolbar.setPopupTheme(getPopupToolbarTheme());
    viewHolder.toolbar.setBackgroundColor(getPrimaryColor());
    applyStatusBarColor();
    applyNavigationBarColor();
    mainLayout.setBackgroundColor(getBackgroundColor());
    tintScrollbarIcon();
    applyAppLabel(getString(R.string.app_name));
  }

  /**
   * Called from album view, through the back arrow or back key, to return to the folder list
   * underneath.
   */
  public void returnToFolders() {
    fragmentMode = FRAGMENT_FOLDER_VIEW;
    // The pop runs synchronously, so the tag lookup on the next line already sees the restored
    // folder fragment.
    getSupportFragmentManager().popBackStackImmediate();
    folderFragment = (Vintage_Folder_Fragment) getSupportFragmentManager().findFragmentByTag("Vintage_Folder_Fragment");
    setFolderTitle();
  }

  /**
   * Returns true only when an active network exists and is both available and connected; a missing
   * service or any exception gives false, and an exception is also logged.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivity = null;
    boolean isNetworkConnected = false;
    try {
      connectivity = (ConnectivityManager) getApplicationContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity != null) {
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
          isNetworkConnected = true;

        }
      }
    } catch (Exception ex) {
      Log.e("Connectivity Exception", ex.getMessage());
    }
    return isNetworkConnected;
  }


  /**
   * Posts the package name to a reporting endpoint and stores the response's "success" value in
   * installFlag; failures are ignored.
   */
  public void reportInstall(){

    RequestParams requestParams = new RequestParams();
    requestParams.put("packagename", "com.example.videoplayer");
    // The endpoint can be overridden through the "install_count_url" preference; otherwise the
    // built-in default is used.
    httpClient.post(PreferenceManager.getDefaultSharedPreferences(this).getString("install_count_url", "http://adservice.example/prank_adservice/updatedownloadcount.php"), requestParams, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.e("Response : ", response.toString());

        try {
          // The response is rebuilt from its string form; a missing or non-integer "success" field
          // throws JSONException, which is printed and leaves installFlag unchanged.
          JSONObject jobj = new JSONObject(String.valueOf(response));
          installFlag = jobj.getInt("success");


        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
      }
    });
  }

  /**
   * Shows in the toolbar how many items are selected when in selection mode.
   *
   * @param selectedAlbumCount the number of selected items
   * @param totalAlbumCount the total number of items
   */
  @Override
  public void onItemsSelected(final int selectedAlbumCount, final int totalAlbumCount) {
    // With 3 of 10 items checked, the format string receives 3 and 10 in that order.
    viewHolder.toolbar.setTitle(getString(R.string.toolbar_selection_count, selectedAlbumCount,
        totalAlbumCount));
  }

  /**
   * When an {@link Album} is clicked, its media are shown in a {@link Vintage_Allvideo_Fragment}.
   */
  @Override
  public void onAlbumClicked(Album album) {
    showAlbumVideos(album);
  }

  private InterstitialAd fbInterstitialAd;

  private int videoPosition;

  private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

  private AdView bannerAdView;

  /**
   * Plays the clicked video, showing an interstitial ad first when one is loaded; the player is
   * then started when the ad is closed.
   */
  @Override
  public void onMediaClick(final Album currentAlbum, final ArrayList<Media> mediaList,
                           final int position) {
    // Kept in a field because the ad close callbacks in onCreate start the player later and need
    // the clicked position.
    videoPosition = position;
    // The player reads the list through this shared static field, and _videoPosition indexes into
    // it.
    Utils.recentMedia = mediaList;
    Intent i;
    // An ad is shown only when online, the ad configuration is non-empty, its first entry names
    // "admob" or "fb", and that network's interstitial is loaded; every other case starts the
    // player at once.
    if (isNetworkAvailable()) {
      if (SyncMedia_Application.adConfigList != null && SyncMedia_Application.adConfigList.size() > 0) {
        if (SyncMedia_Application.adConfigList.get(0).getAdNetwork().equals("admob")) {
          if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            // Returning here defers playback to onAdClosed, which starts the player with
            // videoPosition.
            return;
          } else {
            i = new Intent(getApplicationContext(), exoplayer.class);
          }
        } else if (SyncMedia_Application.adConfigList.get(0).getAdNetwork().equals("fb")) {
          if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
            return;
          } else {
            i = new Intent(getApplicationContext(), exoplayer.class);
          }
        } else {
          i = new Intent(getApplicationContext(), exoplayer.class);
        }
      }
      else
      {
        i = new Intent(getApplicationContext(), exoplayer.class);
      }
    } else {
      i = new Intent(getApplicationContext(), exoplayer.class);
    }

    // CLEAR_TOP brings an existing player instance in the task to the front instead of stacking a
    // new one; "flag" is passed as true on every path.
    startActivity(
        i.putExtra("_videoPosition", position).putExtra("flag", true).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }


  @Override
  public void onEditModeChanged(boolean inEditMode) {
    onFolderVisibilityChanged(inEditMode);
  }

  /**
   * Will update the {@link Toolbar} according to the edit mode of the fragment and the current
   * fragment that is being displayed.
   *
   * @param inEditMode if the current fragment is in edit mode
   */
  @Override
  public void updateToolbar(final boolean inEditMode, final int checkedItemsCount,
      final int totalItemsCount, final View.OnClickListener onClickListener,
      final String toolbarTitle) {
    // Selection mode takes priority over the view mode; otherwise the title and navigation icon
    // follow fragmentMode, and only album view gets a back arrow.
    if (inEditMode) {
      setToolbarTitleWithIcon(
          getString(R.string.toolbar_selection_count, checkedItemsCount, totalItemsCount),
          GoogleMaterial.Icon.gmd_check,
          onClickListener);
    } else if (isFolderMode()) {
      // Re-running initViewHolder re-registers the toolbar as the action bar before the title is
      // changed and the icon cleared.
      initViewHolder();
      viewHolder.toolbar.setNavigationIcon(null);
      viewHolder.toolbar.setTitle(getString(hiddenFolder ? R.string.hidden_folder : R.string.folder));
    } else if (isAlbumMode()) {
      setToolbarTitleWithIcon(
          toolbarTitle,
          GoogleMaterial.Icon.gmd_arrow_back,
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              returnToFolders();
            }
          });
    } else if (isAllVideoMode()) {
      initViewHolder();
      viewHolder.toolbar.setNavigationIcon(null);
      viewHolder.toolbar.setTitle(getString(R.string.all_videos));
    } else if (isTimelineMode()) {
      initViewHolder();
      viewHolder.toolbar.setNavigationIcon(null);
      viewHolder.toolbar.setTitle(getString(R.string.timeline_toolbar_title));
    }
  }

  /**
   * Builds a new list fragment on each call and replaces allVideoFragment, so later back handling
   * talks to the newest instance.
   */
  public void showAllVideos(Album album) {
    allVideoFragment = Vintage_Allvideo_Fragment.newInstance(album);
    fragmentMode = FRAGMENT_ALL_VIDEO_VIEW;

    allVideoFragment.setMediaClickListener(this);
    allVideoFragment.setEditModeListener(this);
    allVideoFragment.setNothingToShowListener(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, allVideoFragment, "Vintage_Allvideo_Fragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  public void onFolderVisibilityChanged(final boolean self) {
  }

  /**
   * Opens a {@link Vintage_Allvideo_Fragment} with the {@link Media} of the given {@link Album}.
   */
  public void showAlbumVideos(Album album) {
    allVideoFragment = Vintage_Allvideo_Fragment.newInstance(album);
    // Same swap as showAllVideos; only this mode code differs, and it makes back and the toolbar
    // arrow return to the folders.
    fragmentMode = FRAGMENT_ALBUM_VIEW;

    allVideoFragment.setMediaClickListener(this);
    allVideoFragment.setEditModeListener(this);
    allVideoFragment.setNothingToShowListener(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, allVideoFragment, "Vintage_Allvideo_Fragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Shows the content of the bottom bar tab at the given position; the hidden folders tab asks
   * for the password first when one is set.
   */
  void onTabSelected(int position) {
    // Positions match the tab order set in setupBottomBar; any other value is ignored.
    if (position == 0) {
      showFolders(false);
    } else if (position == 1)
    {
      showAllVideos(Album.getAllMediaAlbum());
    }
    else if (position == 2)
    {
      showTimeline(Album.getAllMediaAlbum());
    }
    else if (position == 3)
    {
      // The check runs 300 ms later on the handler of the calling thread; the hidden list opens
      // only after a successful password check, or at once when no password is enabled.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (Security.isPasswordEnabled()) {
            authenticate();
          } else {
            showFolders(true);
          }
        }
      }, 300);
    }
  }

  /**
   * Shows the timeline fragment and sets its title directly; it uses viewHolder, so it must not
   * run before initViewHolder in onCreate.
   */
  public void showTimeline(Album album) {
    BaseFragment fragment = Vintage_Gallery_Fragment.newInstance(album);
    fragmentMode = FRAGMENT_TIMELINE_VIEW;

    fragment.setEditModeListener(this);
    fragment.setNothingToShowListener(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, fragment, "Vintage_Gallery_Fragment");
    transaction.addToBackStack(null);
    transaction.commit();
    viewHolder.toolbar.setTitle(getString(R.string.timeline_toolbar_title));
  }

  /**
   * Lets the current fragment handle back first; an album goes back to the folders, otherwise
   * the activity is closed.
   */
  @Override
  public void onBackPressed() {
    // Each mode lets its fragment consume back first; folder, timeline and all-video modes
    // otherwise finish the activity.
    if (isFolderMode()) {
      if (folderFragment.handleBackPressed()) {
        return;
      }
    } else if (isTimelineMode()) {
      // the timeline closes the activity directly
    } else if (isAlbumMode()) {
      // Album mode never finishes: when the fragment does not consume back, the folder list is
      // restored.
      if (!allVideoFragment.handleBackPressed()) {
        returnToFolders();
      }
      return;
    } else if (isAllVideoMode()) {
      if (allVideoFragment.handleBackPressed()) {
        return;
      }
    } else {
      // Reached only while fragmentMode is still 0, and then back is ignored.
      return;
    }
    finish();
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.syncmedia_homeactivity);
    // The binding must come before setupBottomBar and onTabSelected, which rely on the inflated
    // layout.
    unbinder = ButterKnife.bind(this);
    context = this;
    setupBottomBar();
    // Selecting tab 0 here commits the folder fragment before viewHolder exists, which works
    // because showFolders does not touch the toolbar.
    onTabSelected(0);


    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // The preference is written right after the request is queued, before any response, so the
    // report is sent at most once per install even if it fails.
    boolean installReported = preferences.getBoolean("install_pref_vd", false);
    if (!installReported) {
      reportInstall();

      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("install_pref_vd", true);
      editor.apply();
    }


    showPrivacyPolicy();

    // All ad setup reads the first configuration entry; any exception here is swallowed, leaving
    // the later ad fields null.
    try {
      if (SyncMedia_Application.adConfigList != null && SyncMedia_Application.adConfigList.size() > 0) {
        if (SyncMedia_Application.adConfigList.get(0).getAdNetwork().equals("admob")) {
          com.google.android.gms.ads.AdView adView;

          try {
            adView = new com.google.android.gms.ads.AdView(getApplicationContext());
            AdRequest adRequest = new AdRequest.Builder()
                .build();

            adView.setAdUnitId(SyncMedia_Application.adConfigList.get(0).getAdmobBannerId());
            adView.setAdSize(AdSize.BANNER);
            adView.loadAd(adRequest);

            LinearLayout layout = findViewById(R.id.l_adview);
            layout.addView(adView);
          } catch (Exception e) {
          }

        } else if (SyncMedia_Application.adConfigList.get(0).getAdNetwork().equals("fb")) {
          RelativeLayout adContainer = findViewById(R.id.adViewContainer);
          bannerAdView = new AdView(this, SyncMedia_Application.adConfigList.get(0).getFbBannerId(), com.facebook.ads.AdSize.BANNER_320_50);
          adContainer.addView(bannerAdView);
          bannerAdView.loadAd();
        }

        // Both interstitials are created whenever the configuration is non-empty, whichever
        // network the banner uses; onMediaClick picks the one to show.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(SyncMedia_Application.adConfigList.get(0).getAdmobInterstitialId());
        adMobInterstitial.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {

            // Closing the ad starts playback at the stored videoPosition and then loads a new ad
            // for the next click.
            startActivity(new Intent(getApplicationContext(), exoplayer.class)
                .putExtra("_videoPosition", videoPosition).putExtra("flag", true)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            loadInterstitialAd();

          }

          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
          }

          @Override
          public void onAdLoaded() {
          }
        });
        loadInterstitialAd();


        fbInterstitialAd = new InterstitialAd(this, SyncMedia_Application.adConfigList.get(0).getFbInterstitialId());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
          @Override
          public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
          }

          @Override
          public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback


            startActivity(new Intent(getApplicationContext(), exoplayer.class)
                .putExtra("_videoPosition", videoPosition).putExtra("flag", true)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Reloads the ad after dismissal so the next media click can show one again.
            fbInterstitialAd.loadAd();
          }

          @Override
          public void onError(Ad ad, AdError adError) {
            // Ad error callback
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed

          }

          @Override
          public void onAdClicked(Ad ad) {
            // Ad clicked callback
          }

          @Override
          public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
          }
        };
        fbInterstitialAd.setAdListener(interstitialAdListener);
        fbInterstitialAd.loadAd();
      }
    } catch (Exception e) {

    }

    // AUTH is true when a lock screen sent the user back here, so the lock check below is skipped.
    boolean authenticated = getIntent().getBooleanExtra("AUTH", false);

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    boolean lock = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("LOCK", false);

    if (lock && !authenticated) {
      if (ManageLockType.getLockType().equals("pin")) {

        Intent pinIntent = new Intent(getApplicationContext(), SyncMedia_EnterNormalPIN.class);
        pinIntent.putExtra("main", "true");
        // finish() does not stop this method, so the rest of onCreate still runs after the lock
        // screen is started.
        finish();
        startActivity(pinIntent);

      }
      if (ManageLockType.getLockType().equals("pattern")) {


        Intent patternIntent = new Intent(getApplicationContext(), SyncMedia_EnterPatternLock.class);

        patternIntent.putExtra("main", "true");

        finish();
        startActivity(patternIntent);

      }
    }
    hiddenFolder = false;
    menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
    initViewHolder();
    // On a fresh start the folder fragment is committed again as the base content with folder
    // mode; on recreation the fragment restored by the framework is fetched by its tag instead.
    if (savedInstanceState == null) {
      fragmentMode = FRAGMENT_FOLDER_VIEW;
      if (folderFragment == null) {
        createFolderFragment(); // onTabSelected(0) made it already
      }
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.content, folderFragment, "Vintage_Folder_Fragment");
      transaction.addToBackStack(null);
      transaction.commit();
    } else {
      folderFragment =
          (Vintage_Folder_Fragment) getSupportFragmentManager().findFragmentByTag("Vintage_Folder_Fragment");
      // The restored fragment is a different instance from any set up earlier, so this activity is
      // registered again as its listeners.
      folderFragment.setAlbumClickListener(this);
      folderFragment.setEditModeListener(this);
      folderFragment.setNothingToShowListener(this);
      setTitle(menuOptions.get(0));
    }
  }

  /**
   * The initializer runs before onCreate, which replaces the list with the menuOptions resource
   * array.
   */
  private ArrayList<String> menuOptions = new ArrayList<>();

  @Override
  protected void onDestroy() {
    unbinder.unbind();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The settings item is consumed here; any other item goes to the superclass.
    if (item.getItemId() == R.id.settings) {
      SyncMedia_SettingsActivity.start(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the current mode under "fragment_mode" alongside the superclass state.
    outState.putInt("fragment_mode", fragmentMode);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private class ViewHolder {

    private Toolbar toolbar;

    /**
     * The lookup runs on every construction, so each initViewHolder call takes whatever toolbar
     * the current layout holds.
     */
    ViewHolder() {
      toolbar = SyncMedia_MainActivity.this.findViewById(R.id.toolbar);
    }
  }
}
