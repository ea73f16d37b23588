package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * Loading dialog whose window theme is picked by a ProgressStyle constant; build it through create
 * rather than a constructor.
 */
public final class LoadingDialog extends Dialog
{
  private LoadingDialog(Context paramContext)
  {
    super(paramContext);
  }

  private LoadingDialog(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
  }

  public static LoadingDialog create(Context paramContext, int paramInt)
  {
    LoadingDialog localLoadingDialog;
    // STYLE_PLAIN and any unknown value get the default theme; STYLE_COMM and STYLE_COMM_ALT both
    // map to CommProgressDialog.
    switch (paramInt)
    {
    case ProgressStyle.STYLE_PLAIN:
      localLoadingDialog = new LoadingDialog(paramContext);
      break;
    case ProgressStyle.STYLE_COMM:
      localLoadingDialog = new LoadingDialog(paramContext, R.style.CommProgressDialog);
      break;
    case ProgressStyle.STYLE_COMM_ALT:
      localLoadingDialog = new LoadingDialog(paramContext, R.style.CommProgressDialog);
      break;
    case ProgressStyle.STYLE_CUSTOM:
      localLoadingDialog = new LoadingDialog(paramContext, R.style.CustomProgressDialog);
      break;
    default:
      localLoadingDialog = new LoadingDialog(paramContext);
      break;
    }
    localLoadingDialog.setContentView(R.layout.ui_custom_progress);
    // 17 is Gravity.CENTER, so the dialog sits in the middle of the window.
    localLoadingDialog.getWindow().getAttributes().gravity = 17;
    localLoadingDialog.setCancelable(true);
    return localLoadingDialog;
  }

  @Override
  public final void dismiss() {
    try {
      super.dismiss();
      return;
    } catch (Exception localException) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(localException);
      return;
    }
  }

  public final void setLoadInfo(String paramString)
  {
    TextView localTextView = (TextView)findViewById(R.id.dialog_load_info);
    if (localTextView != null)
      localTextView.setText(paramString);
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
      int[] arrayOfInt = new int[4];
      arrayOfInt[0] = 1;
      arrayOfInt[1] = 2;
      arrayOfInt[2] = 3;
      arrayOfInt[3] = 4;

      STYLES = arrayOfInt;
    }

    /**
     * Returns a copy so callers cannot change the shared STYLES array.
     */
    public static int[] values()
    {
      return (int[]) STYLES.clone();
    }
  }
}
