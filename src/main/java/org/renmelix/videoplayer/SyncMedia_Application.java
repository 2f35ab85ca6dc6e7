package org.renmelix.videoplayer;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.renmelix.videoplayer.util.preferences.Prefs;

/**
 * The application: sets up the stores the screens use (Hawk, Prefs) and holds the ad
 * configuration the splash downloads, for the main screen to read.
 */
public class SyncMedia_Application extends Application {

    /** Ad configurations from the ad-config server, filled by the splash (first entry is used). */
    public static ArrayList<PG_Model> adConfigList = new ArrayList<PG_Model>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any screen reads Hawk. ManageLockType reads it without a Context.
        Hawk.init(this).build();
        Prefs.init(this);
    }
}
