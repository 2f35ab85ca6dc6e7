/*
 * Runs the exoplayer activity the ways the app starts it: list mode through Utils.recentMedia and
 * a position extra, ACTION_VIEW with a file or content URI, and link mode with a url. Each test
 * copies two clips into a fresh folder, clears the static mediaPath and, afterwards, destroys
 * every started activity in reverse start order. Loading runs off the main thread, so ready() and
 * playerError() alternate short clock idles with real sleeps. Assertions read statics the player
 * shares: exoplayer.playerView, Utils.playbackIndex, the resize mode and ExoVideoView's audio
 * effects.
 */
package org.renmelix.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.renmelix.videoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;
import org.renmelix.videoplayer.standin.MediaStoreStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import syncmedia.hdplayer.videoplayer.R;

/** The full player (exoplayer with ExoVideoView and its controller), started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Newest first, since each start inserts at index 0, so tearDown destroys in reverse start
     * order.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();
    /**
     * clip lasts 2000 ms and beach 3000 ms, the durations the tests assert.
     */
    private File clip, beach;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        clip = copy("Movies/clip.mp4", "Movies/clip.mp4");
        beach = copy("Trips/beach.mp4", "Trips/beach.mp4");
        // The player keeps the opened file's path in a static: each test starts as a fresh process does.
        Field path = exoplayer.class.getDeclaredField("mediaPath");
        // The field may not be public, so access checks are lifted; set(null, ...) works because
        // the field is static.
        path.setAccessible(true);
        path.set(null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private File copy(String resource, String name) throws Exception {
        // The target name may differ from the resource, so one MP4 can be copied under a manifest
        // extension; copying to the same name twice in one test fails, because Files.copy refuses
        // an existing file.
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        // Reads from the test classpath; a missing resource gives null and the copy throws.
        try (InputStream in = getClass().getResourceAsStream("/videos/" + resource)) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(0, c);
        return c.get();
    }

    /** As the main screen does: Utils.recentMedia holds the list, the intent the tapped position. */
    private exoplayer startList(int position) {
        // A new list every time: clip at index 0, beach at index 1, so position 1 plays beach.
        Utils.recentMedia = new ArrayList<>();
        for (File f : new File[]{clip, beach}) {
            Media m = new Media();
            m.setPath(f.getAbsolutePath());
            Utils.recentMedia.add(m);
        }
        return start(exoplayer.class, new Intent(app, exoplayer.class)
                .putExtra("_videoPosition", position).putExtra("flag", true));
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** ExoPlayer's thread waits on Robolectric's clock: idle in small steps until it is ready with a duration. */
    private static Player ready() throws InterruptedException {
        Player p = exoplayer.playerView.getPlayer();
        // At most 300 rounds of 50 ms clock plus 5 ms real sleep, about 15 s of clock; the loop
        // stops early on an error or once the player is ready with a known duration.
        for (int i = 0; i < 300 && p.getPlayerError() == null
                && (p.getPlaybackState() != Player.STATE_READY || p.getDuration() == C.TIME_UNSET); i++) {
            idle();
            Thread.sleep(5);
        }
        // The message carries any player error, so a timeout and a failed load can be told apart.
        assertEquals("state (error " + p.getPlayerError() + ")", Player.STATE_READY, p.getPlaybackState());
        return p;
    }

    private exoplayer link(String url) {
        return start(exoplayer.class, new Intent(app, exoplayer.class).putExtra("link", true).putExtra("url", url));
    }

    private static ExoPlaybackException playerError(exoplayer a) throws InterruptedException {
        Player p = exoplayer.playerView.getPlayer();
        // The same polling with 200 rounds, stopping at the first error.
        for (int i = 0; i < 200 && p.getPlayerError() == null; i++) {
            idle();
            Thread.sleep(5);
        }
        // An error must leave the activity open, not finish it.
        assertFalse(a.isFinishing());
        assertNotNull(p.getPlayerError());
        return p.getPlayerError();
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.playerTitle)).getText().toString();
    }

    @Test
    public void tappedListVideoPlaysAndIsRecorded() throws Exception {
        exoplayer a = startList(1);
        Player p = ready();
        // Position 1 plays beach: 3000 ms, shown as 00:03 next to a 00:00 start.
        assertEquals(3000, p.getDuration());
        assertEquals("beach.mp4", title(a));
        assertEquals("00:00/00:03", exoplayer.playerView.getTimeText());
        try (SQLiteDatabase db = app.openOrCreateDatabase("JTechVideoPlayer.db", 0, null);
             Cursor c = db.rawQuery("SELECT video_path FROM Recent_Files_T", null)) {
            // Opening a video records its path; the last row of Recent_Files_T holds beach's path.
            assertTrue(c.moveToLast());
            assertEquals(beach.getAbsolutePath(), c.getString(0));
        }
        // Playback starts at once, and each tap of play/pause flips playWhenReady.
        assertTrue(p.getPlayWhenReady());
        a.findViewById(R.id.playerPlayPause).performClick();
        assertFalse(p.getPlayWhenReady());
        a.findViewById(R.id.playerPlayPause).performClick();
        assertTrue(p.getPlayWhenReady());
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        exoplayer a = startList(1);
        ready();
        // From index 1, next wraps to 0 (clip, 2000 ms) and previous wraps back to 1 (beach, 3000
        // ms).
        a.findViewById(R.id.playerNext).performClick();
        assertEquals(2000, ready().getDuration());
        assertEquals("clip.mp4", title(a));
        assertEquals(0, Utils.playbackIndex);
        a.findViewById(R.id.playerPrevious).performClick();
        assertEquals(3000, ready().getDuration());
        assertEquals("beach.mp4", title(a));
        assertEquals(1, Utils.playbackIndex);
    }

    @Test
    public void playlistSheetResizeCycleAndVolumeKeys() throws Exception {
        exoplayer a = startList(0);
        ready();
        a.findViewById(R.id.playerPlaylist).performClick();
        idle();
        // The sheet is the only fragment, so index 0 finds it.
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof exoplayer.BottomSheetDialog);
        assertTrue(sheet.getDialog().isShowing());
        RecyclerView list = sheet.getDialog().findViewById(R.id.videos_list_rv_new);
        // Two rows, one per entry in Utils.recentMedia.
        assertEquals(2, list.getAdapter().getItemCount());
        sheet.dismiss();

        int[] modes = new int[5];
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.playerResize).performClick();
            // Read from the static that SuperAspectRatioFrameLayout keeps; five taps visit the
            // modes in the order asserted below.
            modes[i] = SuperAspectRatioFrameLayout.getResizeMode();
        }
        assertEquals("[4, 1, 2, 3, 0]", Arrays.toString(modes));

        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Each key press moves the music stream one step: 5 up to 6, then back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, exoplayer.playerView.volumeLayout.getVisibility());
    }

    /** The volume keys show the player's own overlay, also once another video view (the popup's) has been built. */
    @Test
    public void volumeKeysShowOwnOverlayWithASecondView() throws Exception {
        exoplayer a = startList(0);
        ready();
        // Inflated with no parent and never attached, so it only constructs views; the key press
        // below must still reach the player's own overlay.
        LayoutInflater.from(app).inflate(R.layout.activity_popup, null, false);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, a.findViewById(R.id.volumeRelativeLayout).getVisibility());
    }

    /** A brightness swipe (left side, upwards) starts from the screen's brightness, here 20 %. */
    @Test
    public void brightnessSwipeStartsFromCurrentBrightness() throws Exception {
        // 51 on the 0 to 255 scale is 20 %. The swipe at x 10 moves up 50 pixels; the bounds
        // exclude 0.2, so the swipe must raise brightness, and 0.6 catches a jump toward full.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        exoplayer a = startList(0);
        ready();
        long t = SystemClock.uptimeMillis();
        exoplayer.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        exoplayer.playerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 250, 0));
        float brightness = a.getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), 0.2f < brightness && brightness < 0.6f);
    }

    /** A device without mobile data (a Wi-Fi-only tablet) plays a list item too. */
    @Test
    public void listPlaysWithoutMobileData() throws Exception {
        // Clears the mobile network info, so the connectivity service has no mobile entry.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        startList(1);
        assertEquals(3000, ready().getDuration());
    }

    @Test
    public void fileViewIntentPlays() throws Exception {
        // An ACTION_VIEW with a file URI and a video type, as another app would send it.
        exoplayer a = start(exoplayer.class, new Intent(Intent.ACTION_VIEW).setClass(app, exoplayer.class)
                .setDataAndType(Uri.fromFile(beach), "video/mp4"));
        assertEquals(3000, ready().getDuration());
        assertEquals("beach.mp4", title(a));
    }

    @Test
    public void contentViewIntentListsItsFolder() throws Exception {
        // The provider is rooted at the temp folder that holds both copies.
        MediaStoreStandIn.setRoot(tmp.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        long id;
        // Looks up beach's row id by its _data path, then builds the content URI from that id.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{beach.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
        }
        exoplayer a = start(exoplayer.class, new Intent(Intent.ACTION_VIEW).setClass(app, exoplayer.class)
                .setDataAndType(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id), "video/mp4"));
        assertEquals(3000, ready().getDuration());
        assertEquals("beach.mp4", title(a));
        // The list holds two entries, playbackIndex points at beach, and the drawer shows the same
        // count.
        assertEquals(2, Utils.recentMedia.size());
        assertEquals(beach.getAbsolutePath(), Utils.recentMedia.get(Utils.playbackIndex).getPath());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.drawerRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void linkModePlaysUrl() throws Exception {
        String url = Uri.fromFile(clip).toString();
        exoplayer a = link(url);
        assertEquals(2000, ready().getDuration());
        // In link mode the title shows the URL string itself.
        assertEquals(url, title(a));
    }

    @Test
    public void speedDialogValuesReachPlayer() throws Exception {
        exoplayer a = startList(0);
        Player p = ready();
        a.findViewById(R.id.playerSpeed).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.pp_speed_seekbar)).setProgress(200);
        ((SeekBar) dialog.findViewById(R.id.pp_pitch_seekbar)).setProgress(0);
        // Progress 200 on the speed bar reads 3.00x; progress 0 on the pitch bar gives pitch 0.1
        // once OK is pressed.
        assertEquals("Speed: 3.00x", ((TextView) dialog.findViewById(R.id.pp_speed_text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the new parameters reach the player before they are read.
        idle();
        assertEquals(3.0f, p.getPlaybackParameters().speed, 1e-6);
        assertEquals(0.1f, p.getPlaybackParameters().pitch, 1e-6);
    }

    @Test
    public void equalizerSwitchAppliesBandsOrPreset() throws Exception {
        exoplayer a = startList(0);
        ready();
        // The statics are set before the equalizer screen opens, with the switch off so the first
        // tap turns it on.
        EqualiActivity.settings.enabled = false;
        EqualiActivity.presetPosition = 0;
        EqualiActivity.bandLevels = new int[]{-300, -100, 0, 200, 400};
        EqualiActivity.bassStrength = 600;
        EqualiActivity.reverbPreset = 2;
        a.findViewById(R.id.playerEqualizer).performClick();
        // The click starts the screen at once, so no idling is needed before reading the intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EqualiActivity.class.getName(), next.getComponent().getClassName());
        EqualiActivity eq = start(EqualiActivity.class, next);
        View onOff = eq.findViewById(R.id.eq_switch);
        onOff.performClick();
        // Switched on: all five band levels, bass strength 600 and reverb preset 2 reach
        // ExoVideoView's effects.
        assertTrue(ExoVideoView.equalizer.getEnabled());
        for (short b = 0; b < 5; b++) {
            assertEquals(EqualiActivity.bandLevels[b], ExoVideoView.equalizer.getBandLevel(b));
        }
        assertEquals(600, ExoVideoView.bassBoost.getRoundedStrength());
        assertEquals(2, ExoVideoView.presetReverb.getPreset());
        assertEquals(View.VISIBLE, eq.findViewById(R.id.eq_controls).getVisibility());
        // Switched off, the controls are hidden.
        onOff.performClick();
        assertEquals(View.GONE, eq.findViewById(R.id.eq_controls).getVisibility());
        // A preset position instead of custom bands: position 3 makes the equalizer report preset
        // 2.
        EqualiActivity.presetPosition = 3;
        onOff.performClick();
        assertEquals(2, ExoVideoView.equalizer.getCurrentPreset());
    }

    /** ExoVideoView picks the source by type: a DASH or HLS manifest name goes to its own source, whose parser rejects MP4 bytes. */
    @Test
    public void manifestNamesRouteToTheirSources() throws Exception {
        // The same MP4 bytes under a .mpd name go to the DASH source, whose XML parsing fails.
        File mpd = copy("Movies/clip.mp4", "Movies/clip.mpd");
        Throwable cause = playerError(link(Uri.fromFile(mpd).toString())).getSourceException().getCause();
        assertTrue(String.valueOf(cause), cause instanceof XmlPullParserException);
        // Under a .m3u8 name the HLS source cannot recognize the format.
        File m3u8 = copy("Movies/clip.mp4", "Movies/clip.m3u8");
        Throwable hls = playerError(link(Uri.fromFile(m3u8).toString())).getSourceException();
        assertTrue(String.valueOf(hls), hls instanceof UnrecognizedInputFormatException);
    }

    /** An unknown time must not read like a zero one: the services treat equal position/duration texts as the end. */
    @Test
    public void unknownTimeIsNotShownAsZero() {
        ExoVideoPlaybackControlView controller = new ExoVideoPlaybackControlView(app);
        // 3000 ms formats as "00:03"; TIME_UNSET must give text different from zero's.
        assertEquals("00:03", controller.formatTime(3000));
        assertNotEquals(controller.formatTime(0), controller.formatTime(C.TIME_UNSET));
    }
}
