/*
 * Exercises three widgets through the calls their callers make. BatteryLevelView is fed
 * ACTION_BATTERY_CHANGED broadcasts and drawn onto a recording canvas to read its fill rectangle
 * and colour. SeekBarPreview, taken from the static field a new ExoVideoPlaybackControlView sets,
 * gets media registered with ShadowMediaMetadataRetriever, and the test checks which frame it
 * shows. SuperAspectRatioFrameLayout is measured at a 16:9 ratio under exact specs for each resize
 * mode.
 */
package org.renmelix.videoplayer.exoplayerview.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The player's widgets as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records the fill bar, the one rectangle BatteryLevelView draws with drawRect. */
    private static class FillCanvas extends Canvas {
        /**
         * Each drawRect call overwrites these, so after draw() they hold the last rectangle drawn
         * and its paint colour.
         */
        RectF fill;
        int color;

        @Override
        public void drawRect(RectF rect, Paint paint) {
            fill = new RectF(rect);
            color = paint.getColor();
        }
    }

    private FillCanvas battery(BatteryLevelView view, int level, int scale, int status) {
        // The broadcast is delivered on the main looper, so idle() runs the receiver before the
        // view is drawn.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
        FillCanvas canvas = new FillCanvas();
        view.draw(canvas);
        return canvas;
    }

    /** The battery broadcast sets the fill (right-anchored, the whole body when full) and its colour; detaching stops listening. */
    @Test
    public void batteryLevelFollowsBroadcast() {
        BatteryLevelView view = new BatteryLevelView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, 200, 100);
        activity.setContentView(root);
        int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;

        // A level of 50 on a scale of 50 is full, so the fill spans the whole body, 7..53 by 2..28
        // in a 200 by 100 view, and the FULL status gives green.
        FillCanvas c = battery(view, 50, 50, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(new RectF(7, 2, 53, 28), c.fill);
        assertEquals(0xFF00FF00, c.color);
        c = battery(view, 45, 50, discharging); // 90 %
        float left90 = c.fill.left;
        assertEquals(0xFFFFFFFF, c.color);
        // At 20 % the fill keeps its right edge at 53 but starts further right than at 90 %, so it
        // is anchored on the right and shrinks leftward.
        c = battery(view, 20, 100, discharging);
        assertTrue(7 < left90 && left90 < c.fill.left && c.fill.left < 53);
        assertEquals(53, c.fill.right, 0f);
        assertEquals(0xFFFFFF00, c.color);
        assertEquals(0xFFFF0000, battery(view, 15, 100, discharging).color);
        // At the same 15 %, the charging status turns the colour green instead of red.
        assertEquals(0xFF00FF00, battery(view, 15, 100, BatteryManager.BATTERY_STATUS_CHARGING).color);

        root.removeView(view);
        // Once the view is detached, this broadcast no longer reaches it, so the colour stays at
        // the green from the last charging update instead of turning yellow for 20 % discharging.
        assertEquals(0xFF00FF00, battery(view, 20, 100, discharging).color);
    }

    /** setUrl reads the duration; showFrameAt(percent) shows the frame at that share of it, the first one without a duration. */
    @Test
    public void seekBarPreviewShowsFrameAtPercentOfDuration() {
        new ExoVideoPlaybackControlView(activity); // the seek bar and preview the player builds
        SeekBarPreview preview = ExoVideoPlaybackControlView.previewView;
        Bitmap half = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The 60000 ms duration makes 50 % equal to 30 s, which is 30,000,000 µs, the frame time
        // this frame is registered under.
        ShadowMediaMetadataRetriever.addMetadata("/v/a.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaMetadataRetriever.addFrame("/v/a.mp4", new HashMap<>(), 30_000_000L, half);
        ShadowMediaMetadataRetriever.addFrame("/v/b.mp4", new HashMap<>(), 0L, first);

        preview.setUrl("/v/a.mp4");
        preview.showFrameAt(50);
        // A width of 4 identifies the half bitmap, since the two bitmaps differ only in size.
        assertEquals(4, ((BitmapDrawable) preview.thumbImage.getDrawable()).getBitmap().getWidth());
        // b has no duration registered, so the frame shown is the one at time 0 regardless of the
        // 80 %.
        preview.setUrl("/v/b.mp4");
        preview.showFrameAt(80);
        assertEquals(2, ((BitmapDrawable) preview.thumbImage.getDrawable()).getBitmap().getWidth());
    }

    private static int[] measure(int mode, int width, int height) {
        SuperAspectRatioFrameLayout frame = new SuperAspectRatioFrameLayout(
                Robolectric.buildActivity(Activity.class).setup().get());
        frame.setAspectRatio(16f / 9f);
        frame.setResizeMode(mode);
        frame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return new int[]{frame.getMeasuredWidth(), frame.getMeasuredHeight()};
    }

    /** Each resize mode sizes a 16:9 video its own way: fit, fixed width, fixed height, fill, and mode 4's shrink. */
    @Test
    public void aspectRatioFrameMeasuresPerResizeMode() {
        // Mode 0 fits inside a 2000 by 900 box: height limits, and 900 × 16 / 9 gives a width of
        // 1600.
        assertArrayEquals(new int[]{1600, 900}, measure(0, 2000, 900));
        // In a square box width limits, and 1000 × 9 / 16 = 562.5 truncates to 562.
        assertArrayEquals(new int[]{1000, 562}, measure(0, 1000, 1000));
        // Mode 1 keeps the width of 2000 and derives the height, 2000 × 9 / 16 = 1125, even though
        // it exceeds the 900 box.
        assertArrayEquals(new int[]{2000, 1125}, measure(1, 2000, 900));
        // Mode 2 keeps the height, and 1000 × 16 / 9 truncates to a width of 1777.
        assertArrayEquals(new int[]{1777, 999}, measure(2, 1000, 1000));
        // Mode 3 fills the box exactly, ignoring the ratio.
        assertArrayEquals(new int[]{2000, 900}, measure(3, 2000, 900));
        assertArrayEquals(new int[]{899, 506}, measure(4, 2000, 900));
    }
}
