/*
 * Checks for, and asks the user for, permission to draw overlays for a popup player.
 * hasOverlayPermission treats devices below API 23 (M) as granted and otherwise defers to
 * requestOverlayPermission. That method returns true when the permission is already held.
 * Otherwise it opens the system overlay-permission screen for this package and returns false, so
 * the caller must check again later. showPermissionToast tells the user why the permission is
 * needed.
 */
package org.renmelix.videoplayer.exoplayerview.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Permission {
    @SuppressLint("WrongConstant")
    public static boolean requestOverlayPermission(Context activity) {
        // Settings.canDrawOverlays exists from API 23 on, which is why hasOverlayPermission checks
        // the version before reaching here.
        if(Settings.canDrawOverlays(activity))
            return true;
        else {
            final String packageName = activity.getPackageName();
            final Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                  Uri.parse("package:" + packageName));
            // NEW_TASK lets the settings screen start even when the Context passed in is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return false;
        }
    }
    
    public static boolean hasOverlayPermission(Context activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestOverlayPermission(activity);
    }

    public static void showPermissionToast(Context context) {
        Toast toast = Toast.makeText(context, "This Permission is needed to open popup", Toast.LENGTH_LONG);
        // toast.getView() returns null on newer platforms, where a text toast has no custom view.
        TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        if( v != null) v.setGravity(Gravity.CENTER);
        toast.show();
    }
}
