/*
 * Wraps the platform FingerprintManager for single checks. The constructor looks up the service
 * and keeps an optional CancellationSignal. isFingerprintAvailable gates every scan.
 * startAuthentication opens a session whose results go to the CallBack field. That field is read
 * each time the platform reports, so it may be set before or after a session starts; with none
 * set, results are dropped.
 */
package org.renmelix.videoplayer.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint check on the platform's FingerprintManager (API 23+; callers check the version).
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings("deprecation")
public class FingerprintHandler {

    /**
     * Gets the outcome of one session; onError can come several times, once per rejected finger,
     * before a success arrives.
     */
    public interface CallBack {
        void onSuccess();

        void onError(String errorMessage);
    }

    private final Context context;
    private final FingerprintManager fingerprintManager;
    /**
     * May be null; startAuthentication makes its own signal when this one is null or already
     * cancelled, and keeps that one here.
     */
    private CancellationSignal cancellationSignal;
    private CallBack callBack;

    public FingerprintHandler(Context context, CancellationSignal cancellationSignal) {
        this.context = context;
        this.cancellationSignal = cancellationSignal;
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** True when the device has a fingerprint reader with at least one enrolled finger. */
    public boolean isFingerprintAvailable() {
        // The order of the checks matters: the null check keeps the service calls from failing,
        // and the permission is checked before the hardware queries, which require
        // USE_FINGERPRINT.
        return fingerprintManager != null
                && context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /** Same check as {@link #isFingerprintAvailable()}. */
    public boolean canAuthenticate() {
        return isFingerprintAvailable();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Listens for a finger; the result goes to the CallBack. */
    public void startAuthentication() {
        if (!isFingerprintAvailable()) {
            return;
        }
        // A cancelled signal cannot start a new session, so a fresh one is made; a live signal
        // from the caller is reused, so the caller can stop this scan.
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        // Passes no CryptoObject and flags 0; with a null handler the platform delivers the
        // callbacks on the main looper.
        fingerprintManager.authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (callBack != null) {
                            // A rejected finger does not end the session: the platform keeps
                            // listening, so a success can still follow.
                            callBack.onError("Fingerprint not recognized");
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Cancelled by the system or the signal (e.g. the screen went away):
                        // not a failed scan.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            return;
                        }
                        if (callBack != null) {
                            // String.valueOf turns a null errString into "null" instead of
                            // throwing.
                            callBack.onError(String.valueOf(errString));
                        }
                    }
                }, null);
    }
}
