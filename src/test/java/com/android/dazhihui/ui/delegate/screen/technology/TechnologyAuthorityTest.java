package com.android.dazhihui.ui.delegate.screen.technology;

import static com.android.dazhihui.TradeTestSupport.answerRiskTest;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.CheckBox;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The STAR board (科创板) authority check after a trade login: the screen (opened by the more menu's
 * 科创板权限开通) shows the conditions the stand-in answers (12876) with the tips of the app's
 * TIP_JSON, and the Shanghai account (12376 kind 16). An account whose assets are short is refused before
 * anything is sent; one that meets them all opens the board (12380) and its account shows as opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnologyAuthorityTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // The tips cached at the start from the app's TIP_JSON.txt, as PrivateAgreementActivity does.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("TIP_JSON", NumberUtils.readAssetFile("TIP_JSON.txt"));
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The more menu (TradeChecklistMenu type 0, as the trade tab's 更多 opens it): 科创板权限开通 and the screen it starts. */
    private static TechnologyAuthorityActivity open() throws Exception {
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", 0)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        Intent next = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith(".科创板权限开通")) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                next = shadowOf(menu).getNextStartedActivity();
            }
        }
        assertEquals(TechnologyAuthorityActivity.class.getName(), next.getComponent().getClassName());
        final TechnologyAuthorityActivity screen = Robolectric.buildActivity(TechnologyAuthorityActivity.class, next).setup().get();
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.llAccount)).getChildCount() == 1);
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.llTipContent)).getChildCount());
        return screen;
    }

    private static CheckBox accountBox(TechnologyAuthorityActivity screen) {
        return (CheckBox) ((ViewGroup) screen.findViewById(R.id.llAccount)).getChildAt(0).findViewById(R.id.cb);
    }

    @Test
    public void shortAssetsAreRefused() throws Exception {
        login();
        TechnologyAuthorityActivity screen = open();
        assertTrue(accountBox(screen).isChecked());
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("您的资产不达标，无法开通!", dialogOf(screen).content);
    }

    @Test
    public void accountMeetingTheConditionsOpensTheBoard() throws Exception {
        // Account 10003 of trade.txt: 600000 yuan, a first deal 800 days ago.
        login("10003", "333333");

        // The risk questionnaire answered into 积极型 (the level the board needs is 稳健型 or above).
        answerRiskTest();

        final TechnologyAuthorityActivity screen = open();
        screen.findViewById(R.id.btn_confirm).performClick();
        // with the new appropriateness, after the check (22012) passes
        waitFor(() -> dialogOf(screen) != null);
        final BaseDialog confirm = dialogOf(screen);
        assertEquals("确认提交科创板权限开通申请。", confirm.content);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm);
        assertEquals("权限开通成功", dialogOf(screen).content);

        assertFalse(accountBox(open()).isEnabled());
    }
}
