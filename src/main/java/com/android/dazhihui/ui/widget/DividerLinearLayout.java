/*
 * Lays out children like a normal LinearLayout, but reserves space for a divider drawable before
 * each child that follows a visible one, and paints the divider there. The constructor reads the
 * divider, the show-dividers flags and the inset padding from the given style. setDividerDrawable
 * caches the drawable's intrinsic size. measureChildWithMargins turns that size into a leading
 * margin on the child, and onDraw paints the divider inside that margin. Both ask
 * shouldDrawDivider which indices get a divider, so the space they reserve and the dividers they
 * paint stay in step.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public final class DividerLinearLayout extends LinearLayout
{
  /**
   * Attribute ids read in the constructor; each value's index in the TypedArray matches its
   * position here: 0 divider, 1 showDividers, 2 dividerPadding.
   */
  private static final int[] DIVIDER_ATTRS;
  private Drawable divider;
  private int dividerWidth;
  private int dividerHeight;
  private int dividerPadding;
  private int showDividers;

  public DividerLinearLayout(Context context, int defStyle) {
    super(context);
    // No AttributeSet is passed, so values come only from the style that the defStyle theme
    // attribute points to, and from the theme.
    TypedArray typedArray = context.obtainStyledAttributes(null, DIVIDER_ATTRS, defStyle, 0);
    setDividerDrawable(typedArray.getDrawable(0));
    this.dividerPadding = typedArray.getDimensionPixelSize(2, 0);
    this.showDividers = typedArray.getInteger(1, 0);
    typedArray.recycle();
  }

  @Override
  public final void setDividerDrawable(Drawable d) {
    // Setting the same drawable again returns early and skips a needless relayout.
    if (d == this.divider)
      return;
    this.divider = d;
    if (d != null) {
      this.dividerWidth = d.getIntrinsicWidth();
      this.dividerHeight = d.getIntrinsicHeight();
    } else {
      this.dividerWidth = 0;
      this.dividerHeight = 0;
    }
    // With no divider, onDraw is skipped entirely; setting a divider turns drawing back on.
    setWillNotDraw(d == null);
    // Margins derived from the divider size are applied during measure, so a new size needs a new
    // layout pass.
    requestLayout();
  }

  @Override
  protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
  {
    int i = indexOfChild(child);
    int orientation = getOrientation();
    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
    // The child's leading margin is overwritten with the divider thickness, leaving onDraw a gap
    // of exactly that size to paint into.
    if (shouldDrawDivider(i))
      if (orientation == LinearLayout.VERTICAL)
        params.topMargin = this.dividerHeight;
      else
        params.leftMargin = this.dividerWidth;
    int count = getChildCount();
    if ((i == count - 1) && (shouldDrawDivider(count)))
      if (orientation == LinearLayout.VERTICAL)
        params.bottomMargin = this.dividerHeight;
      else
        params.rightMargin = this.dividerWidth;

    super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    if (this.divider != null)
      if (getOrientation() == LinearLayout.VERTICAL)
      {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
          View child = getChildAt(i);
          // Gone children get no divider.
          if ((child != null) && (child.getVisibility() != View.GONE) && (shouldDrawDivider(i))) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            // The divider fills the gap left by the top margin set in measureChildWithMargins and
            // ends at the child's top edge.
            drawHorizontalDivider(canvas, child.getTop() - params.topMargin);
          }
        }
        if (shouldDrawDivider(count))
        {
          View child = getChildAt(count - 1);
          if (child == null)
            drawHorizontalDivider(canvas, getHeight() - getPaddingBottom() - this.dividerHeight);
          else
            drawHorizontalDivider(canvas, child.getBottom());
        }
      }
      else
      {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
          View child = getChildAt(i);
          if ((child != null) && (child.getVisibility() != View.GONE) && (shouldDrawDivider(i))) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            drawVerticalDivider(canvas, child.getLeft() - params.leftMargin);
          }
        }
        if (shouldDrawDivider(count))
        {
          View child = getChildAt(count - 1);
          if (child == null)
            drawVerticalDivider(canvas, getWidth() - getPaddingRight() - this.dividerWidth);
          else
            drawVerticalDivider(canvas, child.getRight());
        }
      }
    super.onDraw(canvas);
  }

  private void drawHorizontalDivider(Canvas canvas, int top)
  {
    // Spans the content width, inset by dividerPadding on each side; e.g. width 300, left and
    // right padding 10 and dividerPadding 5 give x from 15 to 285, dividerHeight tall.
    this.divider.setBounds(getPaddingLeft() + this.dividerPadding, top, getWidth() - getPaddingRight() - this.dividerPadding, top + this.dividerHeight);
    this.divider.draw(canvas);
  }

  private void drawVerticalDivider(Canvas canvas, int left)
  {
    this.divider.setBounds(left, getPaddingTop() + this.dividerPadding, left + this.dividerWidth, getHeight() - getPaddingBottom() - this.dividerPadding);
    this.divider.draw(canvas);
  }

  /**
   * A divider goes before index only when the middle flag (bit 0x2,
   * LinearLayout.SHOW_DIVIDER_MIDDLE) is set and some earlier child is not GONE; index 0 and index
   * equal to the child count never get one. E.g. for children A (GONE), B, C: index 1 is false
   * because A is gone, and index 2 is true because B is visible.
   */
  private boolean shouldDrawDivider(int index) {
    if ((index == 0) || (index == getChildCount()))
      return false;
    if ((this.showDividers & 0x2) != 0) {
      for (int i = index - 1; i >= 0; i--) {
        if (getChildAt(i).getVisibility() != View.GONE)
          return true;
      }
    }
    return false;
  }

  static
  {
    int[] attrs = new int[3];
    attrs[0] = android.R.attr.divider;
    attrs[1] = android.R.attr.showDividers;
    attrs[2] = android.R.attr.dividerPadding;
    DIVIDER_ATTRS = attrs;
  }
}
