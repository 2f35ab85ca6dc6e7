/*
 * Runs a floating video player as a started foreground service. onStartCommand calls
 * startPlayback, which inflates the popup layout, adds it as an overlay window, builds a custom
 * notification and enters the foreground. It then plays either a single URI (when
 * Utils.playbackIndex is -1) or one entry of the shared media list. Notification buttons send
 * broadcasts to PopupActionReceiver, and the popup's control view calls PlaybackControlListener;
 * both reach the same playNext, playPrevious and togglePlayPause. State is shared through static
 * Utils fields and a static notification builder and manager, so onCreate and startPlayback must
 * run before any of these handlers or the one-second NotificationTicker.
 */
package org.renmelix.videoplayer.exoplayerview.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.io.File;
import java.util.ArrayList;

import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayer;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;
import org.renmelix.videoplayer.exoplayerview.ui.SimpleMediaSource;
import org.renmelix.videoplayer.exoplayerview.utils.DatabaseHelper;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;

import syncmedia.hdplayer.videoplayer.R;

public class playBack extends Service {

    /**
     * One id is used for startForeground, every notify, the final cancel and the request code of
     * every PendingIntent, so each repost replaces the shown notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 9083150;

    /**
     * These action strings only act as identifiers: the receiver tells them apart with equals, so
     * no two constants may share a value.
     */
    private static final String CLOSE = "com.ui.downvid.player.PopupVideoPlayer.CLOSE";
    private static final String CLICK = "com.ui.downvid.player.PopupVideoPlayer.CLICK";
    private static final String PLAY_PAUSE = "com.ui.downvid.player.PopupVideoPlayer.PLAY_PAUSE";

    /**
     * Next and previous broadcasts are acted on only in list mode; in URI mode the receiver shows
     * a toast instead.
     */
    private static final String NEXT = "com.ui.downvid.player.Backgroung.NEXT";
    private static final String PREVIOUS = "com.ui.downvid.player.Backgroung.PREVIOUS";

    /**
     * Current popup size in pixels. loadDefaultDimensions, loadDimensions and resizePopup set it,
     * and onDown copies the window's real size into it so onScroll clamps with the size actually
     * on screen.
     */
    private float popupWidth;
    private float popupHeight;

    /**
     * Obtained once in onCreate; every addView, updateViewLayout and removeViewImmediate goes
     * through it.
     */
    private WindowManager windowManager;
    /**
     * Root of the inflated popup layout; a non-null value marks that a popup window is currently
     * added.
     */
    private View popupView;
    /**
     * The same params object is mutated and passed again to updateViewLayout on every move and
     * resize.
     */
    private WindowManager.LayoutParams popupParams;

    /**
     * Player inside the popup, also published as Utils.popupVideoView for the static and receiver
     * paths.
     */
    private ExoVideoView videoView;
    private GestureDetector gestureDetector;
    /**
     * Display size in pixels, reread on configuration change and during two-finger resizing; it
     * bounds every clamp.
     */
    private float screenWidth, screenHeight;

    /**
     * Static so that the static togglePlayPause can rebuild and repost; updateNotification and
     * onCreate must have set them before any repost.
     */
    private static Notification.Builder notificationBuilder;
    private static NotificationManager notificationManager;

    /**
     * Minimums come from a dimension resource with a 16:9 height; maximums equal the screen size.
     */
    private float minimumWidth, minimumHeight;
    private float maximumWidth, maximumHeight;
    /**
     * Selects the next size step of onResizeClicked, cycling 0, 1, 2, then back to 0.
     */
    private int sizePreset = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * The RemoteViews most recently built; the same object is stored in Utils.notificationViews
     * and set as builder content, so edits through either reach the next build().
     */
    private RemoteViews notificationViews;

    /**
     * Position in mediaList; in URI mode it holds -1, copied from the pos extra.
     */
    private File currentFile;
    private int currentIndex;
    /**
     * Replaced on every start command after its pending ticks are removed, so only one ticker
     * chain is active.
     */
    private Handler handler = new Handler();
    private Runnable notificationTicker = new NotificationTicker();
    /**
     * When true, playback starts at seekPosition, which keeps its earlier value if the intent
     * carries no extras.
     */
    private Boolean seekOnStart = false;
    private long seekPosition = 0;
    /**
     * Set only when the start intent's pos extra is -1; otherwise it keeps whatever an earlier
     * start stored.
     */
    private Uri currentUri = null;
    /**
     * Refers to the same list object as Utils.pendingMedia after each assignment, not to a copy.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Created anew in every onStartCommand before startPlayback, which needs it for addToHistory.
     */
    private DatabaseHelper databaseHelper;
    /**
     * A partial wake lock is acquired in onCreate with no timeout and held until onDestroy
     * releases it.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    /**
     * The platform instantiates services through this no-argument constructor.
     */
    public playBack()
    {

    }

    /**
     * Only writes a log line; it keeps no reference to the given context.
     */
    public playBack(Context context)
    {
        Log.i("HERE","here I am!");
    }

    /**
     * Returning null means the service cannot be bound; it is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Height for a 16:9 frame: a width of 320 gives 320 / 1.777… = 180.
     */
    private float aspectHeight(final float width) {
        final float ASPECT_RATIO = 16 / 9f; // It should be constant for popup
        return width / ASPECT_RATIO;
    }

    /**
     * Stores the new size both in the window params and in popupWidth/popupHeight, so later drags
     * clamp against it. Example: width 480 with MATCH_PARENT gives height 270. Does nothing before
     * startPlayback has created the player.
     */
    private void resizePopup(int width, int height) {
        if (videoView == null) {
            return;
        }

        // A height of -1 means: derive it from the width
        height = height == WindowManager.LayoutParams.MATCH_PARENT ? (int) aspectHeight(width) : height;

        popupParams.width = width;
        popupParams.height = height;
        popupWidth = width;
        popupHeight = height;

        // Valid only while popupView is attached, which startPlayback ensures through addView.
        windowManager.updateViewLayout(popupView, popupParams);
    }

    /**
     * Reads the start extras, rebuilds the popup window centered on screen, posts the foreground
     * notification, then picks URI or list mode from Utils.playbackIndex and starts playback.
     */
    @SuppressLint({"RtlHardcoded", "NewApi"})
    private void startPlayback(Intent intent)
    {
        // Without extras, currentIndex, mediaList and seekOnStart keep their values from the
        // previous start.
        if (intent.getExtras() != null) {
            if (intent.getIntExtra("pos", 0) == -1)
                currentUri = Uri.parse(intent.getStringExtra("uri"));
            currentIndex = intent.getIntExtra("pos", 0);
            // Assigns the shared list object itself, so later changes to Utils.pendingMedia are
            // seen here too.
            mediaList = Utils.pendingMedia;
            // Utils.playbackIndex is updated only when the intent carries extras. Without extras,
            // the mode check below reads whatever value an earlier caller left there.
            Utils.playbackIndex = currentIndex; // SAVE GLOBAL
            // Read here, but the seek time itself is read later, inside the chosen mode branch.
            seekOnStart = intent.getBooleanExtra("seek", false);
        }

        // A second start replaces the popup: the old window goes and its player is released.
        if (popupView != null) {
            videoView.releasePlayer();
            windowManager.removeViewImmediate(popupView);
        }
        // Inflated with no parent; size and placement come from popupParams instead of the
        // layout's root params.
        popupView = LayoutInflater.from(this).inflate(R.layout.activity_popup, null, false);
        videoView = popupView.findViewById(R.id.videoView);
        Utils.popupVideoView = videoView; // SAVE GLOBAL
        Utils.floatingView = popupView;
        videoView.setExoPlayerCallbacks(new PlaybackControlListener());
        // Must come before the params below, which read popupWidth and the screen size it loads.
        loadDefaultDimensions();

        // Overlay window type by API level: TYPE_PRIORITY_PHONE up to API 25,
        // TYPE_APPLICATION_OVERLAY from API 26. FLAG_NOT_FOCUSABLE keeps key input with the window
        // underneath.
        popupParams = new WindowManager.LayoutParams(
                (int) popupWidth,
                (int) aspectHeight(popupWidth),
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                        ? WindowManager.LayoutParams.TYPE_PRIORITY_PHONE
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which the
        // centering math and every clamp assume.
        popupParams.gravity = Gravity.LEFT | Gravity.TOP;
        popupParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // Centering example: on a 1080x1920 screen a 640x360 popup gets x = 540 - 320 = 220 and y
        // = 960 - 180 = 780.
        int centerY = (int) ((screenHeight / 2f) - (popupHeight / 2f));
        popupParams.x = (int) ((screenWidth / 2f) - (popupWidth / 2f));
        popupParams.y = centerY;
        // One object serves both roles: as touch listener it feeds each event to the detector, and
        // as gesture listener it receives the detector's callbacks.
        MySimpleOnGestureListener listener = new MySimpleOnGestureListener();
        gestureDetector = new GestureDetector(this, listener);
        videoView.setOnTouchListener(listener);

        // The window must be added before any updateViewLayout call from resizing or dragging.
        windowManager.addView(popupView, popupParams);
        // On Android O and later, the channel must exist before the notification built by
        // updateNotification is posted by startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();
        // Builds notificationBuilder and sets Utils.notificationViews; startForeground below and
        // every later repost depend on both.
        updateNotification();
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        // Marks the player as playing, so the first togglePlayPause switches the icon to play.
        Utils.servicePlaying = true;

        // Mode is chosen from the global index, not from currentIndex.
        if(Utils.playbackIndex == -1) {
            // The File is used only for its name: the text after the last slash, so
            // "/storage/clip.mp4" shows as "clip.mp4".
            currentFile = new File(String.valueOf(currentUri));
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(currentUri));
            simpleMediaSource.setDisplayName(currentFile.getName());
            if (seekOnStart) {
                // The seek time comes from the current intent only when it has extras; otherwise
                // the previous seekPosition is used.
                if (intent.getExtras() != null) seekPosition = intent.getLongExtra("timetoseek", 0);
                videoView.prepareAndPlay(simpleMediaSource, true, seekPosition);
            } else
                videoView.play(simpleMediaSource);
            // This overwrites the notification title and cover with the URI's file name and
            // thumbnail. It relies on updateNotification above having already set
            // Utils.notificationViews.
            updateThumbnail();
            try {

                // In URI mode currentIndex is -1, so the history entry is made from the URI. Any
                // failure is caught and logged so playback still starts.
                Media media = new Media();
                media.setPath(String.valueOf(currentUri));
                addToHistory(media);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.d("history", throwable.toString());
            }
        }
        else {


            // currentIndex must be a valid index into mediaList; an out-of-range value throws
            // IndexOutOfBoundsException here. When the file is missing, the popup and notification
            // stay up with no source.
            currentFile = new File(mediaList.get(currentIndex).getPath());
            if (currentFile.exists()) {
                SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                simpleMediaSource.setDisplayName(mediaList.get(currentIndex).getTitle());
                if (seekOnStart) {
                    // Same seek rule as URI mode: without extras the previous seekPosition is
                    // used.
                    if (intent.getExtras() != null)
                        seekPosition = intent.getLongExtra("timetoseek", 0);
                    videoView.prepareAndPlay(simpleMediaSource, true, seekPosition);
                } else
                    videoView.play(simpleMediaSource);
                try {

                    // A history failure is caught and logged, so it cannot stop playback.
                    addToHistory(mediaList.get(currentIndex));

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Log.d("history", throwable.toString());
                }

            }
        }

    }

    /**
     * Shows (enterOrExit true) or hides a view with the chosen animation. If the view is already
     * visible on enter, or already hidden on exit, any running animation is cancelled, the end
     * state is set at once and onEndAction runs immediately. Otherwise the view is made visible
     * and the type picks the animator; an unknown type leaves it visible with no end action.
     */
    public static void animateView(final View view, Type type, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        if (view.getVisibility() == View.VISIBLE && enterOrExit) {
            // Clearing the listener before cancel keeps a cancelled animation's end callback,
            // which would set GONE, from firing.
            view.animate().setListener(null).cancel();
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            if (onEndAction != null) onEndAction.run();
            return;
        }
        if ((view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) && !enterOrExit) {
            view.animate().setListener(null).cancel();
            view.setVisibility(View.GONE);
            view.setAlpha(0f);
            if (onEndAction != null) onEndAction.run();
            return;
        }
        view.animate().setListener(null).cancel();
        view.setVisibility(View.VISIBLE);

        switch (type) {
            case ALPHA:
                fadeAnimate(view, enterOrExit, duration, delay, onEndAction);
                return;
            case LIGHT_SCALE_AND_ALPHA:
                scaleFadeAnimate(view, enterOrExit, duration, delay, onEndAction);
                return;
            case SCALE_AND_ALPHA:
                scaleAnimate(view, enterOrExit, duration, delay, onEndAction);
                return;
            case LIGHT_SLIDE_AND_ALPHA:
                slideFadeAnimate(view, enterOrExit, duration, delay, onEndAction);
                return;
            case SLIDE_AND_ALPHA:
                slideAnimate(view, enterOrExit, duration, delay, onEndAction);
                return;
            default:
                return;
        }
    }

    /**
     * Alpha-only shortcut with no end action; onTouch uses it to fade the popup view out after
     * scaling.
     */
    public static void fadeView(View view, boolean enterOrExit, long duration, long delay) {
        animateView(view, Type.ALPHA, enterOrExit, duration, delay, null);
    }

    /**
     * Enter animates alpha to 1 from the current alpha; exit animates to 0 and only then sets
     * GONE, so the view stays laid out during the fade.
     */
    private static void fadeAnimate(final View view, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        if (enterOrExit) {
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(1f).setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        } else {
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(0f).setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        }
    }

    /**
     * Delegates to saveMediaIfAbsent with a callback that only logs. databaseHelper must already
     * exist, which onStartCommand ensures before startPlayback.
     */
    private void addToHistory(Media media) {

        databaseHelper.saveMediaIfAbsent(media, new RecentFilesCallback());


    }

    /**
     * Scans every running service the system reports and matches by fully qualified class name;
     * the CLOSE handler uses it so stopService is sent only when this service is listed.
     */
    @SuppressLint("WrongConstant")
    private boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * Same as loadDefaultDimensions but with the width resources passed in; the resize presets use
     * it to switch between size steps.
     */
    private void loadDimensions(int popupDefaultWidth, int popupMinimumWidth) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        popupWidth = getResources().getDimension(popupDefaultWidth);
        popupHeight = aspectHeight(popupWidth);
        minimumWidth = getResources().getDimension(popupMinimumWidth);
        minimumHeight = aspectHeight(minimumWidth);
        maximumWidth = screenWidth;
        maximumHeight = screenHeight;
    }

    /**
     * Small scale step between 0.95 and 1. Alpha is set to 1 first, so an exit always fades from
     * fully opaque.
     */
    private static void scaleFadeAnimate(final View view, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        view.setAlpha(1f);
        if (enterOrExit) {
            view.setScaleX(.95f);
            view.setScaleY(.95f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(0f)
                    .scaleX(.95f)
                    .scaleY(.95f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        }
    }

    /**
     * Keeps the window on screen using its current params. Right and bottom limits are applied
     * before left and top, so a popup larger than the screen ends at 0. Example: screen width
     * 1080, width 640 and x 600 give x 440; width 1200 gives -120, which then becomes 0.
     */
    private void clampPosition() {
        if (popupParams.x > screenWidth - popupParams.width) {
            popupParams.x = (int) (screenWidth - popupParams.width);
        }
        if (popupParams.x < 0) {
            popupParams.x = 0;
        }
        if (popupParams.y > screenHeight - popupParams.height) {
            popupParams.y = (int) (screenHeight - popupParams.height);
        }
        if (popupParams.y < 0) {
            popupParams.y = 0;
        }
    }

    /**
     * Slides by half the view height; integer division rounds, so a height of 301 gives an offset
     * of -150.
     */
    private static void slideFadeAnimate(final View view, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        if (enterOrExit) {
            view.setTranslationY(-view.getHeight() / 2);
            view.setAlpha(0f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        } else {
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(0f)
                    .translationY(-view.getHeight() / 2)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        }
    }

    /**
     * Larger scale step between 0.8 and 1, with alpha animated together with the scale.
     */
    private static void scaleAnimate(final View view, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        if (enterOrExit) {
            view.setScaleX(.8f);
            view.setScaleY(.8f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(0f)
                    .scaleX(.8f)
                    .scaleY(.8f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        }
    }

    /**
     * Slides by the full view height, from above on enter and upward on exit.
     */
    private static void slideAnimate(final View view, boolean enterOrExit, long duration, long delay, final Runnable onEndAction) {
        if (enterOrExit) {
            view.setTranslationY(-view.getHeight());
            view.setAlpha(0f);
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        } else {
            view.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .alpha(0f)
                    .translationY(-view.getHeight())
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            if (onEndAction != null) onEndAction.run();
                        }
                    }).start();
        }
    }

    /**
     * Low importance applies to the notifications posted in this channel. Creating a channel whose
     * id already exists does not add a second one, so calling this on every start is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app name. It must match the id passed to Notification.Builder
            // in both notification builders, or the notification has no channel on O and later.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), "MyBackService", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * List-mode notification: title, subtitle and cover come from mediaList at currentIndex, so
     * this needs a valid index. All five PendingIntents share one request code but carry different
     * actions, and since PendingIntent matching compares the action, each button keeps its own
     * intent; FLAG_UPDATE_CURRENT refreshes an existing match.
     */
    @SuppressLint("WrongConstant")
    private Notification.Builder buildMediaNotification() {
        notificationViews = new RemoteViews("syncmedia.hdplayer.videoplayer", R.layout.player_popup_notification);

        notificationViews.setTextViewText(R.id.notificationSongName, mediaList.get(currentIndex).getTitle());
        notificationViews.setTextViewText(R.id.notificationArtist, mediaList.get(currentIndex).getSubtitle(mediaList.get(currentIndex).getPath()));
        notificationViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(currentIndex).getPath(), MediaStore.Images.Thumbnails.MINI_KIND));

        PendingIntent pauseButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationPlayPause, pauseButton);
        PendingIntent closeButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(CLOSE), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationStop, closeButton);
        PendingIntent clickButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(CLICK), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationContent, clickButton);

        PendingIntent nextButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.next, nextButton);
        PendingIntent previousButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.previous, previousButton);

        // Storing the views globally lets refreshNotification, togglePlayPause, updateThumbnail
        // and the ticker edit them and repost through the same builder.
        Utils.notificationViews = notificationViews;
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, getString(R.string.app_name)) : new Notification.Builder(this))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(notificationViews);

        // Priority only affects versions before O; from O onward the channel's importance decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.setPriority(Notification.PRIORITY_MAX);
        return builder;
    }

    /**
     * URI-mode notification: the title is the URI's file name, the artist line is empty and the
     * cover is a thumbnail made from the URI string; the buttons are wired exactly as in the
     * list-mode builder.
     */
    @SuppressLint("WrongConstant")
    private Notification.Builder buildUriNotification() {
        notificationViews = new RemoteViews("syncmedia.hdplayer.videoplayer", R.layout.player_popup_notification);

        File file = new File(String.valueOf(currentUri));
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(currentUri), MediaStore.Images.Thumbnails.MINI_KIND);

        notificationViews.setTextViewText(R.id.notificationSongName, file.getName());
        notificationViews.setTextViewText(R.id.notificationArtist, "");
        notificationViews.setImageViewBitmap(R.id.notificationCover, bitmap);

        PendingIntent pauseButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationPlayPause, pauseButton);
        PendingIntent closeButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(CLOSE), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationStop, closeButton);
        PendingIntent clickButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(CLICK), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notificationContent, clickButton);

        PendingIntent nextButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.next, nextButton);
        PendingIntent previousButton = PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.previous, previousButton);

        Utils.notificationViews = notificationViews;
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, getString(R.string.app_name)) : new Notification.Builder(this))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(notificationViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.setPriority(Notification.PRIORITY_HIGH);
        return builder;
    }

    /**
     * Advances with wrap-around: with 5 items, index 4 becomes 5 and then 0. The list is reread
     * first so the bound matches the current pending list; an empty list throws on get(0). A
     * missing file still leaves the index advanced, so the next press moves past it.
     */
    private void playNext() {
        currentIndex++;
        mediaList = Utils.pendingMedia; // UPDATE
        currentIndex = currentIndex >= mediaList.size() ? 0 : currentIndex;
        Utils.playbackIndex = currentIndex;
        File file = new File(mediaList.get(currentIndex).getPath());
        if (file.exists()) {
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            simpleMediaSource.setDisplayName(mediaList.get(currentIndex).getTitle());
            videoView.play(simpleMediaSource);
            // Needs the views from an earlier list-mode build; it only edits text and cover and
            // reposts.
            refreshNotification();

            try {
                addToHistory(mediaList.get(currentIndex));
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }

        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back with wrap-around: index 0 becomes -1 and then size - 1, so 5 items give 4. With
     * an empty list the index becomes -1 and get throws.
     */
    private void playPrevious() {
        currentIndex--;
        Utils.playbackIndex = currentIndex;
        mediaList = Utils.pendingMedia; // UPDATE
        currentIndex = currentIndex < 0 ? mediaList.size() - 1 : currentIndex;
        Utils.playbackIndex = currentIndex;
        File file = new File(mediaList.get(currentIndex).getPath());
        if (file.exists()) {
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            simpleMediaSource.setDisplayName(mediaList.get(currentIndex).getTitle());
            videoView.play(simpleMediaSource);
            refreshNotification();

            try {
                addToHistory(mediaList.get(currentIndex));
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the builder by the global index, so Utils.playbackIndex must be set before this runs.
     */
    private void updateNotification() {
        notificationBuilder = Utils.playbackIndex == -1 ? buildUriNotification() : buildMediaNotification();
    }

    /**
     * This is static so the receiver and callbacks can call it. It flips Utils.servicePlaying (true
     * while playing) and swaps the icon to match: play when paused, pause when playing. It then
     * re-posts the same id, which replaces the shown notification.
     */
    public static void togglePlayPause() {
        if (Utils.servicePlaying) {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_play_arrow_white_36dp);
            Utils.servicePlaying = false;
        } else {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_pause_white_36dp);
            Utils.servicePlaying = true;
        }
        // Requires onCreate and updateNotification to have run; both static fields are read here.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Reads the default width resources and recomputes screen size and all limits;
     * onConfigurationChanged and the two-finger resize call it so bounds follow rotation.
     */
    private void loadDefaultDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        popupWidth = getResources().getDimension(R.dimen.popup_default_width);
        popupHeight = aspectHeight(popupWidth);
        minimumWidth = getResources().getDimension(R.dimen.popup_minimum_width);
        minimumHeight = aspectHeight(minimumWidth);
        maximumWidth = screenWidth;
        maximumHeight = screenHeight;
    }

    /**
     * Builds the intent that reopens the full player at the popup's current position. URI mode
     * passes the URI and read/write grant flags; list mode passes the global index.
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller is a service or receiver context, not an
     * activity. Utils.popupVideoView must still be set when this runs.
     */
    @SuppressLint("WrongConstant")
    public Intent createReturnIntent(final Context context) {
        Intent intent = null;
        if(Utils.playbackIndex == -1) {
            intent = new Intent(context, exoplayer.class);
            intent.putExtra("_videoPosition", -1);
            intent.putExtra("flag", false);
            intent.putExtra("timetoseek", Utils.popupVideoView.getCurrentPos());
            intent.putExtra("seek", true);
            intent.putExtra("uri", currentUri.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else {
            intent = new Intent(context, exoplayer.class);
            intent.putExtra("_videoPosition", Utils.playbackIndex);
            intent.putExtra("flag", true);
            intent.putExtra("timetoseek", Utils.popupVideoView.getCurrentPos());
            intent.putExtra("seek", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Hands the current pending list over as the recent list for the activity that is about to
        // open.
        Utils.recentMedia = Utils.pendingMedia;
        return intent;
    }

    /**
     * List mode only: rewrites title, subtitle and cover on the shared views for currentIndex,
     * then reposts with the existing builder, whose content is those same views.
     */
    public void refreshNotification() {
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, mediaList.get(currentIndex).getTitle());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, mediaList.get(currentIndex).getSubtitle(mediaList.get(currentIndex).getPath()));
        Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(currentIndex).getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Public entry that switches to another list and index. It plays through Utils.popupVideoView,
     * so a popup must exist; a missing file is skipped without a message and without updating the
     * notification.
     */
    public void playList(int indexToPlay, ArrayList<Media> pendingMedia) {
        currentIndex = indexToPlay;
        mediaList = pendingMedia; // UPDATE
        Utils.playbackIndex = currentIndex;
        currentFile = new File(mediaList.get(currentIndex).getPath());
        if(currentFile.exists()) {
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
            simpleMediaSource.setDisplayName(mediaList.get(currentIndex).getTitle());
            Utils.popupVideoView.play(simpleMediaSource);
            refreshNotification();

            try {
                addToHistory(mediaList.get(currentIndex));
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
                Log.d("history",throwable.toString());
            }
        }
    }

    /**
     * Fills the notification from currentUri: the file name as title, an empty artist line, and a
     * thumbnail made from the URI string. With no URI, the cover falls back to the list entry at
     * Utils.playbackIndex.
     */
    public void updateThumbnail()
    {
        File file = new File(String.valueOf(currentUri));
        Bitmap bitmap = null;

        if(currentUri != null)
            bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(currentUri), MediaStore.Images.Thumbnails.MINI_KIND);
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, file.getName());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, "");

        if(currentUri != null)
            Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, bitmap);
        else
            Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, mediaList.get(Utils.playbackIndex).getThumbnail());

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Rotation swaps the screen size, so limits are reread, the height is rederived from the
     * current width and the window is pulled back on screen. Example: landscape 1920x1080 with
     * height 360 and y 1500 gives y = 1080 - 360 = 720.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        loadDefaultDimensions();
        resizePopup(popupParams.width, ViewGroup.LayoutParams.MATCH_PARENT);
        clampPosition();
    }

    /**
     * Gets the window, notification and power services, takes the wake lock and registers the
     * action receiver; every later step reads these fields.
     */
    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "popupplayer");
        wakeLock.acquire();

        actionReceiver = new PopupActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE);
        intentFilter.addAction(CLICK);
        intentFilter.addAction(PLAY_PAUSE);
        intentFilter.addAction(NEXT);
        intentFilter.addAction(PREVIOUS);
        // The receiver handles the notification buttons. Actions are plain strings, so the
        // notification builders' PendingIntents must use exactly these constants.
        registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Cleanup runs only when a popup exists. It stops the player, removes the window, clears the
     * shared globals, cancels the notification and the ticker, and unregisters the receiver; the
     * global index returns to 0, which is list mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupView != null && Utils.floatingView != null) {

            wakeLock.release();

            videoView.releasePlayer();
            videoView.stopPlayer();

            windowManager.removeViewImmediate(popupView);
            popupView = null;

            Utils.floatingView = null;

            Utils.popupVideoView = null;
            Utils.servicePlaying = false;
            Utils.notificationViews = null;
            Utils.playbackIndex = 0;

            notificationManager.cancel(NOTIFICATION_ID);
            handler.removeCallbacks(notificationTicker);

            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Each start rebuilds the popup through startPlayback and restarts the ticker, whose first
     * tick comes 1000 ms later. Pending ticks are removed from the old handler before it is
     * replaced; otherwise the old chain would keep running. START_NOT_STICKY means the system does
     * not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        databaseHelper = new DatabaseHelper(this);
        startPlayback(intent);

        handler.removeCallbacks(notificationTicker);
        handler = new Handler();
        handler.postDelayed(notificationTicker, 1000);

        return START_NOT_STICKY;
    }

    /**
     * Animation styles dispatched by animateView.
     */
    public enum Type {
        ALPHA,
        SCALE_AND_ALPHA,
        LIGHT_SCALE_AND_ALPHA,
        SLIDE_AND_ALPHA,
        LIGHT_SLIDE_AND_ALPHA
    }

    /**
     * Receives button presses from the popup's control view and routes them to the same playback
     * and notification methods the broadcast receiver uses.
     */
    class PlaybackControlListener implements ExoVideoPlaybackControlView.playerCallbacks
    {

        /**
         * Toggles the player first, then flips the global state and the notification icon, so the
         * two stay in step.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPlayerActionClicked() {

            Utils.popupVideoView.togglePlayback();
            playBack.togglePlayPause();
        }

        @Override
        public void onEqualizerClicked() {

        }

        /**
         * The return intent is built first, while Utils.popupVideoView is still set, because
         * onDestroy clears it after stopService.
         */
        @Override
        public void onPopupClicked() {
            playBack.this.startActivity(playBack.this.createReturnIntent(playBack.this));
            playBack.this.stopService(new Intent(playBack.this.getApplicationContext(), playBack.class));
        }

        /**
         * Closes the popup without reopening the full player.
         */
        @Override
        public void onExtraClicked() {
            playBack.this.stopService(new Intent(playBack.this.getApplicationContext(), playBack.class));
        }

        @Override
        public void onSpeedClicked() {

        }

        @Override
        public void onBackgroundPlayClicked() {

        }

        /**
         * -1 marks URI mode, which has no list to step through. Otherwise currentIndex is first
         * taken from the global index, since playList may have changed it.
         */
        @Override
        public void onPreviousClicked() {
            if(Utils.playbackIndex == -1) Toast.makeText(playBack.this, "No song", Toast.LENGTH_SHORT).show();
            else {
                currentIndex = Utils.playbackIndex;
                playBack.this.playPrevious();
            }
        }

        @Override
        public void onPlaylistClicked() {

        }

        @Override
        public void onNextClicked()
        {
            // Same mode check and index sync as onPreviousClicked, then moves forward.
            if(Utils.playbackIndex == -1) Toast.makeText(playBack.this, "No song", Toast.LENGTH_SHORT).show();
            else {
                currentIndex = Utils.playbackIndex;
                playBack.this.playNext();
            }
        }

        /**
         * Cycles through three size steps: preset 0 loads the first alternate widths, 1 the
         * second, and 2 the defaults again. The height is always derived at 16:9, and clamping
         * afterwards keeps a grown window on screen.
         */
        @Override
        public void onResizeClicked() {
            switch (sizePreset) {
                case 0: {
                    loadDimensions(R.dimen.popup_default_width1, R.dimen.popup_minimum_width1);
                    resizePopup((int) popupWidth, (int) aspectHeight(popupWidth));
                    clampPosition();
                    sizePreset = 1;
                    break;
                }
                case 1: {
                    loadDimensions(R.dimen.popup_default_width2, R.dimen.popup_minimum_width2);
                    resizePopup((int) popupWidth, (int) aspectHeight(popupWidth));
                    clampPosition();
                    sizePreset = 2;
                    break;
                }
                case 2: {
                    loadDimensions(R.dimen.popup_default_width, R.dimen.popup_minimum_width);
                    resizePopup((int) popupWidth, (int) aspectHeight(popupWidth));
                    clampPosition();
                    sizePreset = 0;
                    break;
                }
            }

        }

        @Override
        public void onLeavePlayer() {

        }
    }

    /**
     * Handles the notification buttons' broadcasts. Because it is registered at runtime, it
     * receives them only between onCreate and onDestroy.
     */
    class PopupActionReceiver extends BroadcastReceiver


    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // getAction() is assumed non-null, since only the five registered actions reach this
            // receiver.
            if (action.equals(CLOSE)) {
                if(isServiceRunning(playBack.class, context))
                 context.stopService(new Intent(context, playBack.class));
            } else if (action.equals(PLAY_PAUSE)) {
                // Play/pause is ignored once the player has been cleared.
                if (Utils.popupVideoView != null) {
                    Utils.popupVideoView.togglePlayback();
                    playBack.togglePlayPause();
                }
            } else if (action.equals(CLICK)) {
                // Same as tapping the popup button: reopen the full player at the current
                // position, then stop the service.
                context.startActivity(createReturnIntent(context));
                context.stopService(new Intent(context, playBack.class));
            } else if (action.equals(NEXT)) {
                if(Utils.playbackIndex == -1) Toast.makeText(playBack.this, "No song", Toast.LENGTH_SHORT).show();
                else {
                    currentIndex = Utils.playbackIndex;
                    playBack.this.playNext();
                }
            } else if (action.equals(PREVIOUS)) {
                if(Utils.playbackIndex == -1) Toast.makeText(playBack.this, "No song", Toast.LENGTH_SHORT).show();
                else {
                    currentIndex = Utils.playbackIndex;
                    playBack.this.playPrevious();
                }
            }
        }
    }

    /**
     * Updates the notification's second line with the player's time text once per second. It
     * reschedules itself before doing any work, so the chain continues until removeCallbacks in
     * onStartCommand or onDestroy stops it.
     */
    class NotificationTicker implements Runnable {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            if (Utils.popupVideoView != null) {
                // The artist line is reused to show the player's "position/duration" time text.
                Utils.notificationViews.setTextViewText(R.id.notificationArtist, Utils.popupVideoView.getTimeText());
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } else return;
        }
    }

    /**
     * Touch handling for the popup window: one-finger drags move it, confirmed single taps go to
     * the video view, and a two-pointer branch in onTouch sets the width from the distance between
     * the fingers.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Window position captured at each touch down; drag offsets are added to it.
         */
        private int startX;
        private int startY;

        private boolean isDragging;
        private boolean isScaling;

        /**
         * Captures the start position and the real window size, so onScroll measures from the down
         * point and clamps with the current size.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            startX = popupParams.x;
            startY = popupParams.y;
            popupWidth = popupParams.width;
            popupHeight = popupParams.height;
            return super.onDown(e);
        }

        /**
         * Uses the total raw movement since the initial event rather than the incremental
         * distances. Example: startX 220 and a finger moved from 300 to 450 gives 370; with screen
         * width 1080 and width 640 the limit is 440, so 370 is kept.
         */
        @Override
        public boolean onScroll(MotionEvent initialEvent, MotionEvent movingEvent, float distanceX, float distanceY) {
            isDragging = true;
            // Calculate new popup position
            float newPositionX = startX + (int) (movingEvent.getRawX() - initialEvent.getRawX());
            float newPositionY = startY + (int) (movingEvent.getRawY() - initialEvent.getRawY());
            // Limit popup to screen edges
            newPositionX = newPositionX > screenWidth - popupWidth ? (int) (screenWidth - popupWidth) : newPositionX < 0 ? 0 : newPositionX;
            newPositionY = newPositionY > screenHeight - popupHeight ? (int) (screenHeight - popupHeight) : newPositionY < 0 ? 0 : newPositionY;
            // Set the position
            popupParams.x = (int) newPositionX;
            popupParams.y = (int) newPositionY;
            windowManager.updateViewLayout(popupView, popupParams);
            return true;
        }

        /**
         * Forwards the tap to the video view's own handling; onTouch returns true, which stops the
         * view's onTouchEvent from being called, so taps reach it only this way.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            videoView.onTouchEvent(e);
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Every event goes to the detector first, so drag and tap callbacks run before the checks
         * below.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            if(videoView == null) return false;

            // The two-pointer branch runs only while isScaling is set and no drag is active.
            if (event.getAction() == MotionEvent.ACTION_MOVE && !isDragging && isScaling) {
                int pointerCount = event.getPointerCount();
                if (pointerCount == 2) {
                    float firstPointerX = event.getX(0);
                    float secondPointerX = event.getX(1);

                    // Width is the horizontal gap between the two fingers, and the left edge
                    // follows the leftmost finger: getRawX reads pointer 0, so when pointer 0 is
                    // on the right the gap is subtracted. Example: fingers at 200 and 700 give x
                    // 200, width 500 and height 281.
                    float pointerDistance = Math.abs(firstPointerX - secondPointerX);

                    if (firstPointerX > secondPointerX) {
                        popupParams.x = (int) (event.getRawX() - pointerDistance);
                    } else {
                        popupParams.x = (int) event.getRawX();
                    }

                    clampPosition();
                    // Refreshes the screen size before resizing; the resize then overwrites
                    // popupWidth with the new width, capped at the screen width.
                    loadDefaultDimensions();
                    resizePopup((int) Math.min(screenWidth, pointerDistance), WindowManager.LayoutParams.MATCH_PARENT);
                    return true;
                }
                return false;
            }

            // Lifting the finger ends any drag or scale; a finished scale also fades the touched
            // view out.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isDragging) isDragging = false;
                if (isScaling) {
                    isScaling = false;
                    fadeView(v, false, 100, 0);
                }
            }

            // The event is consumed here, so performClick is called to keep click semantics such
            // as accessibility handling.
            v.performClick();
            return true;
        }
    }

    /**
     * Only logs the result of the history save; success or failure does not change playback.
     */
    class RecentFilesCallback implements DatabaseHelper.DBSimpleCallbacks{

        @Override
        public void onFailure(String errorMessage) {

            Log.d("RECENT FILES", errorMessage);
        }

        @Override
        public void onSuccess(String message) {

            Log.d("RECENT FILES", message);
        }
    }
}
