/*
 * Shows a numbered menu of plan actions and opens a different screen for each tapped entry. init
 * loads the labels from a string array, puts a number in front of each one and binds them to the
 * list. The click listener reads the tapped row's text, removes the number and compares what is
 * left with string resources. The match decides which activity opens and which Bundle extras it
 * gets. The header sends its configuration and clicks back to this activity, and a look-face
 * change refreshes it.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class SetPlanMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * The labels are numbered in place after loading, so this array holds the displayed text
     * rather than the raw resource strings.
     */
    private String[] menuItems;
    /**
     * Set from the layout in init and may be replaced later through setHeader; changeLookFace uses
     * whichever instance was set last.
     */
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // The activity is passed as both listeners, so the header takes its title and flags from
        // configureHeader and sends its clicks to onHeaderClick.
        this.header.setup(this, this);
        ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
        this.menuItems = getResources().getStringArray(R.array.SetPlanMenu);
        int length = this.menuItems.length;

        // Prefix each entry with its 1-based position, e.g. "1.xxx".
        for(int i = 0; i < length; ++i) {
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }

        // The adapter gets the numbered labels; the click handler later reads the text back from
        // the row view rather than from menuItems.
        lv.setAdapter(new ExpandableChildAdapter(this, this.menuItems));
        lv.setOnItemClickListener(new SetPlanMenu.MenuItemClickListener());
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Each header view that can be clicked must carry an Integer tag; only tag 0 closes the
        // screen, and every other tag is ignored.
        int id = ((Integer)v.getTag()).intValue();
        if(id == 0) {
            this.finish();
        }

        return false;
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item layout used by ExpandableChildAdapter must contain a child_tv TextView, or
            // this lookup fails.
            String item = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
            // Strip the "n." numbering prefix added in init().
            String name = item.substring(item.indexOf(".") + 1);
            Bundle b = new Bundle();
            // Every branch carries name_Mark. The share screen receives nothing else.
            b.putString("name_Mark", name);
            // The match is exact against localized resources, so the menu array and these strings
            // must agree. A name that matches no branch opens nothing.
            if(name.equals(SetPlanMenu.this.getString(R.string.SP_CPXXCX))) {
                // Each query entry passes an id_Mark code with mark_type 1 to the same query
                // activity.
                b.putInt("id_Mark", 12848);
                b.putInt("mark_type",1);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(SetPlanQueryActivity.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_RG))) {
                // The three entrust entries open the same SetPlanEntrust screen and differ only in
                // screenId.
                b.putInt("screenId",20481);
                SetPlanMenu.this.startActivity(SetPlanEntrust.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_SG))) {
                b.putInt("screenId",20482);
                SetPlanMenu.this.startActivity(SetPlanEntrust.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_SH))) {
                b.putInt("screenId",20483);
              SetPlanMenu.this.startActivity(SetPlanEntrust.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_FECX))) {
                SetPlanMenu.this.startActivity(SetPlanCaptialShare.class, b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_DRWTCX))) {
                b.putInt("id_Mark", 12858);
                b.putInt("mark_type",1);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(SetPlanQueryActivity.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_LSWTCX))) {
                b.putInt("id_Mark", 12862);
                b.putInt("mark_type",1);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(SetPlanQueryActivity.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_WTCJCX))) {
                b.putInt("id_Mark", 12864);
                b.putInt("mark_type",1);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(SetPlanQueryActivity.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.SP_CD))) {
                b.putInt("id_Mark", 12860);
                b.putInt("mark_type",1);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(SetPlanQueryActivity.class,b);
            } else if(name.equals(SetPlanMenu.this.getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
                b.putInt("id_Mark", 12440);
                b.putString("name_Mark",name);
                // Only this entry sets cancel_Mark, and the next one opens the same activity
                // without it.
                b.putBoolean("cancel_Mark",true);
                SetPlanMenu.this.startActivity(ElectronContractQuiry.class,b);
            } else if(name.equals(SetPlanMenu.this.getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))) {
                b.putInt("id_Mark", 12438);
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(ElectronContractQuiry.class,b);
            } else if(name.equals(SetPlanMenu.this.getResources().getString(R.string.CashBaoMenu_DZQMHDS))) {
                b.putInt("id_Mark", 12376);
                // The two CashBaoQuirys entries differ in id_Mark and in the str1026 value, "0" or
                // "5".
                b.putString("str1026","0");
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(CashBaoQuirys.class,b);
            } else if(name.equals(SetPlanMenu.this.getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))) {
                b.putInt("id_Mark", 12382);
                b.putString("str1026","5");
                b.putString("name_Mark",name);
                SetPlanMenu.this.startActivity(CashBaoQuirys.class,b);
            }

        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = this.getString(R.string.TradeMenu_SetPlan);
        // Setting clickListener here is what sends header taps to onHeaderClick.
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The base class applies the new look face first, then the header is refreshed, so the
        // header must already exist when this runs.
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

}
