/*
 * Places a subscription to 301001, then opens the priority page on the same server, sets priority
 * 1 on its single row and submits it. The confirm helper clicks through a confirmation dialog,
 * waits for the next dialog that has content, and returns its text. After submitting, the page
 * installs a new adapter, so the test waits for an instance other than the old one before reading
 * the saved priority. It then checks the laid-out row's spinner, with native graphics so the text
 * height is actually measured.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Priority setting (优先级设置 of the new-share menu): the day's subscription (12926) gets priority 1, the
 * trade stand-in takes it (18406) and the list then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStockPriorityTest {

    private static NewStockFragmentActivity open(int markType, int category, String name) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("mark_type", markType).putExtra("id_Mark", category).putExtra("name_Mark", name);
        NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Keeps a reference to the current dialog so the wait can tell the server's answer apart from
     * the confirmation that is still showing.
     */
    private static String confirm(final NewStockFragmentActivity screen) throws Exception {
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        return dialogOf(screen).content;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void priorityIsSet() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login();
            NewStockFragmentActivity entrust = open(4660, 0, "新股申购");
            final EditText count = (EditText) entrust.findViewById(R.id.et_count);
            ((EditText) entrust.findViewById(R.id.et_code)).setText("301001");
            waitFor(() -> count.length() > 0);
            entrust.findViewById(R.id.btn).performClick();
            assertTrue(confirm(entrust).startsWith("申购成功，委托编号："));

            NewStockFragmentActivity screen = open(2, 18406, "优先级设置");
            final ListView list = (ListView) screen.findViewById(R.id.priorityListView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            final Object before = list.getAdapter();
            View row = list.getAdapter().getView(0, null, list);
            Spinner priority = (Spinner) row.findViewById(R.id.prioritySpinner);
            // Calls the row's selection listener directly with position 1 instead of driving the
            // spinner's popup; the submit summary then reads 优先级1.
            priority.getOnItemSelectedListener().onItemSelected(priority, null, 1, 1);
            screen.findViewById(R.id.prioritySubmitButton).performClick();
            // The submit button first shows a summary naming the share, its code and the chosen
            // priority, and this summary must be confirmed before the list reloads.
            assertTrue(dialogOf(screen).content.startsWith("深新股 301001 优先级1"));
            confirm(screen);
            // before holds the old adapter; a different instance shows that the list was rebuilt
            // from the server's answer.
            waitFor(() -> list.getAdapter() != before);
            assertEquals(1, ((NewStockPrioritySetting.PriorityItem) list.getAdapter().getItem(0)).priority);
            // the row as the list lays it out shows that priority in its drop-down, the text as tall as its line
            waitFor(() -> list.getChildCount() == 1);
            // Reads the selected view from the child the ListView actually laid out, not from the
            // detached row returned by getView, so its size has been measured.
            android.widget.TextView shown = (android.widget.TextView) ((Spinner) list.getChildAt(0).findViewById(R.id.prioritySpinner)).getSelectedView();
            assertEquals("1", shown.getText().toString());
            // Under native graphics the shown text must be at least one line tall, so the chosen
            // priority is not clipped.
            assertTrue(shown.getHeight() >= shown.getLineHeight());
        } finally {
            stopTradeServer(server);
        }
    }
}
