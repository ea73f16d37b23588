/*
 * Opens CashBaoEntrust directly with id_Mark 12308, with no login or server, presses send with the
 * amount empty and checks the dialog that appears.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cash reserve entrust refuses to send a reservation without an amount. */
@RunWith(RobolectricTestRunner.class)
public class CashBaoEntrustTest {
    @Test
    public void emptyAmountIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CashBaoEntrust.class).putExtra("id_Mark", 12308);
        CashBaoEntrust entrust = Robolectric.buildActivity(CashBaoEntrust.class, open).setup().get();
        entrust.findViewById(R.id.Button01).performClick();
        // Commits the dialog fragment that the click added, so findFragmentByTag can find it
        // straight away.
        entrust.getFragmentManager().executePendingTransactions();
        Fragment shown = entrust.getFragmentManager().findFragmentByTag("");
        assertEquals("\t\t额度不能为空", ((BaseDialog) shown).content);
    }
}
