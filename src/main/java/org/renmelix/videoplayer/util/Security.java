package org.renmelix.videoplayer.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import org.renmelix.videoplayer.locker.PINManager;

import syncmedia.hdplayer.videoplayer.R;

/**
 * The app's password checks. The password is the PIN saved by SetNormalPIN (PINManager); the
 * fingerprint flag is the Hawk key SetLockTypeActivity reads back.
 */
public class Security {

    /**
     * Renaming this key makes every saved choice read as off.
     */
    private static final String KEY_FINGERPRINT = "fingerprint_security_applock";

    public interface AuthCallBack {
        void onAuthenticated();

        void onFailed();
    }

    public static boolean isFingerprintEnabled() {
        // A missing or null value counts as off.
        Boolean enabled = Hawk.get(KEY_FINGERPRINT, false);
        return enabled != null && enabled;
    }

    public static void setFingerprintEnabled(boolean enabled) {
        Hawk.put(KEY_FINGERPRINT, enabled);
    }

    /** True once a PIN has been saved. */
    public static boolean isPasswordEnabled() {
        return PINManager.hasPin();
    }

    /**
     * Asks for the saved PIN in a dialog: OK with the right PIN calls onAuthenticated(), OK with
     * any other calls onFailed(); Cancel calls neither.
     */
    public static void authenticate(Activity activity, final AuthCallBack callBack) {
        final EditText input = new EditText(activity);
        // The fixed id lets the field be found through the dialog.
        input.setId(R.id.security_pin_input);
        // Digits only, shown masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(R.string.lock_pin_hint);
        FrameLayout container = new FrameLayout(activity);
        // 20 dp in pixels, for example 60 px at density 3. The top gets half of that and the
        // bottom none.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.lock_enter_password)
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An exact string match, so "0123" and "123" differ.
                        if (PINManager.getPin().equals(input.getText().toString())) {
                            callBack.onAuthenticated();
                        } else {
                            callBack.onFailed();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
