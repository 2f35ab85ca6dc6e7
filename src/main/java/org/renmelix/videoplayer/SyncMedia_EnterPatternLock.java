package org.renmelix.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amnix.materiallockview.MaterialLockView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Pattern entry screen guarding the main screen (started with "main"="true"). A drawn pattern
 * equal to the one SetPatternLockActivity saved in the private file "pattern" opens the main
 * screen with "AUTH"=true; any other pattern shows a toast and the screen stays.
 */
public class SyncMedia_EnterPatternLock extends AppCompatActivity {

    MaterialLockView patternLockView;

    /** The saved simple pattern, or null when none was saved. */
    private String readSavedPattern() {
        // A missing file throws FileNotFoundException, an IOException, so the result is null and
        // no pattern can match.
        try (FileInputStream in = openFileInput("pattern")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded with the platform charset and compared with the detected pattern string
            // exactly as stored.
            return new String(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private void checkPattern(String simplePattern) {
        String saved = readSavedPattern();
        // Null on either side never matches, so a missing or unreadable file keeps the screen
        // locked.
        if (simplePattern != null && simplePattern.equals(saved)) {
            Intent returnIntent = new Intent(this, SyncMedia_MainActivity.class);
            returnIntent.putExtra("AUTH", true);
            // This screen is finished so that leaving the main screen does not return to it.
            finish();
            startActivity(returnIntent);
        } else {
            Toast.makeText(this, R.string.lock_wrong_pattern, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_pattern_lock);
        patternLockView = findViewById(R.id.enterPatternLockView);
        patternLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                // Keeps the listener's default handling before checking.
                super.onPatternDetected(pattern, simplePattern);
                checkPattern(simplePattern);
            }
        });
    }
}
