package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.texts;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HK connect authority check from the HK connect menu after a trade login: 沪港通权限 asks the
 * stand-in for the account's conditions (12876), shows the account as not opened with the four
 * conditions, and refuses to open it while the assets (about 115000 yuan, under 500000) fall short; its knowledge
 * test raises the test score condition.
 */
@RunWith(RobolectricTestRunner.class)
public class GgtAuthorityTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        GgtTradeMenu.items17 = null;
        stopTradeServer(server);
    }

    /** GgtTradeMenu's 沪港通权限 (the menu opened as the README says) and the authority screen it starts, its conditions shown. */
    private static GgtAuthorityActivity open() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        Intent next = clickMenuItem(menu, R.id.TradeMenu_ListView, menu.getString(R.string.SH_AND_HK_ATHORITY));
        assertEquals(GgtAuthorityActivity.class.getName(), next.getComponent().getClassName());
        final GgtAuthorityActivity screen = Robolectric.buildActivity(GgtAuthorityActivity.class, next).setup().get();
        final LinearLayout tips = (LinearLayout) screen.findViewById(R.id.llTipContent);
        waitFor(() -> tips.getChildCount() == 4);
        assertEquals(4, tips.getChildCount());
        return screen;
    }

    @Test
    public void openingIsRefusedWhileAssetsFallShort() throws Exception {
        login();
        GgtAuthorityActivity screen = open();
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llAccount)).getChildCount());

        screen.findViewById(R.id.btn_confirm).performClick();
        BaseDialog refusal = dialogOf(screen);
        assertTrue(String.valueOf(refusal.content), refusal.content.contains("资产不达标"));
    }

    /**
     * 港股通测评得分达70's 去测评 opens the knowledge test (ApproriatenessTest, category 3): the stand-in's questions (12184)
     * with a dot beside each option, grey until ticked; a question left unanswered is refused (12186), all answered
     * right score 100, which the stand-in keeps: the condition shows met, with no 去测评.
     */
    @Test
    public void knowledgeTestMeetsTheScoreCondition() throws Exception {
        login();
        GgtAuthorityActivity screen = open();
        View row = ((LinearLayout) screen.findViewById(R.id.llTipContent)).getChildAt(2);
        assertTrue(texts(row), texts(row).contains("港股通测评得分达70"));
        row.findViewById(R.id.btn_test).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        final ApproriatenessTest test = Robolectric.buildActivity(ApproriatenessTest.class, next).setup().get();
        final ListView list = (ListView) test.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("提交", ((TextView) test.findViewById(R.id.btn)).getText().toString());
        int[] right = {1, 2, 1};
        for (int q = 0; q < 2; q++) {
            ((ViewGroup) list.getAdapter().getView(q, null, list).findViewById(R.id.checkviewLL)).getChildAt(right[q] * 2).performClick();
        }
        ViewGroup options = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.checkviewLL);
        Drawable ticked = ((ImageView) ((ViewGroup) options.getChildAt(2)).getChildAt(0)).getDrawable();
        Drawable unticked = ((ImageView) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).getDrawable();
        assertTrue(ticked.getIntrinsicWidth() > 0 && unticked.getIntrinsicHeight() > 0);
        assertNotEquals(((GradientDrawable) ticked).getColor().getDefaultColor(), ((GradientDrawable) unticked).getColor().getDefaultColor());

        test.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(test) != null);
        assertEquals("第3题未作答", dialogOf(test).content);
        dialogOf(test).dismiss();
        ((ViewGroup) list.getAdapter().getView(2, null, list).findViewById(R.id.checkviewLL)).getChildAt(right[2] * 2).performClick();
        test.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(test) != null && String.valueOf(dialogOf(test).content).startsWith("港股通"));
        assertEquals("港股通知识测评得分100分，已达开通要求。", dialogOf(test).content);

        row = ((LinearLayout) open().findViewById(R.id.llTipContent)).getChildAt(2);
        assertEquals(View.GONE, row.findViewById(R.id.btn_test).getVisibility());
    }
}
