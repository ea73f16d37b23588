/*
 * Shows a fixed list of trade sub-menus and opens the screen that matches a tapped row.
 * onCreateView inflates the layout, builds the title array, wraps it in a SimpleChildAdapter and
 * attaches MenuItemClickListener to the ListView. The listener reads the row's child_tv text and
 * compares it with each title, so the array entries and the strings in its if chain must match
 * exactly; a row whose text matches none of them opens nothing. Every launch casts the host to
 * BaseActivity, so the fragment must sit in a BaseActivity.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TradeMoreFragment extends BaseFragment implements View.OnClickListener {
    public SimpleChildAdapter adapter;
    public ListView listView;
    public String[] menuTitles;

    /**
     * Dispatches by the text shown in the row rather than by its position, so reordering
     * menuTitles does not change which screen each row opens.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Example: tapping the row showing 沪港通, fourth in the array, reaches the third branch.
            // That branch alone passes a Bundle, with sh_sz_type 0 and the row text as title.
            String charSequence = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            if (charSequence.equals("基金")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(FundActivity.class);
            } else if (charSequence.equals("集合计划")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(SetPlanMenu.class);
            } else if (charSequence.equals("沪港通")) {
                Bundle bundle = new Bundle();
                bundle.putInt("sh_sz_type", 0);
                bundle.putString("title", charSequence);
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(GgtTradeMenu.class, bundle);
            } else if (charSequence.equals("券商理财")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(OtcMenu.class);
            } else if (charSequence.equals("场内基金")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(IFundMenu.class);
            } else if (charSequence.equals("适当性管理")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(AppropriatenessMenu.class);
            } else if (charSequence.equals("投票")) {
                ((BaseActivity) TradeMoreFragment.this.getActivity()).startActivity(VoteShareholderMeetingChioceScreen.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.trade_more_layout, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(R.id.lv);
        // The order here sets only the row order on screen, and every entry has a matching branch
        // in MenuItemClickListener.
        this.menuTitles = new String[]{"基金", "券商理财", "集合计划", "沪港通", "场内基金", "适当性管理", "投票"};
        this.adapter = new SimpleChildAdapter(getActivity(), this.menuTitles);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MenuItemClickListener());
        return inflate;
    }

    @Override
    public void onClick(View view) {
    }
}
