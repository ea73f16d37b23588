package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment input: an empty comment is refused; a phrase put in is handed back as "send_text". */
@RunWith(RobolectricTestRunner.class)
public class BBSCommentActivityTest {
    private static BBSCommentActivity open() {
        Intent intent = new Intent().putExtra("code", "SH600000").putExtra("name", "浦发银行");
        return Robolectric.buildActivity(BBSCommentActivity.class, intent).setup().get();
    }

    @Test
    public void commentIsHandedBackAndEmptyIsRefused() {
        BBSCommentActivity screen = open();
        screen.findViewById(R.id.send).performClick();
        assertFalse(screen.isFinishing());

        EditText edit = (EditText) screen.findViewById(R.id.comment_edittext);
        edit.setSelection(0);
        screen.findViewById(R.id.phrase_3).performClick();
        screen.findViewById(R.id.send).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("继续持有", shadowOf(screen).getResultIntent().getStringExtra("send_text"));
    }

    /** The 表情 panel: its 23 faces fill one page, and no empty page follows it. */
    @Test
    public void facesFillOnePage() {
        BBSCommentActivity screen = open();
        screen.findViewById(R.id.menu_biaoqing_iv).performClick();
        // the one page between the pager's two blank end pages
        assertEquals(3, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.face_viewpager)).getAdapter().getCount());
    }
}
