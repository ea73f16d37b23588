/*
 * Sets up a DzhHeader through a config listener and checks the title and right text it shows and
 * how clicks reach the click listener. The listener records each clicked view's tag and returns
 * true only for tag 3. The right text's click, tag 3, leaves the activity running. The left
 * button's click returns false, and the activity then finishes.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DzhHeaderTest {
    @Test
    public void headerShowsConfigAndHandsOnClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DzhHeader header = new DzhHeader(activity);
        activity.setContentView(header);
        final List<Integer> tags = new ArrayList<>();
        header.setup(activity, new DzhHeader.HeaderConfigListener() {
            @Override
            public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
                // With this flags value and a rightText, the header shows the right text and hides
                // the right image, as checked below.
                config.flags = 16680;
                config.title = "默认页面";
                config.rightText = "保存";
                config.clickListener = new DzhHeader.HeaderClickListener() {
                    @Override
                    public boolean onHeaderClick(View view) {
                        int tag = (Integer) view.getTag();
                        tags.add(tag);
                        return tag == 3;
                    }
                };
            }
        });
        assertEquals("默认页面", ((TextView) header.findViewById(R.id.head_title)).getText().toString());
        TextView right = (TextView) header.findViewById(R.id.head_right_text);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.head_right_image).getVisibility());

        right.performClick();
        // The activity is still running because the listener returned true for the right text's
        // tag 3.
        assertFalse(activity.isFinishing());
        header.findViewById(R.id.head_left).performClick();
        // Two clicks were recorded, and the first is the right text's tag 3.
        assertEquals(2, tags.size());
        assertEquals(3, (int) tags.get(0));
        // The left button's tag is not 3, so the listener returned false and the activity is
        // finishing.
        assertTrue(activity.isFinishing());
    }
}
