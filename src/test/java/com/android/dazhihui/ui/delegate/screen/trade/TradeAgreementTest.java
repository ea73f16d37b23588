/*
 * Robolectric tests that walk the trade checklist menus to their agreement screens, each against a
 * TradeServer started before and stopped after every test, so state such as a signed agreement
 * lasts only within one test. Each test logs in first, opens a menu through open, taps rows
 * through tap and then follows the chain of dialogs the screen shows. Each network answer arrives
 * later, so each step waits through nextDialog for a dialog other than the one already seen,
 * rather than reading whatever is showing.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Agreements reached from the trade menus after a trade login: the other-trade menu's risk
 * warning board opening (SignProtocol: 12332 the agreement, 12334 signs it; once signed the board
 * shows as open) and the more menu's 资金承诺书, the fund agreements (FundsCommitment, 12382: the products of
 * trade.txt's F lines are all unsigned, none signed; a product's agreement is signed, 12386, once each of its
 * documents, 1867, is opened, 12384).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAgreementTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** Taps the row of a menu list whose text ends in label. */
    private static void tap(Activity screen, String label) {
        // Each row is built fresh with a null convert view and read from child_tv; matching on the
        // suffix lets a label match whatever the row puts in front of it.
        ListView list = (ListView) screen.findViewById(R.id.TradeMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith(label)) {
                // Fires the list's own click listener with the position as id, as a real tap
                // would; the first matching row wins.
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                return;
            }
        }
        // A label with no row fails the test here instead of silently tapping nothing.
        throw new AssertionError("no row " + label);
    }

    /** Opens the checklist menu of the type, taps label and opens the screen it starts. */
    private static <T extends Activity> T open(int type, String label, Class<T> kind) {
        // The type extra chooses the menu: these tests pass 1 to reach the board opening row and 0
        // to reach the 资金承诺书 row.
        Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", type);
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, menuIntent).setup().get();
        tap(menu, label);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Checking the started class before building it makes a wrong route fail with the class
        // name instead of a cast error.
        assertEquals(kind.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(kind, next).setup().get();
    }

    private static BaseDialog nextDialog(Activity screen, BaseDialog before) throws Exception {
        // Passing the previous dialog keeps a dialog still on screen from being taken as the new
        // answer; null accepts any dialog.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != before);
        return dialogOf(screen);
    }

    @Test
    public void signedBoardShowsAsOpen() throws Exception {
        login();
        SignProtocol screen = open(1, "风险警示板开通", SignProtocol.class);
        tap(screen, "上海证券交易所");
        BaseDialog agreement = nextDialog(screen, null);
        assertEquals("本人已阅读并理解《风险警示板股票交易风险揭示书》，自愿承担相关风险。", agreement.content);
        agreement.getView().findViewById(R.id.confirm).performClick();
        BaseDialog done = nextDialog(screen, agreement);
        assertEquals("风险警示板权限开通成功", done.content);
        // Tapping the same exchange again after signing must now give the already-signed message,
        // so the server kept the signature from the earlier confirm.
        tap(screen, "上海证券交易所");
        assertEquals("您已签署风险警示板协议，权限已开通", nextDialog(screen, done).content);
    }

    @Test
    public void fundAgreementsListTheUnsignedProducts() throws Exception {
        login();
        final FundsCommitment screen = open(0, "资金承诺书", FundsCommitment.class);
        final ListView list = screen.refreshListView.getRefreshableView();
        // Header and footer views of the refreshable list are subtracted, so 2 counts only the
        // product rows.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // the product's type (1261) beside 产品类型
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("产品类型  固定收益类"));
        // lay_sign switches to the signed products; the norecord view turning visible means that
        // list came back empty.
        screen.findViewById(R.id.lay_sign).performClick();
        waitFor(() -> screen.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void fundAgreementIsSignedOnceItsDocumentsAreRead() throws Exception {
        login();
        final FundsCommitment screen = open(0, "资金承诺书", FundsCommitment.class);
        final ListView list = screen.refreshListView.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_read).performClick();
        final FundsCommitmentDetail detail = Robolectric.buildActivity(FundsCommitmentDetail.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        detail.checkBox.performClick();
        // Checked at once without waiting, since the refusal comes before anything is sent while
        // no document has been read.
        assertEquals("请先阅读协议内容。", dialogOf(detail).content);
        android.widget.LinearLayout documents = (android.widget.LinearLayout) detail.findViewById(R.id.BookFrame);
        assertEquals(2, documents.getChildCount());
        // Each of the two documents is opened and its text must load before the loop moves on;
        // only then does the checkbox accept.
        for (int i = 0; i < 2; i++) {
            documents.getChildAt(i).performClick();
            final TextView text = (TextView) Robolectric.buildActivity(FundsSingleCommitmentDetail.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get().findViewById(R.id.tv_content);
            waitFor(() -> text.length() > 0);
            assertTrue(text.getText().toString().startsWith("稳健收益1号（880001）"));
        }
        detail.checkBox.performClick();
        detail.findViewById(R.id.btn_confirm).performClick();
        // The refusal dialog from before may still be the current one, so it is passed as the
        // dialog to wait past.
        assertEquals("电子合同签署成功", nextDialog(detail, dialogOf(detail)).content);
    }
}
