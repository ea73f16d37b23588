package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The whole list of a market, opened from the market pages with the list's extras ("market_vo",
 * "SortType", "sequenceID", "child_index"), titled with the market's name.
 */
public class MarketListScreenActivity extends BaseActivity implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {
    private String name;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        MarketVo market = extras.getParcelable("market_vo");
        name = market != null ? market.getName() : null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DzhHeader header = new DzhHeader(this);
        header.setId(R.id.dzhHeader);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.market_list_content);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        header.setup(this, this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.market_list_content, MarketListScreenFragment.newInstance(new Bundle(extras)))
                    .commit();
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = name != null ? name : "沪深A股";
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }
}
