package org.renmelix.videoplayer.exoplayerview.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.Media;
import org.renmelix.videoplayer.exoplayer;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoView;
import org.renmelix.videoplayer.exoplayerview.utils.Permission;
import org.renmelix.videoplayer.exoplayerview.utils.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import syncmedia.hdplayer.videoplayer.R;

/** The popup player and background play, started from the full player the way the app does. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServicesTest {
    /**
     * Notification ids the two services post under; the tests look notifications up by these and
     * expect them as the foreground ids.
     */
    private static final int POPUP_ID = 9083150, BACKGROUND_ID = 90831500;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<Media> list = new ArrayList<>();
    /**
     * Every full player a test builds, so tearDown can destroy the ones still alive.
     */
    private final List<ActivityController<exoplayer>> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET); // INTERNET: granted at install on a device
        // Order matters: index 0 is clip.mp4 and index 1 is beach.mp4, and the wrap-around checks
        // rely on a list of exactly two.
        for (String name : new String[]{"Movies/clip.mp4", "Trips/beach.mp4"}) { // 2 s and 3 s
            File f = new File(tmp.getRoot(), name);
            f.getParentFile().mkdirs();
            Files.copy(new File("src/test/resources/videos/" + name).toPath(), f.toPath());
            Media m = new Media();
            m.setPath(f.getPath());
            list.add(m);
        }
        ShadowSettings.setCanDrawOverlays(true); // the overlay permission, granted as the host would
        Field path = exoplayer.class.getDeclaredField("mediaPath"); // a fresh process: no path left by an
        path.setAccessible(true);                                  // earlier test's player
        path.set(null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<exoplayer> c : players) {
            // handOff and some tests destroy their players already, so those are skipped here.
            if (!c.get().isDestroyed()) c.destroy(); // releases its player
        }
    }

    /**
     * Advances the main looper in 50 ms steps, rounding ms up (30 gives one step, 600 gives
     * twelve). The short real sleep gives work on the player's own threads time to catch up with
     * the faked clock.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Polls for up to 200 × 50 ms, 10 s of looper time, then asserts, so a condition that never
     * holds fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void ready(ExoVideoView v) throws InterruptedException {
        // getPlayer is null until the view has built its player, hence the null check before the
        // state.
        waitFor(() -> v.getPlayer() != null && v.getPlayer().getPlaybackState() == Player.STATE_READY);
    }

    /**
     * Registers the player for tearDown before waiting, so it is still destroyed if ready fails.
     * After READY, 600 ms more of looper time pass.
     */
    private ActivityController<exoplayer> player(Intent intent) throws Exception {
        ActivityController<exoplayer> c = Robolectric.buildActivity(exoplayer.class, intent).setup();
        players.add(c);
        ready(c.get().findViewById(R.id.videoView));
        idle(600);
        return c;
    }

    /** The full player as the main screen opens it from a list. */
    private ActivityController<exoplayer> player(int pos) throws Exception {
        // The player takes its list from this static field, with _videoPosition as the index.
        Utils.recentMedia = list;
        return player(new Intent(app, exoplayer.class).putExtra("_videoPosition", pos).putExtra("flag", true));
    }

    /**
     * Presses a control of the full player (or the Back key: KEYCODE_BACK); returns the service it starts, the host
     * destroying the finished player.
     */
    private Intent handOff(int pos, int control) throws Exception {
        ActivityController<exoplayer> c = player(pos);
        // Read before the press with no idle in between, so the service intent must carry exactly
        // this position.
        long at = ((ExoVideoView) c.get().findViewById(R.id.videoView)).getCurrentPos();
        if (control == KeyEvent.KEYCODE_BACK) {
            c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, control));
        } else {
            c.get().findViewById(control).performClick();
        }
        // This takes the intent off the queue, so a later null from getNextStartedService means
        // nothing new was started.
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(pos, svc.getIntExtra("pos", -9));
        assertTrue(svc.getBooleanExtra("seek", false));
        assertEquals(at, svc.getLongExtra("timetoseek", -1));
        assertTrue(c.get().isFinishing());
        // The host's part: the player only finishes itself, and destroying it releases its player.
        c.destroy();
        return svc;
    }

    private <T extends android.app.Service> ServiceController<T> start(Class<T> cls, Intent svc) throws Exception {
        // The view to wait on depends on the service: playBack fills Utils.popupVideoView and
        // BackgroundPlay fills Utils.backgroundVideoView.
        ServiceController<T> sc = Robolectric.buildService(cls, svc).create().startCommand(0, 1);
        ready(cls == playBack.class ? Utils.popupVideoView : Utils.backgroundVideoView);
        return sc;
    }

    private ServiceController<playBack> popup(int pos) throws Exception {
        return start(playBack.class, handOff(pos, R.id.playerPopup));
    }

    /** The posted notification as the status bar shows it, or null. */
    private View shown(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Inflates the notification's RemoteViews into a throwaway parent so its views can be read
        // and clicked. It is null once the notification is gone.
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    private void tap(int notification, int button) {
        shown(notification).findViewById(button).performClick();
        // Idles so whatever the click sends has reached the service before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notified(int id) {
        View v = shown(id);
        return v == null ? null : ((TextView) v.findViewById(R.id.notificationSongName)).getText().toString();
    }

    /** The host lists the service as running (the services check it before stopping themselves). */
    private void listAsRunning(Class<?> cls) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, cls);
        // This replaces the whole list, leaving this one service as the only one running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.playerTitle)).getText().toString();
    }

    /** The attributes the window manager applied to the window. */
    private static WindowManager.LayoutParams lp(View window) {
        // These are the params the window manager holds, which change on updateViewLayout, not the
        // view's own layout params.
        return window.getViewRootImpl().mWindowAttributes;
    }

    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** Popup: the popup control hands the current item and position to the playBack service's floating window; "Close" ends it. */
    @Test
    public void popupPlaysCurrentItemInFloatingWindowWithNotification() throws Exception {
        Intent svc = handOff(1, R.id.playerPopup);
        ServiceController<playBack> sc = start(playBack.class, svc);
        View window = Utils.floatingView;
        assertTrue(windows().getViews().contains(window));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp(window).type);
        assertEquals("beach.mp4", title(window));
        // The popup seeks to the handed-off position, so it can only be at or past it.
        assertTrue(Utils.popupVideoView.getCurrentPos() >= svc.getLongExtra("timetoseek", 0));
        assertEquals(POPUP_ID, shadowOf(sc.get()).getLastForegroundNotificationId());
        assertEquals("beach.mp4", notified(POPUP_ID));
        window.findViewById(R.id.playerExtra).performClick(); // "Close"
        // The service only asks to stop itself; destroying it is left to sc.destroy, as the host
        // would.
        assertEquals(playBack.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy();
    }

    /** Popup: play/pause, next and previous (both wrapping) from the notification; its tap returns to the full player. */
    @Test
    public void popupNotificationActions() throws Exception {
        ServiceController<playBack> sc = popup(1);
        Player p = Utils.popupVideoView.getPlayer();
        tap(POPUP_ID, R.id.notificationPlayPause);
        assertFalse(p.getPlayWhenReady());
        tap(POPUP_ID, R.id.notificationPlayPause);
        assertTrue(p.getPlayWhenReady());
        // Next from the last item (index 1) wraps to 0, and previous from 0 wraps back to 1.
        tap(POPUP_ID, R.id.next);
        assertEquals(0, Utils.playbackIndex);
        assertEquals("clip.mp4", notified(POPUP_ID));
        assertEquals("clip.mp4", title(Utils.floatingView));
        tap(POPUP_ID, R.id.previous);
        assertEquals(1, Utils.playbackIndex);
        assertEquals("beach.mp4", notified(POPUP_ID));

        long at = Utils.popupVideoView.getCurrentPos();
        tap(POPUP_ID, R.id.notificationContent);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(exoplayer.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("_videoPosition", -1));
        // A 100 ms tolerance, because the tap idles the looper and playback moves on after `at` is
        // read.
        assertEquals(at, back.getLongExtra("timetoseek", -1), 100);
        assertEquals(playBack.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy();
    }

    /** Popup: the popup's "Open" returns to the full player, which goes on with the current item at the same position. */
    @Test
    public void popupOpenReturnsToFullPlayerAtSamePosition() throws Exception {
        ServiceController<playBack> sc = popup(0);
        tap(POPUP_ID, R.id.next);
        // Waiting past 1 s makes the returned position clearly not the start of the item.
        waitFor(() -> Utils.popupVideoView.getCurrentPos() >= 1000); // of beach's 3 s
        long at = Utils.popupVideoView.getCurrentPos();
        Utils.floatingView.findViewById(R.id.playerPopup).performClick(); // "Open"
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(at, back.getLongExtra("timetoseek", -1), 100);
        assertNotNull(shadowOf(app).getNextStoppedService());
        sc.destroy();

        // The intent the popup started opens the full player, which must go on at or past that
        // position.
        ExoVideoView v = player(back).get().findViewById(R.id.videoView);
        assertEquals("beach.mp4", title(v));
        assertTrue(v.getCurrentPos() >= at);
    }

    /** Popup: the size control cycles the three presets (16:9); a drag moves the window, kept inside the screen; close ends it. */
    @Test
    public void popupResizesDragsAndCloses() throws Exception {
        ServiceController<playBack> sc = popup(0);
        View window = Utils.floatingView;
        WindowManager.LayoutParams lp = null;
        float dp = app.getResources().getDisplayMetrics().density;
        // Three presses go through all three presets in this order. The height is width × 9/16 and
        // truncated: at density 2, 320 dp gives 640 × 360 px.
        for (int w : new int[]{320, 180, 240}) {
            window.findViewById(R.id.playerResize).performClick();
            lp = lp(window);
            assertEquals((int) (w * dp), lp.width);
            assertEquals((int) (w * dp * 9 / 16), lp.height);
        }
        // maxX is the rightmost x that keeps the whole window on the screen.
        int x = lp.x, y = lp.y, maxX = app.getResources().getDisplayMetrics().widthPixels - lp.width;
        View video = window.findViewById(R.id.videoView);
        long t = SystemClock.uptimeMillis(); // from the left edge, where no control takes the touch
        // The drag moves the window by the finger's offset from the down point: (5,60) to (35,20)
        // is +30 in x and −40 in y.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 60, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 35, 20, 0));
        assertEquals(x + 30, lp(window).x);
        assertEquals(y - 40, lp(window).y);
        // x 2000 runs past the right edge, so x is clamped to maxX. y returns to 60, the down
        // point, so the window's y returns as well.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 2000, 60, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 2000, 60, 0));
        assertEquals(maxX, lp(window).x);
        assertEquals(y, lp(window).y);

        // Without this the service would not stop itself on the notification's stop.
        listAsRunning(playBack.class);
        tap(POPUP_ID, R.id.notificationStop);
        assertEquals(playBack.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy(); // the host ends the stopped service
        // Tear-down removes the window, the notification, the static view and the play/pause
        // receiver.
        assertFalse(windows().getViews().contains(window));
        assertNull(shown(POPUP_ID));
        assertNull(Utils.popupVideoView);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.ui.downvid.player.PopupVideoPlayer.PLAY_PAUSE")));
    }

    /** Popup: a second start while the popup shows (the host not listing it) replaces the window and releases its player. */
    @Test
    public void popupStartedAgainReplacesItsWindow() throws Exception {
        ServiceController<playBack> sc = popup(1);
        View old = Utils.floatingView;
        ExoVideoView oldVideo = Utils.popupVideoView;
        // Same service instance, new intent and startId 2. Not listed as running, it takes the
        // start path again.
        sc.withIntent(handOff(0, R.id.playerPopup)).startCommand(0, 2);
        ready(Utils.popupVideoView);
        assertFalse(windows().getViews().contains(old));
        assertTrue(windows().getViews().contains(Utils.floatingView));
        assertNull(oldVideo.getPlayer());
        sc.destroy();
    }

    /** Background: the background toggle hands playback to BackgroundPlay, which moves to the next item at the end. */
    @Test
    public void backgroundToggleHandsOffAndAutoAdvances() throws Exception {
        ServiceController<BackgroundPlay> sc = start(BackgroundPlay.class, handOff(0, R.id.playerBackground));
        // Handing off to the background turns this stored flag on.
        assertTrue(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("backgroundFlag", false));
        assertEquals(BACKGROUND_ID, shadowOf(sc.get()).getLastForegroundNotificationId());
        assertEquals("clip.mp4", notified(BACKGROUND_ID));
        // clip.mp4 lasts 2 s; at its end the service moves on to index 1.
        waitFor(() -> Utils.playbackIndex == 1);
        assertEquals("beach.mp4", notified(BACKGROUND_ID));
        assertEquals("beach.mp4", title(Utils.floatingView));
        sc.destroy();
    }

    /** Background: leaving the player (back control or Back key) hands off only while the flag is on; the toggle turns it off. */
    @Test
    public void leavingPlayerHandsOffOnlyWithBackgroundFlag() throws Exception {
        ActivityController<exoplayer> c = player(0);
        // With the flag off, the back control just finishes the player and starts no service.
        c.get().findViewById(R.id.playerBack).performClick();
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // From here on the flag is on, so handOff asserts that both the back control and the Back
        // key hand off.
        handOff(0, R.id.playerBackground); // flag on
        handOff(1, R.id.playerBack);
        handOff(0, KeyEvent.KEYCODE_BACK);
        c = player(1);
        // With the flag on, the toggle turns it off and neither hands off nor leaves the player.
        c.get().findViewById(R.id.playerBackground).performClick();
        assertFalse(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("backgroundFlag", true));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(c.get().isFinishing());
    }

    /** Background: Back in link mode with the flag on hands the link to BackgroundPlay as a bare URI. */
    @Test
    public void backInLinkModeHandsTheLinkToBackground() throws Exception {
        // commit, not apply, so the flag is stored before the player reads it.
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("backgroundFlag", true).commit();
        String url = list.get(0).getPath();
        player(new Intent(app, exoplayer.class).putExtra("link", true).putExtra("url", url))
                .get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent svc = shadowOf(app).getNextStartedService();
        // pos -1 marks a start with no list index.
        assertEquals(-1, svc.getIntExtra("pos", 0));
        ServiceController<BackgroundPlay> sc = start(BackgroundPlay.class, svc);
        assertEquals("clip.mp4", notified(BACKGROUND_ID));
        sc.destroy();
    }

    /** Background: the background notification's play/pause, next/previous (wrapping), tap back to the player, and close. */
    @Test
    public void backgroundNotificationActions() throws Exception {
        ServiceController<BackgroundPlay> sc = start(BackgroundPlay.class, handOff(1, R.id.playerBackground));
        Player p = Utils.backgroundVideoView.getPlayer();
        tap(BACKGROUND_ID, R.id.notificationPlayPause);
        assertFalse(p.getPlayWhenReady());
        tap(BACKGROUND_ID, R.id.next);
        assertEquals(0, Utils.playbackIndex);
        assertEquals("clip.mp4", notified(BACKGROUND_ID));
        tap(BACKGROUND_ID, R.id.previous);
        assertEquals(1, Utils.playbackIndex);
        assertEquals("beach.mp4", notified(BACKGROUND_ID));
        long at = Utils.backgroundVideoView.getCurrentPos();
        tap(BACKGROUND_ID, R.id.notificationContent);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("_videoPosition", -1));
        assertEquals(at, back.getLongExtra("timetoseek", -1), 100);
        assertNotNull(shadowOf(app).getNextStoppedService());
        sc.destroy();

        // Only the first hand-off in this test turned the flag on, and it is still on.
        sc = start(BackgroundPlay.class, handOff(0, R.id.playerBack)); // flag still on
        // Needed for the stop action to stop the service.
        listAsRunning(BackgroundPlay.class);
        tap(BACKGROUND_ID, R.id.notificationStop);
        assertEquals(BackgroundPlay.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy();
        assertNull(shown(BACKGROUND_ID));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.ui.downvid.player.Backgroung.NEXT")));
    }

    /** Background: a second start (the host not listing the service) releases the old player; a notification action acts once. */
    @Test
    public void backgroundStartedAgainReleasesOldPlayerAndActsOnce() throws Exception {
        ServiceController<BackgroundPlay> sc = start(BackgroundPlay.class, handOff(0, R.id.playerBackground));
        ExoVideoView old = Utils.backgroundVideoView;
        sc.withIntent(handOff(1, R.id.playerBack)).startCommand(0, 2); // flag still on
        ready(Utils.backgroundVideoView);
        assertNull(old.getPlayer());
        // With two items, a next delivered twice would land back on 1, so 0 shows it acted once.
        tap(BACKGROUND_ID, R.id.next);
        assertEquals(0, Utils.playbackIndex);
        sc.destroy();
    }

    /** Background: a single file (opened from outside, flag on, Back) plays to its end, which toasts once, not every second. */
    @Test
    public void backgroundSingleFileEndsOnce() throws Exception {
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("backgroundFlag", true).commit(); // left on
        // ACTION_VIEW with a file URI, as from another app: no list and no index.
        ActivityController<exoplayer> c = player(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(list.get(0).getPath()))));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(-1, svc.getIntExtra("pos", 0));
        c.destroy();
        ServiceController<BackgroundPlay> sc = start(BackgroundPlay.class, svc);
        int toasts = ShadowToast.shownToastCount();
        waitFor(() -> Utils.backgroundVideoView.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // 3 s more after the end; a toast repeated every second would show up here several times.
        idle(3000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("No song", ShadowToast.getTextOfLatestToast());
        sc.destroy();
    }

    /** Popup and background need a file path; the popup also needs the overlay permission, else its settings screen opens. */
    @Test
    public void popupAndBackgroundRefusedWithoutPathOrOverlayPermission() throws Exception {
        // Link mode gives no file path, so both controls refuse with a toast.
        ActivityController<exoplayer> c = player(new Intent(app, exoplayer.class)
                .putExtra("link", true).putExtra("url", list.get(0).getPath()));
        c.get().findViewById(R.id.playerPopup).performClick();
        assertEquals("Popup not supported for this video", ShadowToast.getTextOfLatestToast());
        c.get().findViewById(R.id.playerBackground).performClick();
        assertEquals("Background play not supported for this video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(c.get().isFinishing());

        ShadowSettings.setCanDrawOverlays(false);
        // Clears earlier starts so the next started activity is the settings screen.
        shadowOf(app).clearNextStartedActivities();
        assertFalse(Permission.hasOverlayPermission(c.get()));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** Popup: without the overlay permission the popup control says why and starts nothing. */
    @Test
    public void popupWithoutOverlayPermissionToastsWhy() throws Exception {
        ActivityController<exoplayer> c = player(0);
        ShadowSettings.setCanDrawOverlays(false);
        c.get().findViewById(R.id.playerPopup).performClick();
        assertEquals("This Permission is needed to open popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(c.get().isFinishing());
    }

    /** With the popup running, the popup control feeds the new item to that popup instead of starting another. */
    @Test
    public void popupAlreadyRunningTakesTheNewItem() throws Exception {
        ServiceController<playBack> sc = popup(1);
        // Listed as running, so the control feeds the running popup instead of starting a service.
        listAsRunning(playBack.class);
        ActivityController<exoplayer> c = player(0);
        c.get().findViewById(R.id.playerPopup).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("clip.mp4", title(Utils.floatingView));
        assertEquals("clip.mp4", notified(POPUP_ID));
        sc.destroy();
    }
}
