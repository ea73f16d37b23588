/*
 * Shows one category of trade functions as a four-column icon grid, under a header titled with the
 * category name. init reads screenType and name from the launching intent. It turns each label in
 * the TradeCategory_Menu_90100 array into a TradeFunction, using the icon that
 * TradeSession.getMenuIcon returns for that label, and wraps them in a TradeFunctionCategory. The
 * inflated grid layout is then added to the ll_main container.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.TradeFunctionAdapter;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TradeSingleCategoryMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TradeFunctionAdapter adapter;
    private TradeFunctionCategory category;
    private String categoryName;
    private LinearLayout container;
    private DzhHeader header;
    private int screenType = 0;

    @Override
    protected void init(Bundle savedInstanceStat) {
        super.init(savedInstanceStat);
        setContentView(R.layout.tradesinglecategorymenu);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.container = (LinearLayout) findViewById(R.id.ll_main);
        Intent intent = getIntent();
        // Without an intent, screenType stays 0 and categoryName stays null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            this.screenType = bundle.getInt("screenType");
            this.categoryName = bundle.getString("name");
        }
        this.header.setup(this, this);
        ArrayList<TradeFunction> functions = new ArrayList<>();
        String[] menu = getResources().getStringArray(R.array.TradeCategory_Menu_90100);
        if (this.screenType == 0 && TradeSession.sessionFlag != 0) {
            menu = getResources().getStringArray(R.array.TradeCategory_Menu_90100);
        }
        // Each label produces one function in array order, so the grid lists the entries in the
        // same order as the array.
        for (int i = 0; i < menu.length; i++) {
            TradeFunction function = new TradeFunction(menu[i], TradeSession.getMenuIcon(menu[i]));
            functions.add(function);
        }
        this.category = new TradeFunctionCategory(this.categoryName, functions);
        LinearLayout rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.trademain_iconfunction_edit_item_layout, (ViewGroup) null);
        LinearLayout meauName = (LinearLayout) rootView.findViewById(R.id.ll_category);
        // The category title row is hidden because the header already shows the name.
        meauName.setVisibility(View.GONE);
        RecyclerView view = (RecyclerView) rootView.findViewById(R.id.recycelview);
        // Four columns per row, so 10 functions fill rows of 4, 4 and 2.
        view.setLayoutManager(new GridLayoutManager(this, 4));
        this.adapter = new TradeFunctionAdapter(this.category.getFunctions());
        view.setAdapter(this.adapter);
        // Fixed size tells the RecyclerView that its own size does not depend on adapter contents.
        // Nested scrolling is turned off so the grid does not take part in nested scrolling with a
        // scrolling parent.
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        // Full width, and height that fits the grid.
        this.container.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen, and every tag, including 0, is reported as handled by returning
        // true.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.clickListener = this;
        config.title = Functions.nonNull(this.categoryName);
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header that init found, and changeLookFace then restyles this header.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace f) {
        super.changeLookFace(f);
        this.header.changeLookFace();
    }
}
