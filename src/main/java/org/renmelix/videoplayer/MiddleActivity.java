package org.renmelix.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The screen the splash opens: its start button opens the main screen.
 */
public class MiddleActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must hold middle_start_button, or the listener below is set on null.
    setContentView(R.layout.middle_activity);
    findViewById(R.id.middle_start_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the main screen with no extras.
        startActivity(new Intent(getApplicationContext(), SyncMedia_MainActivity.class));
        // Leaving the main screen (Back, or declining the privacy policy) closes the app.
        finish();
      }
    });
  }
}
