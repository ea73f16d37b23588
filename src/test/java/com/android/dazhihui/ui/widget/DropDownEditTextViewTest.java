/*
 * Checks that typing into an editable DropDownEditTextView filters its list in a popup, and that
 * picking a filtered row reports that row's index in the full list.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DropDownEditTextViewTest {
    @Test
    public void typeCodeAndPickFromList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownEditTextView field = new DropDownEditTextView(activity);
        activity.setContentView(field);
        // The array lets the anonymous listener store the last item and position it was given.
        final String[] picked = new String[2];
        field.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                picked[0] = item;
                picked[1] = String.valueOf(position);
            }
        });
        field.setDataList(new ArrayList<>(Arrays.asList("600000 浦发银行", "000001 平安银行", "600036 招商银行")), -1, false);
        field.setEditable(true);

        // "600" matches two of the three entries, 600000 and 600036, so the popup list has 2 rows.
        field.getEditText().setText("600");
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.dropdown_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Filtered row 1 is 600036. The listener and the field report position 2, its index in the
        // full list, not in the filtered one.
        list.performItemClick(null, 1, 1);

        assertEquals("600036 招商银行", picked[0]);
        assertEquals("2", picked[1]);
        assertEquals("600036 招商银行", field.getCurrentItem());
        assertEquals(2, field.getSelectedItemPosition());
    }
}
