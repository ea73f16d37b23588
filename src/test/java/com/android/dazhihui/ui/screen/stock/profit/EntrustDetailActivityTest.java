/*
 * Drives the hand-kept account screens against the quote server. AddEditEntrustActivity creates or
 * edits an account, EntrustDetailActivity shows it, and AddEditStockActivity adds a stock. Each
 * screen is built on its own through Robolectric, and the intent one screen starts is read back to
 * build the next. The stock screen's result is handed to the detail by hand. Accounts and stocks
 * are saved through CapitalEntrustHelper and OfflineCapitalStore, and the teardown removes both
 * account names so the tests do not see each other's data.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.stub.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A hand-kept account as the capital view's 自定义账户 sets it up: a capital below 100 is refused,
 * 100000 is kept and the account's detail opens; a stock bought into it (添加股票: SH600000, 200 at
 * 9.50) shows in the detail, whose sums follow the stand-in's quote (10.20, previous close 10.00).
 */
@RunWith(RobolectricTestRunner.class)
public class EntrustDetailActivityTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Both names the tests use are removed from the stock store and the offline_entrust table
        // whether or not a test created them. The database's resources are then released.
        AppDatabase db = AppDatabase.getInstance();
        for (String name : new String[]{"我的记账", "另一账户"}) {
            OfflineCapitalStore.removeByName(name);
            db.helper.getWritableDatabase().delete("offline_entrust", "name = ?", new String[]{name});
        }
        db.releaseResources();
    }

    @Test
    public void capitalSetUpThenABuyShowsInTheDetail() throws Exception {
        // ProfitFilterBuilder is a shared instance, so each test sets the flags it needs before
        // building screens.
        ProfitFilterBuilder.getInstance().setIncludeDelisted(true);
        AddEditEntrustActivity account = Robolectric.buildActivity(AddEditEntrustActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditEntrustActivity.class)).setup().get();
        // With no entrustName extra the screen opens titled 自定义账户, unlike the edit case below.
        assertEquals("自定义账户", ((TextView) account.findViewById(R.id.activity_title)).getText().toString());
        ((EditText) account.findViewById(R.id.et_entrust_name)).setText("我的记账");
        ((EditText) account.findViewById(R.id.et_money_amount)).setText("50");
        account.findViewById(R.id.btn_save).performClick();
        // A capital of 50 is below the minimum of 100, so saving shows this toast and keeps no
        // account.
        assertEquals("持仓不能小于100", ShadowToast.getTextOfLatestToast());
        assertNull(CapitalEntrustHelper.findEntrust("我的记账"));

        ((EditText) account.findViewById(R.id.et_money_amount)).setText("100000");
        account.findViewById(R.id.btn_save).performClick();
        assertNotNull(CapitalEntrustHelper.findEntrust("我的记账"));
        // The accepted save starts the detail screen. Its intent is read back and used to build
        // the detail.
        Intent opened = started(account, EntrustDetailActivity.class);
        assertNotNull(opened);

        final EntrustDetailActivity detail = Robolectric.buildActivity(EntrustDetailActivity.class, opened).setup().get();
        assertEquals("我的记账", text(detail, R.id.activity_title));
        // Available funds show with two decimals, so 100000 becomes 100000.00.
        assertEquals("100000.00", text(detail, R.id.tv_kyye));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_nothing).getVisibility());
        // the empty list's picture says so (暂无 on its grey disc)
        android.graphics.drawable.Drawable nothing = ((android.widget.ImageView) detail.findViewById(R.id.img_nothing)).getDrawable();
        // Layer 1 of the empty-list picture must be a bitmap.
        assertTrue(((android.graphics.drawable.LayerDrawable) nothing).getDrawable(1) instanceof android.graphics.drawable.BitmapDrawable);

        detail.findViewById(R.id.tv_add_stock).performClick();
        Intent add = started(detail, AddEditStockActivity.class);
        AddEditStockActivity stock = Robolectric.buildActivity(AddEditStockActivity.class, add).setup().get();
        ((EditText) stock.findViewById(R.id.edit)).setText("SH600000");
        final ListView results = (ListView) stock.findViewById(R.id.searchstock_listview);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // The one found row is picked before the cost and amount are typed.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        ((EditText) stock.findViewById(R.id.et_money_amount)).setText("9.50");
        ((EditText) stock.findViewById(R.id.et_amount)).setText("200");
        stock.findViewById(R.id.btn_save).performClick();
        // The stock screen was built apart from the detail, so its RESULT_OK is handed to the
        // detail by hand. The detail answers it by showing the new holding.
        shadowOf(detail).receiveResult(add, Activity.RESULT_OK, null);

        // Market value follows the quote: 200 × 10.20 = 2040.00.
        waitFor(() -> "2040.00".equals(text(detail, R.id.tv_zsz)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tlg_stock).getVisibility());
        assertEquals("2040.00", text(detail, R.id.tv_zsz));
        // Total assets are available funds plus market value: 100000.00 + 2040.00 = 102040.00. So
        // the buy left the available funds at 100000.
        assertEquals("102040.00", text(detail, R.id.tv_zzc));
        // Floating profit is (10.20 − 9.50) × 200 = +140.00, and day profit is (10.20 − 10.00) ×
        // 200 = +40.00.
        assertEquals("+140.00", text(detail, R.id.tv_zfdyk));
        assertEquals("+40.00", text(detail, R.id.dryk_value));
    }

    /** Editing a hand-kept account (a name without "_") whose amount is read-only finds the account. */
    @Test
    public void aReadOnlyEditFindsTheAccount() {
        // The constructor's fifth argument is the capital that the edit screen shows in
        // et_money_amount.
        CapitalEntrustHelper.saveEntrust(new com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust(
                "我的记账", "0", "0", "", "100000", "0", "0"));
        ProfitFilterBuilder.getInstance().setIncludeDelisted(false).setShowProfitOnly(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditEntrustActivity.class);
        intent.putExtra("entrustName", "我的记账");
        // Passing an entrustName extra opens the screen in edit mode, titled 编辑A股账户.
        AddEditEntrustActivity account = Robolectric.buildActivity(AddEditEntrustActivity.class, intent).setup().get();
        assertEquals("编辑A股账户", text(account, R.id.activity_title));
        assertEquals("100000", text(account, R.id.et_money_amount));
    }

    /** The detail reopened with another account (a new intent) shows that account. */
    @Test
    public void aNewIntentShowsItsAccount() {
        CapitalEntrustHelper.saveEntrust(new com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust(
                "我的记账", "0", "0", "", "100000", "0", "0"));
        CapitalEntrustHelper.saveEntrust(new com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust(
                "另一账户", "0", "0", "", "5000", "0", "0"));
        Intent first = new Intent(RuntimeEnvironment.getApplication(), EntrustDetailActivity.class);
        first.putExtra("entrustName", "我的记账");
        // The controller is kept so the same activity instance can receive a second intent.
        org.robolectric.android.controller.ActivityController<EntrustDetailActivity> controller =
                Robolectric.buildActivity(EntrustDetailActivity.class, first).setup();
        assertEquals("我的记账", text(controller.get(), R.id.activity_title));
        Intent second = new Intent(RuntimeEnvironment.getApplication(), EntrustDetailActivity.class);
        second.putExtra("entrustName", "另一账户");
        // newIntent hands the second intent to the existing activity rather than building a new
        // one, so the screen must reload from it.
        controller.newIntent(second);
        assertEquals("另一账户", text(controller.get(), R.id.activity_title));
        // 5000 shows with two decimals as 5000.00.
        assertEquals("5000.00", text(controller.get(), R.id.tv_kyye));
    }

    /**
     * Reads the current text of the TextView with this id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
