/*
 * Builds two kinds of dialog. createAlertDialog assembles an AlertDialog from optional title,
 * message, button texts and listeners, and returns it without showing it. showLimitDueDialog
 * inflates a custom limit-expiry layout, fills its text with inline HTML and shows it at once. Its
 * buy button closes the dialog and hands the code to StockNavigator.openUrl.
 */
package com.android.dazhihui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;

public final class DialogUtil {

    // 创建alertDialog
    public static AlertDialog createAlertDialog(Context context, String title, String messageText,
                                                String positiveText, String negativeText, DialogInterface.OnClickListener positiveButton,
                                                DialogInterface.OnClickListener negativeButton, DialogInterface.OnCancelListener cancelListener) {
        //新建Builder对象
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(context);
        // The cancel listener is attached only when given, so a null leaves the builder's default
        // cancel behaviour unchanged.
        if (cancelListener != null) {
            customBuilder.setOnCancelListener(cancelListener);
        }
        //为Builder对象设置显示的内容
        if (!TextUtils.isEmpty(messageText)) {
            // TextUtils.isEmpty is true for both null and "", so either case leaves the dialog
            // with no message area.
            customBuilder.setMessage(messageText);
        }
        //为Builder对象设置按钮的响应事件
        //确定按钮
        if (positiveText == null) {
            // 取消按钮
            customBuilder.setTitle(title).setNegativeButton(negativeText, negativeButton);
        } else {
            // Reached only when positiveText is non-null. A null negativeText gives a single
            // positive button, and otherwise both buttons are added. The outer branch for a null
            // positiveText adds only the negative button, so the title is set on every path.
            if (negativeText == null) {
                customBuilder.setTitle(title).setPositiveButton(positiveText,
                                positiveButton);
            } else {
                customBuilder.setTitle(title)
                        .setPositiveButton(positiveText, positiveButton)
                        .setNegativeButton(negativeText, negativeButton);
            }
        }
        // create() does not display the dialog, so the caller must call show() itself.
        AlertDialog alertDialog = customBuilder.create();
        return alertDialog;
    }

    public static void showLimitDueDialog(final Context context, final String code,
                                          String time) {
        final Dialog dialog = new Dialog(context, R.style.dialog_zixuan_warn);
        dialog.setContentView(R.layout.limit_due_dialog);
        // Touches outside the dialog do not dismiss it. Only the two buttons, or a normal cancel
        // such as the back key, close it.
        dialog.setCanceledOnTouchOutside(false);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button buy = (Button) dialog.findViewById(R.id.buy);
        TextView textName = (TextView) dialog.findViewById(R.id.text_name);
        TextView textNotice = (TextView) dialog.findViewById(R.id.text_notice);
        // The time is wrapped in bold coloured font markup. For example, time "3天" renders as a
        // bold red "3天" followed by the renewal text.
        String name = "<font color='#cc280c'><b>" + time + "</b></font>";
        textName.setText(Html.fromHtml(name + "续费享不停！"));
        // The notice always says the permission expires tomorrow and does not use time.
        textNotice.setText(Html.fromHtml("您的权限将于" + "<font color='#cc280c'><b>明天</b></font>过期"));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating so it does not stay over the opened
                // page. The code argument is passed to openUrl, with an empty string as the third
                // argument.
                dialog.dismiss();
                StockNavigator.openUrl(code, context, "");
            }
        });
        // The dialog is shown here and not returned, so callers cannot dismiss it themselves.
        dialog.show();
    }
}
