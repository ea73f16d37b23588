/*
 * Inflates the trade keyboard under a layout that holds one EditText, attaches a KeyboardHelper to
 * that field, and checks that key presses type into it and that the close key hides the panel.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardHelperTest {
    @Test
    public void keysReachTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditText count = new EditText(activity);
        root.addView(count);
        // attachToRoot is true, so the keyboard's views join root and root.findViewById reaches
        // the keys.
        activity.getLayoutInflater().inflate(R.layout.trade_keyboard, root, true);
        activity.setContentView(root);

        KeyboardHelper keyboard = new KeyboardHelper(root, activity, count);
        keyboard.attachEditText(count);
        View panel = root.findViewById(R.id.fl_keyboard);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The trace is 1, 12, 123; right button 1 leaves 12; 000 gives 12000, the asserted text.
        root.findViewById(R.id.keyboard_middle_button_1).performClick();
        root.findViewById(R.id.keyboard_middle_button_2).performClick();
        root.findViewById(R.id.keyboard_middle_button_3).performClick();
        root.findViewById(R.id.keyboard_right_button_1).performClick();
        root.findViewById(R.id.keyboard_middle_button_000).performClick();
        assertEquals("12000", count.getText().toString());

        root.findViewById(R.id.keyboard_middle_button_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
