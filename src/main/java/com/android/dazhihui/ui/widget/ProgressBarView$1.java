package com.android.dazhihui.ui.widget;

/**
 * Hides the given progress bar when run, e.g. once loading has finished.
 */
public final class ProgressBarView$1
  implements Runnable
{
  final ProgressBarView progressView;
  
  public ProgressBarView$1(ProgressBarView progressView)
  {
    this.progressView = progressView;
  }
  
  @Override
  public final void run()
  {
    this.progressView.setVisibility(8);
  }
}
