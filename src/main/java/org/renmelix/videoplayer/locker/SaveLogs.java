package org.renmelix.videoplayer.locker;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records every PIN check: one entry per call, appended to a JSON array kept in the
 * SharedPreferences file "app_lock_logs" under the key "logs". Each entry holds
 * "app" (the app name or package checked), "success" and "time" (milliseconds).
 */
public class SaveLogs {

    static final String PREFS = "app_lock_logs";
    static final String KEY_LOGS = "logs";

    private final SharedPreferences prefs;

    public SaveLogs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addLog(String app, boolean success) {
        JSONArray logs;
        try {
            // A missing key starts an empty array. Stored text that does not parse also starts a
            // fresh array, which then overwrites it.
            logs = new JSONArray(prefs.getString(KEY_LOGS, "[]"));
        } catch (JSONException e) {
            logs = new JSONArray();
        }
        try {
            JSONObject entry = new JSONObject();
            // JSONObject.NULL keeps the "app" key in the entry, whereas put with a null value
            // would remove it.
            entry.put("app", app == null ? JSONObject.NULL : app);
            entry.put("success", success);
            entry.put("time", System.currentTimeMillis());
            logs.put(entry);
        } catch (JSONException e) {
            // A failed entry leaves the stored log untouched.
            return;
        }
        // The whole array is rewritten on each call and never trimmed.
        prefs.edit().putString(KEY_LOGS, logs.toString()).apply();
    }
}
