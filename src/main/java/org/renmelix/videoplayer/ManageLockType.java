package org.renmelix.videoplayer;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps the kind of app lock the user chose ("pin", "pattern", or "" / "tp" while choosing).
 * Stored in Hawk, which the Application initialises, so the getter needs no Context.
 */
public class ManageLockType {

    private static final String KEY_LOCK_TYPE = "app_lock_type";

    /**
     * The context is not used; Hawk must already be initialised by the Application.
     */
    public static void setLockType(String type, Context context) {
        Hawk.put(KEY_LOCK_TYPE, type);
    }

    /** The saved lock type, "" when none was saved. */
    public static String getLockType() {
        String type = Hawk.get(KEY_LOCK_TYPE, "");
        // A stored null is read as "", so callers never get null.
        return type == null ? "" : type;
    }
}
