/*
 * Shows a dialog with one slider for speed and one for pitch, each starting at the value passed
 * in. Moving a slider turns its position into a value through the shared strategy, stores it in
 * the speed or pitch field and shows it in that slider's label. OK hands the current speed and
 * pitch, plus the snap flag exactly as it was passed in, to the callback. Cancel closes the dialog
 * without calling it, so any slider moves are dropped. All the work happens in the constructor, so
 * creating the object is what shows the dialog.
 */
package org.renmelix.videoplayer.exoplayerview.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.renmelix.videoplayer.exoplayerview.util.SliderStrategy;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Speed and pitch dialog. The constructor builds and shows the dialog (callers keep no
 * reference); OK hands the chosen values to the callback. Both sliders map their positions
 * through {@link SliderStrategy.Quadratic} centred on 1.0, so values near normal speed are fine
 * grained.
 */
public class PlaybackParameterDialog {

    /**
     * Called only from the OK button; snap is the constructor's flag, passed through untouched.
     */
    public interface Callback {
        void onPlaybackParameterChanged(float speed, float pitch, boolean snap);
    }

    private static final double MIN_VALUE = 0.10;
    private static final double MAX_VALUE = 3.00;
    private static final double CENTER_VALUE = 1.00;
    // Odd, so the slider's two ends map exactly to MIN_VALUE and MAX_VALUE.
    private static final int SLIDER_LENGTH = 201;

    private final SliderStrategy strategy =
            new SliderStrategy.Quadratic(MIN_VALUE, MAX_VALUE, CENTER_VALUE, SLIDER_LENGTH);

    private final Context context;
    private final Callback callback;
    private final boolean snap;
    /**
     * Start as the constructor's values and change with each slider move; OK reads whatever they
     * hold at that moment.
     */
    private float speed;
    private float pitch;

    public PlaybackParameterDialog(float speed, float pitch, boolean snap, Context context, Callback callback) {
        this.speed = speed;
        this.pitch = pitch;
        this.snap = snap;
        this.context = context;
        this.callback = callback;

        View view = LayoutInflater.from(context).inflate(R.layout.playback_parameter_dialog, null);
        final TextView speedText = view.findViewById(R.id.pp_speed_text);
        final TextView pitchText = view.findViewById(R.id.pp_pitch_text);
        SeekBar speedBar = view.findViewById(R.id.pp_speed_seekbar);
        SeekBar pitchBar = view.findViewById(R.id.pp_pitch_seekbar);

        // Positions run 0 to SLIDER_LENGTH - 1, so the bar has one position per strategy step.
        speedBar.setMax(SLIDER_LENGTH - 1);
        // The listener is attached only after this call, so setting the start position reports
        // nothing; the field keeps the exact value passed in until the user moves this bar.
        speedBar.setProgress(strategy.positionOf(speed));
        speedText.setText(context.getString(R.string.pp_speed, speed));
        speedBar.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            void onValue(float value) {
                PlaybackParameterDialog.this.speed = value;
                speedText.setText(PlaybackParameterDialog.this.context.getString(R.string.pp_speed, value));
            }
        });

        // Same setup as the speed bar, on the same strategy and range.
        pitchBar.setMax(SLIDER_LENGTH - 1);
        pitchBar.setProgress(strategy.positionOf(pitch));
        pitchText.setText(context.getString(R.string.pp_pitch, pitch));
        pitchBar.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            void onValue(float value) {
                PlaybackParameterDialog.this.pitch = value;
                pitchText.setText(PlaybackParameterDialog.this.context.getString(R.string.pp_pitch, value));
            }
        });

        // Shown at once; the builder's dialog is not kept, so nothing here can dismiss it from
        // code.
        new AlertDialog.Builder(context)
                .setTitle(R.string.pp_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlaybackParameterDialog.this.callback.onPlaybackParameterChanged(
                                PlaybackParameterDialog.this.speed, PlaybackParameterDialog.this.pitch,
                                PlaybackParameterDialog.this.snap);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Turns a slider position into its value, rounded to the two decimals shown. */
    private abstract class SliderListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Receives each new slider value, already rounded; each bar's subclass stores it and
         * updates its own label.
         */
        abstract void onValue(float value);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Rounds to two decimals, for example 1.234 becomes round(123.4) = 123, then 1.23f, so
            // after a move the callback never gets more precision than the label shows.
            onValue(Math.round(strategy.valueAt(progress) * 100) / 100f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
