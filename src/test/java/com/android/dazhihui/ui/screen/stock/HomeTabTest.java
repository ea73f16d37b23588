/*
 * Starts MainScreen under Robolectric with the privacy agreement already set and lets the main
 * looper run. It then reads the home fragment's banner and function grid, and clicks one function
 * to check the browser intent that it starts. findText walks the view tree to find grid labels by
 * their exact text, so the test does not depend on the order of the grid's cells.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen opens on the home tab: its function grid and banner fill from the bundled
 * defaults, and a function with a link opens that link in the app's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Test
    public void homeTabFillsItsSectionsAndOpensAFunction() {
        // Set before the activity is built, so the screen starts as one whose user has already
        // agreed.
        AppDatabase.setPrivacyAgreed(true);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs the work posted during setup, so the home fragment and its adapters are in place
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTabs().currentFragment instanceof StaticHomeFragment);
        StaticHomeFragment home = (StaticHomeFragment) main.getTabs().currentFragment;

        assertEquals(2, home.adFlow.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) home.adFlow.getParent()).getVisibility());

        // 港股通's icon shows on the white look's white grid
        View hk = (View) findText(home.getView().findViewById(R.id.functionsView), "港股通").getParent();
        android.widget.ImageView icon = hk.findViewById(R.id.imgIcon);
        // The cast throws if the icon's drawable is not a GradientDrawable. Its fill colour must
        // differ from white, or the icon would not show on the white grid.
        assertTrue(((android.graphics.drawable.GradientDrawable) icon.getDrawable()).getColor().getDefaultColor() != android.graphics.Color.WHITE);
        View function = findText(home.getView().findViewById(R.id.functionsView), "新股申购");
        assertNotNull(function);
        ((View) function.getParent()).performClick();
        // Robolectric records started intents instead of launching them, so this returns the
        // intent the click started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/ipo.html", started.getExtras().getString("nexturl"));
    }

    /**
     * Pre-order depth-first search: a TextView whose whole text equals text wins before any of its
     * children are searched, and the first match in child order is returned. Leaves that are
     * neither a matching TextView nor a ViewGroup give null, and so does a tree with no match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
