/*
 * Draws a small battery icon whose fill width and colour follow the device battery level and
 * charging state. The constructor builds a BroadcastReceiver. The view registers it for
 * battery-changed broadcasts while attached and unregisters it on detach. Each broadcast updates
 * the charging flag and passes a percentage to setPower, which rebuilds the fill rectangle and
 * asks for a redraw. onMeasure stores the offered size, and onDraw uses it to place the drawing.
 */
package org.renmelix.videoplayer.exoplayerview.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

public class BatteryLevelView extends View {
    private BroadcastReceiver receiver;
    private RectF powerRect;
    private RectF bodyRect;
    private RectF capRect;
    /**
     * Last sizes read from the measure specs; onDraw moves the origin to their midpoint.
     */
    private int height;
    private int width;
    private float strokeWidth = 2;
    private float bodyHeight = 30;
    private float bodyWidth = 55;
    private float capHeight = 15;
    private float capWidth = 5;
    /**
     * Charge in percent; setPower raises negatives to 0 but leaves values above 100 as they are.
     */
    private float power;
    private boolean charging;
    private Paint strokePaint, fillPaint;
    private float padding = 1;
    /**
     * Inner fill area after the stroke and padding on both sides, e.g. 30 - 2 - 2 = 26 high and 55
     * - 5 - 2 - 2 = 46 wide (the body starts after the cap).
     */
    private float innerHeight = bodyHeight - strokeWidth - 2 * padding;
    private float innerWidth = bodyWidth - capWidth - strokeWidth - 2 * padding;

    public BatteryLevelView(Context context) {
        this(context, null);
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts at 10 percent and not charging, so until a broadcast arrives the first draw shows
        // a short red fill.
        power = 10;
        charging = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int chargingState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full status also counts as charging, so a full battery is drawn green as well.
                charging = (chargingState == BatteryManager.BATTERY_STATUS_CHARGING)
                        || (chargingState == BatteryManager.BATTERY_STATUS_FULL);
                // The level is scaled to a percentage, e.g. level 45 on scale 100 gives 4500 / 100
                // = 45.
                setPower(((float) (100 * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)))
                        / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            }
        };
        initPaints();
    }

    /**
     * Charging wins over level; otherwise 15 or less is red, above 15 up to 30 is yellow, and
     * above 30 is white.
     */
    private int getPowerColor() {
        if (charging)
            return Color.GREEN;
        return power <= 15 ? Color.RED : (power <= 30 ? Color.YELLOW : Color.WHITE);
    }

    /**
     * Must run before setPower, which recolours fillPaint. It builds all three rectangles from the
     * fixed size fields, so changing those fields later needs another call.
     */
    public void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.GRAY);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(getPowerColor());
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);

        // The body spans x 5 to 55 and y 0 to 30; the cap sits to its left, 15 high and centred,
        // from y 7.5 to 22.5.
        bodyRect = new RectF(capWidth, 0, bodyWidth, bodyHeight);
        capRect = new RectF(0, (bodyHeight - capHeight) / 2, capWidth,
                (bodyHeight - capHeight) / 2 + capHeight);
        // The fill is anchored at the right edge and grows leftwards: its left edge moves right by
        // innerWidth times the missing percentage, e.g. 90 percent gives an offset of 46 * 0.1 =
        // 4.6.
        powerRect = new RectF(capWidth + strokeWidth / 2 + padding
                + innerWidth * ((100 - power) / 100), padding + strokeWidth / 2,
                bodyWidth - 2 * padding, padding + strokeWidth / 2
                + innerHeight);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The origin moves to the view's midpoint, so the icon's top-left corner, not its centre,
        // lands in the middle of the view.
        canvas.translate(width / 2, height / 2);
        canvas.drawRoundRect(bodyRect, 2, 2, strokePaint);
        canvas.drawRoundRect(capRect, 2, 2, strokePaint);
        // The fill is drawn last so it lies over the body outline.
        canvas.drawRect(powerRect, fillPaint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken as given, whatever the mode, so the view takes all the space the
        // parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setPower(float power) {
        this.power = power;
        this.power = this.power < 0 ? 0 : this.power;
        fillPaint.setColor(getPowerColor());
        // Same rectangle as in initPaints: at 100 percent it runs from x 7 to 53, the full 46-wide
        // inner area, and from y 2 to 28.
        powerRect = new RectF(capWidth + strokeWidth / 2 + padding
                + innerWidth * ((100 - this.power) / 100), padding + strokeWidth / 2,
                bodyWidth - 2 * padding, padding + strokeWidth / 2
                + innerHeight);
        // invalidate schedules onDraw with the new colour and rectangle.
        invalidate();
    }
}
