package com.android.dazhihui.ui.delegate.screen.fundnew;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs on the funds held, against the trade stand-in: a conversion (11904) moves shares into another
 * fund, as the shares query then shows; the dividend way of a fund held (11906) is
 * changed (11914) and the shares query then shows the new way; the fund companies (11924) with no
 * account yet are listed for opening one, which is opened (11918) from a form that starts from the customer's
 * information (12052) and then listed among the opened
 * (11926), and the company search above them finds a listed company by its name and opens the
 * account form for it; opening a fund account with a malformed e-mail address is refused before anything is sent;
 * a tap on an account of the fund account query (基金账户查询) shows its details. The rows are tapped at the pull
 * list's own positions (its header is row 0).
 */
@RunWith(RobolectricTestRunner.class)
public class FundAccountJobsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static QueryParams firstRow(FundDividendFragment page) {
        return (QueryParams) page.adapter.getItem(0);
    }

    /** The shares query (11906) as the fund menu's dividend item opens it, once it has answered. */
    private static FundDividendFragment sharesQuery(FundMenu menu) throws Exception {
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_FHFS));
        FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        FundDividendFragment found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundDividendFragment) {
                found = (FundDividendFragment) f;
            }
        }
        final FundDividendFragment page = found;
        waitFor(() -> page.adapter.getCount() > 0);
        return page;
    }

    @Test
    public void conversionShowsInSharesQuery() throws Exception {
        login();
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_JJZH));
        final FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
        ((EditText) screen.findViewById(R.id.fe_tx4)).setText("110022");
        final long settle = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settle);
        ((EditText) screen.findViewById(R.id.fe_tx7)).setText("1000");
        screen.findViewById(R.id.fe_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("基金转换已受理，委托编号"));

        FundDividendFragment shares = sharesQuery(menu);
        assertEquals(2, shares.adapter.getCount());
        assertEquals("2000.00", ((QueryParams) shares.adapter.getItem(0)).fields.get("1045"));
        assertEquals("600.00", ((QueryParams) shares.adapter.getItem(1)).fields.get("1045"));
    }

    @Test
    public void dividendWayChangeShowsInSharesQuery() throws Exception {
        login();
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        final FundDividendFragment page = sharesQuery(menu);
        final FundFragmentActivity screen = (FundFragmentActivity) page.getActivity();
        assertEquals("1", firstRow(page).fields.get("1096"));

        // the row's 修改 (img_action, fund_xiugai: a worded button, not a dot with no size)
        android.widget.ImageView edit = (android.widget.ImageView) page.adapter.getView(0, null, null).findViewById(R.id.img_action);
        assertTrue(edit.getDrawable().getIntrinsicWidth() > 0);
        edit.performClick();
        final BaseDialog choose = dialogOf(screen);
        choose.getView().findViewById(1).performClick();
        choose.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != choose && shown.content != null;
        });
        BaseDialog done = dialogOf(screen);
        assertEquals("示例成长基金分红方式已改为红利再投", done.content);
        done.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> page.adapter.getCount() > 0 && "4".equals(firstRow(page).fields.get("1096")));
        assertEquals("4", firstRow(page).fields.get("1096"));
    }

    /** The fragment of the given class that the tab screen holds. */
    private static <T extends Fragment> T page(FundOpenMain screen, Class<T> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** Taps the pull list's row that shows text, at the list's own position for it (its pull header is row 0). */
    private static void tapRow(View page, String text) {
        ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView)
                page.findViewById(R.id.listView)).getRefreshableView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        list.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        View row = shown.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void accountQueryRowShowsItsDetail() throws Exception {
        login();
        FundSearchMenu menu = Robolectric.buildActivity(FundSearchMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.FundNewSearchMenu_JJZJCX));
        FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        FundAccountQueryFragment query = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundAccountQueryFragment) {
                query = (FundAccountQueryFragment) f;
            }
        }
        final FundAccountQueryFragment page = query;
        waitFor(() -> !page.items.isEmpty());
        tapRow(page.getView(), page.items.get(0).fundAccount);
        assertTrue(dialogOf(screen).content.startsWith("\n基金公司     基金公司01\n公司代码     01\n基金账号     F0110001\n"));
    }

    @Test
    public void companyWithoutAccountIsOpenedAndShowsAmongTheOpened() throws Exception {
        login();
        final FundOpenMain screen = Robolectric.buildActivity(FundOpenMain.class).setup().get();
        final FundCompanyFragment unopened = page(screen, FundCompanyFragment.class);
        waitFor(() -> !unopened.items.isEmpty());
        assertEquals(1, unopened.items.size());
        assertEquals("基金公司02", unopened.items.get(0).name);

        // A tap on the company opens the form, which opens its account (11918).
        tapRow(unopened.getView(), "基金公司02");
        final FundOpenFormNew form = Robolectric.buildActivity(FundOpenFormNew.class,
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // The form starts from the customer's information (12052).
        waitFor(() -> ((EditText) form.findViewById(R.id.ff_tx7)).length() > 0);
        assertEquals("010-66001001 北京市西城区金融大街1号", ((EditText) form.findViewById(R.id.ff_tx5)).getText() + " "
                + ((EditText) form.findViewById(R.id.ff_tx7)).getText());
        form.findViewById(R.id.ff_btn).performClick();
        waitFor(() -> dialogOf(form) != null && dialogOf(form).content != null);
        assertEquals("您已开户成功！", dialogOf(form).content);

        // The 已开户基金公司 tab asks again (11926) when it is selected.
        final FundAccountQueryFragment opened = page(screen, FundAccountQueryFragment.class);
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1, false);
        waitFor(() -> opened.items.size() == 2);
        assertEquals("F0210001", opened.items.get(1).fundAccount);
    }

    @Test
    public void companySearchOpensTheAccountForm() throws Exception {
        login();
        FundOpenMain screen = Robolectric.buildActivity(FundOpenMain.class).setup().get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundCompanyFragment) {
                final FundCompanyFragment page = (FundCompanyFragment) f;
                waitFor(() -> !page.items.isEmpty());
            }
        }
        screen.findViewById(R.id.inputEtView).performClick();
        FundHistorySearch search = Robolectric.buildActivity(FundHistorySearch.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText name = (EditText) search.findViewById(R.id.et_search);
        ListView found = (ListView) search.findViewById(R.id.listView);
        name.setText("公司09");
        assertEquals(View.GONE, found.getVisibility());
        name.setText("公司02");
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent form = shadowOf(search).getNextStartedActivity();
        assertEquals(FundOpenFormNew.class.getName(), form.getComponent().getClassName());
        assertEquals("基金公司02", form.getStringExtra("cname"));
    }

    @Test
    public void openAccountWithBadEmailIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundOpenFormNew.class)
                .putExtra("cid", "01").putExtra("cname", "示例基金公司");
        FundOpenFormNew screen = Robolectric.buildActivity(FundOpenFormNew.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.ff_tx8)).setText("abc");
        screen.findViewById(R.id.ff_btn).performClick();
        assertEquals("邮箱格式填写不正确", ShadowToast.getTextOfLatestToast());
    }
}
