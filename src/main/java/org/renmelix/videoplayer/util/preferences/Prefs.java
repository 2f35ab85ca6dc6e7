/*
 * Stores the list's sorting mode and order as ints, in the file named after the package plus
 * "_preferences", the same file that PreferenceManager's default SharedPreferences use. Every
 * getter and setter reads the static field that init sets, so init must run first.
 */
package org.renmelix.videoplayer.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.renmelix.videoplayer.data.sort.SortingMode;
import org.renmelix.videoplayer.data.sort.SortingOrder;

/**
 * The app's settings kept in SharedPreferences. init() is called once by the Application.
 */
public class Prefs {

    private static final String SORTING_MODE = "sorting_mode";
    private static final String SORTING_ORDER = "sorting_order";

    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SortingMode getSortingMode() {
        // An unset key falls back to DATE; getSortingOrder likewise falls back to DESCENDING.
        return SortingMode.fromValue(sharedPreferences.getInt(SORTING_MODE, SortingMode.DATE.getValue()));
    }

    public static void setSortingMode(SortingMode sortingMode) {
        // apply() updates memory at once and writes to disk in the background.
        sharedPreferences.edit().putInt(SORTING_MODE, sortingMode.getValue()).apply();
    }

    public static SortingOrder getSortingOrder() {
        return SortingOrder.fromValue(sharedPreferences.getInt(SORTING_ORDER, SortingOrder.DESCENDING.getValue()));
    }

    public static void setSortingOrder(SortingOrder sortingOrder) {
        sharedPreferences.edit().putInt(SORTING_ORDER, sortingOrder.getValue()).apply();
    }
}
