/*
 * Drives the app lock through its real screens under Robolectric. A test saves a PIN or pattern,
 * turns on the "LOCK" flag in the default SharedPreferences, starts the main activity and follows
 * each started intent to the entry screen and back. setUp copies two sample videos into a fresh
 * folder, serves them through MediaStoreStandIn and grants storage access. Navigation checks share
 * one pattern: act on a view, then call next(), which idles the main looper and takes the next
 * started intent.
 */
package org.renmelix.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amnix.materiallockview.MaterialLockView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.AlbumsHelper;
import org.renmelix.videoplayer.locker.SetLockTypeActivity;
import org.renmelix.videoplayer.locker.SetNormalPIN;
import org.renmelix.videoplayer.locker.SetPatternLockActivity;
import org.renmelix.videoplayer.standin.MediaStoreStandIn;
import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;
import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_SettingsActivity;
import org.renmelix.videoplayer.util.Security;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import syncmedia.hdplayer.videoplayer.R;

/** App lock (also the hidden tab's password): the lock screens, the settings and the main screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Indexed by digit value, so enterPin maps the character '4' to DIGITS[4], the R.id.four key.
     */
    private static final int[] DIGITS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine};

    /**
     * Each test gets its own directory, removed afterwards, so the copies in setUp never meet
     * earlier ones.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Trips folder, later marked as a no-media folder so the hidden tab has something to show.
     */
    private File trips;

    @Before
    public void setUp() throws Exception {
        File root = tmp.newFolder("videos");
        for (String video : new String[] {"Movies/clip.mp4", "Trips/beach.mp4"}) {
            File to = new File(root, video);
            to.getParentFile().mkdirs();
            // The source path is relative, so tests must run with the module directory as working
            // directory; Files.copy refuses an existing target, which the fresh folder rules out.
            Files.copy(new File("src/test/resources/videos", video).toPath(), to.toPath());
        }
        trips = new File(root, "Trips");
        MediaStoreStandIn.setRoot(root);
        // Registers the provider under its authority so the app's content queries reach the copied
        // files.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the main screen reports a first install to a fixed server; mark it done
        prefs().edit().putBoolean("install_pref_vd", true).commit();
        // The list is static and outlives a single test in one JVM, so it is emptied here.
        SyncMedia_Application.adConfigList.clear();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so whatever those callbacks
        // start is already queued when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The next activity the app started (after idling the clock), or null. */
    private Intent next() {
        // Advancing the clock by 500 ms runs posts delayed up to that time, so starts made from a
        // delayed runnable are caught too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Each call removes the intent it returns, so two calls in a row never report the same
        // start.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        // Compares only the target class name; a null intent fails with a NullPointerException
        // instead of an assertion message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Types the PIN into both fields of SetNormalPIN and saves. */
    private SetNormalPIN setPin(String pin, String confirm) {
        SetNormalPIN screen = start(SetNormalPIN.class);
        ((EditText) screen.findViewById(R.id.setPIN)).setText(pin);
        ((EditText) screen.findViewById(R.id.confirm)).setText(confirm);
        // The screen is returned so callers can check isFinishing(), which the tests use as the
        // sign that the PIN was accepted.
        screen.findViewById(R.id.setNormalPIN).performClick();
        return screen;
    }

    /** Taps the digits on SyncMedia_EnterNormalPIN's pad, then the done button. */
    private static void enterPin(Activity screen, String pin) {
        for (char c : pin.toCharArray()) {
            // Only digits work: for "1234", c - '0' gives 1, 2, 3, 4; any other character indexes
            // outside DIGITS.
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
        screen.findViewById(R.id.fab_done).performClick();
    }

    /** Draws the cells (1..9, row by row) on the lock view with one finger. */
    private static void draw(MaterialLockView view, String cells) {
        // Splits the padded content area into a 3 by 3 grid; the view must be laid out, since a
        // zero size puts every point on the top-left padding corner.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            // For "1236", the last character '6' gives index 5: column 5 % 3 = 2 and row 5 / 3 =
            // 1, so x is the left padding plus 2.5 cell widths.
            int cell = cells.charAt(i) - '1';
            float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * w;
            float y = view.getPaddingTop() + (cell / 3 + 0.5f) * h;
            // One continuous gesture: DOWN on the first cell, then MOVE through the rest, each a
            // millisecond later so event times keep rising.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Walks the tree depth first and records every TextView's text, which also covers buttons and
     * edit fields; the list is returned for chaining.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A fingerprint reader with one enrolled finger, usable by the app. */
    private ShadowFingerprintManager fingerprintReader() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled finger makes hasEnrolledFingerprints() true; with the hardware and the
        // permission, FingerprintHandler.isFingerprintAvailable() then returns true.
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return fingerprints;
    }

    private static String title(Activity main) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void pinLockAsksForPinAndOnlyRightPinOpensMain() {
        // Matching entries are accepted, so the PIN screen finishes.
        assertTrue(setPin("1234", "1234").isFinishing());
        prefs().edit().putBoolean("LOCK", true).commit();
        // leaving the lock chooser without setting a new lock keeps this one
        ActivityController<SetLockTypeActivity> chooser = Robolectric.buildActivity(SetLockTypeActivity.class).setup();
        chooser.get().findViewById(R.id.setNormalPINSwitch).performClick();
        chooser.get().findViewById(R.id.setPattern).performClick();
        chooser.get().onBackPressed();
        // The full teardown makes anything the chooser does on pause, stop or destroy happen
        // before the main screen checks the lock.
        chooser.pause().stop().destroy();

        Activity main = start(SyncMedia_MainActivity.class);
        // With the lock on and no AUTH extra, the main screen finishes and hands off to PIN entry,
        // marked with "main" = "true".
        assertTrue(main.isFinishing());
        Intent ask = next();
        assertOpens(SyncMedia_EnterNormalPIN.class, ask);
        assertEquals("true", ask.getStringExtra("main"));

        Activity pin = start(SyncMedia_EnterNormalPIN.class, ask);
        // "1235" is refused: nothing starts and the screen stays open.
        enterPin(pin, "1235");
        assertNull(next());
        assertFalse(pin.isFinishing());
        // The pad keeps the typed digits: delete drops the last one, leaving "123", and typing "4"
        // completes "1234".
        pin.findViewById(R.id.delete).performClick();
        enterPin(pin, "4");
        Intent open = next();
        assertOpens(SyncMedia_MainActivity.class, open);
        assertTrue(open.getBooleanExtra("AUTH", false));

        // Started with AUTH true, the main screen stays open and starts nothing more.
        assertFalse(start(SyncMedia_MainActivity.class, open).isFinishing());
        assertNull(next());
    }

    @Test
    public void patternLockAsksForPatternAndOnlyRightPatternOpensMain() {
        SetLockTypeActivity type = start(SetLockTypeActivity.class);
        // Choosing the pattern type and pressing start opens the pattern setup screen.
        type.findViewById(R.id.setPattern).performClick();
        type.findViewById(R.id.strt).performClick();
        Intent set = next();
        assertOpens(SetPatternLockActivity.class, set);

        SetPatternLockActivity setPattern = start(SetPatternLockActivity.class, set);
        setPattern.findViewById(R.id.save_pattern_cont).performClick(); // nothing drawn: nothing saved
        assertNull(next());
        assertFalse(setPattern.isFinishing());
        // "1236" runs along the top row, then down to the right middle cell.
        draw((MaterialLockView) setPattern.findViewById(R.id.patternLockView), "1236");
        setPattern.findViewById(R.id.save_pattern_cont).performClick();
        assertOpens(SyncMedia_MainActivity.class, next());
        // The lock is switched on only after saving; the main screen opened by saving is never
        // started here.
        prefs().edit().putBoolean("LOCK", true).commit();

        Activity main = start(SyncMedia_MainActivity.class);
        assertTrue(main.isFinishing());
        Intent ask = next();
        assertOpens(SyncMedia_EnterPatternLock.class, ask);

        Activity enter = start(SyncMedia_EnterPatternLock.class, ask);
        MaterialLockView lockView = enter.findViewById(R.id.enterPatternLockView);
        // "1254" is wrong: a toast reports it, nothing starts and the entry screen stays.
        draw(lockView, "1254");
        assertEquals(app.getString(R.string.lock_wrong_pattern), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(enter.isFinishing());
        draw(lockView, "1236");
        Intent open = next();
        assertOpens(SyncMedia_MainActivity.class, open);
        assertTrue(open.getBooleanExtra("AUTH", false));
    }

    @Test
    public void hiddenTabAsksForPin() {
        setPin("1234", "1234");
        // List.of alone is unmodifiable, so it is wrapped in an ArrayList before being handed
        // over.
        AlbumsHelper.setNoMediaFolders(new ArrayList<>(List.of(trips.getPath())));
        for (String typed : new String[] {"9999", "1234"}) {
            // Each pass starts a fresh main screen, so the right PIN gets no help from the wrong
            // attempt.
            Activity main = start(SyncMedia_MainActivity.class);
            ViewGroup bar = main.findViewById(R.id.bottom_bar);
            // Child 3 of the bottom bar is the tab that leads to the hidden folder, as the title
            // check below confirms.
            bar.getChildAt(3).performClick();
            next();
            // The latest dialog is the one Security.authenticate builds; its field is found by the
            // id set there.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.security_pin_input)).setText(typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            next();
            // Collected after idling, so the screen has already acted on the dialog's result.
            List<String> shown = texts(main.findViewById(R.id.content), new ArrayList<>());
            if (typed.equals("9999")) {
                assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
                assertFalse(shown.contains("Trips"));
            } else {
                assertEquals(app.getString(R.string.hidden_folder), title(main));
                assertTrue(shown.toString(), shown.contains("Trips"));
            }
        }
    }

    @Test
    public void mismatchedOrEmptyPinSavesNothingSoLockAndHiddenTabDoNotAsk() {
        // The flag is on from the start, yet the main screen below does not ask, because no PIN
        // exists.
        prefs().edit().putBoolean("LOCK", true).commit();
        // "1234" against "1243" differs in the last two digits and is refused.
        SetNormalPIN screen = setPin("1234", "1243");
        assertEquals("Passwords not matched", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(setPin("", "").isFinishing());
        assertFalse(Security.isPasswordEnabled());
        // No lock type was chosen either; getLockType still returns the empty string.
        assertEquals("", ManageLockType.getLockType());

        Activity main = start(SyncMedia_MainActivity.class);
        assertFalse(main.isFinishing());
        assertNull(next());
        // Marked only after the main screen started, yet the tab still lists the folder once
        // opened.
        AlbumsHelper.setNoMediaFolders(new ArrayList<>(List.of(trips.getPath())));
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        next();
        assertEquals(app.getString(R.string.hidden_folder), title(main));
        assertTrue(texts(main.findViewById(R.id.content), new ArrayList<>()).contains("Trips"));
    }

    @Test
    public void settingsMenuSwitchesLockAndLeadsToPinSetup() {
        Activity main = start(SyncMedia_MainActivity.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.settings, 0));
        Intent intent = next();
        assertOpens(SyncMedia_SettingsActivity.class, intent);

        Activity settings = start(SyncMedia_SettingsActivity.class, intent);
        View lockSwitch = settings.findViewById(R.id.settings_lock_switch);
        lockSwitch.performClick();
        // Each read passes the opposite of the expected value as default, so a key the switch
        // never wrote fails the check.
        assertTrue(prefs().getBoolean("LOCK", false));
        lockSwitch.performClick();
        assertFalse(prefs().getBoolean("LOCK", true));
        settings.findViewById(R.id.settings_set_lock_type).performClick();
        intent = next();
        assertOpens(SetLockTypeActivity.class, intent);

        SetLockTypeActivity type = start(SetLockTypeActivity.class, intent);
        // no fingerprint reader here
        assertEquals(View.GONE, type.findViewById(R.id.ll_active_security_fingerprint).getVisibility());
        // Pressing start with no chosen type is refused with a toast.
        type.findViewById(R.id.strt).performClick();
        assertEquals("Select your lock type", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // The PIN switch records "pin" at once, before start is pressed.
        type.findViewById(R.id.setNormalPINSwitch).performClick();
        assertEquals("pin", ManageLockType.getLockType());
        type.findViewById(R.id.strt).performClick();
        intent = next();
        assertOpens(SetNormalPIN.class, intent);
        // The chooser closes as it opens PIN setup.
        assertTrue(type.isFinishing());
    }

    @Test
    public void fingerprintOptionNeedsLockTypeThenUnlocksPinScreen() {
        ShadowFingerprintManager fingerprints = fingerprintReader();
        SetLockTypeActivity type = start(SetLockTypeActivity.class);
        View row = type.findViewById(R.id.ll_active_security_fingerprint);
        // Visible only because fingerprintReader() made a usable reader; without one the row is
        // GONE.
        assertEquals(View.VISIBLE, row.getVisibility());
        // With no lock type chosen, the tap only shows the tips and leaves the flag off.
        row.performClick();
        assertFalse(Security.isFingerprintEnabled());
        assertEquals(View.VISIBLE, type.findViewById(R.id.txt_fingerprint_tips).getVisibility());
        type.findViewById(R.id.setNormalPINSwitch).performClick();
        // Once the PIN type is chosen, the same tap turns fingerprint unlock on.
        row.performClick();
        assertTrue(Security.isFingerprintEnabled());

        Activity pin = start(SyncMedia_EnterNormalPIN.class,
                new Intent(app, SyncMedia_EnterNormalPIN.class).putExtra("main", "true"));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.fingerprint_icon).getVisibility());
        // A failed scan shows the screen's own toast and starts nothing; the later success on the
        // same screen opens main with AUTH.
        fingerprints.authenticationFails();
        assertEquals("Sorry! Fingerprint not matched..", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        fingerprints.authenticationSucceeds();
        Intent open = next();
        assertOpens(SyncMedia_MainActivity.class, open);
        assertTrue(open.getBooleanExtra("AUTH", false));
    }

    @Test
    public void pinForAnotherAppLogsAndLaunchesIt() throws Exception {
        setPin("1234", "1234");
        String other = "com.example.other";
        ComponentName launcher = new ComponentName(other, other + ".Main");
        // An activity with a MAIN/LAUNCHER filter lets the package manager resolve a launch intent
        // for this package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Activity pin = start(SyncMedia_EnterNormalPIN.class,
                new Intent(app, SyncMedia_EnterNormalPIN.class).putExtra("app", other));
        enterPin(pin, "1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(pin.isFinishing());
        // Four deletes clear the four wrong digits, so the next entry starts empty.
        for (int i = 0; i < 4; i++) {
            pin.findViewById(R.id.delete).performClick();
        }
        enterPin(pin, "1234");
        assertEquals(launcher, next().getComponent());
        assertTrue(pin.isFinishing());
        // Each attempt appends an object to the JSON array kept under "logs": the wrong PIN with
        // success false, then the right one with success true.
        JSONArray logs = new JSONArray(app.getSharedPreferences("app_lock_logs", 0).getString("logs", "[]"));
        assertEquals(2, logs.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(other, logs.getJSONObject(i).getString("app"));
            assertEquals(i == 1, logs.getJSONObject(i).getBoolean("success"));
        }
        // After the other app is launched, the stored auth state is the string "false".
        assertEquals("false", app.getSharedPreferences("app_lock_state", 0).getString("auth_state", null));

        // a package with no launch intent: nothing starts, the screen still closes
        pin = start(SyncMedia_EnterNormalPIN.class,
                new Intent(app, SyncMedia_EnterNormalPIN.class).putExtra("app", "com.example.absent"));
        enterPin(pin, "1234");
        assertNull(next());
        assertTrue(pin.isFinishing());

        // a fingerprint unlocks the other app as the PIN does
        ShadowFingerprintManager fingerprints = fingerprintReader();
        // Sets the flag directly, without the chooser steps the fingerprint test walks through.
        Security.setFingerprintEnabled(true);
        pin = start(SyncMedia_EnterNormalPIN.class, new Intent(app, SyncMedia_EnterNormalPIN.class).putExtra("app", other));
        // A successful scan takes the same path as the right PIN: the launcher starts and the
        // screen closes.
        fingerprints.authenticationSucceeds();
        assertEquals(launcher, next().getComponent());
        assertTrue(pin.isFinishing());
    }
}
