/*
 * Shows a password prompt in a dialog and reports the user's choice through a PasswordListener.
 * onCreate inflates the layout, sizes it to two thirds of the screen width, looks up the views and
 * wires the two buttons. Confirm is refused with a toast while the field is empty; otherwise it
 * hides the keyboard and passes the text to onConfirm. show forces the soft keyboard up on the
 * password field. The dialog also acts as a network ResponseListener: a response, an error or a
 * timeout each swap the progress bar back to the input field.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.widget.ToastMaker;

public final class PasswordDialog extends AlertDialog implements ResponseListener {

    private Button btnCancel;

    private Button btnOrder;
    /**
     * Assigned in onCreate, so getPassword and show need onCreate to have run first.
     */
    public EditText edt_psw;
    private Context mContext;
    public ProgressBar progressBar;
    /**
     * Optional; when null, both buttons do nothing beyond the empty-input check and hiding the
     * keyboard, and neither button dismisses the dialog itself.
     */
    public PasswordListener listener;

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.margin_passwords_dialog, null);
        setContentView(inflate);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // Integer division comes first, so a 1080 px wide screen gives 1080 / 3 = 360, then 720
        // px.
        layoutParams.width = (getContext().getResources().getDisplayMetrics().widthPixels / 3) * 2;
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
        layoutParams.height = -2;
        inflate.setLayoutParams(layoutParams);
        edt_psw = (EditText) inflate.findViewById(R.id.edt_psw);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        btnCancel = (Button) inflate.findViewById(R.id.btnCancel);
        btnOrder = (Button) inflate.findViewById(R.id.btnOrder);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // An empty field shows a centered toast and stops before the keyboard is hidden or
                // the listener is called.
                if (TextUtils.isEmpty(getPassword())) {
                    ToastMaker.showCentered(getContext(), "\u8BF7\u8F93\u5165\u5BC6\u7801");
                    return;
                }
                // Uses the constructor's context, not getContext(), to reach the input method
                // service.
                InputMethodManager inputmethodmanager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputmethodmanager != null) {
                    inputmethodmanager.hideSoftInputFromWindow(edt_psw.getWindowToken(), 0);
                }
                if (listener != null) {
                    listener.onConfirm(getPassword());
                }
            }
        });
    }

    public PasswordDialog(Context context) {
        super(context, R.style.margin_passwords_dialog_style);
        mContext = context;
    }

    public interface PasswordListener {

        public abstract void onCancel();

        public abstract void onConfirm(String s);
    }

    public final String getPassword() {
        return edt_psw.getText().toString();
    }

    @Override
    public final void show() {
        // super.show() comes first because the window and views must exist before the flags and
        // focus are changed.
        super.show();
        // Clearing this flag lets the EditText inside an AlertDialog bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        edt_psw.setFocusable(true);
        edt_psw.setFocusableInTouchMode(true);
        edt_psw.requestFocus();
        // Asks the window to keep the keyboard open while the dialog is showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public final void handleResponse(RequestHandle requesthandle, Response response) {
        showInputView();
    }

    @Override
    public final void netException(RequestHandle requesthandle, Exception exception) {
        showInputView();
    }

    @Override
    public final void handleTimeout(RequestHandle requesthandle) {
        showInputView();
    }

    /**
     * Hides the progress bar and shows the password field again.
     */
    public final void showInputView() {
        // The null check covers callbacks that arrive before onCreate has looked up the views.
        if (progressBar != null && edt_psw != null) {
            progressBar.setVisibility(View.GONE);
            edt_psw.setVisibility(View.VISIBLE);
        }
    }
}
