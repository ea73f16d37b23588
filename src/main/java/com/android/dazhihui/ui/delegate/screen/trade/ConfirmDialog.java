/*
 * Shows a dialog with a confirm button, a cancel button and one underlined, clickable text row for
 * each item string, and passes every click on to the Callback held in listener. The constructor
 * only stores the texts. Views are looked up and filled in onCreate, so listener can be set at any
 * point before the first click. A button press calls onConfirm or onCancel, and an item press
 * calls onItemClick with that item's array index. The window is widened to nine tenths of the
 * configured screen width and given a white background.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;

public final class ConfirmDialog extends Dialog {
    /**
     * Set from outside the class. Every click handler reads it without a null check, so it has to
     * be assigned before the dialog can be clicked.
     */
    Callback listener;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout protocolLayout;
    private String confirmText;
    private String cancelText;
    private String[] items;

    public interface Callback {
        void onConfirm();

        void onCancel();

        void onItemClick(int index);
    }

    /**
     * Both buttons share this handler, which tells them apart by view id; a click from any other
     * id does nothing.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            int id = view.getId();
            if (id == R.id.confirm_btn) {
                ConfirmDialog.this.listener.onConfirm();
            } else if (id == R.id.cancel_btn) {
                ConfirmDialog.this.listener.onCancel();
            }
        }
    }

    public ConfirmDialog(Context context, String[] items, String confirmText, String cancelText) {
        super(context);
        this.items = items;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_earning_dialog_layout);
        this.protocolLayout = (LinearLayout) findViewById(R.id.protocol_layout);
        this.confirmButton = (TextView) findViewById(R.id.confirm_btn);
        this.cancelButton = (TextView) findViewById(R.id.cancel_btn);
        this.confirmButton.setText(this.confirmText);
        this.cancelButton.setText(this.cancelText);
        this.confirmButton.setOnClickListener(new ButtonClickListener());
        this.cancelButton.setOnClickListener(new ButtonClickListener());
        // A null items array leaves protocol_layout empty, and so does an empty one.
        if (this.items != null) {
            for (int i = 0, n = this.items.length; i < n; i++) {
                TextView tv = new TextView(getContext());
                tv.setTextSize(18.0f);
                tv.setTextColor(getContext().getResources().getColor(R.color.contract_color));
                // Each item is drawn as an underlined link.
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                tv.setText(this.items[i]);
                tv.setClickable(true);
                // The index is copied into a final local so each anonymous listener reports its
                // own row; for example, the third item reports index 2.
                final int finalIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ConfirmDialog.this.listener.onItemClick(finalIndex);
                    }
                });
                tv.setPadding(20, 10, 20, 0);
                this.protocolLayout.addView(tv);
            }
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With a screenWidth of 1080, this gives (int) 972.0 = 972 pixels.
        params.width = (int) (AppConfig2.getInstance().screenWidth * 0.9d);

        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.white_color);
    }
}
