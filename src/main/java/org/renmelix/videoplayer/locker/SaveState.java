package org.renmelix.videoplayer.locker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app-lock authentication state given by the PIN screen, in the SharedPreferences file
 * "app_lock_state" under the key "auth_state".
 */
public class SaveState {

    static final String PREFS = "app_lock_state";
    static final String KEY_AUTH_STATE = "auth_state";

    private final SharedPreferences prefs;

    public SaveState(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAuthState(String state) {
        // apply writes in the background, but readers in this process see the value at once. A
        // null state removes the key.
        prefs.edit().putString(KEY_AUTH_STATE, state).apply();
    }
}
