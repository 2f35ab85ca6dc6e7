/*
 * Drives the splash, middle and main screens under Robolectric against two real video files,
 * copied into a temporary folder, and a local HTTP server that answers the ad-config request.
 * setUp builds the folder tree, points MediaStoreStandIn at it and registers it as a content
 * provider, then resets the static ad config list and Utils.recentMedia so one test's state never
 * reaches the next. The main looper is paused, so the helpers step its clock by hand so that
 * posted delays, dialogs and list layouts have run before each assertion. serve writes the JSON to
 * a file and stores its URL under "ad_config_url" before the splash is launched.
 */
package org.renmelix.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.AlbumsHelper;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.renmelix.videoplayer.standin.AdConfigServer;
import org.renmelix.videoplayer.standin.MediaStoreStandIn;
import org.renmelix.videoplayer.syncmedia_activities.SyncMedia_MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import syncmedia.hdplayer.videoplayer.R;

/** Splash, middle screen and the main screen's four tabs, run as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {
    /**
     * Milliseconds since the epoch, set as the file's modification time by copyVideo; the timeline
     * test formats both values as its expected dates and expects beach, the later one, first.
     */
    private static final long CLIP_DATE = 1_600_000_000_000L; // Movies/clip.mp4, the older one
    private static final long BEACH_DATE = 1_650_000_000_000L; // Trips/beach.mp4, the newer one
    /**
     * A single admob entry; the fb and none cases reuse it by replacing only the exact text
     * "check_ad":"admob", so that part must keep its spelling for those replace calls to match.
     */
    private static final String ADMOB = "{\"success\":1,\"data\":[{\"check_ad\":\"admob\",\"admob_appid\":\"app\","
            + "\"admob_bannerid\":\"banner\",\"admob_interid\":\"inter\",\"admob_nativeid\":\"n\",\"fb_bannerid1\":\"fb1\","
            + "\"fb_bannerid2\":\"fb2\",\"fb_interid1\":\"fbinter1\",\"fb_interid2\":\"fbinter2\",\"fb_nativeid\":\"fbn\"}]}";

    /**
     * A new directory for each test holds the video tree and every served JSON file, and it is
     * removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File movies;
    private File trips;
    /**
     * Set by serve; a test that serves twice stops the earlier server itself, since tearDown only
     * stops the last one.
     */
    private AdConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the parent folders are kept: Movies and Trips are the two albums the folder tabs
        // list, each holding one video.
        movies = copyVideo("Movies/clip.mp4", CLIP_DATE).getParentFile();
        trips = copyVideo("Trips/beach.mp4", BEACH_DATE).getParentFile();
        MediaStoreStandIn.setRoot(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // Marks the install as reported, so the main screen posts nothing to the install counter's host.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("install_pref_vd", true).commit();
        // The list is static and outlives a test, so it is cleared here; awaitConfig detects
        // arrival by the list becoming non-empty, and the empty-config checks rely on it starting
        // empty.
        SyncMedia_Application.adConfigList.clear();
        // Also static; cleared so the recentMedia checks only see the list set by this test's own
        // tap.
        Utils.recentMedia = null;
    }

    @After
    public void tearDown() {
        // Tests that never call serve leave this null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashAsksForStorageFetchesConfigAndOpensMiddle() throws Exception {
        // The server must already be answering before the splash launches and requests its config.
        serve(ADMOB);
        Activity splash = Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup().get();
        // Storage is not granted yet, so the splash's first act is to request
        // WRITE_EXTERNAL_STORAGE.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Drops whatever the permission request queued as a started activity, so the next
        // awaitStart only sees what the splash itself starts.
        shadowOf(app).clearNextStartedActivities(); // the permission dialog
        // The config must be stored before index 0 is read below.
        awaitConfig();
        PG_Model config = SyncMedia_Application.adConfigList.get(0);
        assertEquals("admob", config.getAdNetwork());
        assertEquals("inter", config.getAdmobInterstitialId());
        assertEquals("banner", config.getAdmobBannerId());
        // With storage still ungranted, two seconds of clock pass and nothing opens: the splash
        // waits for the permission answer.
        assertNull(awaitStart(2000));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with storage granted and CAMERA denied; the storage grant alone is enough
        // for the splash to move on.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // 6000 ms of clock covers the splash's four-second wait with room to spare.
        assertStarted(MiddleActivity.class, awaitStart(6000));
        assertTrue(splash.isFinishing());

        // The main screen reads the stored config: the admob banner, and a tap plays (no interstitial loaded).
        Activity main = startMain();
        // The admob config puts a Google AdView as the first child of l_adview.
        assertTrue(((ViewGroup) main.findViewById(R.id.l_adview)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
        tab(main, 1);
        rows(main).get(0).performClick();
        // Only one second of clock: the tap goes straight to the player with no interstitial shown
        // first.
        assertStarted(exoplayer.class, awaitStart(1000));
    }

    @Test
    public void splashOpensMiddleWithFbOtherEmptyOrNoConfigServer() throws Exception {
        // Granted before launch, so the splash never requests the permission and goes on by
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve(ADMOB.replace("\"check_ad\":\"admob\"", "\"check_ad\":\"fb\""));
        Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup();
        awaitConfig();
        assertEquals("fbinter1", SyncMedia_Application.adConfigList.get(0).getFbInterstitialId());
        assertStarted(MiddleActivity.class, awaitStart(6000));
        Activity main = startMain();
        assertTrue(((ViewGroup) main.findViewById(R.id.adViewContainer)).getChildAt(0)
                instanceof com.facebook.ads.AdView);
        tab(main, 1);
        rows(main).get(0).performClick();
        assertStarted(exoplayer.class, awaitStart(1000));

        // Stopped before serve replaces the field, so no server is left running after tearDown.
        server.stop(); // a network named in neither branch: no ad, the same screens
        serve(ADMOB.replace("\"check_ad\":\"admob\"", "\"check_ad\":\"none\""));
        Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup();
        awaitConfig();
        assertStarted(MiddleActivity.class, awaitStart(6000));
        main = startMain();
        tab(main, 1);
        rows(main).get(0).performClick();
        assertStarted(exoplayer.class, awaitStart(1000));

        server.stop();
        // An answer with success but no entries: the splash still opens the middle screen.
        // awaitConfig is not called here because the list stays empty.
        serve("{\"success\":1,\"data\":[]}");
        Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup();
        assertStarted(MiddleActivity.class, awaitStart(6000));
        assertTrue(SyncMedia_Application.adConfigList.isEmpty());

        // Binding port 0 picks a free port; closing the socket leaves it with no listener, so the
        // config request cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the splash at that closed port; it must still open the middle screen with no
        // config stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ad_config_url", "http://127.0.0.1:" + closedPort + AdConfigServer.CONFIG_PATH).commit();
        Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup();
        assertStarted(MiddleActivity.class, awaitStart(6000));
        assertTrue(SyncMedia_Application.adConfigList.isEmpty());

        // API 21 grants permissions at install: the splash goes on by itself
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field; ReflectionHelpers overwrites it for this launch, and
        // the finally block restores it so nothing after this launch sees 21.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            Robolectric.buildActivity(SyncMedia_SplashActivity.class).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertStarted(MiddleActivity.class, awaitStart(6000));
    }

    @Test
    public void middleStartButtonOpensMain() throws Exception {
        // Built directly, with no splash before it.
        Activity middle = Robolectric.buildActivity(MiddleActivity.class).setup().get();
        middle.findViewById(R.id.middle_start_button).performClick();
        assertStarted(SyncMedia_MainActivity.class, awaitStart(500));
        assertTrue(middle.isFinishing());
    }

    @Test
    public void foldersTabListsFoldersAndOpensOne() throws Exception {
        SyncMedia_MainActivity main = startMain();
        // The folder tab is shown first, listing both album folders.
        assertEquals(Arrays.asList("Movies", "Trips"), texts(main, R.id.folder_name_tv));
        assertEquals(Arrays.asList("1 videos", "1 videos"), texts(main, R.id.folder_count_tv));
        assertEquals("Folders", toolbar(main).getTitle().toString());

        // Row 1 is Trips; opening it swaps the list to that folder's videos and the title to the
        // folder's name.
        rows(main).get(1).performClick();
        assertEquals(Collections.singletonList("beach"), texts(main, R.id.vli_video_title_tv));
        assertEquals("Trips", toolbar(main).getTitle().toString());

        // Back from an open folder returns to the folder list instead of closing the screen.
        main.onBackPressed();
        assertEquals(Arrays.asList("Movies", "Trips"), texts(main, R.id.folder_name_tv));
        assertEquals("Folders", toolbar(main).getTitle().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void foldersSelectionCountsLeavesOnBackAndHidesOnCheck() throws Exception {
        SyncMedia_MainActivity main = startMain();
        // A long click starts selection; the title reads selected/total, here 1 of 2 folders, and
        // a navigation icon appears.
        rows(main).get(0).performLongClick();
        assertEquals("1/2", toolbar(main).getTitle().toString());
        assertNotNull(toolbar(main).getNavigationIcon());
        rows(main).get(1).performClick();
        assertEquals("2/2", toolbar(main).getTitle().toString());
        rows(main).get(1).performClick();
        // Deselecting both rows ends selection and restores the title.
        rows(main).get(0).performClick(); // nothing selected: selection ends
        assertEquals("Folders", toolbar(main).getTitle().toString());

        rows(main).get(0).performLongClick();
        // Back during selection ends the selection and removes the navigation icon, but leaves the
        // activity running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Folders", toolbar(main).getTitle().toString());
        assertNull(toolbar(main).getNavigationIcon());

        rows(main).get(0).performLongClick();
        // The check action hides the selected Movies folder.
        checkIcon(main).performClick();
        // Hiding writes .nomedia into the folder and records its absolute path in AlbumsHelper's
        // hidden list; the folder then drops out of the list.
        assertTrue(new File(movies, ".nomedia").exists());
        assertEquals(Collections.singletonList(movies.getAbsolutePath()), AlbumsHelper.getNoMediaFolders());
        assertEquals(Collections.singletonList("Trips"), texts(main, R.id.folder_name_tv));
        assertEquals("Folders", toolbar(main).getTitle().toString());
        main.onBackPressed(); // not selecting: Back leaves the folders screen
        assertTrue(main.isFinishing());
    }

    @Test
    public void allVideosTabTapStartsPlayerWithTheList() throws Exception {
        SyncMedia_MainActivity main = startMain();
        tab(main, 1);
        assertEquals("All videos", toolbar(main).getTitle().toString());
        assertEquals(Arrays.asList("beach", "clip"), texts(main, R.id.vli_video_title_tv));
        rows(main).get(1).performClick();
        Intent player = awaitStart(1000);
        assertStarted(exoplayer.class, player);
        // _videoPosition is the tapped row's adapter index, and recentMedia holds the whole shown
        // list in the same order, so index 1 is clip.mp4.
        assertEquals(1, player.getIntExtra("_videoPosition", -1));
        assertEquals(2, Utils.recentMedia.size());
        assertEquals(new File(movies, "clip.mp4").getAbsolutePath(), Utils.recentMedia.get(1).getPath());
    }

    @Test
    public void timelineTabListsNewestFirstWithDatesAndPlays() throws Exception {
        SyncMedia_MainActivity main = startMain();
        tab(main, 2);
        assertEquals("Timeline", toolbar(main).getTitle().toString());
        assertEquals(Arrays.asList("beach", "clip"), texts(main, R.id.timeline_title_tv));
        // Expected dates are built with the JVM's default-locale MEDIUM format, so the check holds
        // for whatever locale the test runs under.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        assertEquals(Arrays.asList(format.format(new Date(BEACH_DATE)), format.format(new Date(CLIP_DATE))),
                texts(main, R.id.timeline_date_tv));
        rows(main).get(0).performClick();
        Intent player = awaitStart(1000);
        assertStarted(exoplayer.class, player);
        // The timeline's first row is beach, so the player gets position 0 and recentMedia starts
        // with beach.mp4.
        assertEquals(0, player.getIntExtra("_videoPosition", -1));
        assertEquals(new File(trips, "beach.mp4").getAbsolutePath(), Utils.recentMedia.get(0).getPath());
    }

    @Test
    public void hiddenTabListsHiddenFoldersAndUnhidesSelected() throws Exception {
        // Sets both the .nomedia file and the stored list, the same two things the hide action
        // writes.
        AlbumsHelper.createNoMediaFile(trips.getAbsolutePath(), app);
        AlbumsHelper.setNoMediaFolders(new ArrayList<>(Collections.singletonList(trips.getAbsolutePath())));
        SyncMedia_MainActivity main = startMain();
        assertEquals(Collections.singletonList("Movies"), texts(main, R.id.folder_name_tv));

        // Tab 3 lists only folders hidden this way.
        tab(main, 3);
        assertEquals("Hidden folders", toolbar(main).getTitle().toString());
        assertEquals(Collections.singletonList("Trips"), texts(main, R.id.folder_name_tv));
        assertEquals(Collections.singletonList("1 videos"), texts(main, R.id.folder_count_tv));
        rows(main).get(0).performLongClick();
        assertEquals("1/1", toolbar(main).getTitle().toString());
        checkIcon(main).performClick();
        assertFalse(new File(trips, ".nomedia").exists());
        assertTrue(AlbumsHelper.getNoMediaFolders().isEmpty());
        // After the only hidden folder is unhidden the list has no rows and the empty-state text
        // becomes visible.
        assertTrue(rows(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.media_empty_text).getVisibility());
    }

    @Test
    public void privacyDialogDeclineClosesMainAcceptKeepsIt() throws Exception {
        Activity main = startMain();
        // Each launch of the main screen shows the privacy dialog, so each of the two launches
        // here gets its own.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 ms of clock lets the dismissal and anything posted after the click run.
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main = startMain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(main.isFinishing());
    }

    /**
     * Reads the test resource under /videos/ with the same relative path; Files.copy fails if the
     * target exists, so each name can be copied only once per test.
     */
    private File copyVideo(String name, long date) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/videos/" + name)) {
            Files.copy(in, file.toPath());
        }
        // Set after copying, since writing the file gives it the current time.
        file.setLastModified(date);
        return file;
    }

    private void serve(String json) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The server serves this file; its URL goes into preferences for the next splash launch to
        // read.
        server = new AdConfigServer(file).start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_config_url", server.getUrl()).commit();
    }

    /** Lets the config request's answer arrive without advancing the clock (the splash waits 4 s). */
    private static void awaitConfig() throws InterruptedException {
        // The request runs on another thread, so real time must pass: up to 500 rounds of 20 ms,
        // about 10 s. idle() runs what has been posted without moving the paused clock.
        for (int i = 0; i < 500 && SyncMedia_Application.adConfigList.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no ad config arrived", SyncMedia_Application.adConfigList.isEmpty());
    }

    /**
     * Steps the clock 100 ms at a time up to clockMs and returns the first started intent, or
     * null; with 6000 that is at most 60 steps. The short real sleep gives background threads time
     * to post.
     */
    private Intent awaitStart(long clockMs) throws InterruptedException {
        for (long t = 0; t < clockMs; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private static void assertStarted(Class<?> activity, Intent intent) {
        // A null intent fails with "nothing started"; otherwise the target's class name must
        // match.
        assertNotNull("nothing started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static void idle(long ms) {
        // Moving in 50 ms steps runs each posted callback near its due time; idle(100) makes two
        // steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * 200 ms of clock lets startup posts run; clearing started activities keeps anything the main
     * screen launches on its own from being returned by a later awaitStart.
     */
    private SyncMedia_MainActivity startMain() {
        SyncMedia_MainActivity main = Robolectric.buildActivity(SyncMedia_MainActivity.class).setup().get();
        idle(200);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Bottom bar children by index: 0 folders, 1 all videos, 2 timeline, 3 hidden, as the titles
     * asserted in the tests show; 500 ms lets the switch finish.
     */
    private static void tab(Activity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        idle(500);
    }

    private static Toolbar toolbar(Activity main) {
        return main.findViewById(R.id.toolbar);
    }

    /**
     * Returns the toolbar's first ImageButton child; fails the test if the toolbar has none.
     */
    private static View checkIcon(Activity main) {
        Toolbar toolbar = toolbar(main);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no check icon");
    }

    /** The rows of the shown list, in adapter order. */
    private static List<View> rows(Activity main) {
        // 200 ms lets the list lay out; every row must be laid out, or
        // findViewHolderForAdapterPosition returns no holder for it.
        idle(200);
        RecyclerView list = main.findViewById(R.id.media_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /**
     * The text of view id in each row, in adapter order.
     */
    private static List<String> texts(Activity main, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(main)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
