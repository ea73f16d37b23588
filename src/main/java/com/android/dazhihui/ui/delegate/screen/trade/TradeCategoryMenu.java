/*
 * Builds a secondary trade menu screen from the launching intent's screenType and name. screenType
 * picks a category list from string-array resources. For each category it gathers function names,
 * from fixed resource arrays for two categories and from TradeSession for the rest, and pairs each
 * name with an icon. Each category becomes an inflated section showing its title above a
 * four-column grid, and categories, sections and adapters share one order. The header shows
 * menuName as its title and closes the screen on a click of the view tagged 0.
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
import android.widget.TextView;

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

/** 交易主页面的二级Menu */
public class TradeCategoryMenu extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/** 标题栏 */
	private DzhHeader header;
	/**
	 * 页面的大的功能列表的一级分类数据的集合和适配器的集合
	 */
	private ArrayList<TradeFunctionCategory> categories;
	private ArrayList<TradeFunctionAdapter> adapters;
	private LinearLayout categoryContainer;
	private String menuName;
	// 一级Menu的标识符，以便二级Menu寻找资源
	private int screenType;

	/**
	 * screenType starts at 0, so the common category list is used unless the intent supplies
	 * another value.
	 */
	public TradeCategoryMenu() {
		screenType = 0;
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.tradecategorymenu);
		header = (DzhHeader) findViewById(R.id.addTitle);
		categoryContainer = (LinearLayout) findViewById(R.id.ll_main);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			screenType = extras.getInt("screenType");
			menuName = extras.getString("name");
		}
		// The extras are read before this call, so menuName is already set if setup consults
		// configureHeader.
		header.setup(this, this);
		categories = new ArrayList<TradeFunctionCategory>();
		adapters = new ArrayList<TradeFunctionAdapter>();
		String[] menuCategoryRes = null;
		// Values 1 and 2 select the two dedicated category arrays, and 0 selects the common list.
		if (1 == screenType) {
			menuCategoryRes = getResources().getStringArray(
					R.array.TradeCategory_Menu_81200);
		} else if (screenType == 0) {
			menuCategoryRes = getResources().getStringArray(
					R.array.TradeMenuCommonCategoryList);
		} else if (2 == screenType) {
			menuCategoryRes = getResources().getStringArray(
					R.array.TradeCategory_Menu_81100);
		}
		for (int j = 0; j < menuCategoryRes.length; j++) {
			String category = menuCategoryRes[j];
			ArrayList<TradeFunction> tradeFunctionsList = new ArrayList<TradeFunction>();
			String[] funcs = null;
			// Categories are matched by their display text against resource strings. Limitsset and
			// Revisepasswords take fixed local arrays, and any other category asks TradeSession
			// for its functions.
			if (category.equals(getResources().getString(
					R.string.TradeMenuCommonCategory_Limitsset))) {
				funcs = getResources().getStringArray(
						R.array.TradeMenuCommonCategory_Limitsset_Menu);
			} else if (category.equals(getResources().getString(
					R.string.TradeMenuCommonCategory_Revisepasswords))) {
				funcs = getResources().getStringArray(
						R.array.TradeMenuCommonCategory_Revisepasswords_Menu);
			} else {
				funcs = TradeSession.getCategoryFunctions(category);
			}
			// Each function name also serves as the key for its id. TradeSession.getMenuIcon is
			// given the same display string that the item shows.
			for (int k = 0; k < funcs.length; k++) {
				tradeFunctionsList.add(new TradeFunction(funcs[k],
						TradeSession.getMenuIcon(funcs[k])));
			}
			categories.add(new TradeFunctionCategory(category,
					tradeFunctionsList));
		}
		// This second pass builds one section per category, and index m ties the category, its
		// inflated view and its adapter together.
		for (int m = 0; m < categories.size(); m++) {
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
					R.layout.trademain_iconfunction_edit_item_layout, null);
			TextView name = (TextView) ll.findViewById(R.id.tv_category_name);
			name.setText(categories.get(m).getFunctionCategoryName());
			RecyclerView rv = (RecyclerView) ll.findViewById(R.id.recycelview);
			// Four columns per row; for example, 10 functions give 3 rows, the last holding 2.
			rv.setLayoutManager(new GridLayoutManager(this, 4));
			TradeFunctionAdapter adapter = new TradeFunctionAdapter(categories
					.get(m).getFunctions());
			rv.setAdapter(adapter);
			rv.setHasFixedSize(true);
			// Each grid takes no part in nested scrolling and is added with wrap-content height.
			rv.setNestedScrollingEnabled(false);
			categoryContainer.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			adapters.add(adapter);
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// The tag is cast to Integer, and only tag 0 finishes the activity. Every click is
		// reported as handled by returning true.
		if ((Integer) v.getTag() == 0) {
			this.finish();
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		// Routes header clicks to onHeaderClick.
		config.clickListener = this;
		// menuName is read from the intent in init. configHeader needs it after that point, or the
		// title falls back to whatever nonNull returns for null (an empty title).
		config.title = Functions.nonNull(menuName);
	}

	@Override
	public final void setHeader(DzhHeader header) {
		// Replaces the field with the header passed in, which changeLookFace later refreshes.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		// Runs after the base class applies the new face so the header follows it.
		this.header.refreshLookFace();
	}
}
