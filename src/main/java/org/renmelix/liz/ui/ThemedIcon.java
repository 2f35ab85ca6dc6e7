/*
 * Image view whose setColor tints its drawable with SRC_IN, which keeps the drawable's alpha shape
 * and replaces its colours with the one colour; the three constructors pass straight through to
 * AppCompatImageView.
 */
package org.renmelix.liz.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon (ImageView) whose drawable is tinted with one colour by {@link #setColor(int)}.
 */
public class ThemedIcon extends AppCompatImageView {

    public ThemedIcon(Context context) {
        super(context);
    }

    public ThemedIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
