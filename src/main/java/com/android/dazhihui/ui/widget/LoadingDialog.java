/*
 * Builds a cancelable, centered progress dialog whose theme depends on a style constant, and lets
 * callers change its message text. Both constructors are private, so create is the only way to get
 * one. create sets the content view that setLoadInfo later searches.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.dazhihui.R;

public final class LoadingDialog extends Dialog
{
  private LoadingDialog(Context context)
  {
    super(context);
  }

  private LoadingDialog(Context context, int themeResId)
  {
    super(context, themeResId);
  }

  public static LoadingDialog create(Context context, int style)
  {
    LoadingDialog dialog;
    // STYLE_COMM and STYLE_COMM_ALT share one theme; unknown values fall back to the default
    // theme, the same as STYLE_PLAIN.
    switch (style)
    {
    case ProgressStyle.STYLE_PLAIN:
      dialog = new LoadingDialog(context);
      break;
    case ProgressStyle.STYLE_COMM:
      dialog = new LoadingDialog(context, R.style.CommProgressDialog);
      break;
    case ProgressStyle.STYLE_COMM_ALT:
      dialog = new LoadingDialog(context, R.style.CommProgressDialog);
      break;
    case ProgressStyle.STYLE_CUSTOM:
      dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
      break;
    default:
      dialog = new LoadingDialog(context);
      break;
    }
    dialog.setContentView(R.layout.ui_custom_progress);
    // The dialog sits in the middle of the window.
    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    dialog.setCancelable(true);
    return dialog;
  }

  @Override
  public final void dismiss() {
    // Any exception thrown while dismissing is printed and dropped instead of propagating to the
    // caller.
    try {
      super.dismiss();
      return;
    } catch (Exception e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      return;
    }
  }

  public final void setLoadInfo(String info)
  {
    // Searches the ui_custom_progress layout set by create; nothing happens if that view is
    // absent.
    TextView infoView = (TextView)findViewById(R.id.dialog_load_info);
    if (infoView != null)
      infoView.setText(info);
  }

  public static final class ProgressStyle
  {
    public static final int STYLE_PLAIN = 1;
    public static final int STYLE_COMM = 2;
    public static final int STYLE_COMM_ALT = 3;
    public static final int STYLE_CUSTOM = 4;
    private static final int[] STYLES;

    static
    {
      int[] styles = new int[4];
      styles[0] = STYLE_PLAIN;
      styles[1] = STYLE_COMM;
      styles[2] = STYLE_COMM_ALT;
      styles[3] = STYLE_CUSTOM;

      STYLES = styles;
    }

    /**
     * Returns a copy so callers cannot change the shared array.
     */
    public static int[] values()
    {
      return STYLES.clone();
    }
  }
}
