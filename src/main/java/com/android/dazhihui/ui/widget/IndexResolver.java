/*
 * Declares a single mapping from a position to an int index.
 */
package com.android.dazhihui.ui.widget;

public abstract interface IndexResolver
{
  public abstract int resolveIndex(int position);
}
