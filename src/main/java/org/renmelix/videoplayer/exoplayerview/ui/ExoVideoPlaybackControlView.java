/*
 * Draws the player controls over the video and routes every press through one listener. Presses
 * reach the matching playerCallbacks slot; back, rotate and, when no callbacks are set, play/pause
 * are handled here. The same listener follows the player's state to update the play/pause label
 * and follows the seek bar, seeking only when a drag ends. Two posted runnables drive the view:
 * updateProgressAction refreshes position and bar every 500 ms while shown and playing, and
 * hideAction hides the controller after showTimeoutMs. handleTouch adds a horizontal slide seek
 * that is shown in centerInfo while it lasts. The static fields are shared with SeekBarPreview.
 */
package org.renmelix.videoplayer.exoplayerview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

import org.renmelix.videoplayer.exoplayerview.widget.SeekBarPreview;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The controls drawn over an ExoVideoView (found there as R.id.control). A top bar with back,
 * title, volume icon and battery; previous, play/pause and next; a seek bar with position and
 * duration whose drag shows frames in previewView; and one control for each remaining
 * playerCallbacks slot plus a rotate control. The popup/background view (hideCenterInfo) shows
 * only the controls its services use: its popup slot reads "Open" and its extra slot "Close".
 */
public class ExoVideoPlaybackControlView extends FrameLayout {

    /**
     * One button set shared by the full player and the two services; each control fires one slot.
     */
    public interface playerCallbacks {
        void onPlayerActionClicked();

        void onEqualizerClicked();

        void onPopupClicked();

        void onExtraClicked();

        void onSpeedClicked();

        void onBackgroundPlayClicked();

        void onPreviousClicked();

        void onPlaylistClicked();

        void onNextClicked();

        void onResizeClicked();

        void onLeavePlayer();
    }

    /**
     * isPortrait is the controller's mode when the control is pressed: for the back control true
     * means the press leaves the player, false that it only turns landscape back to portrait.
     * Returning true swallows the press.
     */
    public interface ExoClickListener {
        boolean onClick(View v, boolean isPortrait);
    }

    /** 0 = portrait, 1 = landscape. */
    public interface OrientationListener {
        void onOrientationChange(int orientation);
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    // The most recently built controller's views, or the one whose seek bar is being dragged.
    public static SeekBar seekBar;
    public static SeekBarPreview previewView;
    public static View volumeIconHolder;
    public static ImageView volumeIcon;

    /** Set by ExoVideoView to its own center text; shows the seek target during a slide. */
    public TextView centerInfo;

    /**
     * The seek bar runs 0 to 1000, so progress is position * 1000 / duration; for example 30000 ms
     * of 120000 ms gives 250.
     */
    private static final int SEEK_MAX = 1000;
    /**
     * In pixels; a drag must move further than this horizontally, and more horizontally than
     * vertically, before it counts as a slide seek.
     */
    private static final int SLIDE_THRESHOLD_PX = 40;

    private final SeekBar progressBar;
    private final SeekBarPreview preview;
    private final TextView title, playPause, positionText, durationText, popup, extra;
    private final View back, battery, volumeHolder, equalizer, speed, background, playlist, rotate;
    /**
     * Both are reused by every formatTime call instead of building new ones each time.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Handles player events, clicks and seek bar changes; setPlayer adds it to the player and
     * removes it from the one it replaces.
     */
    private final ComponentListener componentListener = new ComponentListener();

    private SimpleExoPlayer player;
    private playerCallbacks callbacks;
    private ExoClickListener portraitBackListener;
    private ExoClickListener fullScreenListener;
    private OrientationListener orientationListener;
    private VisibilityListener visibilityListener;
    /**
     * True in the popup/background view; it also turns off slide seeking, frame previews and
     * orientation tracking.
     */
    private boolean hideCenterInfo;
    private boolean portrait = true;
    /**
     * True from the start of a seek bar touch until its end; while set, updateProgress leaves the
     * position text and bar alone and no hide is scheduled.
     */
    private boolean dragging;
    /**
     * Increments for the media rewind and fast-forward keys, in milliseconds.
     */
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    private int showTimeoutMs = 5000;
    /**
     * Default 2.5: a drag across a tenth of the width moves 2.5% of the duration.
     */
    private float slideInfoPercentage = 2.5f;
    private float touchStartX, touchStartY;
    /**
     * slideStartPosition is the position at ACTION_DOWN; slideTarget is the clamped target from
     * the last move, sought to on ACTION_UP.
     */
    private long slideStartPosition, slideTarget;
    private boolean sliding;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Calls updateProgress, which posts this again, so it repeats until updateProgress stops
     * posting it.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public ExoVideoPlaybackControlView(Context context) {
        this(context, null);
    }

    public ExoVideoPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this view as root, so the findViewById calls below find the layout's views
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.player_control_view, this);

        back = findViewById(R.id.playerBack);
        title = findViewById(R.id.playerTitle);
        volumeHolder = findViewById(R.id.playerVolumeIconHolder);
        battery = findViewById(R.id.playerBattery);
        playPause = findViewById(R.id.playerPlayPause);
        progressBar = findViewById(R.id.playerSeekBar);
        preview = findViewById(R.id.playerPreview);
        positionText = findViewById(R.id.playerPosition);
        durationText = findViewById(R.id.playerDuration);
        equalizer = findViewById(R.id.playerEqualizer);
        popup = findViewById(R.id.playerPopup);
        extra = findViewById(R.id.playerExtra);
        speed = findViewById(R.id.playerSpeed);
        background = findViewById(R.id.playerBackground);
        playlist = findViewById(R.id.playerPlaylist);
        rotate = findViewById(R.id.playerRotate);

        // Each new controller overwrites these statics, so they point at the last one built until
        // a drag on another resets them.
        seekBar = progressBar;
        previewView = preview;
        volumeIconHolder = volumeHolder;
        volumeIcon = findViewById(R.id.playerVolumeIcon);

        progressBar.setMax(SEEK_MAX);
        progressBar.getProgressDrawable().setColorFilter(ExoVideoView.highlightColor, PorterDuff.Mode.SRC_IN);
        progressBar.setOnSeekBarChangeListener(componentListener);

        // Every control gets the same listener, including those hidden in the popup;
        // ComponentListener.onClick sorts them by id.
        int[] controls = {R.id.playerBack, R.id.playerPrevious, R.id.playerPlayPause, R.id.playerNext,
                R.id.playerEqualizer, R.id.playerPopup, R.id.playerExtra, R.id.playerSpeed,
                R.id.playerBackground, R.id.playerPlaylist, R.id.playerResize, R.id.playerRotate};
        for (int id : controls) {
            findViewById(id).setOnClickListener(componentListener);
        }
        // Starts in the full player layout: extra is hidden and popup reads player_popup.
        setHideCenterInfo(false);
    }

    public void setPlayerCallbacks(playerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setPortraitBackListener(ExoClickListener listener) {
        portraitBackListener = listener;
    }

    public void setFullScreenListener(ExoClickListener listener) {
        fullScreenListener = listener;
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Skipping the same player avoids removing and re-adding the listener.
        if (this.player == player) {
            return;
        }
        // Detaching from the old player keeps its events from refreshing this view.
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        // Runs even for a null player, which shows the play label and "--:--" for the duration.
        updateAll();
    }

    /** Same player as setPlayer; ExoVideoView hands it over through both. */
    public void setSimplePlayer(SimpleExoPlayer player) {
        setPlayer(player);
    }

    /** The popup/background view: only play/pause, previous, next, seek, open, close and size. */
    public void setHideCenterInfo(boolean hideCenterInfo) {
        this.hideCenterInfo = hideCenterInfo;
        // GONE in the popup view, VISIBLE in the full player, for every control only the full
        // player uses.
        int fullOnly = hideCenterInfo ? GONE : VISIBLE;
        back.setVisibility(fullOnly);
        volumeHolder.setVisibility(fullOnly);
        battery.setVisibility(fullOnly);
        equalizer.setVisibility(fullOnly);
        speed.setVisibility(fullOnly);
        background.setVisibility(fullOnly);
        playlist.setVisibility(fullOnly);
        rotate.setVisibility(fullOnly);
        // The full player leaves the extra slot empty; the services close themselves on it.
        extra.setVisibility(hideCenterInfo ? VISIBLE : GONE);
        // The same control reads "Open" in the popup, where it fires onPopupClicked in the same
        // way.
        popup.setText(hideCenterInfo ? R.string.player_open : R.string.player_popup);
    }

    /** Float.MIN_VALUE means the attribute was not set, and the layout's size stays. */
    public void setTopWrapperTextSize(float size) {
        if (size != Float.MIN_VALUE) {
            // The size is taken as pixels, not scaled units.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setDisplayName(String name) {
        title.setText(name);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /** Turns the activity to portrait and tells the OrientationListener 0. */
    public void switchToPortrait() {
        // With no Activity behind the context, only the flag and the listener change.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setPortrait(true);
        if (orientationListener != null) {
            orientationListener.onOrientationChange(0);
        }
    }

    private void switchToLandscape() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setPortrait(false);
        if (orientationListener != null) {
            orientationListener.onOrientationChange(1);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; a context that is neither ends
     * the loop with null.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /** 0 keeps the controller up until hidden; a shown controller restarts its timer. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        // A hidden controller only stores the value; it takes effect on the next show().
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    /**
     * percentage is the share of the duration, in percent, that a horizontal drag across a tenth
     * of the view's width moves the slide seek.
     */
    public void setSlideInfoPercentage(float percentage) {
        slideInfoPercentage = percentage;
    }

    public void show() {
        // The listener hears only a real change of visibility, but every call refreshes the views
        // and restarts the hide timer.
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateAll();
        hideAfterTimeout();
    }

    public void showController() {
        show();
    }

    public void hide() {
        // Both runnables are cancelled first, so nothing hides or refreshes a controller that is
        // already gone.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    public void toggleController() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isShowing() {
        return isVisible();
    }

    private void hideAfterTimeout() {
        // A pending hide is always cancelled first, so each call restarts the countdown; nothing
        // is posted when the timeout is 0, the view is hidden or a drag is in progress.
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && isVisible() && !dragging) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    /** An ended item starts again from the beginning. */
    public void togglePlayback() {
        if (player == null) {
            return;
        }
        // At the end playWhenReady can still be true, so flipping it would pause; instead the item
        // restarts from 0 and plays.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        updateAll();
    }

    public void seekToEnd() {
        // Does nothing while the duration is unknown.
        if (player != null && player.getDuration() != C.TIME_UNSET) {
            player.seekTo(player.getDuration());
        }
    }

    /**
     * Needs a non-null player; dispatchKeyEvent checks that before calling. Example: at 3000 ms a
     * 5000 ms rewind gives max(0, -2000) = 0; with an unknown duration only the lower bound
     * applies.
     */
    private void seekBy(long offsetMs) {
        long duration = player.getDuration();
        long target = Math.max(0, player.getCurrentPosition() + offsetMs);
        player.seekTo(duration == C.TIME_UNSET ? target : Math.min(target, duration));
    }

    public float getPlaybackSpeed() {
        return player == null ? 1f : player.getPlaybackParameters().speed;
    }

    public float getPlaybackPitch() {
        return player == null ? 1f : player.getPlaybackParameters().pitch;
    }

    public void setPlaybackParameters(float speed, float pitch) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    /** An unknown time (C.TIME_UNSET, e.g. a duration before it is known) reads "--:--", never 00:00. */
    public String formatTime(long ms) {
        // Negative times also read "--:--".
        if (ms == C.TIME_UNSET || ms < 0) {
            return "--:--";
        }
        return Util.getStringForTime(formatBuilder, formatter, ms);
    }

    /**
     * A horizontal drag seeks: while it lasts centerInfo shows the offset and the target, and the
     * lift seeks there. Returns true for the events of such a slide.
     */
    public boolean handleTouch(MotionEvent event, int pointerIndex) {
        // Slide seeking is off in the popup, without a player or without centerInfo.
        if (hideCenterInfo || player == null || centerInfo == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX(pointerIndex);
                touchStartY = event.getY(pointerIndex);
                // Returns false, so the down event still reaches other handlers, such as a tap.
                slideStartPosition = player.getCurrentPosition();
                sliding = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX(pointerIndex) - touchStartX;
                float dy = event.getY(pointerIndex) - touchStartY;
                long duration = player.getDuration();
                // Until a slide starts, a move counts only with a known duration, more than 40 px
                // sideways and more sideways than vertical; once sliding, every move updates, even
                // back inside the threshold.
                if (!sliding && (duration == C.TIME_UNSET || Math.abs(dx) <= SLIDE_THRESHOLD_PX
                        || Math.abs(dx) <= Math.abs(dy))) {
                    return false;
                }
                sliding = true;
                // Example: width 1000, dx 200, percentage 2.5 gives 200/1000*10*2.5/100 = 0.05 of
                // the duration, 30000 ms of 600000 ms. Math.max(1, width) avoids dividing by zero
                // before layout.
                long offset = (long) (dx / Math.max(1, getWidth()) * 10 * slideInfoPercentage / 100 * duration);
                // The target is clamped to 0..duration and the offset recomputed from it, so the
                // shown offset is the distance actually reachable: from 590000 ms, +30000 becomes
                // +10000.
                slideTarget = Math.max(0, Math.min(duration, slideStartPosition + offset));
                offset = slideTarget - slideStartPosition;
                // Two lines: the signed offset, then target/duration.
                centerInfo.setText((offset < 0 ? "-" : "+") + formatTime(Math.abs(offset)) + "\n"
                        + formatTime(slideTarget) + "/" + formatTime(duration));
                centerInfo.setVisibility(VISIBLE);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return false;
                }
                sliding = false;
                centerInfo.setVisibility(GONE);
                // A cancel hides the info without seeking; only a lift seeks.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    player.seekTo(slideTarget);
                    // Moves the bar and text at once instead of waiting for the next scheduled
                    // update.
                    updateProgress();
                }
                return true;
            default:
                return false;
        }
    }

    /** Media fast-forward/rewind keys seek by the increments; play/pause toggles. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events with a player are handled here; all others go to the default
        // handling.
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekBy(fastForwardMs);
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekBy(-rewindMs);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayback();
                break;
            default:
                return super.dispatchKeyEvent(event);
        }
        // A handled key shows the controller and restarts its hide timer, and returns true to
        // consume the event.
        show();
        return true;
    }

    /** A turn of the device itself also sets the portrait flag and tells the OrientationListener. */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape counts as portrait.
        boolean nowPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Only a real change is reported; after switchToLandscape the flag already matches, so the
        // resulting configuration change is not reported twice. The popup view ignores turns.
        if (!hideCenterInfo && nowPortrait != portrait) {
            setPortrait(nowPortrait);
            if (orientationListener != null) {
                orientationListener.onOrientationChange(nowPortrait ? 0 : 1);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels both runnables so neither runs on a detached view.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    private void updateAll() {
        // An ended item counts as not playing, so the label offers play and togglePlayback
        // restarts it.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
        playPause.setText(playing ? R.string.player_pause : R.string.player_play);
        updateProgress();
    }

    private void updateProgress() {
        // Removing first keeps a single chain of updates, however often this is called.
        removeCallbacks(updateProgressAction);
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        durationText.setText(formatTime(duration));
        if (!dragging) {
            positionText.setText(formatTime(position));
            // The duration > 0 check also covers C.TIME_UNSET and avoids dividing by zero; 30000
            // of 120000 ms gives 250.
            progressBar.setProgress(duration > 0 ? (int) (position * SEEK_MAX / duration) : 0);
        }
        // Re-posts only while shown and neither idle nor ended, so the loop stops by itself on
        // idle, on end and on hide.
        if (isVisible() && player != null && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED) {
            postDelayed(updateProgressAction, 500);
        }
    }

    /** No preview in the popup, nor for a source ExoVideoView gave previewView no URI for. */
    private boolean previewAllowed() {
        return !hideCenterInfo && !ExoVideoView.pathFlag;
    }

    private void onBackControl(View v) {
        // As ExoClickListener describes: a press in portrait leaves the player, a press in
        // landscape turns back to portrait. A listener that returns true replaces both.
        boolean leaving = portrait;
        if (portraitBackListener != null && portraitBackListener.onClick(v, leaving)) {
            return;
        }
        if (!leaving) {
            switchToPortrait();
        } else if (callbacks != null) {
            callbacks.onLeavePlayer();
        }
    }

    private void onRotateControl(View v) {
        // A listener that returns true replaces the built-in turn.
        if (fullScreenListener != null && fullScreenListener.onClick(v, portrait)) {
            return;
        }
        if (portrait) {
            switchToLandscape();
        } else {
            switchToPortrait();
        }
    }

    private final class ComponentListener implements Player.Listener, OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onPlaybackStateChanged(int state) {
            // Both events refresh the play/pause label and restart the progress loop.
            updateAll();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateAll();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.playerBack) {
                onBackControl(v);
            } else if (id == R.id.playerRotate) {
                onRotateControl(v);
            } else if (callbacks == null) {
                if (id == R.id.playerPlayPause) {
                    togglePlayback();
                }
            } else if (id == R.id.playerPlayPause) {
                callbacks.onPlayerActionClicked();
            } else if (id == R.id.playerEqualizer) {
                callbacks.onEqualizerClicked();
            } else if (id == R.id.playerPopup) {
                callbacks.onPopupClicked();
            } else if (id == R.id.playerExtra) {
                callbacks.onExtraClicked();
            } else if (id == R.id.playerSpeed) {
                callbacks.onSpeedClicked();
            } else if (id == R.id.playerBackground) {
                callbacks.onBackgroundPlayClicked();
            } else if (id == R.id.playerPrevious) {
                callbacks.onPreviousClicked();
            } else if (id == R.id.playerPlaylist) {
                callbacks.onPlaylistClicked();
            } else if (id == R.id.playerNext) {
                callbacks.onNextClicked();
            } else if (id == R.id.playerResize) {
                callbacks.onResizeClicked();
            }
            // Every press refreshes the view and restarts the hide countdown.
            updateAll();
            hideAfterTimeout();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Cancelling the pending hide keeps the controller up for the whole drag.
            dragging = true;
            removeCallbacks(hideAction);
            // SeekBarPreview places its card from the static seek bar, so it must be this one.
            seekBar = progressBar;
            previewView = preview;
            // Preview frames appear only where previewAllowed permits; the position text still
            // follows the thumb.
            if (previewAllowed()) {
                preview.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Progress set by updateProgress (fromUser false) is ignored, as is a move while the
            // duration is unknown.
            if (!fromUser || player == null || player.getDuration() == C.TIME_UNSET) {
                return;
            }
            // Shows the time under the thumb without seeking: 250 of 120000 ms gives 30000 ms.
            positionText.setText(formatTime(player.getDuration() * progress / SEEK_MAX));
            if (dragging && previewAllowed()) {
                try {
                    // Converts to whole percent with integer division, for example 250 becomes 25.
                    preview.showFrameAt(progress * 100 / SEEK_MAX);
                } catch (RuntimeException e) {
                    // the retriever could not open this source: no frame is shown
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The seek happens only on release, at duration * progress / 1000.
            dragging = false;
            preview.setVisibility(GONE);
            if (player != null && player.getDuration() != C.TIME_UNSET) {
                player.seekTo(player.getDuration() * bar.getProgress() / SEEK_MAX);
            }
            // With dragging cleared, the refresh writes the bar and text again and the hide timer
            // restarts.
            updateProgress();
            hideAfterTimeout();
        }
    }
}
