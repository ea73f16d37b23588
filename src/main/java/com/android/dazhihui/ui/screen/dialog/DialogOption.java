/*
 * Holds a dialog's title, subtitle and confirm and cancel click callbacks as public fields, set
 * directly or through the two-argument constructor.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.view.View;

/** Dialog选项 */
public final class DialogOption {
  public String title;
  public String subtitle;
  /** 点击确定按钮的回调 */
  public View.OnClickListener positiveListener;
  /** 点击取消按钮的回调 */
  public View.OnClickListener negativeListener;
  
  public DialogOption() { }
  public DialogOption(String title, String subtitle) {
    this.title = title;
    this.subtitle = subtitle;
  }
}
