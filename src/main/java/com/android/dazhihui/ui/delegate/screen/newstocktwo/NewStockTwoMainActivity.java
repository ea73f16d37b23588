/*
 * Hosts the new-stock subscription screen as tabs and keeps the shareholder rows used by the save
 * dialog. getTabArrayResId picks the tab name array, and initFragments builds one fragment per
 * recognised name and records the starting tab that getInitialTab returns. initStockRows fills
 * stockRows from TradeSession.accountList, and both listeners read stockRows and checkBoxes by the
 * same index. saveRecord writes and loadAccountNames reads AccountCache.savedRecords rows of
 * market type, trading account, shareholder market code and display name.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockOtherMenu;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;

import java.util.ArrayList;

/**
 * 多股东申购版本-新股申购主界面.
 * 可包含一键打新,新股申购信息查询,中签查询,可转债,其他等tab
 */

public class NewStockTwoMainActivity extends TradeTabBaseActivity {
    /**
     * 初始显示的tab序号
     */
    private int menuType = 0;


    @Override
    public final String getHeaderTitle() {
        Resources res = getResources();
        return res.getString(R.string.NewStockMenu_XGSG);
    }


    @Override
    public final int getTabArrayResId() {
        // Market type 0 and any value other than 1 use the default tab set; only type 1 uses the
        // margin set.
        if (TradeSession.marketType == 0) {
            return R.array.newstock_two;
        } else if (TradeSession.marketType == 1) {
            String[] tabs = getResources().getStringArray(R.array.newstock_two_margin);
            // Falls back to the default set when the margin array is null or empty.
            if (tabs == null || tabs.length == 0) return R.array.newstock_two;
            return R.array.newstock_two_margin;
        } else {
            return R.array.newstock_two;
        }
    }

    @Override
    public final void initFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, so the first tab is the default;
            // getInitialTab reflects the extra only after this method has run.
            menuType = extras.getInt("type");
        }
        // Tabs are matched by their display strings; a name matching no branch adds no fragment,
        // so the fragment list can be shorter than the tab list.
        for (String tabName : getTabNames()) {
            if (tabName.equals(res.getString(R.string.one_key_stock))) {
                fragments.add(new OneKeyStock());
            } else if (tabName.equals(res.getString(R.string.shot_search))) {
                // This fragment gets filter=true whenever the tab set also contains the
                // convertible bond tab; the inner loop only detects that tab.
                Fragment fragment = new ZqQueryFragment();
                for (String tab : getTabNames()) {
                    if (tab.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("filter", true);
                        fragment.setArguments(bundle);
                    }
                }
                fragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.NewStockMenu_RGXX))) {
                if (extras == null) {
                    extras = new Bundle();
                }
                if (TradeSession.marketType == 0) {
                    // extras is created above when the activity was started without extras.
                    extras.putInt("category", 12926);
                } else {
                    // Any market type other than 0 uses this category; the launch extras,
                    // including "type", go to the fragment as well.
                    extras.putInt("category", 12940);
                }
                NewStockQueryFragment fragment = new NewStockQueryFragment();
                fragment.setArguments(extras);
                fragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                fragments.add(new ConBondEntrustOneKey());
            } else if (tabName.equals(res.getString(R.string.NewStockMenu_Other))) {
                fragments.add(new NewStockOtherMenu());
            }
        }
    }


    @Override
    public final int getInitialTab() {
        return menuType;
    }


    /**
     * 保存多股东相关信息的方法.<br>
     * 信息保存在全局AccountCache中。
     *
     * @param type         市场标志
     * @param account      交易账号
     * @param pwd          股东账号所属市场
     * @param accountName  显示名
     * @param ensureSingle 是否单个股东号保存
     */
    public static void saveRecord(String type, String account, String pwd, String accountName, boolean ensureSingle) {
        if (AccountCache.getInstance().savedRecords == null) {// 当前没有保存的账户
            AccountCache.getInstance().savedRecords = new String[1][4];// 新建一个保存账户
            AccountCache.getInstance().savedRecords[0][0] = type;
            AccountCache.getInstance().savedRecords[0][1] = account;
            AccountCache.getInstance().savedRecords[0][2] = pwd;
            AccountCache.getInstance().savedRecords[0][3] = accountName;
        } else {
            /** 是否已经保存该记录 */
            boolean isAdded = false;
            for (int i = 0; i < AccountCache.getInstance().savedRecords.length; i++) {
                // With ensureSingle the loop exits on its first pass, so nothing is updated in
                // place and the new row is always appended after the erase step.
                if (ensureSingle) {// 单股东保存
                    isAdded = false;// 单个股东号保存取最新的数据
                    break;
                }
                // Without ensureSingle a row is the same record when market type, account and
                // third column all match; only its display name is replaced, and isAdded stops the
                // append.
                if (AccountCache.getInstance().savedRecords[i][0].equals(type) && AccountCache.getInstance().savedRecords[i][1].equals(account) && AccountCache.getInstance().savedRecords[i][2].equals(pwd)) {
                    AccountCache.getInstance().savedRecords[i][3] = accountName;// 更新显示姓名
                    isAdded = true;
                    break;
                }
            }
            if (ensureSingle && AccountCache.getInstance().savedRecords != null) {// 单个股东保存时
                int eraseCount = 0;// 要移除的记录数
                for (int i = 0; i < AccountCache.getInstance().savedRecords.length; i++) {
                    // Example: rows (0,A,3,x), (0,A,2,y), (1,A,3,z) and a single save of 0, A, 3,
                    // w give eraseCount 2, keep only (1,A,3,z), and the append then yields
                    // (1,A,3,z), (0,A,3,w).
                    if (AccountCache.getInstance().savedRecords[i][0].equals(type) && AccountCache.getInstance().savedRecords[i][1].equals(account)) {// 市场相同，股东号相同
                        eraseCount++;// 直接移除
                    }
                }
                // The copy loop keeps exactly the rows the count loop skipped, so every slot is
                // filled, each with an existing row object rather than a new 3-wide row.
                String[][] eraseRes = new String[AccountCache.getInstance().savedRecords.length - eraseCount][3];
                int currentCount = 0;
                for (int i = 0; i < AccountCache.getInstance().savedRecords.length; i++) {
                    if (AccountCache.getInstance().savedRecords[i][0].equals(type)) {
                        if (!AccountCache.getInstance().savedRecords[i][1].equals(account)) {// 市场相同，股东号不同
                            eraseRes[currentCount++] = AccountCache.getInstance().savedRecords[i];
                        }
                    } else {// 市场不同
                        eraseRes[currentCount++] = AccountCache.getInstance().savedRecords[i];
                    }
                }
                AccountCache.getInstance().savedRecords = eraseRes;
            }
            /** 这种情况是不存在该账户，或者没有保存账户 */
            if (!isAdded) {
                // Grows the array by one and carries the old row objects over; a zero-length
                // array, as left when the erase removed every row, yields a single row.
                String[][] lastRes = AccountCache.getInstance().savedRecords.clone();
                AccountCache.getInstance().savedRecords = new String[lastRes.length + 1][4];
                for (int i = 0; i < lastRes.length; i++) {
                    AccountCache.getInstance().savedRecords[i] = lastRes[i];
                }
                AccountCache.getInstance().savedRecords[lastRes.length][0] = type;
                AccountCache.getInstance().savedRecords[lastRes.length][1] = account;
                AccountCache.getInstance().savedRecords[lastRes.length][2] = pwd;
                AccountCache.getInstance().savedRecords[lastRes.length][3] = accountName;
            }
        }
        // Sent on every call, even when only a display name changed.
        AccountCache.getInstance().sendRequest(62);// 保存股东号
    }

    /**
     * Rows of TradeSession.accountList whose column 0 is "2" or "3"; column 0 is the market code
     * and column 1 is what StockSaveListener stores as the display name.
     */
    public String[][] stockRows;
    /**
     * Both listeners read stockRows[i] for checkBoxes[i], so the arrays must share order and
     * stockRows needs at least as many rows.
     */
    public CheckBox[] checkBoxes;

    /**
     * 创建stockRows.<br>
     */
    public final void initStockRows() {
        int recordCount = 0;
        for (int i = 0; i < TradeSession.accountList.length; i++) {
            if (TradeSession.accountList[i][0].equals("2") || TradeSession.accountList[i][0].equals("3")) {// 沪A或深A
                recordCount++;
            }
        }
        if (recordCount == 0) {
            // With no matching rows stockRows keeps its previous value, null if never set.
            return;
        }
        stockRows = new String[recordCount][3];
        int recordCount2 = 0;
        for (int i = 0; i < TradeSession.accountList.length; i++) {
            if (TradeSession.accountList[i][0].equals("2") || TradeSession.accountList[i][0].equals("3")) {
                // Stores references to the accountList rows, replacing the 3-column rows allocated
                // above.
                stockRows[recordCount2++] = TradeSession.accountList[i];
            }
        }
    }

    // 载入账户显示名
    public static ArrayList<String> loadAccountNames() {
        ArrayList<String> names = new ArrayList<String>();
        boolean find = false;
        // A saved row counts only when column 0 equals the current market type as a string and
        // column 1 equals the current trading account.
        if (AccountCache.getInstance().savedRecords != null) {
            for (int i = 0; i < AccountCache.getInstance().savedRecords.length; i++) {
                if (AccountCache.getInstance().savedRecords[i][0].equals(TradeSession.marketType + "")
                        && AccountCache.getInstance().savedRecords[i][1].equals(TradeConstants.currentAccount)) {
                    find = true;
                    break;
                }
            }
        }
        if (find == false) {// 如果还没有保存相关的记录
            String accountDisplayName;
            // Without a saved record the list holds the type names for "3" then "2", skipping
            // nulls, so it may have zero, one or two entries.
            accountDisplayName = TradeSession.getTypeName("3");// 沪A
            if (accountDisplayName != null) {
                names.add(accountDisplayName);
            }
            accountDisplayName = TradeSession.getTypeName("2");// 深A
            if (accountDisplayName != null) {
                names.add(accountDisplayName);
            }
        } else {
            // Once a row matches, names from the saved rows of this market and current account are
            // returned.
            for (int i = 0; i < AccountCache.getInstance().savedRecords.length; i++) {
                if (AccountCache.getInstance().savedRecords[i][0].equals(TradeSession.marketType + "")
                        && AccountCache.getInstance().savedRecords[i][1].equals(TradeConstants.currentAccount)) {
                    names.add(AccountCache.getInstance().savedRecords[i][3]);
                }
            }
        }
        return names;
    }
}
