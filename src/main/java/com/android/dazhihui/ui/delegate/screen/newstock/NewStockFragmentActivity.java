/*
 * Hosts the new-stock and convertible-bond trading screens. createFragment builds one fragment
 * from a numeric code plus intent extras and keeps it in fragment, and back presses and header
 * clicks inspect that fragment to pass work to its inner screen. The header's right image follows
 * the stored view mode, and the header toggle flips that mode and hands it to a fragment that
 * implements DialogCallback. On one-key screens a header click with tag 2 opens a dialog of the
 * session's type "2" and "3" accounts. Confirming writes the choice through saveAccountSelection
 * into AccountCache's shared accountTable, which loadSelectedAccounts reads back to pre-check the
 * next dialog.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.callback.BooleanCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleEntrust;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.ZqQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class NewStockFragmentActivity extends TradeBaseFragmentActivity implements BooleanCallback {
    /**
     * Set on every createFragment call, including to null for an unknown code, so later back and
     * header handling always sees the screen built last.
     */
    private BaseFragment fragment;
    /**
     * One checkbox per row of accountRows, at the same index; the checkbox listeners and the
     * confirm listener use this shared index mapping.
     */
    CheckBox[] accountChecks;
    /**
     * Rows copied by reference from TradeSession.accountList, keeping only rows whose column 0 is
     * "2" or "3"; column 0 is the account type and column 1 the account code shown in the picker.
     */
    String[][] accountRows;

    /**
     * A true argument sets the right image from the current view mode, and a view mode other than
     * ORIGINAL or NEW leaves the image as it was; a false argument removes the image. Nothing
     * happens before the header exists.
     */
    @Override
    public final void onResult(boolean showViewMode) {
        if (this.header != null) {
            if (showViewMode) {
                this.viewMode = AppConfig2.getInstance().viewMode;
                if (this.viewMode == ViewMode.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                    return;
                } else if (this.viewMode == ViewMode.NEW) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                    return;
                } else {
                    return;
                }
            }
            this.header.setRightImage(null);
        }
    }

    /**
     * Reads "type" (default -1) and "gotoFlag" (default false) from the intent extras and passes
     * some of them, with the activity's category, as arguments to the fragment chosen by
     * fragmentCode. The result is also stored in fragment.
     */
    @Override
    public final BaseFragment createFragment(int fragmentCode) {
        BaseFragment newStockFragmentMain;
        int type = -1;
        boolean push = false;
        // Without extras, type stays -1 and push stays false, and those defaults are still put
        // into the argument bundles below.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type", -1);
            push = getIntent().getExtras().getBoolean("gotoFlag", false);
        }
        switch (fragmentCode) {
            case 1:
                newStockFragmentMain = new NewStockQueryFragment();
                Bundle args = new Bundle();
                args.putInt("category", this.category);
                args.putInt("type", type);
                newStockFragmentMain.setArguments(args);
                break;
            case 2:
                newStockFragmentMain = new NewStockPrioritySetting();
                Bundle args2 = new Bundle();
                args2.putInt("type", type);
                newStockFragmentMain.setArguments(args2);
                break;
            case 4:
                newStockFragmentMain = new NewStockGiveup();
                Bundle args3 = new Bundle();
                args3.putInt("category", this.category);
                newStockFragmentMain.setArguments(args3);
                break;
            case 5:
                newStockFragmentMain = new ZqQueryFragment();
                Bundle args4 = new Bundle();
                args4.putBoolean("gotoFlag", push);
                newStockFragmentMain.setArguments(args4);
                break;
            case 8:
                newStockFragmentMain = new ReSaleEntrust();
                Bundle args5 = new Bundle();
                args5.putInt("type", type);
                args5.putInt("category", this.category);
                newStockFragmentMain.setArguments(args5);
                break;
            case 4660:
                newStockFragmentMain = new NewStockFragmentMain();
                break;
            case 4661:
                newStockFragmentMain = new ConBondFragmentMain();
                break;
            case 4662:
                newStockFragmentMain = new NewStockZqcxNew();
                break;
            case 4663:
                // Only when AppConfig.getFlag() equals 8635 does this code open
                // NewStockQueryFragment instead of NewStockZqcx, with the category chosen by
                // whether currentAccountId is 0.
                if (AppConfig.getFlag() != 8635) {
                    newStockFragmentMain = new NewStockZqcx();
                    break;
                } else if (TradeSession.currentAccountId == 0) {
                    newStockFragmentMain = new NewStockQueryFragment();
                    Bundle args6 = new Bundle();
                    args6.putInt("category", 12024);
                    newStockFragmentMain.setArguments(args6);
                    break;
                } else {
                    newStockFragmentMain = new NewStockQueryFragment();
                    Bundle args7 = new Bundle();
                    args7.putInt("category", 12522);
                    newStockFragmentMain.setArguments(args7);
                    break;
                }
            // Always a query fragment with type 8192; the category is 11148 when currentAccountId
            // is 0 and 12510 otherwise.
            case 4664:
                if (TradeSession.currentAccountId == 0) {
                    newStockFragmentMain = new NewStockQueryFragment();
                    Bundle args8 = new Bundle();
                    args8.putInt("type", 8192);
                    args8.putInt("category", 11148);
                    newStockFragmentMain.setArguments(args8);
                    break;
                } else {
                    newStockFragmentMain = new NewStockQueryFragment();
                    Bundle args9 = new Bundle();
                    args9.putInt("type", 8192);
                    args9.putInt("category", 12510);
                    newStockFragmentMain.setArguments(args9);
                    break;
                }
            // An unknown code gives null, and that null is also stored in fragment.
            default:
                newStockFragmentMain = null;
                break;
        }
        this.fragment = newStockFragmentMain;
        return newStockFragmentMain;
    }

    /**
     * Back is consumed only when the current entrust screen reports true from arrangeDualColumns.
     * The stock entrust then hides its keyboard, and the bond entrust calls
     * replaceWithBusinessName. In every other case the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (this.fragment instanceof NewStockFragmentMain) {
            NewStockFragmentMain main = (NewStockFragmentMain) this.fragment;
            if ((main.currentFragment instanceof NewStockEntrust)) {
                NewStockEntrust entrust = (NewStockEntrust) main.currentFragment;
                if (entrust.arrangeDualColumns()) {
                    if (entrust.arrangeDualColumns()) {
                        entrust.keyboard.hideKeyboard();
                        return;
                    }
                    return;
                }
            }
        } else if (this.fragment instanceof ConBondFragmentMain) {
            ConBondFragmentMain main = (ConBondFragmentMain) this.fragment;
            if ((main.contentFragment instanceof ConBondEntrust)) {
                ConBondEntrust entrust = (ConBondEntrust) main.contentFragment;
                if (entrust.arrangeDualColumns()) {
                    entrust.replaceWithBusinessName();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * The header button's tag chooses the action: 0 closes the activity, 3 toggles the view mode,
     * and 2 opens the account picker. The method returns false in all cases.
     */
    @Override
    public final boolean onHeaderClick(View v) {
        int clickedId = ((Integer) v.getTag()).intValue();
        if (clickedId == 0) {
            finish();
        } else if (clickedId == 3) {
            // 1 - value turns a mode value of 0 into 1 and 1 into 0. The mode is then read back
            // from AppConfig2 so that the field matches what was saved.
            AppConfig2.getInstance().saveViewMode(1 - this.viewMode.value);
            this.viewMode = AppConfig2.getInstance().viewMode;
            if (this.viewMode == ViewMode.ORIGINAL) {
                this.header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                this.header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            // Only a fragment implementing DialogCallback hears about the new mode; other
            // fragments keep their current layout.
            if (this.fragment != null && (this.fragment instanceof DialogCallback)) {
                ((DialogCallback) this.fragment).onDialog(this.viewMode);
            }
        } else if (clickedId == 2) {
            if (this.fragment instanceof ConBondFragmentMain) {
                ConBondFragmentMain main = (ConBondFragmentMain) this.fragment;
                // The picker opens only while the inner screen is a one-key screen; a tag-2 click
                // on any other screen does nothing.
                if ((main.contentFragment instanceof OneKeyStock) || (main.contentFragment instanceof ConBondEntrustOneKey)) {
                    showAccountPicker();
                }
            } else if (this.fragment instanceof NewStockFragmentMain) {
                NewStockFragmentMain main2 = (NewStockFragmentMain) this.fragment;
                if ((main2.currentFragment instanceof OneKeyStock) || (main2.currentFragment instanceof ConBondEntrustOneKey)) {
                    showAccountPicker();
                }
            }
        }
        return false;
    }

    /**
     * Builds a dialog with one row per account in accountRows, pre-checks the codes returned by
     * loadSelectedAccounts, and on confirm saves one or two checked accounts through
     * saveAccountSelection. The dialog stays open when the selection breaks the count or type
     * rule.
     */
    private void showAccountPicker() {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle("选择股东账号");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // loadAccountRows must run first, because the row, checkbox and label arrays below are all
        // sized from accountRows.length.
        loadAccountRows();
        // If there are no rows, the dialog gets a null custom view and no new checkboxes are
        // built.
        if (this.accountRows == null) {
            linearLayout = null;
        } else {
            int length = this.accountRows.length;
            TextView[] typeViews = new TextView[length];
            TextView[] codeViews = new TextView[length];
            this.accountChecks = new CheckBox[length];
            ArrayList<String> selectedAccounts = loadSelectedAccounts();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < length; i++) {
                View choiceItem = inflater.inflate(R.layout.choose_account_item, (ViewGroup) null);
                typeViews[i] = (TextView) choiceItem.findViewById(R.id.tv_type);
                codeViews[i] = (TextView) choiceItem.findViewById(R.id.tv_code);
                this.accountChecks[i] = (CheckBox) choiceItem.findViewById(R.id.cb);
                typeViews[i].setText(TradeSession.getAccountTypeName(this.accountRows[i][0]));
                codeViews[i].setText(this.accountRows[i][1]);
                this.accountChecks[i].setChecked(false);
                // A row is pre-checked when its code, in column 1, equals any selected code.
                // Duplicates in the list only set the same box again.
                Iterator<String> it = selectedAccounts.iterator();
                while (it.hasNext()) {
                    String account = it.next();
                    if (this.accountRows[i][1].equals(account)) {
                        this.accountChecks[i].setChecked(true);
                    }
                }
                final int position = i;
                // Checking a box unchecks the first other checked box with the same type in column
                // 0, so at most one account per type stays checked. For example, with two type "3"
                // rows, checking row 1 while row 0 is checked clears row 0. That unchecking calls
                // this listener again with isChecked false, which does nothing.
                this.accountChecks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            int j = 0;
                            while (true) {
                                if (j >= NewStockFragmentActivity.this.accountChecks.length) {
                                    return;
                                }
                                if (NewStockFragmentActivity.this.accountChecks[j].isChecked() && position != j && NewStockFragmentActivity.this.accountRows[position][0].equals(NewStockFragmentActivity.this.accountRows[j][0])) {
                                    NewStockFragmentActivity.this.accountChecks[j].setChecked(false);
                                    return;
                                }
                                j++;
                            }
                        }
                    }
                });
                // Rows are added in accountRows order, so the checkbox at index i always belongs
                // to accountRows[i].
                linearLayout.addView(choiceItem);
            }
        }
        dialog.customView = linearLayout;
        // Confirm rules: no box checked and more than two checked both warn and keep the dialog
        // open. One box replaces every saved row for this login, and two boxes of different types
        // are each saved by type.
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // With no checkboxes built, confirm does nothing.
                if (NewStockFragmentActivity.this.accountChecks == null) {
                    return;
                }
                int checkCount = 0;
                for (int i = 0; i < NewStockFragmentActivity.this.accountChecks.length; i++) {
                    if (NewStockFragmentActivity.this.accountChecks[i].isChecked()) {
                        checkCount++;
                    }
                }
                if (checkCount == 0) {
                    dialog.keepOpenOnce();
                    NewStockFragmentActivity.this.showShortToast("必须选一个股东账号");
                } else if (checkCount == 1) {
                    int j = 0;
                    while (true) {
                        if (j >= NewStockFragmentActivity.this.accountChecks.length) {
                            return;
                        }
                        if (NewStockFragmentActivity.this.accountChecks[j].isChecked()) {
                            // Passing true deletes all cached rows for this account id and login
                            // before the single chosen account is appended.
                            NewStockFragmentActivity.saveAccountSelection("" + TradeSession.currentAccountId, TradeConstants.currentAccount, NewStockFragmentActivity.this.accountRows[j][0], NewStockFragmentActivity.this.accountRows[j][1], true);
                            return;
                        }
                        j++;
                    }
                } else if (checkCount == 2) {
                    String[] selectedTypes = new String[2];
                    int sCount = 0;
                    for (int i = 0; i < NewStockFragmentActivity.this.accountChecks.length; i++) {
                        if (NewStockFragmentActivity.this.accountChecks[i].isChecked()) {
                            selectedTypes[sCount] = NewStockFragmentActivity.this.accountRows[i][0];
                            sCount++;
                        }
                    }
                    // Two checks of the same type show the warning and keep the dialog open, and
                    // nothing is saved.
                    if (selectedTypes[0].equals(selectedTypes[1])) {
                        dialog.keepOpenOnce();
                        NewStockFragmentActivity.this.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                        return;
                    }
                    // Passing false updates the cached row of the same type, or appends one, so
                    // each of the two types is stored separately.
                    for (int j2 = 0; j2 < NewStockFragmentActivity.this.accountChecks.length; j2++) {
                        if (NewStockFragmentActivity.this.accountChecks[j2].isChecked()) {
                            NewStockFragmentActivity.saveAccountSelection("" + TradeSession.currentAccountId, TradeConstants.currentAccount, NewStockFragmentActivity.this.accountRows[j2][0], NewStockFragmentActivity.this.accountRows[j2][1], false);
                        }
                    }
                } else {
                    // Three or more checked boxes show the same warning as two of one type, and
                    // nothing is saved.
                    dialog.keepOpenOnce();
                    NewStockFragmentActivity.this.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIfAttached(this);
    }

    /**
     * Keeps AccountCache.accountTable as rows of [accountId, loginAccount, accountType,
     * accountCode] and persists the table with saveData(62) on every path. A null table becomes a
     * single row, a replace drops the matching rows before appending, and otherwise a row matching
     * id, login and type has its code overwritten.
     */
    public static void saveAccountSelection(String accountId, String loginAccount, String accountType, String accountCode, boolean replaceExisting) {
        if (AccountCache.getInstance().accountTable == null) {
            AccountCache.getInstance();
            AccountCache.accountTable = (String[][]) Array.newInstance(String.class, 1, 4);
            AccountCache.getInstance().accountTable[0][0] = accountId;
            AccountCache.getInstance().accountTable[0][1] = loginAccount;
            AccountCache.getInstance().accountTable[0][2] = accountType;
            AccountCache.getInstance().accountTable[0][3] = accountCode;
        } else {
            boolean updated = false;
            // Example: with rows (A,L,3,x), (A,L,2,y) and (B,M,3,z), a replace with (A,L,2,w)
            // counts 2 matches, keeps only (B,M,3,z), and then appends (A,L,2,w) because updated
            // is still false.
            if (replaceExisting) {
                // drop the rows saved for this login before the new one is appended
                int matches = 0;
                for (int i = 0; i < AccountCache.getInstance().accountTable.length; i++) {
                    if (AccountCache.getInstance().accountTable[i][0].equals(accountId)
                            && AccountCache.getInstance().accountTable[i][1].equals(loginAccount)) {
                        matches++;
                    }
                }
                // The kept array is sized from the match count first, so the copy loop below fills
                // exactly length - matches slots; each slot then takes an existing row by
                // reference.
                String[][] kept = (String[][]) Array.newInstance(String.class, AccountCache.getInstance().accountTable.length - matches, 3);
                int keptCount = 0;
                for (int i = 0; i < AccountCache.getInstance().accountTable.length; i++) {
                    if (AccountCache.getInstance().accountTable[i][0].equals(accountId)) {
                        if (!AccountCache.getInstance().accountTable[i][1].equals(loginAccount)) {
                            kept[keptCount] = AccountCache.getInstance().accountTable[i];
                            keptCount++;
                        }
                    } else {
                        kept[keptCount] = AccountCache.getInstance().accountTable[i];
                        keptCount++;
                    }
                }
                AccountCache.accountTable = kept;
            } else {
                // Without replace, only the first row with the same id, login and type has its
                // code changed. For example, (A,L,3,q) turns (A,L,3,x) into (A,L,3,q), and no row
                // is added.
                for (int i = 0; i < AccountCache.getInstance().accountTable.length; i++) {
                    if (AccountCache.getInstance().accountTable[i][0].equals(accountId)
                            && AccountCache.getInstance().accountTable[i][1].equals(loginAccount)
                            && AccountCache.getInstance().accountTable[i][2].equals(accountType)) {
                        AccountCache.getInstance().accountTable[i][3] = accountCode;
                        updated = true;
                        break;
                    }
                }
            }
            // Reached after every replace and after any update that found no matching row. The
            // table grows by one row, old rows are copied by reference, and the new row is written
            // at the end.
            if (!updated) {
                String[][] previous = AccountCache.getInstance().accountTable.clone();
                AccountCache.accountTable = (String[][]) Array.newInstance(String.class, previous.length + 1, 4);
                for (int i = 0; i < previous.length; i++) {
                    AccountCache.getInstance().accountTable[i] = previous[i];
                }
                AccountCache.getInstance().accountTable[previous.length][0] = accountId;
                AccountCache.getInstance().accountTable[previous.length][1] = loginAccount;
                AccountCache.getInstance().accountTable[previous.length][2] = accountType;
                AccountCache.getInstance().accountTable[previous.length][3] = accountCode;
            }
        }
        // Persistence runs on all three paths, including the case where a table was just created.
        AccountCache.getInstance().saveData(62);
    }

    /**
     * Counts the qualifying rows first so the array can be sized exactly, then copies them in
     * their original order. When no row has type "2" or "3", accountRows keeps whatever value it
     * held before.
     */
    private void loadAccountRows() {
        int count = 0;
        for (int i = 0; i < TradeSession.accountList.length; i++) {
            if (TradeSession.accountList[i][0].equals("2") || TradeSession.accountList[i][0].equals("3")) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        this.accountRows = (String[][]) Array.newInstance(String.class, count, 3);
        int count2 = 0;
        for (int i = 0; i < TradeSession.accountList.length; i++) {
            if (TradeSession.accountList[i][0].equals("2") || TradeSession.accountList[i][0].equals("3")) {
                this.accountRows[count2] = TradeSession.accountList[i];
                count2++;
            }
        }
    }

    /**
     * Returns the codes to pre-check in the picker. If the cache has no row for the current
     * account id and login account, it returns the session's market "3" and market "2" accounts,
     * skipping nulls; otherwise it returns column 3 of every cached row.
     */
    private static ArrayList<String> loadSelectedAccounts() {
        ArrayList<String> selectedAccounts = new ArrayList<>();
        boolean previouslySaved = false;
        // A null table counts as nothing saved, so the session defaults are used.
        if (AccountCache.accountTable != null) {
            for (int i = 0; i < AccountCache.accountTable.length; i++) {
                if (AccountCache.accountTable[i][0].equals("" + TradeSession.currentAccountId)
                        && AccountCache.getInstance().accountTable[i][1].equals(TradeConstants.currentAccount)) {
                    previouslySaved = true;
                    break;
                }
            }
        }
        if (!previouslySaved) {
            String shaAccount = TradeSession.getAccountForMarket("3");
            if (shaAccount != null) {
                selectedAccounts.add(shaAccount);
            }
            String szaAccount = TradeSession.getAccountForMarket("2");
            if (szaAccount != null) {
                selectedAccounts.add(szaAccount);
            }
        } else {
            // This loop reads the whole table, including rows saved for other logins; a code that
            // no picker row shows simply matches nothing.
            for (int i = 0; i < AccountCache.accountTable.length; i++) {
                selectedAccounts.add(AccountCache.accountTable[i][3]);
            }
        }
        return selectedAccounts;
    }

    /**
     * Titles for the subscription and bond query lists get the view-mode image, chosen the same
     * way onResult chooses it. The one-key titles get the account icon as moreImage, whose click
     * reaches onHeaderClick. Any other title gets only the base flags.
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        if (this.title.equals(getString(R.string.NewStockMenu_RGXX)) || this.markType == 4660 || this.title.equals(getString(R.string.ConvertibleBondMenu_PHCX)) || this.title.equals(getString(R.string.ConvertibleBondMenu_ZQCX))) {
            // When list switching is supported the flag value is 8232 instead of 40; the right
            // image is set either way.
            if (AppConfig.isSupportListSwitch()) {
                headerConfig.flags = 8232;
            } else {
                headerConfig.flags = 40;
            }
            this.viewMode = AppConfig2.getInstance().viewMode;
            if (this.viewMode == ViewMode.ORIGINAL) {
                headerConfig.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                headerConfig.rightImage = getResources().getDrawable(R.drawable.list);
            }
        } else if (this.title.equals(getString(R.string.one_key_stock)) || this.title.equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
            headerConfig.flags = 2088;
            headerConfig.moreImage = getResources().getDrawable(R.drawable.zhanghu);
        } else {
            headerConfig.flags = 40;
        }
        // The activity itself handles header clicks, so onHeaderClick receives the tagged views.
        headerConfig.title = this.title;
        headerConfig.clickListener = this;
    }
}
