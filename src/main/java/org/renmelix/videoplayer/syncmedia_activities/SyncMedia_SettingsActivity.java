/*
 * Shows a switch that mirrors the boolean "LOCK" in the default SharedPreferences, and a row that
 * opens the lock setup screen. The switch takes the stored value before its listener is attached.
 * Each later toggle writes the new value straight back, so the preference and the switch stay in
 * step.
 */
package org.renmelix.videoplayer.syncmedia_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import org.renmelix.videoplayer.locker.SetLockTypeActivity;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Settings: the app-lock switch (default SharedPreferences boolean "LOCK", read by the main
 * screen) and an entry that opens the lock setup (SetLockTypeActivity).
 */
public class SyncMedia_SettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SyncMedia_SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncmedia_settings);
        setTitle(R.string.lock_settings_title);

        SwitchCompat lockSwitch = findViewById(R.id.settings_lock_switch);
        // The stored value is read before any listener exists, so this first setChecked writes
        // nothing back. It is false when the key was never written.
        lockSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("LOCK", false));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // apply() writes in the background, so a toggle never blocks the UI thread.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("LOCK", checked).apply();
            }
        });

        findViewById(R.id.settings_set_lock_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setup screen is opened whatever the switch shows; turning the lock on here
                // does not require a PIN to exist first.
                startActivity(new Intent(SyncMedia_SettingsActivity.this, SetLockTypeActivity.class));
            }
        });
    }
}
