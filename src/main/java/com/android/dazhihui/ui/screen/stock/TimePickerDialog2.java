/*
 * Shows a title-less dialog with a 24-hour time picker and a custom title text. setTime presets
 * the hour and minute and also shows the dialog. The confirm button passes the picked hour and
 * minute to the package-visible listener field and then dismisses the dialog.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.dazhihui.R;

public final class TimePickerDialog2 extends Dialog {
    TimePicker timePicker;
    private TextView titleView;
    private Button confirmButton;
    /**
     * No setter exists here; code in the same package assigns it directly, and while it is null
     * the confirm button does nothing.
     */
    OnTimeSetListener listener;

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    public TimePickerDialog2(Context context) {
        super(context);
        this.timePicker = null;
        this.titleView = null;
        this.confirmButton = null;
        this.listener = null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepicker_layout);
        this.timePicker = (TimePicker) findViewById(R.id.tpTime);
        // Blocking descendant focus keeps the picker's inner fields from taking focus, so values
        // change only through the picker's own controls.
        this.timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.titleView = (TextView) findViewById(R.id.title);
        this.confirmButton = (Button) findViewById(R.id.btn);
        this.timePicker.setIs24HourView(true);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a listener the dialog also stays open, because dismiss runs only inside
                // this branch.
                if (TimePickerDialog2.this.listener != null) {
                    TimePickerDialog2.this.listener.onTimeSet(TimePickerDialog2.this.timePicker.getCurrentHour(), TimePickerDialog2.this.timePicker.getCurrentMinute());
                    TimePickerDialog2.this.dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog as well as setting the time, so callers need no separate show() call.
     */
    public final void setTime(int hour, int minute) {
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);
        show();
    }

    /**
     * Writes the layout's own title view; the window title bar is removed by FEATURE_NO_TITLE.
     */
    public final void setTitle(String title) {
        this.titleView.setText(title);
    }
}
