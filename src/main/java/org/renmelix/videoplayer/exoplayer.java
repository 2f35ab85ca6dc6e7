/*
 * Plays a video full screen from one of three sources: a link passed as the "url" extra, an entry
 * of the in-app list Utils.recentMedia chosen by the "_videoPosition" extra, or a file or content
 * URI opened from outside, for which a list of nearby videos is built. Playback starts only after
 * the storage and internet permissions are granted, either at once or through the permission
 * result callback, and initPlayer then wires the control callbacks and picks the source. The
 * activity, the drawer and bottom sheet lists, and the popup and background services share state
 * through static Utils fields, mainly activeVideoView, playbackIndex, recentMedia and
 * pendingMedia. Leaving the player can hand the list, index and current position to the
 * BackgroundPlay or playBack service and close the activity. Touches pass through
 * PlayerGestureListener to the video view, and the volume keys drive a one-second runnable that
 * hides the volume bar once the level stops changing.
 */
package org.renmelix.videoplayer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayerview.helper.PlaybackParameterDialog;
import org.renmelix.videoplayer.exoplayerview.service.BackgroundPlay;
import org.renmelix.videoplayer.exoplayerview.service.playBack;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;
import org.renmelix.videoplayer.exoplayerview.ui.SimpleMediaSource;
import org.renmelix.videoplayer.exoplayerview.utils.DatabaseHelper;
import org.renmelix.videoplayer.exoplayerview.utils.Permission;
import org.renmelix.videoplayer.exoplayerview.utils.RealPathUtil;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.renmelix.videoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;
import org.renmelix.videoplayer.syncmedia_adapters.VideosListAdapternew;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The start order is onCreate, then checkPermissionsAndSetup, then initPlayer; initPlayer runs
 * either straight away or from onRequestPermissionsResult, so every field it sets stays at its
 * initial value until permission is granted.
 */
public class exoplayer extends AppCompatActivity {

    /**
     * Static, so the view of the most recently created instance is what other code sees here;
     * initPlayer also stores it in Utils.activeVideoView, which most callbacks use instead of this
     * field.
     */
    public static ExoVideoView playerView;
    /**
     * Hint overlay shown until the first confirmed single tap; once hidden, the "gestLay"
     * preference keeps it hidden on later opens.
     */
    private LinearLayout gestureLayout;

    /**
     * Fed every touch by PlayerGestureListener.onTouch, which is also the listener this detector
     * calls back into.
     */
    private GestureDetector gestureDetector;
    /**
     * A non-null value means a real filesystem path is known for the playing item; popup,
     * background play, next, previous and the playlist action all refuse to act when it is null.
     * Being static, a new instance sees the previous value until initPlayer assigns it.
     */
    private static String mediaPath;
    /**
     * Kept so initPlayer can be called later from onRequestPermissionsResult with the same bundle
     * onCreate received.
     */
    private Bundle savedState;
    /**
     * Writes use commit, so "backgroundFlag" and "gestLay" are on disk before the next line runs.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file "share"; this class reads and writes the "gestLay" and "backgroundFlag"
     * keys.
     */
    SharedPreferences prefs;

    public exoplayer() {
    }

    /**
     * Returns false at the first permission not granted. Below Android 6.0 (M), or when context or
     * permissions is null, the loop is skipped and the result is true; an empty permission list is
     * also true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares class names against the services ActivityManager reports as running;
     * Integer.MAX_VALUE asks for all of them. The result is logged under the tag
     * "isMyServiceRunning?" as well as returned.
     */
    @SuppressLint("WrongConstant")
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * super runs first and, by default, finishes the activity; resumeInBackground then may start
     * the background service with the position read from the still-existing player view.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Does nothing unless background play was turned on earlier through the "backgroundFlag"
        // preference.
        resumeInBackground();
    }

    /**
     * The layout must be set before any findViewById, and the preferences must be opened before
     * the gesture hint's visibility is chosen. The touch listener is attached even when
     * permissions are still pending.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exoplayer);

        // Stored before checkPermissionsAndSetup, because initPlayer may be called from it and
        // reads this bundle.
        savedState = savedInstanceState;
        dbHelper = new DatabaseHelper(this);
        playerView = findViewById(R.id.videoView);
        gestureLayout = findViewById(R.id.gestLay);
        prefs = getSharedPreferences("share", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        drawerLayout = findViewById(R.id.drawerLayout);

        // true means the hint was dismissed by a single tap in an earlier session.
        if (prefs.getBoolean("gestLay", false)) {
            gestureLayout.setVisibility(View.GONE);
        } else {
            gestureLayout.setVisibility(View.VISIBLE);
        }

        // May only send a permission request, in which case playback starts later in
        // onRequestPermissionsResult.
        checkPermissionsAndSetup();
        // One object serves as both the view's touch listener and the detector's gesture listener:
        // onTouch passes each event to gestureDetector, which then calls onScroll, onDoubleTap or
        // onSingleTapConfirmed on the same object.
        PlayerGestureListener playerTouchListener = new PlayerGestureListener();
        gestureDetector = new GestureDetector(this, playerTouchListener);
        playerView.setOnTouchListener(playerTouchListener);
    }

    /**
     * Moves playback to BackgroundPlay when the "backgroundFlag" preference is on. If the service
     * is already running, a fresh BackgroundPlay object is told the index and list directly.
     * Otherwise an intent carries "pos" (currentIndex for the in-app list, listIndex for a folder
     * list, or -1 plus "uri" when no path is known), "seek" and the current position as
     * "timetoseek"; the service is started and this activity closes.
     */
    private void resumeInBackground() {
        if (prefs.getBoolean("backgroundFlag", false)) {
            BackgroundPlay backgroundPlay = new BackgroundPlay(this);
            Intent svc = new Intent(this, BackgroundPlay.class);
            // A running service keeps its state, so only the index and list are passed and the
            // activity stays open.
            if (isServiceRunning(BackgroundPlay.class, this)) {
                backgroundPlay.playAt(currentIndex, mediaList);
                Utils.pendingMedia = mediaList;
            } else {
                if (fromPlaylist) {
                    svc.putExtra("pos", currentIndex);
                } else {
                    if (mediaPath == null) {
                        svc.putExtra("pos", -1);
                        svc.putExtra("uri", mediaUri.toString());
                    } else {
                        svc.putExtra("pos", listIndex);
                    }
                }
                // The service reads the list from this static field rather than from the intent,
                // so it must be set before the service is started.
                Utils.pendingMedia = mediaList;
                svc.putExtra("seek", true);
                svc.putExtra("timetoseek", playerView.getCurrentPos());
                // From Android 8.0 (O) the service is started as a foreground service; earlier
                // versions use startService. Both branches close the activity afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(svc);
                    finish();
                } else {
                    startService(svc);
                    finish();
                }
            }
        }
    }

    /**
     * Request code 100 is the one onRequestPermissionsResult checks, so both must change together.
     */
    private void checkPermissionsAndSetup() {
        String[] requiredPermission = {
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE};

        // All three granted means the player starts now; otherwise the result callback decides.
        if (hasPermissions(this, requiredPermission)) {
            initPlayer(savedState);
        } else {
            ActivityCompat.requestPermissions(this, requiredPermission, 100);
        }
    }

    /**
     * Index into mediaList when playing from the in-app list (fromPlaylist); folder lists use
     * listIndex instead.
     */
    private int currentIndex = 0;
    private File currentFile;
    /**
     * In both list modes this ends up as the same object as Utils.recentMedia, so changes made
     * through either reference are seen by both.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Taken from the "flag" extra; true selects currentIndex and the in-app list for next,
     * previous, popup and background play.
     */
    private Boolean fromPlaylist = false;
    /**
     * Taken from the "seek" extra; when true, playback starts at seekPosition instead of the
     * beginning.
     */
    private Boolean seekOnStart = false;
    private RecyclerView playlistView;
    private VideosListAdapternew playlistAdapter;
    /**
     * Taken from the "timetoseek" extra, the same key this class puts the player's current
     * position under when handing playback to a service.
     */
    private long seekPosition;
    private DrawerLayout drawerLayout;
    /**
     * Index of the opened file inside the folder list built in initPlayer; playNextInList and
     * playPreviousInList wrap it around the list ends.
     */
    private int listIndex = 0;
    /**
     * Set from the "url" extra in link mode, from the "uri" extra when a service hands playback
     * back, and from the intent data when a file is opened from outside.
     */
    private Uri mediaUri = null;
    private DatabaseHelper dbHelper;
    /**
     * Created only when an in-app list item is found on disk, and released in onDestroy.
     */
    MediaMetadataRetriever mmr;

    /**
     * Runs in three stages: lock or unlock the drawer for the current orientation, install the
     * control callbacks on the shared view, then choose the source from the intent.
     * Utils.playbackIndex is reset to 0 first, so a value left by an earlier session is not used.
     */
    @SuppressLint("WrongConstant")
    private void initPlayer(Bundle savedInstanceState) {

        Utils.activeVideoView = playerView;
        Utils.playbackIndex = 0;
        // The playlist drawer can only be opened in landscape at start; the orientation listener
        // below updates the lock later.
        int currentOrient = getResources().getConfiguration().orientation;
        if (currentOrient == Configuration.ORIENTATION_LANDSCAPE) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        playerView.setBackListener(new ExoVideoPlaybackControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean isFullScreen) {
                if (isFullScreen) {
                    exoplayer.this.finish();
                }
                return false;
            }
        });

        // Orientation value 0 always locks the drawer closed; value 1 unlocks it only when a list
        // exists, meaning the in-app list is in use or a file path is known.
        playerView.setOrientationListener(new ExoVideoPlaybackControlView.OrientationListener() {
            @Override
            public void onOrientationChange(int orientation) {
                switch (orientation) {
                    case 0:
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        break;
                    case 1:
                        if (fromPlaylist || mediaPath != null) {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        } else {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        playerView.setFullScreenListener(new ExoVideoPlaybackControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean isFullScreen) {
                return false;
            }
        });

        // Each callback reads the activity's fields at click time, so they see the list and
        // indices chosen further down in this method.
        playerView.setExoPlayerCallbacks(new ExoVideoPlaybackControlView.playerCallbacks() {
            @Override
            public void onPlayerActionClicked() {
                Utils.activeVideoView.togglePlayback();
            }

            // equalizerShown stops onStop and onPause from pausing playback while the equalizer
            // screen covers this one; onStart and onResume clear it again. The check listener is
            // stored in a static field before the equalizer activity starts, so that activity can
            // call it.
            @Override
            public void onEqualizerClicked() {
                equalizerShown = true;
                final EqualiActivity eq = new EqualiActivity();
                EqualiActivity.checkChangedListener = new EqualiActivity.onCheckChangedListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        try {
                            if (isChecked) {
                                EqualiActivity.defaults = true;
                                // presetPosition 0 selects the five stored band levels; any other
                                // value is shifted down by one to a preset index, so position 3
                                // applies preset 2.
                                if (EqualiActivity.presetPosition != 0) {
                                    ExoVideoView.equalizer.usePreset((short) (EqualiActivity.presetPosition - 1));
                                } else {
                                    for (short bands = 0; bands < 5; bands++) {
                                        ExoVideoView.equalizer.setBandLevel(bands, (short) EqualiActivity.bandLevels[bands]);
                                    }
                                }
                                // Bass and reverb are applied only when both have been set, with
                                // -1 meaning not set.
                                if (EqualiActivity.bassStrength != -1 && EqualiActivity.reverbPreset != -1) {
                                    ExoVideoView.bassBoost.setEnabled(true);
                                    ExoVideoView.bassBoost.setStrength(EqualiActivity.bassStrength);
                                    ExoVideoView.presetReverb.setEnabled(true);
                                    ExoVideoView.presetReverb.setPreset(EqualiActivity.reverbPreset);
                                }
                                if (eq != null)
                                    eq.setControlsVisibility(View.GONE);
                            } else {
                                // Turning off applies preset 0, bass strength 52 and reverb preset
                                // 0 to the shared effects.
                                EqualiActivity.defaults = false;
                                ExoVideoView.equalizer.usePreset((short) 0);
                                ExoVideoView.bassBoost.setStrength((short) 52);
                                ExoVideoView.presetReverb.setPreset((short) 0);
                                if (eq != null)
                                    eq.setControlsVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                        // Outside the try block, so the enabled state is stored even when one of
                        // the effect calls throws.
                        EqualiActivity.settings.enabled = isChecked;
                    }
                };
                startActivity(new Intent(exoplayer.this, EqualiActivity.class));
            }

            // Opens the floating popup player when a file path is known and overlay permission is
            // granted; otherwise a toast explains why nothing happened. It follows the same
            // hand-off as resumeInBackground, but uses the playBack service and its playList call.
            @Override
            public void onPopupClicked() {
                // Drawer and bottom sheet clicks update only Utils.playbackIndex, so the local
                // index is refreshed from it before being passed on.
                currentIndex = Utils.playbackIndex;

                if (mediaPath == null) {
                    Toast.makeText(exoplayer.this, "Popup not supported for this video", Toast.LENGTH_SHORT).show();
                } else {
                    if (Permission.hasOverlayPermission(exoplayer.this)) {
                        playBack pb = new playBack(exoplayer.this);
                        Intent svc = new Intent(exoplayer.this, playBack.class);
                        // A running popup service takes the new list without the activity closing;
                        // a new start passes the position and then closes the activity.
                        if (isServiceRunning(playBack.class, exoplayer.this)) {
                            pb.playList(currentIndex, mediaList);
                            Utils.pendingMedia = mediaList;
                        } else {
                            if (fromPlaylist)
                                svc.putExtra("pos", currentIndex);
                            else if (mediaPath == null) {
                                svc.putExtra("pos", -1);
                                svc.putExtra("uri", mediaUri.toString());
                            } else {
                                svc.putExtra("pos", listIndex);
                            }
                            Utils.pendingMedia = mediaList;
                            svc.putExtra("seek", true);
                            svc.putExtra("timetoseek", playerView.getCurrentPos());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                exoplayer.this.startForegroundService(svc);
                            } else {
                                exoplayer.this.startService(svc);
                            }
                            exoplayer.this.finish();
                        }
                    } else {
                        Permission.showPermissionToast(exoplayer.this);
                    }
                }
            }

            @Override
            public void onExtraClicked() {
            }

            // Opens the speed and pitch dialog starting from the controller's current values; the
            // snap flag from the dialog is not used.
            @Override
            public void onSpeedClicked() {
                final ExoVideoPlaybackControlView controller = playerView.getController();
                new PlaybackParameterDialog(controller.getPlaybackSpeed(), controller.getPlaybackPitch(), false, exoplayer.this, new PlaybackParameterDialog.Callback() {
                    @Override
                    public void onPlaybackParameterChanged(float speed, float pitch, boolean snap) {
                        controller.setPlaybackParameters(speed, pitch);
                    }
                });
            }

            // Toggles the "backgroundFlag" preference. Turning it off only stores false. Turning
            // it on also hands playback to BackgroundPlay at once, as resumeInBackground does, and
            // closes the activity when the service had to be started.
            @SuppressLint("WrongConstant")
            @Override
            public void onBackgroundPlayClicked() {
                currentIndex = Utils.playbackIndex;

                if (mediaPath == null) {
                    Toast.makeText(exoplayer.this, "Background play not supported for this video", Toast.LENGTH_SHORT).show();
                } else {
                    if (prefs.getBoolean("backgroundFlag", false)) {
                        prefsEditor.putBoolean("backgroundFlag", false);
                        prefsEditor.commit();
                    } else {
                        prefsEditor.putBoolean("backgroundFlag", true);
                        prefsEditor.commit();
                        BackgroundPlay backgroundPlay = new BackgroundPlay(exoplayer.this);
                        Intent svc = new Intent(exoplayer.this, BackgroundPlay.class);
                        if (isServiceRunning(BackgroundPlay.class, exoplayer.this)) {
                            backgroundPlay.playAt(currentIndex, mediaList);
                            Utils.pendingMedia = mediaList;
                        } else {
                            if (fromPlaylist) {
                                svc.putExtra("pos", currentIndex);
                            } else {
                                if (mediaPath == null) {
                                    svc.putExtra("pos", -1);
                                    svc.putExtra("uri", mediaUri.toString());
                                } else {
                                    svc.putExtra("pos", listIndex);
                                }
                            }
                            Utils.pendingMedia = mediaList;
                            svc.putExtra("seek", true);
                            svc.putExtra("timetoseek", playerView.getCurrentPos());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                exoplayer.this.startForegroundService(svc);
                            } else {
                                exoplayer.this.startService(svc);
                            }
                            exoplayer.this.finish();
                        }
                    }
                }
            }

            // Both list modes first copy Utils.playbackIndex into their own index, because list
            // clicks change only that static value. Without a list, a toast is shown.
            @Override
            public void onPreviousClicked() {
                if (fromPlaylist) {
                    currentIndex = Utils.playbackIndex;
                    playPrevious();
                } else {
                    if (mediaPath != null) {
                        listIndex = Utils.playbackIndex;
                        playPreviousInList();
                    } else {
                        Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Landscape opens the side drawer and portrait shows a BottomSheetDialog; both list
            // Utils.recentMedia. Outside the in-app list, a known file path is required first.
            @SuppressLint("WrongConstant")
            @Override
            public void onPlaylistClicked() {
                if (fromPlaylist) {
                    final int currentOrient = getResources().getConfiguration().orientation;
                    if (currentOrient == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    } else if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                        // A new sheet is created on each click; its contents come from
                        // Utils.recentMedia when setupDialog runs.
                        BottomSheetDialog bottomSheet = new BottomSheetDialog();
                        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                    }
                } else {
                    if (mediaPath == null) {
                        Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                    } else {
                        final int currentOrient = getResources().getConfiguration().orientation;
                        if (currentOrient == Configuration.ORIENTATION_LANDSCAPE) {
                            if (!drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.START)) {
                                drawerLayout.openDrawer(Gravity.START);
                            }
                        } else if (currentOrient == Configuration.ORIENTATION_PORTRAIT) {
                            BottomSheetDialog bottomSheet = new BottomSheetDialog();
                            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                        }
                    }
                }
            }

            // Uses the same index refresh as onPreviousClicked. Without a list, it compares the
            // two halves of the view's time text instead.
            @Override
            public void onNextClicked() {
                if (fromPlaylist) {
                    currentIndex = Utils.playbackIndex;
                    playNext();
                } else {
                    if (mediaPath != null) {
                        listIndex = Utils.playbackIndex;
                        playNextInList();
                    } else {
                        // getTimeText is split at the "/" into the current position and the
                        // total, for example "3/10" gives "3" and "10". When both parts are equal,
                        // the last item has been reached and the screen closes. Otherwise a toast
                        // is shown.
                        String timeText = Utils.activeVideoView.getTimeText();
                        int slash = timeText.indexOf("/");
                        String firstPart = timeText.substring(0, slash);
                        String lastPart = timeText.substring(slash + 1, timeText.length());
                        if (firstPart.equals(lastPart)) {
                            exoplayer.this.finish();
                        } else {
                            Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // Cycles the view's resize mode through a fixed order: 0 goes to 4, 4 to 1, 1 to 2, 2
            // to 3 and 3 back to 0, so five clicks starting from 0 give 4, 1, 2, 3, 0. Any other
            // current value leaves the mode unchanged.
            @SuppressLint("WrongConstant")
            @Override
            public void onResizeClicked() {

                switch (SuperAspectRatioFrameLayout.getResizeMode()) {
                    case 0:
                        playerView.setResizeMode(4);
                        break;

                    case 1:
                        playerView.setResizeMode(2);
                        break;

                    case 2:
                        playerView.setResizeMode(3);
                        break;

                    case 3:
                        playerView.setResizeMode(0);
                        break;

                    case 4:
                        playerView.setResizeMode(1);
                        break;
                }
            }

            // Called when the view reports the player is being left; it repeats the
            // resumeInBackground hand-off inline and does nothing while "backgroundFlag" is off.
            @Override
            public void onLeavePlayer() {
                if (prefs.getBoolean("backgroundFlag", false)) {
                    BackgroundPlay backgroundPlay = new BackgroundPlay(exoplayer.this);
                    Intent svc = new Intent(exoplayer.this, BackgroundPlay.class);
                    if (isServiceRunning(BackgroundPlay.class, exoplayer.this)) {
                        backgroundPlay.playAt(currentIndex, mediaList);
                        Utils.pendingMedia = mediaList;
                    } else {
                        if (fromPlaylist) {
                            svc.putExtra("pos", currentIndex);
                        } else {
                            if (mediaPath == null) {
                                svc.putExtra("pos", -1);
                                svc.putExtra("uri", mediaUri.toString());
                            } else {
                                svc.putExtra("pos", listIndex);
                            }
                        }
                        Utils.pendingMedia = mediaList;
                        svc.putExtra("seek", true);
                        svc.putExtra("timetoseek", playerView.getCurrentPos());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            exoplayer.this.startForegroundService(svc);
                            exoplayer.this.finish();
                        } else {
                            exoplayer.this.startService(svc);
                            exoplayer.this.finish();
                        }
                    }
                }
            }
        });

        // Link mode plays the "url" extra as given and returns early. None of the list or path
        // handling below applies; background play resumes the link as a bare URI.
        if (getIntent().getBooleanExtra("link", false)) {
            mediaPath = null;
            mediaUri = Uri.parse(getIntent().getStringExtra("url"));
            SimpleMediaSource source = new SimpleMediaSource(getIntent().getStringExtra("url"));
            // The link is shown as a long toast and also used as the display name.
            Toast.makeText(getApplicationContext(), getIntent().getStringExtra("url"), Toast.LENGTH_LONG).show();
            source.setDisplayName(getIntent().getStringExtra("url"));
            playerView.play(source);
            return;
        } else {
            // Two intent forms are handled here. An "_videoPosition" other than -1 selects the
            // in-app list. Otherwise only the flag, seek data and an optional "uri" are read,
            // which is the form the services send back. Passing -1 explicitly counts the same as
            // leaving the extra out.
            if (getIntent().getExtras() != null) {
                if (getIntent().getIntExtra("_videoPosition", -1) != -1) {
                    currentIndex = getIntent().getIntExtra("_videoPosition", 0);
                    fromPlaylist = getIntent().getBooleanExtra("flag", false);
                    seekOnStart = getIntent().getBooleanExtra("seek", false);
                    seekPosition = getIntent().getLongExtra("timetoseek", 0);

                    // The list is taken by reference, not copied, so it is the same object the
                    // drawer adapter and the bottom sheet display.
                    mediaList = Utils.recentMedia;
                    Utils.playbackIndex = currentIndex;

                    playlistView = findViewById(R.id.drawerRecyclerView);
                    playlistView.setLayoutManager(new LinearLayoutManager(this));
                    // A click plays the chosen item directly on the shared view and records its
                    // position only in Utils.playbackIndex.
                    playlistAdapter = new VideosListAdapternew(this, false, mediaList, new VideosListAdapternew.VLACallbacks() {
                        @Override
                        public void onItemClicked(int position, ArrayList<Media> medialist) {

                            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(medialist.get(position).getPath()))));
                            source.setDisplayName(medialist.get(position).getName());
                            Utils.playbackIndex = position;
                            Utils.activeVideoView.play(source);
                        }
                    });
                    mediaList = Utils.recentMedia;
                    playlistAdapter.notifyDataSetChanged();
                    playlistView.setAdapter(playlistAdapter);
                } else {
                    fromPlaylist = getIntent().getBooleanExtra("flag", false);
                    seekOnStart = getIntent().getBooleanExtra("seek", false);
                    seekPosition = getIntent().getLongExtra("timetoseek", 0);
                    final Bundle extras = getIntent().getExtras();
                    // "uri" is present when playback was handed back without a file path. It is
                    // compared below with the same extra to decide whether to resume.
                    if (extras != null && extras.containsKey("uri")) {
                        mediaUri = Uri.parse(getIntent().getStringExtra("uri"));
                    }
                }
            }
        }

        // Playback starts only on a fresh create; when the activity is recreated with a saved
        // bundle, this whole block is skipped.
        if (savedInstanceState == null) {

            // mediaPath is set here too, so path-dependent actions such as popup and background play
            // work for in-app lists.
            if (fromPlaylist) {
                // currentIndex must lie within Utils.recentMedia; the item's path becomes
                // mediaPath and the file to play.
                mediaPath = mediaList.get(currentIndex).getPath();
                currentFile = new File(mediaList.get(currentIndex).getPath());
                if (currentFile.exists()) {
                    // The retriever is opened on the item's path before playback and kept in the
                    // mmr field until onDestroy releases it.
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(mediaList.get(currentIndex).getPath());
                    ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // Both connectivity branches play the same local file the same way. The
                    // network state does not change the outcome. A device without mobile data or
                    // Wi-Fi has no NetworkInfo for that type.
                    NetworkInfo mobile = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if ((mobile == null || mobile.getState() != NetworkInfo.State.CONNECTED) &&
                            (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED)) {
                        SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                        source.setDisplayName(mediaList.get(currentIndex).getName());
                        // A hand-back from a service resumes at its saved position; otherwise the
                        // item starts from the beginning.
                        if (seekOnStart) {
                            playerView.playWithPosition(source, seekPosition);
                        } else {
                            playerView.play(source);
                        }
                        try {
                            saveRecentFile(mediaList.get(currentIndex));
                        } catch (Exception e) {
                            Log.d("history", e.toString());
                        }
                    } else {
                        SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                        source.setDisplayName(mediaList.get(currentIndex).getName());
                        if (seekOnStart) {
                            playerView.playWithPosition(source, seekPosition);
                        } else {
                            playerView.play(source);
                        }
                        try {
                            saveRecentFile(mediaList.get(currentIndex));
                        } catch (Exception e) {
                            Log.d("history", e.toString());
                        }
                    }
                } else {
                    // A missing file closes the player after a short toast, so nothing is played.
                    Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // Opening a video outside the in-app list stops any running BackgroundPlay service
                // first.
                Intent svc = new Intent(this, BackgroundPlay.class);
                if (isServiceRunning(BackgroundPlay.class, this)) {
                    stopService(svc);
                }
                // A null "uri" extra means the video was opened through the intent data; a
                // non-null one means a service handed the URI back.
                String backUri = getIntent().getStringExtra("uri");
                // String.valueOf returns "null" rather than throwing when mediaUri was never set.
                String uri = String.valueOf(mediaUri);
                if (backUri == null) {
                    // When the popup service is running, it is stopped, and its view is released,
                    // stopped and removed from the window at once. The Utils popup fields are then
                    // cleared so the next popup starts from an empty state.
                    Intent popupSvc = new Intent(this, playBack.class);
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    if (isServiceRunning(playBack.class, this)) {
                        stopService(popupSvc);
                        if (Utils.floatingView != null) {
                            Utils.popupVideoView.releasePlayer();
                            Utils.popupVideoView.stopPlayer();
                            wm.removeViewImmediate(Utils.floatingView);
                            Utils.floatingView = null;
                            Utils.popupVideoView = null;
                            Utils.servicePlaying = false;
                            Utils.notificationViews = null;
                        }
                    }
                    // Replaces any earlier value with the intent data, the URI the activity was
                    // opened with.
                    mediaUri = getIntent().getData();
                    final Pattern pattern = Pattern.compile("(file:\\/\\/)(.*)");
                    final Matcher matcher = pattern.matcher(String.valueOf(mediaUri).replace("%20", " "));

                    if (matcher.matches()) {
                        currentFile = new File(matcher.group(2));
                        // No folder list for a file:// open, whatever path an earlier open left.
                        mediaPath = null;
                    } else {
                        // Non-file URIs are resolved to a path where RealPathUtil can do so. On
                        // null, a File built from the URI string is used only for its name.
                        mediaPath = RealPathUtil.getRealPath(this, mediaUri);
                        if (mediaPath != null) {
                            currentFile = new File(mediaPath);
                        } else {
                            currentFile = new File(mediaUri.toString());
                        }
                    }

                    // The folder passed to getVideosInFolder has the last segment of the parent
                    // path removed, so "/storage/emulated/0/Movies/clip.mp4" gives
                    // "/storage/emulated/0". The loop keeps the last entry whose path equals the
                    // file's absolute path. If none matches, listIndex keeps its earlier value,
                    // and the item at that index plays instead. The list must not be empty, since
                    // get(listIndex) follows.
                    if (mediaPath != null) {
                        String folderPath = currentFile.getParentFile().getAbsolutePath();
                        mediaList = Utils.getVideosInFolder(this, folderPath.substring(0, folderPath.lastIndexOf("/")));
                        for (int a = 0; a < mediaList.size(); a++) {
                            if (mediaList.get(a).getPath().equals(currentFile.getAbsolutePath())) {
                                listIndex = a;
                                Utils.playbackIndex = listIndex;
                            }
                        }
                        Utils.playbackIndex = listIndex;
                        Utils.recentMedia = mediaList;
                        // The file to play is taken from the list entry, not from the opened URI,
                        // so both match only when the loop above found it.
                        currentFile = new File(mediaList.get(listIndex).getPath());
                        playlistView = findViewById(R.id.drawerRecyclerView);
                        playlistView.setLayoutManager(new LinearLayoutManager(this));
                        playlistAdapter = new VideosListAdapternew(this, false, mediaList, new VideosListAdapternew.VLACallbacks() {
                            @Override
                            public void onItemClicked(int position, ArrayList<Media> mediaList) {
                                SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(mediaList.get(position).getPath()))));
                                source.setDisplayName(mediaList.get(position).getName());
                                Utils.playbackIndex = position;
                                Utils.activeVideoView.play(source);
                            }
                        });
                        mediaList = Utils.recentMedia;
                        playlistAdapter.notifyDataSetChanged();
                        playlistView.setAdapter(playlistAdapter);

                        // A missing file closes the player after a toast, as it does for the
                        // in-app list.
                        if (currentFile.exists()) {
                            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                            source.setDisplayName(mediaList.get(listIndex).getName());
                            playerView.play(source);
                        } else {
                            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // Path-less URIs are played through playWithUri from the start, after the
                        // view's path flag is set to true.
                        Utils.activeVideoView.setPathFlag(true);
                        SimpleMediaSource source = new SimpleMediaSource(String.valueOf(mediaUri));
                        source.setDisplayName(currentFile.getName());
                        playerView.playWithUri(source, mediaUri, 0);
                    }
                } else {
                    // uri was parsed from the same "uri" extra, so the two strings normally match,
                    // and playback resumes at seekPosition when "seek" was set.
                    if (backUri.equals(uri)) {
                        // The File is built only to take its last path segment as the display
                        // name.
                        final File file = new File(mediaUri.toString());
                        SimpleMediaSource source = new SimpleMediaSource(String.valueOf(mediaUri));
                        source.setDisplayName(file.getName());
                        if (seekOnStart) {
                            Utils.activeVideoView.playWithUri(source, mediaUri, seekPosition);
                        } else {
                            Utils.activeVideoView.playWithUri(source, mediaUri, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the item to the recent-files database only if it is not already there; success and
     * failure messages are only logged.
     */
    private void saveRecentFile(Media media) {
        dbHelper.saveMediaIfAbsent(media, new DatabaseHelper.DBSimpleCallbacks() {
            @Override
            public void onFailure(String message) {
                Log.d("RECENT FILES", message);
            }

            @Override
            public void onSuccess(String message) {
                Log.d("RECENT FILES", message);
            }
        });
    }

    /**
     * A single denial among the results closes the activity, and all granted starts the player
     * with the saved bundle. An empty result array, which Android gives when the request is
     * interrupted, shows a toast with the count 0 and leaves the activity open.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int permissionResult : grantResults) {
                        if (permissionResult == PackageManager.PERMISSION_DENIED) {
                            allGranted = false;
                        }
                    }
                    if (allGranted) {
                        initPlayer(savedState);
                    } else {
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Permissions Not Granted " + grantResults.length, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The player view is released after super.onDestroy; the retriever exists only if an in-app
     * list item was opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.releasePlayer();
        try {
            if (mmr != null) mmr.release();
        } catch (IOException e) {
            Log.d("mmr", e.toString());
        }
    }

    /**
     * Branches on the event's key code. Volume keys change STREAM_MUSIC by one step with no sound
     * or vibration and show the app's own volume bar; the back key closes or rotates the player.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // volumeState 1 marks an upward change for the hide runnable, and 2 marks a downward
            // one.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                volumeState = 1;
                if (volumeHandler == null) { // If we don't have a handler
                    // Set handler and runnable to hide volume bar
                    volumeHandler = new Handler();
                    volumeHandler.postDelayed(hideVolumeRunnable, 1000);
                }
                playerView.updateVolumeUi();
                playerView.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // The bar is set to the stream volume's fraction of its maximum: at volume 7 of 15
                // with a bar maximum of 100, it shows (int) 46.67, so 46. volumeLevel is then read
                // back from the bar as 0.46, the value the hide runnable compares.
                playerView.getVolumeProgress().setProgress((int) (playerView.getVolumeProgress().getMax() * ((float) playerView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) playerView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
                volumeLevel = (float) playerView.getVolumeProgress().getProgress() / (float) playerView.getVolumeProgress().getMax();
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                volumeState = 2;
                if (volumeHandler == null) { // If we don't have a handler
                    // Set handler and runnable to hide volume bar
                    volumeHandler = new Handler();
                    volumeHandler.postDelayed(hideVolumeRunnable, 1000);
                }
                playerView.updateVolumeUi();
                playerView.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                playerView.getVolumeProgress().setProgress((int) (playerView.getVolumeProgress().getMax() * ((float) playerView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) playerView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
                volumeLevel = (float) playerView.getVolumeProgress().getProgress() / (float) playerView.getVolumeProgress().getMax();
                return true;
            }
            // In portrait, the activity finishes and background play may take over; false leaves
            // the event to the system. In landscape, back first returns the view to portrait and
            // consumes the event.
            case KeyEvent.KEYCODE_BACK: {
                if (playerView.isPortrait()) {
                    finish();
                    resumeInBackground();
                    return false;
                } else {
                    playerView.switchToPortrait();
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Above Android 6.0 (M), playback resumes in onStart and pauses in onStop, so a visible but
     * inactive activity keeps playing; at or below M, onResume and onPause do this instead. Each
     * version uses only one of the two pairs.
     */
    @Override
    public void onStart() {
        super.onStart();

        equalizerShown = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            playerView.resumePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // While the equalizer screen is shown, playback is not paused even though this activity
        // stops.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !equalizerShown) {
            playerView.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        equalizerShown = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            playerView.resumePlayer();
        }
    }

    /**
     * Same rule as onStop, for Android 6.0 (M) and lower.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (!equalizerShown)
                playerView.pausePlayer();
        }
    }

    /**
     * Sheet that lists Utils.recentMedia in portrait. A tap plays the item on
     * Utils.activeVideoView and stores its position in Utils.playbackIndex, just like the
     * landscape drawer.
     */
    @SuppressLint("ValidFragment")
    public static class BottomSheetDialog extends BottomSheetDialogFragment {

        private RecyclerView recyclerView;
        private VideosListAdapternew playlistAdapter;
        private ArrayList<Media> mediaList = new ArrayList<>();

        /**
         * Fragments are recreated through a public no-argument constructor, so one must exist.
         */
        public BottomSheetDialog() {
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void setupDialog(final Dialog dialog, int style) {
            super.setupDialog(dialog, style);
            View contentView = View.inflate(getContext(), R.layout.model_bottom_sheet_layout, null);
            dialog.setContentView(contentView);

            recyclerView = contentView.findViewById(R.id.videos_list_rv_new);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Read when the dialog is built, so the sheet shows the list as it is at that moment.
            mediaList = Utils.recentMedia;
            playlistAdapter = new VideosListAdapternew(getActivity(), false, mediaList, new VideosListAdapternew.VLACallbacks() {

                @Override
                public void onItemClicked(int position, ArrayList<Media> mediaList) {
                    SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(mediaList.get(position).getPath()))));
                    source.setDisplayName(mediaList.get(position).getName());
                    Utils.playbackIndex = position;
                    Utils.activeVideoView.play(source);
                }
            });
            recyclerView.setAdapter(playlistAdapter);
        }

    }

    /**
     * Each slide lasts 500 ms and fillAfter keeps the view at its end offset. Visibility changes
     * right away, not when the animation ends; this one moves the view up by its own height.
     */
    public void slideToTop(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the view down by its own height and marks it GONE at once.
     */
    public void slideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Moves the view left by its own width and leaves it VISIBLE.
     */
    @SuppressLint("WrongConstant")
    public void slideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, -view.getWidth(), 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void slideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, view.getWidth(), 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Routes touches from the player view: gestures found by the detector are passed to
     * Utils.activeVideoView, and isScrolling records whether a scroll is under way so its end can
     * be reported once the finger lifts.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Set from the second half of the onScroll result and cleared on ACTION_UP once
         * onScrollEnd has been called.
         */
        private boolean isScrolling;


        private void onGestureEnd() {
            Utils.activeVideoView.onScrollEnd();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return Utils.activeVideoView.onDoubleTap(e);
        }


        /**
         * Logs only in debug builds of the view and returns the base class result.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (ExoVideoView.DEBUG) {
                Log.d("exo", "onDown() called with: e = [" + e + "]");
            }
            return super.onDown(e);
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            String result = Utils.activeVideoView.onScroll(e1, e2, distanceX, distanceY);
            Boolean returnBool = false;
            // The result is either "<handled>" or "<handled>,<scrolling>"
            if (result.length() > 5) {
                returnBool = Boolean.valueOf(result.substring(0, result.indexOf(",")));
                isScrolling = Boolean.valueOf(result.substring(result.indexOf(",") + 1, result.length()));
            } else {
                returnBool = Boolean.valueOf(result);
            }
            return returnBool;
        }

        /**
         * The first confirmed single tap also dismisses the gesture hint for good by saving
         * "gestLay"; the tap is then forwarded to the view.
         */
        @SuppressLint("WrongConstant")
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureLayout.getVisibility() == View.VISIBLE) {
                gestureLayout.setVisibility(View.GONE);
                prefsEditor.putBoolean("gestLay", true);
                prefsEditor.commit();
            }
            Utils.activeVideoView.forwardTouchEvent(e);
            return true;
        }

        /**
         * Returns true for every event, so the view itself never receives the raw touch; the
         * detector and handleControllerTouch get each event instead.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            Utils.activeVideoView.handleControllerTouch(event);

            // The scroll end is reported once per gesture, only when the finger lifts after a
            // scroll.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isScrolling) {
                    isScrolling = false;
                    onGestureEnd();
                }
            }
            return true;
        }
    }

    /**
     * Advances within the in-app list and wraps past the end: with three items, index 2 goes to 3
     * and then to 0. The list must not be empty. A missing file closes the player; otherwise the
     * item plays from the start and is added to the recent files.
     */
    private void playNext() {
        currentIndex++;
        Utils.playbackIndex = currentIndex;
        if (currentIndex >= mediaList.size()) {
            currentIndex = 0;
        }
        Utils.playbackIndex = currentIndex;
        File file = new File(mediaList.get(currentIndex).getPath());
        if (file.exists()) {
            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            source.setDisplayName(mediaList.get(currentIndex).getName());
            playerView.play(source);
            try {
                saveRecentFile(mediaList.get(currentIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Same steps as playNext, but for the folder list, using listIndex.
     */
    @SuppressLint("WrongConstant")
    private void playNextInList() {
        listIndex++;
        if (listIndex >= mediaList.size()) {
            listIndex = 0;
        }
        Utils.playbackIndex = listIndex;
        File file = new File(mediaList.get(listIndex).getPath());
        if (file.exists()) {
            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            source.setDisplayName(mediaList.get(listIndex).getName());
            playerView.play(source);
            try {
                saveRecentFile(mediaList.get(listIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Steps back in the in-app list and wraps below zero: with three items, index 0 goes to -1 and
     * then to 2. The list must not be empty.
     */
    @SuppressLint("WrongConstant")
    private void playPrevious() {
        currentIndex--;
        Utils.playbackIndex = currentIndex;
        if (currentIndex < 0) {
            currentIndex = mediaList.size() - 1;
        }
        Utils.playbackIndex = currentIndex;
        File file = new File(mediaList.get(currentIndex).getPath());

        if (file.exists()) {
            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            source.setDisplayName(mediaList.get(currentIndex).getName());
            playerView.play(source);
            try {
                saveRecentFile(mediaList.get(currentIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Same steps as playPrevious, for the folder list, using listIndex.
     */
    @SuppressLint("WrongConstant")
    private void playPreviousInList() {
        listIndex--;
        if (listIndex < 0) {
            listIndex = mediaList.size() - 1;
        }
        Utils.playbackIndex = listIndex;
        File file = new File(mediaList.get(listIndex).getPath());
        if (file.exists()) {
            SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            source.setDisplayName(mediaList.get(listIndex).getName());
            playerView.play(source);
            try {
                saveRecentFile(mediaList.get(listIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * volumeLevel is the bar's fraction from 0 to 1; volumeFloor and volumeCeiling hold the level
     * seen at the last runnable check while raising or lowering, so the runnable can tell whether
     * the volume moved during the last second.
     */
    float volumeLevel = 0, volumeFloor = 0.0f, volumeCeiling = 1.0f;
    /**
     * Set when the equalizer opens and cleared in onStart and onResume; while true, the pause
     * calls in onStop and onPause are skipped.
     */
    private Boolean equalizerShown = false;

    /**
     * 0 means idle, 1 raising, 2 lowering; the volume key handler sets it and the hide runnable
     * reads and resets it.
     */
    private int volumeState = 0;
    private Handler volumeHandler; // Handler to handle process
    private Runnable hideVolumeRunnable = new Runnable() { // Listener to hide volume bar
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            // The repost happens before the checks, so each stopping branch below must remove it
            // again. Setting volumeHandler to null lets the next key press create a new handler
            // and start the cycle again.
            volumeHandler.postDelayed(this, 1000); // Delay this runnable 1 second
            // State 0 stops the cycle and fades out the volume bar over 200 ms after a 200 ms
            // delay.
            if (volumeState == 0) { // If current volume state is 0
                volumeHandler.removeCallbacks(hideVolumeRunnable);
                volumeHandler = null;
                volumeLevel = volumeFloor = 0.0f;
                volumeCeiling = 1.0f;
                volumeState = 0;
                if (playerView.volumeLayout.getVisibility() == View.VISIBLE) {
                    playBack.animateView(playerView.volumeLayout,
                            playBack.Type.SCALE_AND_ALPHA, false, 200, 200, null);
                }
            } else if (volumeState == 1) { // If current volume state is 1
                // While raising, the bar stays as long as the level went up since the last check.
                // For example, level 0.5 against floor 0 moves the floor to 0.5 and keeps running;
                // one second with no further press finds 0.5 not above 0.5, so the bar hides.
                if (volumeLevel > volumeFloor) { // If current volume if greater than volume floor
                    // Raise the floor to the current level and reset ceiling to 1.0
                    volumeFloor = volumeLevel;
                    volumeCeiling = 1.0f;
                } else { // Otherwise remove this runnable and reset volume information
                    volumeHandler.removeCallbacks(hideVolumeRunnable);
                    volumeHandler = null;
                    volumeFloor = volumeLevel = 0.0f;
                    volumeCeiling = 1.0f;
                    volumeState = 0;
                    if (playerView.volumeLayout.getVisibility() == View.VISIBLE) {
                        playBack.animateView(playerView.volumeLayout,
                                playBack.Type.SCALE_AND_ALPHA, false, 200, 200, null);
                    }
                }
            } else if (volumeState == 2) { // If the current volume state is 2
                // Lowering mirrors raising: the ceiling follows the level down, and the bar hides
                // once a check finds the level no lower than the ceiling.
                if (volumeLevel < volumeCeiling) { // If the volume level is lower than ceiling
                    // Lower the ceiling to the current level and reset floor to 0.0
                    volumeCeiling = volumeLevel;
                    volumeFloor = 0.0f;
                } else { // Otherwise remove runnable and reset volume information
                    volumeHandler.removeCallbacks(hideVolumeRunnable);
                    volumeHandler = null;
                    volumeFloor = volumeLevel = 0.0f;
                    volumeCeiling = 1.0f;
                    volumeState = 0;
                    if (playerView.volumeLayout.getVisibility() == View.VISIBLE) {
                        playBack.animateView(playerView.volumeLayout,
                                playBack.Type.SCALE_AND_ALPHA, false, 200, 200, null);
                    }
                }
            }
        }
    };

}
