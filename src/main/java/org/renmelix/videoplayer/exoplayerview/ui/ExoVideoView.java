/*
 * A FrameLayout that shows ExoPlayer video on a TextureView or SurfaceView inside an aspect-ratio
 * frame, with a playback controller, subtitles, a thumbnail cover and volume and brightness
 * overlays stacked above it. The constructor reads XML attributes, inflates the layout and adds
 * the surface. prepareAndPlay then creates the player through initPlayer if none exists, and
 * setPlayerInternal attaches the surface and ComponentListener to it. buildMediaSource chooses
 * DASH, HLS, SmoothStreaming or progressive loading from the URL's extension. Touch, scroll and
 * double-tap calls from outside change volume, window brightness, position and controller
 * visibility. The audio focus listener, pausePlayer and resumePlayer share resumePosition and
 * pausedByUser to pause and resume around focus changes.
 */
package org.renmelix.videoplayer.exoplayerview.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.HashMap;
import java.util.List;

import org.renmelix.videoplayer.exoplayerview.service.BackgroundPlay;
import org.renmelix.videoplayer.exoplayerview.service.playBack;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.renmelix.videoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;

import syncmedia.hdplayer.videoplayer.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ExoVideoView extends FrameLayout {

    /**
     * Every Log.d call guarded by this constant is skipped while it stays false.
     */
    public final static boolean DEBUG = false;
    /**
     * Set by every initPlayer call to the process-wide singleton meter. It stays null until the
     * first call, so createDataSourceFactory(true) passes null before then.
     */
    private static DefaultBandwidthMeter bandwidthMeter;
    public static boolean debugLogs;
    /**
     * The static fields below are shared by all instances: the most recently built player's audio
     * effects and the path flag. The overlays, hideCenterInfo and the audio manager are per view.
     */
    public AudioManager audioManager = null;
    public static BassBoost bassBoost = null;

    /**
     * Shown by onScroll while the right half is dragged and hidden again by onScrollEnd. The
     * brightness overlay below works the same way for the left half, and only one of the two is
     * visible at a time.
     */
    public RelativeLayout volumeLayout;
    public RelativeLayout brightnessLayout = null;
    /**
     * Handed to the controller as its centerInfo by the play methods. onScroll ignores drags while
     * it is visible.
     */
    public TextView centerInfoView = null;
    /**
     * Read from the hideCenterInfo attribute. When true, the center info stays gone, screenWidth
     * is never measured, touches do not toggle system UI and no preview URI is set. On full focus
     * loss the player is paused rather than stopped.
     */
    public boolean hideCenterInfo = false;
    public static Equalizer equalizer = null;
    public static boolean pathFlag = false;
    public static PresetReverb presetReverb = null;
    /**
     * Listens to whichever player is current; setPlayerInternal moves it from the old player to
     * the new one.
     */
    private final ComponentListener componentListener;
    /**
     * Covers the surface while there is no player and is hidden on the first rendered frame.
     */
    private final View shutter;
    /**
     * Shows the frame from loadThumbnail until the player is ready with playWhenReady set.
     */
    private final ImageView frameCover;
    /**
     * Inserted at index 0 of aspectRatioFrame, so it is drawn beneath every other child of that
     * frame.
     */
    private final View videoSurface;
    private final ExoVideoPlaybackControlView controller;
    private final SubtitleView subtitles;
    public static int highlightColor = Color.parseColor("#4CAF50");

    /**
     * Its aspect ratio follows the video size reported to ComponentListener.
     */
    private final SuperAspectRatioFrameLayout aspectRatioFrame;
    /**
     * Null until initPlayer runs and again after releasePlayer. Several public methods use it
     * without a null check.
     */
    private SimpleExoPlayer player;
    /**
     * Built once with the bandwidth meter attached. It is kept across releasePlayer and used by
     * buildMediaSource for all media and chunk loads.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Cleared by releasePlayer so that the next initPlayer builds a fresh selector.
     */
    private MappingTrackSelector trackSelector;
    private EventLogger eventLogger;
    private ImageView controlAnimationView;
    /**
     * Holds the latest animation of controlAnimationView. showAndAnimateControl ends a running one
     * before it starts another.
     */
    private ValueAnimator controlAnimator;
    /**
     * When false, touch and trackball events are not consumed, key events go to the FrameLayout,
     * and the controller has no player.
     */
    private boolean useController = true;
    /**
     * Set when pausePlayer finds playWhenReady already false. While it is set, resumePlayer does
     * nothing. It is cleared when pausePlayer pauses active playback.
     */
    private boolean pausedByUser = false;
    /**
     * Used only while playing. updateControllerState gives the controller a zero timeout in every
     * other state.
     */
    private int controllerShowTimeoutMs;
    private ProgressBar volumeProgress;
    private ProgressBar brightnessProgress;
    private ImageView volumeImage;
    private ImageView brightnessImage;
    /**
     * Created on the first initPlayer call, bound to the looper of the thread making that call.
     */
    private Handler handler;
    /**
     * Registered by requestAudioFocus. A transient loss pauses, a gain resumes, and a full loss
     * pauses or stops depending on the "backgroundFlag" preference and hideCenterInfo.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                pausePlayer();

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                // If the "backgroundFlag" preference is set, BackgroundPlay refreshes its
                // play/pause icon when Utils.backgroundVideoView exists. Otherwise, under
                // hideCenterInfo, playBack.togglePlayPause runs when Utils.popupVideoView exists.
                if(preferences.getBoolean("backgroundFlag",false) ||hideCenterInfo) {
                    if (preferences.getBoolean("backgroundFlag",false)) {
                        if(Utils.backgroundVideoView!=null) {
                            BackgroundPlay.updatePlayPauseIcon();
                        }
                    } else {

                        if(Utils.popupVideoView!=null) {
                            playBack.togglePlayPause();
                        }
                    }

                }
                // Runs on every gain. It has no effect when playback was already running or
                // pausePlayer recorded the pause as the user's.
                resumePlayer();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                if(preferences.getBoolean("backgroundFlag",false) || hideCenterInfo) {
                    if (preferences.getBoolean("backgroundFlag",false)) {
                        if(Utils.backgroundVideoView!=null) {
                            BackgroundPlay.updatePlayPauseIcon();
                        }
                    } else {

                        if(Utils.popupVideoView!=null) {
                            playBack.togglePlayPause();

                        }
                    }
                    pausePlayer();
                } else {

                    // stop() leaves the player idle. Playing again needs a new prepare, which
                    // prepareAndPlay performs.
                    stopPlayer();

                }
            }

        }


    };
    /**
     * Saved by pausePlayer and read by resumePlayer. releasePlayer and the ended state reset it to
     * C.TIME_UNSET.
     */
    private long resumePosition;
    /**
     * Recorded by releasePlayer. pausePlayer checks whether the window at this index is seekable.
     */
    private int resumeWindow;
    /**
     * A reusable Window that pausePlayer fills through Timeline.getWindow instead of allocating
     * one.
     */
    private Timeline.Window timelineWindow;
    /**
     * Pixel length of a full-range swipe and the max of both gesture progress bars. For a
     * 1080x1920 surface it is 810.
     */
    private int maxGestureLength;
    /**
     * Full display width taken from the Activity's display metrics. It stays 0 for a non-Activity
     * context or under hideCenterInfo, and then every touch with x greater than 0 counts as the
     * right side in onScroll and onDoubleTap.
     */
    private int screenWidth;
    /**
     * The "share" preferences file; only "backgroundFlag" is read here.
     */
    private SharedPreferences preferences;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These defaults apply when attrs is null or an attribute is absent. For example, rewind
        // steps 5000 ms and fast forward 15000 ms.
        boolean useTextureView = false;

        int resizeMode = 0;

        int rewindMs = 5000;
        int fastForwardMs = 15000;
        int showTimeoutMs = 5000;
        // Passed to the controller unchanged when the topWrapperTextSize attribute is missing.
        float topWrapperTextSize = Float.MIN_VALUE;
        boolean portrait = true;
        if (attrs != null) {
            // The TypedArray is recycled in the finally block, so it is returned even if one of
            // the reads throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    org.renmelix.videoplayer.R.styleable.ExoVideoView, 0, 0);
            try {
                useController = a.getBoolean(org.renmelix.videoplayer.R.styleable.ExoVideoView_useController, useController);
                hideCenterInfo = a.getBoolean(org.renmelix.videoplayer.R.styleable.ExoVideoView_hideCenterInfo, hideCenterInfo);
                useTextureView = a.getBoolean(org.renmelix.videoplayer.R.styleable.ExoVideoView_useTextureView, useTextureView);
                resizeMode = a.getInt(org.renmelix.videoplayer.R.styleable.ExoVideoView_resizeMode, resizeMode);
                rewindMs = a.getInt(org.renmelix.videoplayer.R.styleable.ExoVideoView_rewindIncrement, rewindMs);
                fastForwardMs = a.getInt(org.renmelix.videoplayer.R.styleable.ExoVideoView_fastForwardIncrement, fastForwardMs);
                showTimeoutMs = a.getInt(org.renmelix.videoplayer.R.styleable.ExoVideoView_showTimeout, showTimeoutMs);
                portrait = a.getBoolean(org.renmelix.videoplayer.R.styleable.ExoVideoView_isPortrait, portrait);
                topWrapperTextSize = a.getDimension(org.renmelix.videoplayer.R.styleable.ExoVideoView_topWrapperTextSize, topWrapperTextSize);
            } finally {
                a.recycle();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below search that tree.
        View rootView = inflater.inflate(R.layout.exo_video_view, this);

        componentListener = new ComponentListener();

        aspectRatioFrame = rootView.findViewById(R.id.videoFrame);
        aspectRatioFrame.setResizeMode(resizeMode);

        frameCover = rootView.findViewById(R.id.frameCover);
        shutter = rootView.findViewById(R.id.shutter);
        subtitles = rootView.findViewById(R.id.subtitles);
        // The subtitle view takes the style and text size from the user's system captioning
        // settings.
        subtitles.setUserDefaultStyle();
        subtitles.setUserDefaultTextSize();

        preferences = getContext().getSharedPreferences("share",Context.MODE_PRIVATE);

        centerInfoView = rootView.findViewById(R.id.centerInfo);
        if (hideCenterInfo) {
            centerInfoView.setVisibility(GONE);
        }
        controller = rootView.findViewById(R.id.control);

        controller.setHideCenterInfo(hideCenterInfo);
        controller.setTopWrapperTextSize(topWrapperTextSize);
        controller.setPortrait(portrait);

        // Hidden until a player is attached; updateControllerState decides when it first appears.
        controller.hide();

        controller.setRewindIncrementMs(rewindMs);
        controller.setFastForwardIncrementMs(fastForwardMs);
        // The timeout is kept here and not set on the controller, because updateControllerState
        // picks 0 or this value on each call.
        controllerShowTimeoutMs = showTimeoutMs;

        // The useTextureView attribute chooses the surface type; either one fills its parent.
        View videoSurface = useTextureView ? new TextureView(context) : new SurfaceView(context);
        videoSurface.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.videoSurface = videoSurface;
        aspectRatioFrame.addView(videoSurface, 0);
        // Taken from the application context. releasePlayer can null it, and requestAudioFocus
        // fetches it again.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Runs after each layout change of the surface. It reads the progress bars assigned at the
        // end of the constructor; by then they are set, because layout happens after construction.
        videoSurface.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // gestures span three quarters of the shorter side
                maxGestureLength = (int) (Math.min(right - left, bottom - top) * 0.75f);
                if (DEBUG) {
                    Log.d("ExoPlayer", "maxGestureLength = " + maxGestureLength);
                }
                volumeProgress.setMax(maxGestureLength);
                brightnessProgress.setMax(maxGestureLength);
                // Re-syncs both bars to the current volume and brightness against the new maximum.
                updateVolumeBrightnessUi();

                if (!hideCenterInfo) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();

                    // A non-Activity context leaves screenWidth at its previous value.
                    if (!(getContext() instanceof Activity))
                        return;

                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    screenWidth = displaymetrics.widthPixels;

                }

            }
        });

        volumeProgress = findViewById(R.id.volumeProgressBar);
        brightnessProgress = findViewById(R.id.brightnessProgressBar);
        volumeImage = findViewById(R.id.volumeImageView);
        brightnessImage = findViewById(R.id.brightnessImageView);
        volumeLayout = findViewById(R.id.volumeRelativeLayout);
        brightnessLayout = findViewById(R.id.brightnessRelativeLayout);
        controlAnimationView = findViewById(R.id.controlAnimationView);

    }

    @SuppressLint("WrongConstant")
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // When an override extension is given it gets a leading dot and is used in place of the
        // URI's last path segment. Any type other than DASH, SmoothStreaming, HLS or other throws.
        int type = Util.inferContentType(TextUtils.isEmpty(overrideExtension) ? uri.getLastPathSegment() : "." + overrideExtension);
        // For example, "movie.m3u8" gives TYPE_HLS, "stream.mpd" gives TYPE_DASH, and "clip.mp4"
        // falls to TYPE_OTHER and loads progressively.
        switch (type) {
            case C.TYPE_DASH:
                // DASH manifest
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_HLS:
                // HLS playlist
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                // played through the extractor source
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                // Lets MP3 files without seek tables be seeked by assuming a constant bitrate.
                defaultExtractorsFactory.setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                // SmoothStreaming manifest
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            default: {
                // Not caught by prepareAndPlay, so the exception reaches the caller of play.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * true attaches the shared bandwidthMeter as transfer listener and false passes null. Before
     * initPlayer has set the meter, true also yields null.
     */
    private DataSource.Factory createDataSourceFactory(boolean background) {
        return buildDataSourceFactory(background ? bandwidthMeter : null);
    }

    public void initPlayer() {

        if (handler == null) {
            handler = new Handler();
        }
        // Each view gets the same singleton meter, so bandwidth estimates are shared across
        // players.
        bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(getContext());
        // Built only on the first call. Later players reuse this factory and the meter it
        // captured.
        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = createDataSourceFactory(true);
        }
        if (timelineWindow == null) {
            timelineWindow = new Timeline.Window();
        }
        if (trackSelector == null) {
            trackSelector = new DefaultTrackSelector(getContext(), new AdaptiveTrackSelection.Factory());
        }

        // Logs the player's analytics events together with track selection details.
        eventLogger = new EventLogger(trackSelector);
        // Each call builds a new player with the shared track selector and meter.
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        player.addAnalyticsListener(eventLogger);
        // The effects steered by the equalizer screen go on this player's audio session; the
        // previous ones are left to their finalizers, since other views' players may still use them.
        try {
            equalizer = new Equalizer(0, player.getAudioSessionId());
            bassBoost = new BassBoost(0, player.getAudioSessionId());
            presetReverb = new PresetReverb(0, player.getAudioSessionId());
        } catch (RuntimeException e) {
            // If a constructor throws, the effects assigned before it keep their new objects, and
            // the rest keep their earlier values.
            Log.w("ExoVideoView", "audio effects unavailable", e);
        }


        // Forced refresh wires the surface, controller and listener even when the field already
        // holds this player.
        setPlayerInternal(player, true);

    }

    @SuppressLint("WrongConstant")
    private void setPlayerInternal(SimpleExoPlayer player, boolean forceRefresh) {
        // setPlayer passes false, so handing over the same player again does nothing.
        if (this.player == player && !forceRefresh) {
            return;
        }
        if (this.player != null) {
            // The previous player loses componentListener and gets a null Surface before the field
            // is replaced.
            this.player.removeListener(componentListener);

            this.player.setVideoSurface(null);
        }
        this.player = player;

        // The controller receives the player only when it is in use. setUseController later
        // re-attaches it through setPlayer alone.
        if (useController) {
            controller.setPlayer(player);
            controller.setSimplePlayer(player);
        }

        if (player != null) {

            // A TextureView also gets this view's transform matrix and is redrawn; a SurfaceView
            // is simply attached.
            if (videoSurface instanceof TextureView) {
                player.setVideoTextureView((TextureView) videoSurface);
                ((TextureView) videoSurface).setTransform(getMatrix());
                ((TextureView) videoSurface).invalidate();
            } else if (videoSurface instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) videoSurface);
            }

            player.addListener(componentListener);

            updateControllerState(false);
        } else {
            // With no player, the shutter covers the surface and the controller is hidden.
            shutter.setVisibility(View.VISIBLE);

            controller.hide();
        }
    }

    private void updateControllerState(boolean isAd) {
        if (!useController || player == null) {
            return;
        }

        int playbackState = player.getPlaybackState();
        // While the player is idle or ended, or while getPlayWhenReady() is false, the controller gets a
        // zero timeout. Otherwise the configured timeout applies.
        boolean showControl = playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED
                || !player.getPlayWhenReady();
        // controller already shown without a timeout
        boolean showNow = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        controller.setShowTimeoutMs(showControl ? 0 : controllerShowTimeoutMs);
        // Touch and trackball callers pass true to force the controller on. For example, while
        // paused the timeout becomes 0 and the controller shows. While playing with the controller
        // hidden, only the timeout is set.
        if (isAd || showControl || showNow) {

            controller.show();
        }
    }

    @SuppressLint("WrongConstant")
    private void loadThumbnail(String videoPath) {
        // The cover is made visible before decoding. If decoding fails, it shows whatever image it
        // held before.
        frameCover.setVisibility(View.VISIBLE);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Decoding runs synchronously on the calling thread. The empty header map allows
            // network URLs as well as file paths.
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            frameCover.setImageBitmap(bitmap);
        } catch (Exception e) {
            // no preview frame is shown
        } finally {
            try {
                // Wrapped in its own try so that a failing release cannot escape from the finally
                // block.
                mediaMetadataRetriever.release();
            } catch (Exception ex1) {
            }
        }
    }

    private void hideSystemUi() {
        int uiOptions;
        Activity activity;

        if (!(getContext() instanceof Activity))
            return;

        activity = (Activity) getContext();

        // Starting from the current flags keeps every flag this method does not touch.
        uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;

        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The combined flags hide the navigation and status bars, and clearing LOW_PROFILE removes
        // dimmed-bar mode.
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void updateVolumeBrightnessUi() {
        if (audioManager != null) {
            // Maps the music stream volume onto the bar. For example, volume 5 of 15 with max 810
            // gives progress 270.
            volumeProgress.setProgress((int) (volumeProgress.getMax()
                    * ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
            // The brightness bar starts from this window's brightness, else the system setting
            // (0..255).
            float brightness = getContext() instanceof Activity
                    ? ((Activity) getContext()).getWindow().getAttributes().screenBrightness : -1f;
            // A negative window brightness means no override, so the system setting is used. For
            // example, a system value of 128 with max 810 gives about 406.
            brightnessProgress.setProgress((int) (brightnessProgress.getMax() * (brightness >= 0 ? brightness
                    : Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f)));
        }
    }

    /**
     * The default factory serves local, content and asset URIs itself and hands http(s) URIs to
     * the HTTP factory. The meter may be null.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory((this.getContext()).getApplicationContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public Boolean handleControllerTouch(MotionEvent event) {

        return controller.handleTouch(event, 0);
    }

    @SuppressLint("WrongConstant")
    private boolean requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request audio focus for playback
                AudioManager.AUDIOFOCUS_GAIN);
        // Only a granted request counts; prepareAndPlay starts playback paused otherwise.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public String onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Rejected when the finger has moved 40 px or less vertically from the start, when this
        // step is more horizontal than vertical, or when playback has ended.
        if (Math.abs(e2.getY() - e1.getY()) <= 40 || (Math.abs(distanceX) > Math.abs(distanceY)) ||
                player.getPlaybackState() == Player.STATE_ENDED) {
            return "false";
        }
        // the gesture is consumed without changes while the center info is shown
        if (controller.centerInfo.getVisibility() == VISIBLE) {
            return "true,true";
        }

        // A drag that starts on the right half of the screen adjusts volume; one on the left half
        // adjusts window brightness.
        if (e1.getX() > (screenWidth / 2)) {
            // distanceY is positive when the finger moves up, so upward drags raise the level. The
            // bar clamps progress to 0..max.
            volumeProgress.incrementProgressBy((int) distanceY);
            final float currentVolume = ((float) volumeProgress.getProgress() / (float) maxGestureLength);
            // For example, progress 405 of 810 with a maximum volume of 15 gives 0.5, and the
            // stream volume becomes 7.
            final int newVolumeInt = (int) (maxVolume * currentVolume);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeInt, 0);

            // If the stream did not take the requested level, the call is repeated with
            // FLAG_SHOW_UI so the system volume panel appears.
            if (newVolumeInt != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeInt, AudioManager.FLAG_SHOW_UI);
            }


            if (DEBUG) {
                Log.d("ExoPlayer", "onScroll().volumeControl, currentVolume = " + newVolumeInt);
            }

            @DrawableRes
            int videoViewIconResId;

            // Icon thresholds: 0 is off, under 0.25 is mute, under 0.75 is down, and anything else
            // is up.
            if (currentVolume <= 0) {
                videoViewIconResId = R.drawable.ic_volume_off_white_72dp;
            } else if (currentVolume < 0.25) {
                videoViewIconResId = R.drawable.ic_volume_mute_white_72dp;
            } else if (currentVolume < 0.75) {
                videoViewIconResId = R.drawable.ic_volume_down_white_72dp;
            } else {
                videoViewIconResId = R.drawable.ic_volume_up_white_72dp;
            }

            // These are static views of ExoVideoPlaybackControlView, so the change reaches
            // whichever controller last assigned them.
            ExoVideoPlaybackControlView.volumeIconHolder.setBackground(getResources().getDrawable(R.drawable.circle));
            ExoVideoPlaybackControlView.volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_white_36dp));
            volumeImage.setImageDrawable(AppCompatResources.getDrawable(getContext(),videoViewIconResId));

            if (volumeLayout.getVisibility() != View.VISIBLE) {

                playBack.animateView(volumeLayout, playBack.Type.SCALE_AND_ALPHA, true, 200, 0, null);
            }

            // disable on brightness activate
            if (brightnessLayout.getVisibility() == VISIBLE) {
                brightnessLayout.setVisibility(GONE);
            }

        } else {

            brightnessProgress.incrementProgressBy((int) distanceY);

            float currentBrightness = ((float) brightnessProgress.getProgress() / (float) maxGestureLength); // all are int type , we need float values only
            // This branch needs an Activity context; with any other context, the cast throws.
            Activity activity = (Activity) getContext();
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // The window override ranges from 0 to 1. For example, progress 203 of 810 gives about
            // 0.25, which shows the medium icon.
            layoutParams.screenBrightness = currentBrightness;
            activity.getWindow().setAttributes(layoutParams);


            if (DEBUG) {
                Log.d("ExoPlayer", "onScroll().brightnessControl, currentBrightness = " + currentBrightness);
            }
            @DrawableRes
            int videoViewIconResId;
            if (currentBrightness < 0.25) {
                videoViewIconResId = R.drawable.ic_brightness_low_white_72dp;
            } else if (currentBrightness < 0.75) {
                videoViewIconResId = R.drawable.ic_brightness_medium_white_72dp;
            } else {
                videoViewIconResId = R.drawable.ic_brightness_high_white_72dp;
            }
            brightnessImage.setImageDrawable(AppCompatResources.getDrawable(getContext(),videoViewIconResId));
            if (brightnessLayout.getVisibility() != VISIBLE) {
                playBack.animateView(brightnessLayout, playBack.Type.SCALE_AND_ALPHA, true, 200, 0, null);

            }
            //disable  on  volume activate
            if (volumeLayout.getVisibility() == VISIBLE) {
                volumeLayout.setVisibility(GONE);
            }

        }

        return "true,true";

    }

    @SuppressLint("WrongConstant")
    public void showAndAnimateControl(int drawableId, final boolean goneOnEnd) {
        if (DEBUG) {
            Log.d("ExoPlayer", "showAndAnimateControl() called with: drawableId = [" + drawableId + "], goneOnEnd = [" + goneOnEnd + "]");
        }
        if (controlAnimator != null && controlAnimator.isRunning()) {
            if (DEBUG) {
                Log.d("ExoPlayer", "showAndAnimateControl: controlViewAnimator.isRunning");
            }
            // end() jumps the running animation to its final values and runs its end listener, so
            // the view's visibility settles before the new animation starts.
            controlAnimator.end();
        }
        float fromAlpha;
        float toAlpha;
        float scaleFrom;
        float scaleTo;

        // If the view is already hidden, the -1 case does nothing.
        if (drawableId == -1) {
            if (controlAnimationView.getVisibility() == VISIBLE) {
                scaleFrom = 1.4f;
                scaleTo = 1.0f;
                fromAlpha = 1;
                toAlpha = 0;
                controlAnimator = ObjectAnimator.ofPropertyValuesHolder(controlAnimationView,
                        PropertyValuesHolder.ofFloat(ALPHA, fromAlpha, toAlpha),
                        PropertyValuesHolder.ofFloat(SCALE_X, scaleFrom, scaleTo),
                        PropertyValuesHolder.ofFloat(SCALE_Y, scaleFrom, scaleTo)).setDuration(300);

                controlAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controlAnimationView.setVisibility(GONE);
                    }
                });
                controlAnimator.start();
            }
            return;
        } else if (goneOnEnd) {
            scaleFrom = 1;
            scaleTo = 1.8f;
            fromAlpha = 1;
            toAlpha = 0;
        } else {
            scaleFrom = 1;
            scaleTo = 1.4f;
            fromAlpha = 0;
            toAlpha = 1;
        }
        controlAnimator = ObjectAnimator.ofPropertyValuesHolder(controlAnimationView,
                PropertyValuesHolder.ofFloat(ALPHA, fromAlpha, toAlpha),
                PropertyValuesHolder.ofFloat(SCALE_X, scaleFrom, scaleTo),
                PropertyValuesHolder.ofFloat(SCALE_Y, scaleFrom, scaleTo));

        controlAnimator.setDuration(goneOnEnd ? 1000 : 500);
        controlAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                controlAnimationView.setVisibility(goneOnEnd ? GONE : VISIBLE);
            }
        });

        // The view is made visible before the animation starts, so the alpha change can be seen.
        controlAnimationView.setVisibility(View.VISIBLE);
        controlAnimationView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
        controlAnimator.start();
    }

    @SuppressLint("WrongConstant")
    public void play(SimpleMediaSource simpleMediaSource) {
        // C.TIME_UNSET starts playback from the default position.
        prepareAndPlay(simpleMediaSource, true, C.TIME_UNSET);
        controller.centerInfo = centerInfoView;

        controller.setSlideInfoPercentage(2.5f);
        if (!hideCenterInfo) {
            // The static preview view of ExoVideoPlaybackControlView is given the same URL for
            // scrubbing previews.
            ExoVideoPlaybackControlView.previewView.setUri(Uri.parse(simpleMediaSource.getUrl()));

        }
        controller.centerInfo.setVisibility(View.GONE);

    }
    @SuppressLint("WrongConstant")
    public void playWithPosition(SimpleMediaSource simpleMediaSource,long resumePosition) {
        // The given position is passed through unchanged, so 0 seeks to the very start.
        prepareAndPlay(simpleMediaSource, true, resumePosition);
        controller.centerInfo = centerInfoView;

        controller.setSlideInfoPercentage(2.5f);
        if (!hideCenterInfo) {
            ExoVideoPlaybackControlView.previewView.setUri(Uri.parse(simpleMediaSource.getUrl()));

        }
        controller.centerInfo.setVisibility(View.GONE);

    }
    @SuppressLint("WrongConstant")
    public void playWithUri(SimpleMediaSource simpleMediaSource,Uri contentUri, long resumePosition) {
        controller.centerInfo = centerInfoView;
        // A position of 0 is turned into C.TIME_UNSET, so it plays from the default position. Any
        // other value is used as given.
        this.prepareAndPlay(simpleMediaSource, true, resumePosition == 0 ? C.TIME_UNSET : resumePosition);
        controller.setSlideInfoPercentage(2.5f);
        controller.centerInfo.setVisibility(View.GONE);

    }


    public void prepareAndPlay(SimpleMediaSource simpleMediaSource, boolean playWhenReady, long resumePosition) {
        if (player == null) {
            // The player is created lazily, so after releasePlayer the next call builds a new one.
            initPlayer();
        }

        this.setDisplayName(simpleMediaSource.getDisplayName());
        // The thumbnail is decoded on this thread before the media source is built.
        loadThumbnail(simpleMediaSource.getUrl());
        // Prepare the player with the source.

        MediaSource mediaSource = buildMediaSource(Uri.parse(simpleMediaSource.getUrl()), null);
        // requestAudioFocus runs first, so focus is requested even when playWhenReady is false.
        // Playback starts only if focus is granted and playWhenReady is true.
        player.setPlayWhenReady(requestAudioFocus() && playWhenReady);
        player.setMediaSource(mediaSource);
        player.prepare();
        // C.TIME_UNSET picks the media's default position; any other value seeks to that
        // millisecond offset.
        if (resumePosition == C.TIME_UNSET) {
            player.seekToDefaultPosition();
        } else {
            player.seekTo(resumePosition);
        }
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built by Util.getUserAgent from the application and the name
        // "ExoVideoView". Transfers are reported to the meter when it is not null.
        return new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this.getContext().getApplicationContext(),
                "ExoVideoView")).setTransferListener(bandwidthMeter);
    }

    public boolean isControllerShowing() {
        return controller != null && controller.isShowing();
    }

    public boolean onDoubleTap(MotionEvent e) {
        if (DEBUG) {
            Log.d("ExoPlayer", "onDoubleTap() called with: e = [" + e + "]" +
                    "rawXy = " + e.getRawX() + ", " + e.getRawY() + ", xy = " + e.getX() + ", " + e.getY());
        }
        @DrawableRes
        int drawableId;

        final int minDistanceForFastForward = 10000;
        // For a screen width of 1080, a tap beyond x 720 skips forward, a tap below x 360 skips
        // back, and the middle third toggles playback without an icon.
        if (e.getX() > screenWidth * 2 / 3) {
            // Skips 10 s forward while at least 10 s remain; otherwise the controller seeks to the
            // end.
            if (player.getCurrentPosition() + minDistanceForFastForward < player.getDuration()) {
                player.seekTo(player.getCurrentPosition() + minDistanceForFastForward);
            } else {
                controller.seekToEnd();
            }
            drawableId = R.drawable.ic_action_av_fast_forward;
        } else if (e.getX() < screenWidth / 3) {
            player.seekTo(player.getCurrentPosition() - minDistanceForFastForward);
            drawableId = R.drawable.ic_action_av_fast_rewind;
        } else {
            togglePlayback();
            return true;
        }
        showAndAnimateControl(drawableId, true);
        return true;
    }

    @SuppressLint("WrongConstant")
    public void onScrollEnd() {
        if (DEBUG) {
            Log.d("ExoPlayer", "onScrollEnd() called");
        }
        // Both overlays fade out over 200 ms after a 200 ms delay.
        if (volumeLayout.getVisibility() == VISIBLE) {
            playBack.animateView(volumeLayout, playBack.Type.SCALE_AND_ALPHA, false, 200, 200, null);

        }
        if (brightnessLayout.getVisibility() == VISIBLE) {
            playBack.animateView(brightnessLayout, playBack.Type.SCALE_AND_ALPHA, false, 200, 200, null);
        }
        // The controller is hidden only in the ready state, so it stays visible while buffering,
        // idle or ended.
        if (controller.isVisible()) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                controller.hide();
            }
        }

    }
    public void forwardTouchEvent(MotionEvent ev){
        // Goes through onTouchEvent, so only ACTION_DOWN has an effect.
        onTouchEvent(ev);
    }

    public void pausePlayer() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                final boolean isWindowOrPeriod;
                Timeline timeline = player.getCurrentTimeline();
                isWindowOrPeriod = timeline != null && !timeline.isEmpty();
                // The position is saved only for a non-empty timeline whose window at resumeWindow
                // is seekable. Otherwise the earlier resumePosition is kept.
                if (isWindowOrPeriod && timeline.getWindow(resumeWindow, timelineWindow).isSeekable) {
                    // For example, pausing at 42000 ms in a seekable window stores 42000, which
                    // resumePlayer later turns into 41500.
                    resumePosition = player.getCurrentPosition();
                }
                player.setPlayWhenReady(false);
                pausedByUser = false;
            } else {
                // getPlayWhenReady() was already false here, so the flag stops resumePlayer from
                // restarting playback.
                pausedByUser = true;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the controller is used, every key event goes to it, and its result is returned.
        return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }


    public void togglePlayback() {
        controller.togglePlayback();
    }

    public void toggleController() {
        controller.toggleController();
    }

    public void releasePlayer() {
        if (player != null) {
            // The window index is kept for pausePlayer's seekable check on the next player.
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = C.TIME_UNSET;
            player.release();
            player = null;
            // The track selector and logger are dropped, while mediaDataSourceFactory and
            // timelineWindow are kept for the next initPlayer.
            trackSelector = null;
            eventLogger = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            // requestAudioFocus fetches it again when needed.
            audioManager = null;
        }
    }

    public ExoVideoPlaybackControlView getController() {
        return controller;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public long getCurrentPos() {
        // Requires a player; after releasePlayer the field is null.
        return player.getCurrentPosition();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public boolean getUseController() {
        return useController;
    }

    public View getVideoSurfaceView() {
        return videoSurface;
    }

    public ProgressBar getVolumeProgress() {
        return volumeProgress;
    }

    public void resumePlayer() {
        // resumes half a second before the saved position
        if (player != null  && !player.getPlayWhenReady() && !pausedByUser) {
            // The back-off is clamped at 0: a saved 10000 resumes at 9500 and a saved 300 at 0.
            // Nothing happens when getPlayWhenReady() is true or the pause was recorded as the user's.
            player.seekTo(resumePosition - 500 >= 0 ? resumePosition - 500 : 0);
            player.setPlayWhenReady(true);
        }
    }

    public void setControllerVisibilityListener(ExoVideoPlaybackControlView.VisibilityListener listener) {
        if (controller != null) {
            controller.setVisibilityListener(listener);
        }
    }

    public void setBackListener(ExoVideoPlaybackControlView.ExoClickListener backListener)
    {
        if(controller != null)
        {
            controller.setPortraitBackListener(backListener);
        }
    }
    public void setFullScreenListener(ExoVideoPlaybackControlView.ExoClickListener backListener)
    {
        if(controller != null)
        {
            controller.setFullScreenListener(backListener);
        }
    }



    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public void showController() {
        if (controller != null) {
            controller.showController();
        }
    }

    public String getTimeText() {
        // Without a player, both times are 0 before formatting.
        long duration = player == null ? 0 : player.getDuration();
        long position = player != null ? player.getCurrentPosition() : 0;
        return controller.formatTime(position) + "/" + controller.formatTime(duration);
    }

    @SuppressLint("WrongConstant")
    public void updateVolumeUi() {
        @DrawableRes
        int videoViewIconResId;
        // Reflects whatever progress the volume bar currently holds, for example after
        // getVolumeProgress().setProgress, without touching the stream volume.
        final float currentVolume = ((float) volumeProgress.getProgress() / (float) maxGestureLength);


        if (currentVolume <= 0) {
            videoViewIconResId = R.drawable.ic_volume_off_white_72dp;
        } else if (currentVolume < 0.25) {
            videoViewIconResId = R.drawable.ic_volume_mute_white_72dp;
        } else if (currentVolume < 0.75) {
            videoViewIconResId = R.drawable.ic_volume_down_white_72dp;
        } else {
            videoViewIconResId = R.drawable.ic_volume_up_white_72dp;
        }
        volumeImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), videoViewIconResId));

        if (volumeLayout.getVisibility() != View.VISIBLE) {

            playBack.animateView(volumeLayout, playBack.Type.SCALE_AND_ALPHA, true, 200, 0, null);
        }

        // disable on brightness activate
        if (brightnessLayout.getVisibility() == VISIBLE) {
            brightnessLayout.setVisibility(GONE);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Focus is abandoned, but the player and audio manager are kept.
        if(audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is consumed, and only when the controller is used and a player exists.
        if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // A tap on a visible controller hides it and enters immersive mode; otherwise it shows the
        // controller and the system bars. Under hideCenterInfo, system UI is left alone.
        if (controller.isVisible()) {
            controller.hide();
            if (!hideCenterInfo) {
                hideSystemUi();
            }
        } else {
            updateControllerState(true);
            if (!hideCenterInfo) {
                showSystemUi();
            }
        }
        return true;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!useController || player == null) {
            return false;
        }
        // Any trackball event forces the controller to show.
        updateControllerState(true);
        return true;
    }

    private void showSystemUi() {
        if (!(getContext() instanceof Activity))
            return;
        Activity activity = (Activity) getContext();

        // Replaces all flags, so the bars reappear while the layout still extends behind them.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void setDisplayName(String title) {
        if (controller != null) {
            controller.setDisplayName(title);
        }
    }

    public void setExoPlayerCallbacks(ExoVideoPlaybackControlView.playerCallbacks exoPlayerCallbacks) {
        controller.setPlayerCallbacks(exoPlayerCallbacks);
    }

    public void setOrientationListener(ExoVideoPlaybackControlView.OrientationListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if(listener != null) {
            if (controller != null) {
                controller.setOrientationListener(listener);
            }
        }
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }


    public void setPathFlag(Boolean val){
        // The flag is static, so it is shared by every ExoVideoView.
        pathFlag = val;
    }

    public void setPortrait(boolean portrait) {
        if (controller != null) {
            controller.setPortrait(portrait);
        }
    }

    public boolean isPortrait() {
        return controller.isPortrait();
    }

    public void switchToPortrait() {
        controller.switchToPortrait();
    }

    public void setPlayer(SimpleExoPlayer player) {

        // An external player replaces the current one without releasing it. Passing null shows the
        // shutter and hides the controller.
        setPlayerInternal(player, false);
    }

    public void setResizeMode(int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setUseController(boolean useController) {
        // Nothing happens if the value is unchanged. Enabling re-attaches the current player, and
        // disabling hides the controller and detaches it.
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }


    /**
     * Only video size, first frame, cues and state changes trigger work here; the other callbacks
     * are empty.
     */
    private final class ComponentListener implements Player.Listener {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // For example, 1920x1080 with square pixels gives about 1.78, and 720x576 with a pixel
            // ratio of 16/15 gives about 1.33. A zero height falls back to 1 instead of dividing
            // by zero.
            float videoAspectRatio = videoSize.height == 0 ? 1 : (videoSize.width * videoSize.pixelWidthHeightRatio) / videoSize.height;
            aspectRatioFrame.setAspectRatio(videoAspectRatio);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onRenderedFirstFrame() {
            shutter.setVisibility(GONE);
        }

        @Override
        public void onCues(List<Cue> cues) {
            subtitles.onCues(cues);
        }

        @Override
        public void onPlayerError(ExoPlaybackException exoPlaybackException) {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The cover stays while the player is ready but paused, and is removed once it is
            // ready with playWhenReady set.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                frameCover.setVisibility(GONE);
            }
            if (playbackState == Player.STATE_ENDED) {
                resumePosition = C.TIME_UNSET;
            }
            // Each state change refreshes the controller. For example, ended gives a zero timeout
            // and shows it.
            updateControllerState(false);
        }

    }

}
