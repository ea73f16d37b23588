/*
 * Thin wrappers that show a warning dialog, a cancelable loading dialog or a long toast, each
 * built and shown in one call.
 */
package com.android.dazhihui.ui.delegate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.LoadingDialog;

/**
 * 常用的对话框和提示。
 */
public final class Dialogs {

    /**
     * Title and button text come from the activity's resources. The confirm button has a null
     * listener, and showIfAttached decides whether anything is displayed.
     */
    public static void showWarning(String message, Activity activity) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(activity.getResources().getString(R.string.warn));
        dialog.content = message;
        dialog.setConfirmButton(activity.getResources().getString(R.string.confirm), null);
        dialog.showIfAttached(activity);
    }

    /**
     * 通用的加载中框，可取消。
     */
    public static Dialog showLoading(Activity context) {
        Dialog dialog = LoadingDialog.create(context, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
        dialog.setCancelable(true);

        // Showing is skipped while the activity is finishing, but the dialog is returned either
        // way so the caller can still dismiss it.
        if (!context.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void showToast(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        toast.show();
    }
}
