/*
 * Frame layout that, once given a width-to-height ratio, re-measures itself to a size with that
 * ratio according to a resize mode. The mode is a static field, so all instances share one value.
 * Each constructor resets it to 0 or to the XML attribute, and setResizeMode changes it for every
 * instance. A ratio of 0 keeps the parent's measurement unchanged.
 */
package org.renmelix.videoplayer.exoplayerview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.renmelix.videoplayer.R;

public class SuperAspectRatioFrameLayout extends FrameLayout {

  /**
   * Within this relative mismatch, 1 percent, the view's own shape counts as already matching the
   * content ratio.
   */
  private static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = 0.01f;

  private float aspectRatio;
  private static int resizeMode = 0;

  public SuperAspectRatioFrameLayout(Context context) {
    this(context, null);
  }

  public SuperAspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    resizeMode = 0;
    if (attrs == null) {
      return;
    }
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.SuperAspectRatioFrameLayout, 0, 0);
    try {
      resizeMode = a.getInt(R.styleable.SuperAspectRatioFrameLayout_resizeMode, 0);
    } finally {
      a.recycle();
    }
  }

  public static int getResizeMode() {
    return resizeMode;
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (aspectRatio == 0) {
      return;
    }
     int width = getMeasuredWidth();
     int height = getMeasuredHeight();
    float viewAspectRatio = (float) width / height;
    // Positive when the content is wider than the view, e.g. ratio 16/9 in a 1080 by 1920 view
    // gives 1.778 / 0.5625 - 1 = 2.16.
    float aspectDeformation = aspectRatio / viewAspectRatio - 1;
    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
      switch (resizeMode) {
        case 1:
          height = (int) (height/1.5);
          break;
        case 2:
          width = 2*(int)(height * aspectRatio);
          break;
        case 3:
          return;
        case 4:
          width = (int) (width / aspectRatio);
          height = (int) (height / aspectRatio);
          break;
        default:
          if (aspectDeformation <= 0) {
            return;
          }
          height = (int) (width / aspectRatio);
          break;
      }
    }
    // Mode 3 keeps the parent's size; any other mode not listed, 0 among them, changes nothing in
    // this step.
    switch (resizeMode) {
      case 1:
        height = (int) (width / aspectRatio);
        break;
      case 2:
        width = (int) (height * aspectRatio);
        break;
      case 3:
        return;
      case 4:
        width = (int) (getMeasuredWidth() / aspectRatio);
        height = (int) (getMeasuredHeight() / aspectRatio);
        break;

    }
    // Wider content keeps width and derives height, otherwise height is kept. The 1080 by 1920
    // case gives 1080 by 607 in mode 0. Mode 2 first sets width to 3413, so height comes back to
    // 1919 and the width exceeds the offered 1080.
    if (aspectDeformation > 0) {
        height = (int) (width / aspectRatio);
    } else {
        width = (int) (height * aspectRatio);
    }
    // Measures again with exact specs so the children are laid out within the new size.
    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * Only a changed ratio triggers a new layout pass.
   */
  public void setAspectRatio(float widthHeightRatio) {
    if (aspectRatio != widthHeightRatio) {
      aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }

  public void setResizeMode(int resizeMode) {
    if (SuperAspectRatioFrameLayout.resizeMode != resizeMode) {
      SuperAspectRatioFrameLayout.resizeMode = resizeMode;
      requestLayout();
    }
  }
}
