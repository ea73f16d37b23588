/*
 * Callback contract for slide gestures: one start notification plus offset updates that return a
 * boolean.
 */
package com.android.dazhihui.ui.widget;

public abstract interface SlideListener
{
  public abstract void onSlideStart();
  
  public abstract boolean onSlide(float offset);
}
