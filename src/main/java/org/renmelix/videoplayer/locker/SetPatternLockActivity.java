/*
 * Records a drawn unlock pattern and stores it when the user taps save. The MaterialLockView
 * listener keeps the latest detected pattern string in a field. The save button writes that string
 * to the app-private file "pattern". On success it marks "pattern" as the lock type and opens the
 * main screen. When nothing was drawn or the write fails, the screen stays open with a toast.
 */
package org.renmelix.videoplayer.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amnix.materiallockview.MaterialLockView;

import java.io.FileOutputStream;
import java.util.List;

import org.renmelix.videoplayer.ManageLockType;
import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;

import syncmedia.hdplayer.videoplayer.R;

public class SetPatternLockActivity extends AppCompatActivity {

    MaterialLockView patternLockView;
    /**
     * Null until the first pattern is detected; each new detection replaces it.
     */
    String pattern;
    /**
     * Set in onCreate, so savePattern works only after onCreate has run.
     */
    Context context;
    Button saveButton;
    /**
     * False when no pattern was drawn yet (the saved one is kept) or the write failed.
     */
    public boolean savePattern(String pattern){
        if (pattern == null) return false;
        // MODE_PRIVATE replaces any earlier content, and try-with-resources closes the stream on
        // both the success and failure paths.
        try (FileOutputStream out=context.openFileOutput("pattern",Context.MODE_PRIVATE)) {
            out.write(pattern.getBytes());
            out.flush();
            return true;
        }catch (Exception e){
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pattern_lock);
        Log.d("Set"," pattern");
        context=SetPatternLockActivity.this;
        saveButton= findViewById(R.id.save_pattern_cont);
        patternLockView= findViewById(R.id.patternLockView);
        patternLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, final String simplePattern) {
                super.onPatternDetected(pattern, simplePattern);
                // Only the string form is kept; the cell list passed alongside it is not stored.
                SetPatternLockActivity.this.pattern = simplePattern;
            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the main screen with CLEAR_TOP and closes this one once the pattern is
                // stored; it becomes the lock type then.
                if (!savePattern(pattern)) {
                    Toast.makeText(context, "Pattern not saved, draw it again", Toast.LENGTH_LONG).show();
                    return;
                }
                ManageLockType.setLockType("pattern", context);
                Intent i = new Intent(context, SyncMedia_MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SetPatternLockActivity.this.startActivity(i);
                finish();
                Toast.makeText(getApplicationContext(), "password set successfully!", Toast.LENGTH_LONG)
                        .show();


            }
        });

    }
}
