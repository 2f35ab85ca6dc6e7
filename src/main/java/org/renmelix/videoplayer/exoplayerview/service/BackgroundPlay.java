/*
 * Keeps a video playing in a foreground Android service after the player screen is left, and shows
 * a custom notification with play/pause, previous, next, close and content buttons. onStartCommand
 * registers a receiver for the notification's broadcasts and calls startPlayback. startPlayback
 * inflates a player view, builds the notification, enters the foreground and plays either a single
 * URI (index -1) or an entry of Utils.pendingMedia. The state is shared through static fields in
 * Utils, which the static updatePlayPauseIcon and the one-second NotificationUpdater read and
 * write. Tapping the content or the popup button opens the exoplayer activity with the current
 * index and time, then stops the service.
 */
package org.renmelix.videoplayer.exoplayerview.service;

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
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.exoplayer2.Player;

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

public class BackgroundPlay extends Service {
    /**
     * Each action string is used both in the IntentFilter registered in onStartCommand and in the
     * PendingIntents made by the two notification builders, so the buttons and the receiver always
     * agree.
     */
    private static final String BACKG_CLOSE = "com.ui.downvid.player.Backgroung.CLOSE";
    private static final String BACKG_CLICK = "com.ui.downvid.player.Backgroung.CLICK";
    private static final String BACKG_PLAY_PAUSE = "com.ui.downvid.player.Backgroung.PLAY_PAUSE";
    private static final String BACKG_NEXT = "com.ui.downvid.player.Backgroung.NEXT";
    private static final String BACKG_PREVIOUS = "com.ui.downvid.player.Backgroung.PREVIOUS";

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * These two fields are static so that the static updatePlayPauseIcon can reach them. Each new
     * instance overwrites them, in onCreate and in buildNotification.
     */
    private static NotificationManager notificationManager;
    private static Notification.Builder notificationBuilder;
    private View playerView;
    private ExoVideoView videoView;
    private DatabaseHelper dbHelper;
    private BroadcastReceiver actionReceiver;
    private RemoteViews remoteViews;
    /**
     * A Handler made with no arguments binds to the looper of the thread that creates it, so
     * NotificationUpdater runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable progressRunnable = new NotificationUpdater();
    /**
     * This is the index into mediaList, or -1 in single-file mode. It mirrors Utils.playbackIndex,
     * and the actions copy that shared index back into this field before stepping.
     */
    private int currentPosition;
    private File mediaFile;
    /**
     * This comes from the "seek" extra. When it is true, startPlayback starts from seekTime
     * through prepareAndPlay instead of calling play.
     */
    private Boolean seekEnabled = false;
    /**
     * This holds the ended state seen on the previous updater tick, so the end of one item is
     * acted on only once.
     */
    private boolean endHandled = false;
    private long seekTime = 0;
    /**
     * This is set only when the "pos" extra is -1. Otherwise it stays null, or keeps the value
     * from an earlier start.
     */
    private Uri mediaUri = null;
    /**
     * startPlayback, playNext and playPrevious point this at the same list object as
     * Utils.pendingMedia, and playAt points it at its argument.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * This only logs. The service instance the system runs is made through the no-argument
     * constructor below.
     */
    public BackgroundPlay(Context context) {
        Log.i("HERE", "here I am!");
    }

    public BackgroundPlay() {

    }

    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    @Override
    public void onCreate() {

        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running while the screen is off. The lock is released
        // only in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "renmelix:background");
        wakeLock.acquire();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null, so the service is driven only by start intents and
        // broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All of this runs on every start command, so a second start first unregisters the
        // receiver and removes the updater of the first one.
        dbHelper = new DatabaseHelper(this);
        if (actionReceiver != null) unregisterReceiver(actionReceiver);
        actionReceiver = new ActionReceiver();
        // The PendingIntents in the notification broadcast exactly these actions.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(BACKG_CLOSE);
        actionFilter.addAction(BACKG_CLICK);
        actionFilter.addAction(BACKG_PLAY_PAUSE);
        actionFilter.addAction(BACKG_NEXT);
        actionFilter.addAction(BACKG_PREVIOUS);
        registerReceiver(actionReceiver, actionFilter);

        // startPlayback runs before the updater is posted. That way the first tick, one second
        // later, finds Utils.notificationViews and notificationBuilder already set.
        startPlayback(intent);

        handler.removeCallbacks(progressRunnable);
        // NotificationUpdater posts itself to the handler field. After this swap, every later tick
        // goes to the new Handler.
        handler = new Handler();
        handler.postDelayed(progressRunnable, 1000);

        // With START_NOT_STICKY the system does not restart the service after killing it.
        // startPlayback therefore never has to deal with a redelivered null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The whole cleanup runs only when both this instance's view and the shared
        // Utils.floatingView are set. That includes the wake lock release, the updater removal and
        // the receiver unregistering.
        if (playerView != null && Utils.floatingView != null) {
            wakeLock.release();
            videoView.stopPlayer();
            videoView.releasePlayer();


            playerView = null;
            Utils.floatingView = null;
            Utils.backgroundVideoView = null;
            Utils.servicePlaying = false;
            Utils.notificationViews = null;
            // The shared index goes back to 0, not to -1, after the service ends.
            Utils.playbackIndex = 0;
            // This id must match the one passed to startForeground and every notify call, or the
            // notification would stay up.
            notificationManager.cancel(90831500);

            handler.removeCallbacks(progressRunnable);
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Configuration changes are ignored. The player view is not inflated again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @SuppressLint("RtlHardcoded")
    private void startPlayback(Intent intent) {
        // If there are no extras, currentPosition, mediaList, mediaUri and seekEnabled keep their
        // values from an earlier start.
        if (intent.getExtras() != null) {
            // A "pos" of -1 selects single-file mode, and only then is the "uri" extra read.
            if (intent.getIntExtra("pos", 0) == -1) {
                mediaUri = Uri.parse(intent.getStringExtra("uri"));
            }
            currentPosition = intent.getIntExtra("pos", 0);
            // This assigns the reference, so later changes to Utils.pendingMedia are seen through
            // mediaList too.
            mediaList = Utils.pendingMedia;
            Utils.playbackIndex = currentPosition;
            seekEnabled = intent.getBooleanExtra("seek", false);
        }

        // A second start replaces the player view, so the old one lets go of its player first.
        if (videoView != null) videoView.releasePlayer();
        // The view is inflated with no parent. Here it is only stored in Utils.floatingView and
        // used to reach the video view.
        playerView= LayoutInflater.from(this).
                inflate(R.layout.activity_popup, null, false);
        videoView = playerView.findViewById(R.id.videoView);
        Utils.backgroundVideoView = videoView;
        Utils.floatingView = playerView;

        // This routes the control buttons of the inflated player to PlayerCallbacks in this
        // service.
        videoView.setExoPlayerCallbacks(new PlayerCallbacks());


        // From Android O the channel must exist before startForeground, because the builder names
        // it by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        buildNotification();
        // buildNotification must run first, because startForeground builds from
        // notificationBuilder, the field it sets.
        startForeground(90831500, notificationBuilder.build());

        // servicePlaying is set to true here. updatePlayPauseIcon reads it as the play/pause state
        // and flips it on each call.
        Utils.servicePlaying = true;

        // This is the index set from the "pos" extra, or the index left by an earlier start when
        // there were no extras.
        if (Utils.playbackIndex == -1) {

            mediaFile = new File(String.valueOf(mediaUri));
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(mediaUri));
            simpleMediaSource.setDisplayName(mediaFile.getName());
            if (seekEnabled) {
                if (intent.getExtras() != null) {
                    // When the extra is absent the seek time is 0. When there are no extras at
                    // all, the previous seekTime is kept.
                    seekTime = intent.getLongExtra("timetoseek", 0);
                }
                videoView.prepareAndPlay(simpleMediaSource, true, seekTime);
            } else {
                videoView.play(simpleMediaSource);
            }

            // The single-file notification is filled again here: the file name, an empty subtitle
            // and a thumbnail made from the URI.
            updateCoverNotification();

            // In single-file mode currentPosition is -1, so the history entry is made from the URI.
            // The catch keeps a failure from stopping playback.
            try {
                Media media = new Media();
                media.setPath(String.valueOf(mediaUri));
                addRecentFile(media);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("history", e.toString());
            }


        } else {

            // Playlist mode needs currentPosition to be a valid index into Utils.pendingMedia.
            // This get has no range check.
            mediaFile = new File(mediaList.get(currentPosition).getPath());

            // When the file is missing, nothing plays and no history entry is written, but the
            // notification built above stays up.
            if (mediaFile.exists()) {

                SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));

                simpleMediaSource.setDisplayName(mediaList.get(currentPosition).getTitle());

                if (seekEnabled) {
                    if (intent.getExtras() != null) {
                        seekTime = intent.getLongExtra("timetoseek", 0);
                    }
                    videoView.prepareAndPlay(simpleMediaSource, true, seekTime);
                } else {
                    videoView.play(simpleMediaSource);
                }

                addRecentFile(mediaList.get(currentPosition));

            }
        }

    }

    private void addRecentFile(Media item) {
        // DatabaseHelper decides whether the item is new. RecentFilesCallback only logs the
        // result.
        dbHelper.saveMediaIfAbsent(item, new RecentFilesCallback());
    }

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

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app_name string, and IMPORTANCE_LOW is the level it is created
            // at.
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), "MyBackService",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("WrongConstant")
    private Notification.Builder buildPlaylistNotification() {
        // RemoteViews inflates its layout in another process, by package name. This literal must
        // name the package that holds R.layout.player_popup_notification.
        remoteViews = new RemoteViews("syncmedia.hdplayer.videoplayer", R.layout.player_popup_notification);
        remoteViews.setTextViewText(R.id.notificationSongName, mediaList.get(currentPosition).getTitle());
        remoteViews.setTextViewText(R.id.notificationArtist, mediaList.get(currentPosition).getSubtitle(mediaList.get(currentPosition).getPath()));
        // The thumbnail is built on this thread from the file path, each time the notification is
        // built.
        remoteViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(currentPosition).getPath(),MediaStore.Video.Thumbnails.MINI_KIND));


        Intent playPauseIntent = new Intent(BACKG_PLAY_PAUSE);
        // All five PendingIntents share one request code, yet they stay distinct because their
        // actions differ. FLAG_UPDATE_CURRENT reuses an existing match.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 90831500, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationPlayPause, playPausePendingIntent);

        Intent closeIntent = new Intent(BACKG_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 90831500, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationStop, closePendingIntent);


        Intent clickIntent = new Intent(BACKG_CLICK);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, 90831500, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationContent, clickPendingIntent);


        Intent nextIntent = new Intent(BACKG_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 90831500, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, nextPendingIntent);

        Intent prevIntent = new Intent(BACKG_PREVIOUS);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 90831500, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous, prevPendingIntent);


        // This same RemoteViews object is set as the builder's content. Edits made through
        // Utils.notificationViews show up on the next notify, once the builder is rebuilt.
        Utils.notificationViews = remoteViews;

        // From Android O this builder uses the channel id made in createNotificationChannel, which
        // is the app_name string. The two must stay equal.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, getString(R.string.app_name)) : new Notification.Builder(this))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(remoteViews);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Priority takes effect only below Android O. From O, the channel's importance is used
            // instead.
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        return builder;
    }

    @SuppressLint("WrongConstant")
    private Notification.Builder buildSingleNotification() {
        remoteViews = new RemoteViews("syncmedia.hdplayer.videoplayer", R.layout.player_popup_notification);
        // This local File shadows the mediaFile field. It is used here only for the display name.
        File mediaFile = new File(String.valueOf(mediaUri));
        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(mediaUri),
                MediaStore.Video.Thumbnails.MINI_KIND);
        remoteViews.setTextViewText(R.id.notificationSongName, mediaFile.getName());
        remoteViews.setTextViewText(R.id.notificationArtist, "");
        remoteViews.setImageViewBitmap(R.id.notificationCover, bitmap);

        Intent playPauseIntent = new Intent(BACKG_PLAY_PAUSE);
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this, 90831500, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationPlayPause, playPausePendingIntent);

        Intent closeIntent = new Intent(BACKG_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 90831500, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationStop, closePendingIntent);


        Intent clickIntent = new Intent(BACKG_CLICK);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, 90831500, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notificationContent, clickPendingIntent);


        // Next and previous are wired here too. In single-file mode the receiver answers them with
        // a "No song" toast.
        Intent nextIntent = new Intent(BACKG_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 90831500, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, nextPendingIntent);

        Intent prevIntent = new Intent(BACKG_PREVIOUS);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 90831500, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous, prevPendingIntent);

        Utils.notificationViews = remoteViews;

        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, getString(R.string.app_name)) : new Notification.Builder(this))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(remoteViews);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        return builder;
    }

    private void playNext() {
        // The index wraps past the end. For example, with a size of 3, position 2 becomes 3 and
        // then 0. With an empty list the position becomes 0 and the get below throws.
        currentPosition++;
        mediaList = Utils.pendingMedia;
        currentPosition = (currentPosition >= mediaList.size()) ? 0 : currentPosition;
        Utils.playbackIndex = currentPosition;

        // Utils.playbackIndex equals currentPosition at this point, so both name the same entry.
        final File mediaFile = new File(mediaList.get(Utils.playbackIndex).getPath());

        if (mediaFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));
            simpleMediaSource.setDisplayName(mediaList.get(currentPosition).getTitle());
            videoView.play(simpleMediaSource);
            refreshNotification();
            try {
                addRecentFile(mediaList.get(currentPosition));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        } else {

            // The index has already moved, so the next press steps past the missing file.
            Toast.makeText(BackgroundPlay.this, "File not found.", Toast.LENGTH_SHORT).show();
        }
    }

    private void playPrevious() {
        currentPosition--;
        // The shared index briefly holds the unwrapped value, for example -1, until it is set
        // again below.
        Utils.playbackIndex = currentPosition;
        mediaList = Utils.pendingMedia;
        // The index wraps below zero. For example, with a size of 3, position 0 becomes -1 and
        // then 2.
        currentPosition = (currentPosition < 0) ? mediaList.size() - 1 : currentPosition;
        Utils.playbackIndex = currentPosition;

        final File mediaFile = new File(mediaList.get(Utils.playbackIndex).getPath());

        if (mediaFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));


            simpleMediaSource.setDisplayName(mediaList.get(currentPosition).getTitle());

            videoView.play(simpleMediaSource);
            refreshNotification();
            try {
                addRecentFile(mediaList.get(currentPosition));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        } else {
            Toast.makeText(BackgroundPlay.this, "File not found.", Toast.LENGTH_SHORT).show();
        }

    }

    private void buildNotification() {
        // An index of -1 picks the single-file layout, which takes its text from mediaUri. Any
        // other index reads from mediaList.
        notificationBuilder = (Utils.playbackIndex == -1) ? buildSingleNotification()
                : buildPlaylistNotification();
    }

    /**
     * This is static and works on the fields left by the latest instance. Utils.notificationViews
     * and notificationBuilder must be non-null when it is called.
     */
    public static void updatePlayPauseIcon() {


        // A true value (it was playing, now paused) shows the play icon and turns the flag to
        // false. A false value shows the pause icon and turns it back to true.
        if (Utils.servicePlaying) {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_play_arrow_white_36dp);
            Utils.servicePlaying = false;
        } else {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_pause_white_36dp);
            Utils.servicePlaying = true;
        }
        // Rebuilding from the builder picks up the icon change, because the builder holds the
        // shared RemoteViews.
        notificationManager.notify(90831500, notificationBuilder.build());


    }

    @SuppressLint("WrongConstant")
    public Intent createReturnIntent(Context context) {
        Intent returnIntent;
        if (Utils.playbackIndex == -1) {
            returnIntent = new Intent(context, exoplayer.class);
            returnIntent.putExtra("_videoPosition", -1);
            returnIntent.putExtra("flag", false);
            // The current position is passed with "seek" set to true, so the activity resumes from
            // the point where background play was.
            returnIntent.putExtra("timetoseek", Utils.backgroundVideoView.getCurrentPos());
            returnIntent.putExtra("seek", true);
            returnIntent.putExtra("uri", mediaUri.toString());
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read and write URI grants are attached so the activity can open the URI passed
            // in "uri".
            returnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            returnIntent = new Intent(context, exoplayer.class);
            returnIntent.putExtra("_videoPosition", Utils.playbackIndex);
            returnIntent.putExtra("flag", true);
            returnIntent.putExtra("timetoseek", Utils.backgroundVideoView.getCurrentPos());
            returnIntent.putExtra("seek", true);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The activity is handed the current playlist by copying the reference into
        // Utils.recentMedia.
        Utils.recentMedia = Utils.pendingMedia;
        return returnIntent;
    }

    /**
     * This reads this instance's mediaList and currentPosition, so it needs a valid playlist
     * index. It is not used in single-file mode.
     */
    public void refreshNotification() {
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, mediaList.get(currentPosition).getTitle());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, mediaList.get(currentPosition).getSubtitle(mediaList.get(currentPosition).getPath()));
        Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(currentPosition).getPath(),MediaStore.Video.Thumbnails.MINI_KIND));
        notificationManager.notify(90831500, notificationBuilder.build());
    }

    /**
     * This plays an entry of the given list. It does not touch Utils.pendingMedia, so a later next
     * or previous reloads that shared list instead. A missing file does nothing.
     */
    public void playAt(int position, ArrayList<Media> mediaList) {

        this.currentPosition = position;
        this.mediaList = mediaList;
        Utils.playbackIndex = currentPosition;

        mediaFile = new File(this.mediaList.get(Utils.playbackIndex).getPath());

        if (mediaFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));
            simpleMediaSource.setDisplayName(this.mediaList.get(currentPosition).getTitle());
            // Playback goes through the shared Utils.backgroundVideoView, which startPlayback set
            // to this instance's video view.
            Utils.backgroundVideoView.play(simpleMediaSource);
            refreshNotification();

            try {
                addRecentFile(this.mediaList.get(currentPosition));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("history", e.toString());
            }


        }
    }

    public void updateCoverNotification() {


        File mediaFile = new File(String.valueOf(mediaUri));
        Bitmap bitmap = null;
        if (mediaUri != null) {
            // The thumbnail comes from the URI when there is one. Otherwise the line below falls
            // back to the thumbnail of the playlist entry at Utils.playbackIndex.
            bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(mediaUri),
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, mediaFile.getName());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, "");
        Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, (mediaUri != null)
                ? bitmap
                : mediaList.get(Utils.playbackIndex).getThumbnail());
        notificationManager.notify(90831500, notificationBuilder.build());
    }

    /**
     * Both outcomes are only logged under the same tag. A failed save does not affect playback.
     */
    class RecentFilesCallback implements DatabaseHelper.DBSimpleCallbacks {

        @Override
        public void onSuccess(String message) {
            Log.d("RECENT FILES", message);
        }

        @Override
        public void onFailure(String message) {
            Log.d("RECENT FILES", message);
        }
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter admits only the five actions above, so the action here is one of them.
            if (action.equals(BACKG_CLOSE)) {
                // Stopping goes through stopService, which leads to onDestroy and its cleanup.
                if (isServiceRunning(BackgroundPlay.class, context)) {
                    Intent serviceIntent = new Intent(context, BackgroundPlay.class);
                    context.stopService(serviceIntent);
                }
            } else if (action.equals(BACKG_PLAY_PAUSE)) {
                // onDestroy clears this shared view, so a late broadcast after a stop is ignored.
                if (Utils.backgroundVideoView != null) {
                    Utils.backgroundVideoView.togglePlayback();
                    updatePlayPauseIcon();
                }
            } else if (action.equals(BACKG_CLICK)) {
                // The activity is opened before the service stops, because stopping clears
                // Utils.backgroundVideoView, which createReturnIntent reads.
                Intent activityIntent = createReturnIntent(context);
                startActivity(activityIntent);
                stopService(new Intent(context, BackgroundPlay.class));
            } else if (action.equals(BACKG_NEXT)) {
                if (Utils.playbackIndex != -1) {
                    // The local index is first synced from the shared one, because playAt or
                    // another path may have changed Utils.playbackIndex.
                    currentPosition = Utils.playbackIndex;
                    playNext();
                } else {
                    Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals(BACKG_PREVIOUS)) {
                if (Utils.playbackIndex != -1) {
                    currentPosition = Utils.playbackIndex;
                    playPrevious();
                } else {
                    Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class NotificationUpdater implements Runnable {
        @Override
        public void run() {
            // The next tick is posted before any of the body runs, so an exception below does not
            // stop the one-second loop. Only onDestroy removes this runnable for good, and only
            // when its guard holds.
            handler.postDelayed(this, 1000);

            if (Utils.backgroundVideoView != null) {
                // The time text is written into the subtitle field. The subtitle set by
                // refreshNotification is therefore replaced on the next tick.
                String time = Utils.backgroundVideoView.getTimeText();
                Utils.notificationViews.setTextViewText(R.id.notificationArtist, time);
                notificationManager.notify(90831500, notificationBuilder.build());

                // Playback counts as finished once the player reports its end. Only the first tick
                // that sees it acts, so single-file mode (index -1) shows the toast once.
                boolean ended = Utils.backgroundVideoView.getPlayer() != null
                        && Utils.backgroundVideoView.getPlayer().getPlaybackState() == Player.STATE_ENDED;
                if (ended && !endHandled) {
                    if (Utils.playbackIndex != -1) {
                        currentPosition = Utils.playbackIndex;
                        playNext();
                    } else {
                        Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                    }
                }
                // For example, ticks that see false, true, true act only on the second one. Once
                // playNext starts a new item, the state leaves ENDED and the flag resets.
                endHandled = ended;
            }
        }
    }

    /**
     * These are the button callbacks of the inflated control view. Only play/pause, popup, extra,
     * previous and next do anything here.
     */
    class PlayerCallbacks implements ExoVideoPlaybackControlView.playerCallbacks {
        @SuppressLint("WrongConstant")
        @Override
        public void onPlayerActionClicked() {

            // The toggle and the icon flip go together, so Utils.servicePlaying follows the
            // player's state.
            Utils.backgroundVideoView.togglePlayback();
            updatePlayPauseIcon();
        }

        @Override
        public void onEqualizerClicked() {

        }

        @Override
        public void onPopupClicked() {
            // The same order as BACKG_CLICK applies: the return intent is built while
            // Utils.backgroundVideoView is still set.
            Intent activityIntent = createReturnIntent(BackgroundPlay.this);
            startActivity(activityIntent);
            stopService(new Intent(getApplicationContext(), BackgroundPlay.class));
        }

        @Override
        public void onExtraClicked() {

            // This stops background play without reopening the activity.
            stopService(new Intent(getApplicationContext(), BackgroundPlay.class));
        }

        @Override
        public void onSpeedClicked() {

        }

        @Override
        public void onBackgroundPlayClicked() {

        }

        @Override
        public void onPreviousClicked() {
            // Previous works only in playlist mode, after syncing the local index from the shared
            // one.
            if (Utils.playbackIndex != -1) {
                currentPosition = Utils.playbackIndex;
                playPrevious();
            } else {
                Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPlaylistClicked() {

        }

        @Override
        public void onNextClicked() {
            // Next works only in playlist mode, after syncing the local index from the shared one.
            if (Utils.playbackIndex != -1) {
                currentPosition = Utils.playbackIndex;
                playNext();
            } else {
                Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResizeClicked() {

        }

        @Override
        public void onLeavePlayer() {

        }
    }
}
