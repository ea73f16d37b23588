/*
 * Builds the financial trading menu as a numbered list from a string array. On a tap it strips the
 * number and matches the label against fixed resource strings to decide which screen to open. Most
 * entries open FinancialFragmentActivity with an id_Mark code and a mark_type. The two query-group
 * entries open FinancialTabFragmentActivity with only a name_Mark title, and the remaining ones
 * open OTC institution screens. The header is set up in init with this activity as both its click
 * and config listener, and only the back tag is acted on.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 理财菜单
 *
 */
public class FinancialMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Assigned from the layout in init and replaceable through setHeader; changeLookFace calls
     * into it, so it must be non-null by then.
     */
    private DzhHeader headerBar;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The content view has to be set before the findViewById calls below can find the header
        // and list.
        setContentView(R.layout.trade_fundmenu);
        headerBar = findViewById(R.id.mainmenu_upbar);
        headerBar.setup(this, this);
        ListView listView = findViewById(R.id.FundMenu_ListView);
        String[] groups = getResources().getStringArray(R.array.tradeFinancialMenu);
        // Prefixes each label with its one-based position, so "X" at index 0 becomes "1.X". The
        // click listener strips this prefix again, so the two formats must stay in step.
        for (int i = 0; i < groups.length; i++) {
            groups[i] = (i + 1) + "." + groups[i];
        }
        ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = getString(R.string.TradeMenu_Financial);
        // Uses the same flags value 40 that FinancialFragmentActivity uses when list switching is
        // unsupported.
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader title) {
        this.headerBar = title;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.headerBar.refreshLookFace();
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen and every other tag is ignored; the cast assumes each header
        // view carries an Integer tag.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {

        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the label from the row's child_tv view rather than from the adapter data, so
            // the text shown on screen drives the match.
            String strName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // 去掉序号前缀
            strName = strName.substring(strName.indexOf(".") + 1);
            // name_Mark starts as the stripped label; some branches overwrite it with the matched
            // resource string, which equals the label since the match just succeeded.
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", strName);
            // The LCRG and LCSG branches share id_Mark 12604 and mark_type 2 and differ only in
            // type (2 versus 1), so the opened screen can tell them apart only by type.
            if (strName.equals(getResources().getString(R.string.Financial_LCRG))) {
                bundle.putInt("id_Mark", 12604);
                bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCRG));
                bundle.putInt("mark_type", 2);
                bundle.putInt("type", 2);
                startActivity(FinancialFragmentActivity.class, bundle);
            }else if (strName.equals(getResources().getString(R.string.Financial_LCSG))) {
                bundle.putInt("id_Mark", 12604);
                bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCSG));
                bundle.putInt("mark_type", 2);
                bundle.putInt("type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            }else if (strName.equals(getResources().getString(R.string.Financial_LCCD))) {
                // These branches pass the label, an id_Mark code and mark_type 1, and all open
                // FinancialFragmentActivity.
                bundle.putInt("id_Mark", 12616);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            }else if (strName.equals(getResources().getString(R.string.Financial_FECX))) {
                bundle.putInt("id_Mark", 12610);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            }else if (strName.equals(getResources().getString(R.string.Financial_DRCX))) {
                // A fresh bundle is used so only name_Mark reaches the tab screen. Note that
                // FinancialTabFragmentActivity.initMenuItems matches its title against
                // Financial_DRCX and Financial_LSCX, not the TradeQueryMenu strings passed here.
                Bundle bundle1 = new Bundle();
                bundle1.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_DRCX));
                startActivity(FinancialTabFragmentActivity.class, bundle1);
            }else if (strName.equals(getResources().getString(R.string.Financial_LSCX))) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_LSCX));
                startActivity(FinancialTabFragmentActivity.class, bundle1);
            }else if (strName.equals(getResources().getString(R.string.Financial_DRWT))) {

                bundle.putInt("id_Mark", 12614);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);

            } else if (strName.equals(getResources().getString(R.string.Financial_DRCJ))) {
                bundle.putInt("id_Mark", 12624);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            } else if (strName.equals(getResources().getString(R.string.Financial_LSWT))) {
                bundle.putInt("id_Mark", 12618);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            } else if (strName.equals(getResources().getString(R.string.Financial_LSCJ))) {
                bundle.putInt("id_Mark", 12626);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            } else if (strName.equals(getResources().getString(R.string.Financial_JGD))) {
                bundle.putInt("id_Mark", 12620);
                bundle.putInt("mark_type", 1);
                startActivity(FinancialFragmentActivity.class, bundle);
            } else if (strName.equals(getResources().getString(R.string.Financial_LCKH))) {
                // Here mark_type is stored as a boolean, whereas the other branches store it as an
                // int.
                bundle.putBoolean("mark_type", true);
                startActivity(OtcInstitutionGuoSheng.class, bundle);
            } else if (strName.equals(getResources().getString(R.string.Financial_LCFXCP))){
                // Opens the institution list with no extras.
                startActivity(OtcInstitutionList.class);
            } else if (strName.equals(getResources().getString(R.string.Financial_FXCPCX))){

            }


        }

    }
}
