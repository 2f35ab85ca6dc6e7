package org.renmelix.videoplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;

import java.util.ArrayList;
import java.util.List;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Equalizer screen. The on/off switch hands over to {@link #checkChangedListener} (set by the
 * player, which applies the saved state on "on" and resets the effects on "off"); the preset,
 * band, bass boost and reverb controls keep their state in the statics below and apply each
 * change at once to {@link ExoVideoView#equalizer}, {@link ExoVideoView#bassBoost} and
 * {@link ExoVideoView#presetReverb}. The controls show only while the equalizer is on.
 */
public class EqualiActivity extends AppCompatActivity {

    public interface onCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }

    public static class Settings {
        public boolean enabled;
    }

    /**
     * Static, so it outlives this screen and is called from whichever instance has the switch.
     */
    public static onCheckChangedListener checkChangedListener;
    /** True while the saved settings are in effect (written by the player's listener). */
    public static boolean defaults;
    /** 0 = custom band levels, n = equalizer preset n - 1. */
    public static int presetPosition = 0;
    /** Custom level of each band, in millibels. */
    public static int[] bandLevels = new int[5];
    /** Bass boost strength 0..1000, -1 = not set. */
    public static short bassStrength = -1;
    /** PresetReverb preset, -1 = not set. */
    public static short reverbPreset = -1;
    /**
     * These statics are the only store of the equalizer state, kept for the process, not saved to
     * disk.
     */
    public static Settings settings = new Settings();

    // Band range used when no player (so no equalizer) exists.
    private static final short DEFAULT_MIN_LEVEL = -1500;
    private static final short DEFAULT_MAX_LEVEL = 1500;

    private View controls;
    private Spinner presetSpinner;
    private final List<SeekBar> bandBars = new ArrayList<>();
    /**
     * Slider progress runs 0..(max - min) and level = progress + minLevel. With -1500..1500,
     * progress 1500 is 0 mB.
     */
    private short minLevel = DEFAULT_MIN_LEVEL;
    // Set while showBandLevels moves the band sliders, so their listeners ignore it.
    private boolean showingLevels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.eq_title);

        controls = findViewById(R.id.eq_controls);
        setUpPresets();
        setUpBands();
        setUpBassBoost();
        setUpReverb();

        SwitchCompat onOff = findViewById(R.id.eq_switch);
        // Set before the listener is attached, so restoring the state does not fire it.
        onOff.setChecked(settings.enabled);
        setControlsVisibility(settings.enabled ? View.VISIBLE : View.GONE);
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.enabled = isChecked;
                // The equalizer follows the switch. Bass and reverb are only switched off here and
                // are switched on below only when they were set.
                if (ExoVideoView.equalizer != null)
                    ExoVideoView.equalizer.setEnabled(isChecked);
                if (!isChecked) {
                    if (ExoVideoView.bassBoost != null)
                        ExoVideoView.bassBoost.setEnabled(false);
                    if (ExoVideoView.presetReverb != null)
                        ExoVideoView.presetReverb.setEnabled(false);
                }
                if (checkChangedListener != null)
                    checkChangedListener.onCheckChanged(isChecked);
                setControlsVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    // The player's listener restores bass and reverb only when both were set.
                    if (bassStrength != -1 && ExoVideoView.bassBoost != null) {
                        ExoVideoView.bassBoost.setEnabled(true);
                        ExoVideoView.bassBoost.setStrength(bassStrength);
                    }
                    if (reverbPreset != -1 && ExoVideoView.presetReverb != null) {
                        ExoVideoView.presetReverb.setEnabled(true);
                        ExoVideoView.presetReverb.setPreset(reverbPreset);
                    }
                    // Brings the sliders in line with whatever the listener just applied, without
                    // their listeners firing.
                    showBandLevels();
                }
            }
        });
    }

    /** Shows or hides the controls below the switch; a no-op on an instance without a window. */
    public void setControlsVisibility(int visibility) {
        if (controls != null)
            controls.setVisibility(visibility);
    }

    private void setUpPresets() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.eq_custom));
        if (ExoVideoView.equalizer != null) {
            // Spinner position n stands for preset n - 1, because position 0 is "custom".
            for (short i = 0; i < ExoVideoView.equalizer.getNumberOfPresets(); i++)
                names.add(ExoVideoView.equalizer.getPresetName(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner = findViewById(R.id.eq_preset_spinner);
        presetSpinner.setAdapter(adapter);
        // A saved position past the list is not selected, so the spinner stays on "custom".
        if (presetPosition < names.size())
            presetSpinner.setSelection(presetPosition, false);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first layout and the reset done by a band slider.
                if (position == presetPosition)
                    return;
                presetPosition = position;
                applyPresetOrBands();
                showBandLevels();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setUpBands() {
        LinearLayout bands = findViewById(R.id.eq_bands);
        short maxLevel = DEFAULT_MAX_LEVEL;
        // At most five sliders, the size of bandLevels, so band indexes into bandLevels stay in
        // range.
        int count = bandLevels.length;
        if (ExoVideoView.equalizer != null) {
            short[] range = ExoVideoView.equalizer.getBandLevelRange();
            minLevel = range[0];
            maxLevel = range[1];
            count = Math.min(count, ExoVideoView.equalizer.getNumberOfBands());
        }
        for (short band = 0; band < count; band++) {
            TextView label = new TextView(this);
            label.setText(bandLabel(band));
            bands.addView(label);

            SeekBar bar = new SeekBar(this);
            bar.setMax(maxLevel - minLevel);
            bands.addView(bar);
            bandBars.add(bar);
        }
        // Called before the listeners are attached, so the first placement changes no state.
        showBandLevels();
        for (SeekBar bar : bandBars) {
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (showingLevels)
                        return;
                    // Moving a band makes the levels on screen (a preset's, if one was chosen)
                    // the custom levels.
                    presetPosition = 0;
                    presetSpinner.setSelection(0);
                    // Every slider is read, not only the moved one, so all levels on screen become
                    // the custom levels.
                    for (int i = 0; i < bandBars.size(); i++)
                        bandLevels[i] = bandBars.get(i).getProgress() + minLevel;
                    applyPresetOrBands();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    private String bandLabel(short band) {
        if (ExoVideoView.equalizer == null)
            return getString(R.string.eq_band, band + 1);
        // getCenterFreq returns milliHertz, so this gives Hz. For example, 60000 becomes 60 Hz,
        // and 14000000 becomes 14000 Hz, shown as 14.0 kHz.
        int hz = ExoVideoView.equalizer.getCenterFreq(band) / 1000;
        if (hz < 1000)
            return getString(R.string.eq_band_hz, hz);
        return getString(R.string.eq_band_khz, hz / 1000f);
    }

    /** Puts the chosen preset, or the custom band levels, on the player's equalizer. */
    private void applyPresetOrBands() {
        if (ExoVideoView.equalizer == null)
            return;
        if (presetPosition != 0) {
            ExoVideoView.equalizer.usePreset((short) (presetPosition - 1));
        } else {
            for (short band = 0; band < bandBars.size(); band++)
                ExoVideoView.equalizer.setBandLevel(band, (short) bandLevels[band]);
        }
    }

    /** Sets the band sliders to the levels in effect: the preset's, or the custom ones. */
    private void showBandLevels() {
        showingLevels = true;
        for (short band = 0; band < bandBars.size(); band++) {
            int level = bandLevels[band];
            if (presetPosition != 0 && ExoVideoView.equalizer != null)
                level = ExoVideoView.equalizer.getBandLevel(band);
            bandBars.get(band).setProgress(level - minLevel);
        }
        showingLevels = false;
    }

    private void setUpBassBoost() {
        SeekBar bass = findViewById(R.id.eq_bass_seekbar);
        // An unset strength (-1) is shown as 0. The listener is attached afterwards, so this does
        // not count as setting it.
        bass.setProgress(bassStrength == -1 ? 0 : bassStrength);
        bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any move sets the strength and switches bass boost on.
                bassStrength = (short) progress;
                if (ExoVideoView.bassBoost != null) {
                    ExoVideoView.bassBoost.setEnabled(true);
                    ExoVideoView.bassBoost.setStrength(bassStrength);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setUpReverb() {
        Spinner reverb = findViewById(R.id.eq_reverb_spinner);
        // The spinner position is used directly as the PresetReverb preset number.
        reverb.setSelection(reverbPreset == -1 ? 0 : reverbPreset, false);
        reverb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skip the spinner's first report of the saved (or unset) choice.
                if (position == (reverbPreset == -1 ? 0 : reverbPreset))
                    return;
                reverbPreset = (short) position;
                if (ExoVideoView.presetReverb != null) {
                    ExoVideoView.presetReverb.setEnabled(true);
                    ExoVideoView.presetReverb.setPreset(reverbPreset);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
