/*
 * Starts the app's launcher activity under Robolectric and walks through up to eight screens,
 * printing each one's visible text and saving a PNG of it. Before the first activity, start()
 * grants storage permissions, registers MediaStoreStandIn as a content provider and writes the
 * ad-config URLs into the default preferences, so the app finds them on its first read. Each pass
 * builds the activity named by the current intent, lets settle() run the main looper until a new
 * start intent appears, and has show() render the screen through print() and texts(). When nothing
 * starts, collect() looks for a single visible button to tap.
 */
package org.renmelix.videoplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.standin.AdConfigServer;
import org.renmelix.videoplayer.standin.MediaStoreStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host: runs the app in Robolectric the way a device would and does the host's part only. It
 * grants the storage permission as a user would, points the MediaStore stand-in at the folder of videos given as
 * -Dvideos=DIR and the ad-config and install-count settings at the ad-config stand-in, starts the launcher activity
 * of the manifest and follows the activities it starts with the clock advanced (tapping a screen's only button when
 * the screen waits on it), printing what each screen shows and saving it as target/screens/NN-Activity.png.
 * Run: mvn -q -Pstart test -Dvideos=DIR [-Dadconfig=FILE.json]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /**
     * Stops after eight screens, or when a screen starts nothing and does not have exactly one
     * visible button.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the app's permission checks already see them as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without -Dvideos the working directory is scanned.
        MediaStoreStandIn.setRoot(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        // Registering under AUTHORITY sends the app's content-resolver queries for that authority
        // to this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        AdConfigServer server = new AdConfigServer(new File(System.getProperty("adconfig", "stubs/host/adconfig.json")));
        server.start();
        // commit() writes synchronously, so both URLs are stored before the launcher activity
        // reads them; if the URL has no "get_acc.php", replace() leaves it unchanged and both keys
        // get the same URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_config_url", server.getUrl())
                .putString("install_count_url", server.getUrl().replace("get_acc.php", "updatedownloadcount.php")).commit();
        File screens = new File("target/screens");
        screens.mkdirs();

        // Null when the manifest has no launcher activity, in which case the loop body never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The screen number becomes the two-digit file prefix: screen 3 showing MainActivity
            // is saved as 03-MainActivity.png.
            for (int screen = 1; next != null && screen <= 8; screen++) {
                // The class is loaded from the intent's component name, and setup() drives the
                // activity through creation to a visible state; asSubclass throws
                // ClassCastException if that class is not an Activity.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Settling before show() lets work the screen posts at start reach the printout
                // and the picture.
                next = settle();
                show(activity, new File(screens, String.format("%02d-%s.png", screen,
                        activity.getClass().getSimpleName())));
                if (next == null) {
                    List<Button> buttons = new ArrayList<>();
                    collect(activity.getWindow().getDecorView(), buttons);
                    // With zero or several buttons the screen is left alone, next stays null and
                    // the loop ends.
                    if (buttons.size() == 1) {
                        System.out.println("  (tapping \"" + buttons.get(0).getText() + "\")");
                        buttons.get(0).performClick();
                        // A null result here also ends the loop at its condition.
                        next = settle();
                    }
                }
            }
        } finally {
            // The server is stopped even when building or drawing a screen throws.
            server.stop();
        }
    }

    /** Advances the clock in small steps, letting background work finish, until the app starts an activity. */
    private static Intent settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // At most 60 steps of 200 ms, which is 12 seconds of simulated clock and at least 1.2
        // seconds of real sleep.
        for (int step = 0; step < 60; step++) {
            // Runs every main-looper task that comes due within the next 200 ms of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Each call takes one intent off the recorded queue of started activities.
            Intent started = shadowOf(app).getNextStartedActivity();
            // An intent without a component is taken off the queue and ignored.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            // The real sleep gives background threads wall-clock time to post their results to the
            // main looper.
            Thread.sleep(20);
        }
        // Null after 60 steps with no explicit start, which the caller reads as the screen
        // staying.
        return null;
    }

    private static void show(Activity activity, File png) throws Exception {
        System.out.println("== " + activity.getClass().getName() + "  (" + png + ")");
        print(activity.getWindow().getDecorView(), "  ");
        // Only a dialog that is still showing is printed, one level deeper than the screen's text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, and then no PNG file is written.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            // At the configured w360dp-h640dp-xhdpi (density 2) a full-screen decor is 720 by 1280
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the view tree depth-first; the indent is passed along unchanged, so nesting does not
     * add indentation.
     */
    private static void print(View view, String indent) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tested before ViewGroup because RecyclerView is one; each attached row is flattened to a
        // single line, for example "row: Clip | 2:10".
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                System.out.println(indent + "row: " + String.join(" | ", texts));
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Button extends TextView, so buttons land here and are bracketed, for example
                // "[Start]".
                System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Gathers every visible non-empty text under the view, in depth-first order.
     */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Subclasses of Button such as CheckBox also count, and views inside a button are not
     * searched.
     */
    private static void collect(View view, List<Button> buttons) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
