/*
 * Runnable that sets the given ProgressBarView to GONE when run, for posting to a queue;
 * ProgressBarView.reset makes it visible again.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;

public final class ProgressBarHideRunnable
  implements Runnable
{
  final ProgressBarView progressView;
  
  public ProgressBarHideRunnable(ProgressBarView progressView)
  {
    this.progressView = progressView;
  }
  
  @Override
  public final void run()
  {
    this.progressView.setVisibility(View.GONE);
  }
}
