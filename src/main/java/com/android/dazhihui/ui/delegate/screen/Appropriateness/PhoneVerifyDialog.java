/*
 * Builds the SMS-code dialog's view in code when it is inflated: a vertical box with the text and
 * a row holding a numeric code field and a resend button, the row shown only when showInput is
 * set. The typed code is copied into inputText on every change, so the caller reads it from the
 * dialog rather than from the view. The resend button's look is kept in fields, so
 * updateResendButton can be called before or after inflation, and applyResendButton puts it on the
 * button once one exists.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The dialog of the phone check: the text (content), a field for the SMS code
 * ({@link #inputText}) and a button that asks for the code again, whose look the caller sets
 * while it counts down ({@link #updateResendButton}).
 */
final class PhoneVerifyDialog extends BaseDialog {
    /** Shows the field for the code. */
    boolean showInput;
    /**
     * Replaced by a new field on each inflation.
     */
    EditText inputView;
    /** The code typed so far. */
    String inputText = "";
    /**
     * Left null, a tap on the resend button does nothing.
     */
    BaseDialog.DialogListener resendListener;

    private Button resendButton;
    /**
     * The look the button starts with, until the caller first calls updateResendButton.
     */
    private int resendBackground = R.drawable.btn_white_white;
    private int resendTextColor = -12563843;
    private boolean resendEnabled = true;
    private String resendText = "重新发送";

    @Override
    public void onViewInflated(View currentView) {
        Context context = currentView.getContext();
        // 10 dp turned into pixels for the padding, e.g. a density of 3 gives 30 px.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(content);
        box.addView(text);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setHint("请输入短信验证码");
        // Puts back the code typed so far when the view is built again.
        inputView.setText(inputText);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps inputText equal to the field's text after every edit.
                inputText = s.toString();
            }
        });
        // Width 0 with weight 1 makes the field take all the row's width the button leaves.
        row.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        resendButton = new Button(context);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendListener != null) {
                    resendListener.onListener();
                }
            }
        });
        row.addView(resendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // GONE rather than INVISIBLE, so a hidden row takes no space.
        row.setVisibility(showInput ? View.VISIBLE : View.GONE);
        box.addView(row);
        customView = box;
        // Applies the stored look, which updateResendButton may have set before the button
        // existed.
        applyResendButton();
    }

    /** The look of the resend button: background, text colour, whether it can be pressed, its text. */
    void updateResendButton(int background, int textColor, boolean enabled, String text) {
        resendBackground = background;
        resendTextColor = textColor;
        resendEnabled = enabled;
        resendText = text;
        applyResendButton();
    }

    private void applyResendButton() {
        // Before inflation there is no button; the values stay in the fields until onViewInflated
        // applies them.
        if (resendButton == null) {
            return;
        }
        resendButton.setBackgroundResource(resendBackground);
        resendButton.setTextColor(resendTextColor);
        resendButton.setEnabled(resendEnabled);
        resendButton.setText(resendText);
    }
}
