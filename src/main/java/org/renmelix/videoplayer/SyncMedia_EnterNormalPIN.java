/*
 * Gates access behind a PIN, with an optional fingerprint scan, then either opens the player's
 * main screen with an AUTH extra or launches another installed package. onCreate reads the
 * launching intent's "app" and "main" extras into appName and isMain, wires a ten-digit keypad
 * that rewrites pinField's text on each press, and on done compares that text with
 * PINManager.getPin(). A match on the locked-app path sets SaveState's auth state to "false", logs
 * success through SaveLogs and starts the package's launch intent, while a miss shows a toast and
 * logs a failure. The fingerprint callback takes the same two paths, and onDestroy cancels the
 * shared CancellationSignal so a pending scan ends with the screen.
 */
package org.renmelix.videoplayer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.renmelix.liz.ui.ThemedIcon;
import org.renmelix.videoplayer.locker.PINManager;
import org.renmelix.videoplayer.locker.SaveLogs;
import org.renmelix.videoplayer.locker.SaveState;
import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;
import org.renmelix.videoplayer.util.FingerprintHandler;
import org.renmelix.videoplayer.util.Security;

import syncmedia.hdplayer.videoplayer.R;

/**
 * Holds the keypad and unlock state for one PIN prompt; the fields are filled in onCreate and then
 * read by the click handlers and the fingerprint callback.
 */
public class SyncMedia_EnterNormalPIN extends AppCompatActivity {

    EditText pinField;
    /**
     * Scratch copy of pinField's text, refreshed at the start of every click handler, so it also
     * reflects anything typed into the field directly, not just keypad presses.
     */
    String enteredPin = "";
    Button oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton, zeroButton, deleteButton;
    FloatingActionButton doneButton;
    /**
     * True only when the "main" extra is exactly "true"; it stays false when that extra is absent
     * or holds anything else, which sends a successful unlock down the locked-app path.
     */
    boolean isMain;
    String mainExtra;
    /**
     * Package name from the "app" extra; it is passed to getLaunchIntentForPackage and used as the
     * log label on the locked-app path.
     */
    String appName;
    SaveState saveState;
    SaveLogs saveLogs;
    /**
     * Created once in onCreate and handed to FingerprintHandler; cancelling it in onDestroy stops
     * a scan that is still running.
     */
    CancellationSignal cancellationSignal;

    /**
     * On the main path this opens the main screen. Otherwise it asks the package manager for the
     * target's launcher intent, which is null when the package is not installed or has no launcher
     * activity, so nothing starts, although callers still finish this screen.
     */
    private void launchApp(String appName) {
        if (isMain) {
            openMainActivity();
        } else {
            Intent launchApp = getPackageManager().getLaunchIntentForPackage(appName);
            if (launchApp != null) {
                startActivity(launchApp);
            }
        }
    }

    // open MainActivity as authenticated
    private void openMainActivity() {
        Intent returnIntent = new Intent(this, SyncMedia_MainActivity.class);
        returnIntent.putExtra("AUTH", true);
        // finish only schedules this activity's teardown, so the following startActivity still
        // runs, and the PIN screen is not left on the back stack behind the main screen.
        finish();
        startActivity(returnIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_normal_pin);
        // SaveState is created before the fingerprint setup because the success callback writes
        // the auth state through it.
        saveState = new SaveState(this);

        // finger print dialog

        cancellationSignal = new CancellationSignal();
        final ThemedIcon fingerPrintIcon = findViewById(R.id.fingerprint_icon);
        // white fingerprint logo
        fingerPrintIcon.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        FingerprintHandler fingerprintHandler;
        // The fingerprint path needs API 23 or higher, the app's fingerprint setting, and a
        // handler that reports it can authenticate; the handler is only built once the first two
        // checks pass, and if any check fails the icon is hidden and only the PIN works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Security.isFingerprintEnabled()
                && (fingerprintHandler = new FingerprintHandler(this, cancellationSignal)).canAuthenticate()) {
            fingerprintHandler.setCallBack(new FingerprintHandler.CallBack() {
                @Override
                public void onSuccess() {
                    // On the locked-app path a fingerprint does what a right PIN does; otherwise
                    // it opens the main screen with AUTH set.
                    if (!isMain) {
                        saveState.setAuthState("false");
                        saveLogs.addLog(appName, true);
                        launchApp(appName);
                        finish();
                        return;
                    }
                    Intent returnIntent = new Intent(SyncMedia_EnterNormalPIN.this, SyncMedia_MainActivity.class);
                    returnIntent.putExtra("AUTH", true);
                    finish();
                    startActivity(returnIntent);
                }

                @Override
                public void onError(String errorMessage) {
                    // Every error reported by the handler produces this same toast; the message it
                    // passes is not shown, and the scan is not restarted here.
                    Toast.makeText(getApplicationContext(), "Sorry! Fingerprint not matched..", Toast.LENGTH_SHORT).show();
                }
            });
            fingerprintHandler.startAuthentication();
        } else {
            fingerPrintIcon.setVisibility(View.GONE);
        }


        // extract main activity param
        Bundle extras = getIntent().getExtras();

        saveLogs = new SaveLogs(this);
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with at least the "app" extra.
        appName = extras.getString("app");
        try {
            // A missing "main" extra makes getString return null and equals throw; the catch then
            // leaves isMain at its default false.
            mainExtra = extras.getString("main");
            isMain = mainExtra.equals("true");
        } catch (Exception e) {
            // no "main" extra given
        }

        // init widgets
        pinField = findViewById(R.id.pin_enter);
        oneButton = findViewById(R.id.one);
        twoButton = findViewById(R.id.two);
        threeButton = findViewById(R.id.three);
        fourButton = findViewById(R.id.four);
        fiveButton = findViewById(R.id.five);
        sixButton = findViewById(R.id.six);
        sevenButton = findViewById(R.id.seven);
        eightButton = findViewById(R.id.eight);
        nineButton = findViewById(R.id.nine);
        zeroButton = findViewById(R.id.zero);
        deleteButton = findViewById(R.id.delete);
        doneButton = findViewById(R.id.fab_done);


        // Each digit button appends its digit to whatever pinField currently holds, e.g. the text
        // "12" plus a press of 3 gives "123"; no length limit is applied here.
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "1";
                pinField.setText(newPin);

            }
        });

        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "2";
                pinField.setText(newPin);
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "3";
                pinField.setText(newPin);
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "4";
                pinField.setText(newPin);
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "5";
                pinField.setText(newPin);
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "6";
                pinField.setText(newPin);
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "7";
                pinField.setText(newPin);
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "8";
                pinField.setText(newPin);
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "9";
                pinField.setText(newPin);
            }
        });

        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // append the clicked number
                String newPin = enteredPin + "0";
                pinField.setText(newPin);
            }
        });

        // On empty text the field is set to the same empty string, which avoids calling
        // substring(0, -1); "123" becomes "12".
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();
                // remove only the last digit
                String newPin = enteredPin.isEmpty() ? enteredPin : enteredPin.substring(0, enteredPin.length() - 1);
                pinField.setText(newPin);
            }
        });

        // The exact field text is compared with the stored PIN, so leading zeros and length both
        // matter: a stored "0123" does not match "123".
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get latest data
                enteredPin = pinField.getText().toString();

                // On the main path the log label is this player's own app name from resources, not
                // appName.
                if (isMain) {
                    // check if pins match
                    if (PINManager.getPin().equals(enteredPin)) {

                        // log
                        saveLogs.addLog(getString(R.string.app_name), true);

                        openMainActivity();
                    }
                } else {
                    // check if pins match
                    if (PINManager.getPin().equals(enteredPin)) {

                        // set auth false
                        saveState.setAuthState("false");

                        // log
                        saveLogs.addLog(appName, true);

                        // launchApp runs before finish, so the target is started while this screen
                        // is still open.
                        launchApp(appName);

                        finish(); // close the auth activity
                    } else {
                        // A wrong PIN leaves the text in the field, so the next digit press
                        // appends to it until the user clears it with delete.
                        Toast.makeText(SyncMedia_EnterNormalPIN.this, "Wrong PIN", Toast.LENGTH_LONG).show();

                        // log
                        saveLogs.addLog(appName, false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The signal is created in onCreate whether or not a scan starts, so it is never null
        // here.
        cancellationSignal.cancel(); // stops a fingerprint scan still running
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
