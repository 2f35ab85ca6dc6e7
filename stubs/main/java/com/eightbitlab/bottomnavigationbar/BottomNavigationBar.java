// Replacement for com.eightbitlab.bottomnavigationbar.BottomNavigationBar (no registry serves the library),
// written from the project's callers: a row of tabs (icon above title, built in code); tapping another tab
// selects it and calls OnSelectListener.onSelect(position). The first tab starts selected.
package com.eightbitlab.bottomnavigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationBar extends LinearLayout {
    private static final float UNSELECTED_ALPHA = 0.5f;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private OnSelectListener onSelectListener;
    private int selected = 0;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds a tab and returns this bar. */
    public BottomNavigationBar addTab(BottomBarItem item) {
        final int position = getChildCount();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(pad, pad, pad, pad);
        tab.setClickable(true);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.iconRes);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        tab.addView(icon, new LayoutParams(size, size));
        TextView title = new TextView(getContext());
        title.setText(item.titleRes);
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.setAlpha(position == selected ? 1f : UNSELECTED_ALPHA);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return this;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void select(int position) {
        if (position == selected) {
            return;
        }
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelect(position);
        }
    }
}
