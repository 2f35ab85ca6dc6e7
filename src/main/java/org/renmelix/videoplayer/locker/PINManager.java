package org.renmelix.videoplayer.locker;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps the app-lock PIN. Stored in Hawk, which the Application initialises, so the getter needs
 * no Context.
 */
public class PINManager {

    static final String KEY_PIN = "app_lock_pin";

    /**
     * The Context is not used. Hawk must already be initialised.
     */
    public static void savePin(String pin, Context context) {
        Hawk.put(KEY_PIN, pin);
    }

    /** The saved PIN, "" when none was saved. */
    public static String getPin() {
        String pin = Hawk.get(KEY_PIN, "");
        // Hawk may hold null under the key, so "" is returned in its place.
        return pin == null ? "" : pin;
    }

    /** True once a PIN has been saved. */
    public static boolean hasPin() {
        // Checks only that the key exists, not what value it holds.
        return Hawk.contains(KEY_PIN);
    }
}
