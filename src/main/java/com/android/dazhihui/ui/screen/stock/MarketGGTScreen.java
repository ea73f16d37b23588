/*
 * Hosts a tabbed market screen. init builds a list of tabs from parallel name and type arrays,
 * passes the names to the header, and checks a starting tab chosen from the intent's "type" extra.
 * The header reports tab changes through selectTab. selectTab finds or creates one fragment per
 * tab under a tag from fragmentTag, then shows or hides the turnover view according to the tab's
 * numeric type. menuItems and currentTab are shared state, and init must run before selectTab
 * because selectTab indexes menuItems.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.GGTMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.AHParityListFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.GGTVolumeDataView;
import com.android.dazhihui.util.AppSettings;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股通行情页面
 */
public class MarketGGTScreen extends BaseActivity implements DzhMainHeader.OnCheckedChangeListener {

	View rootView;
	private DzhMainHeader mainHeader;
	private int currentTab;
	private View fragmentContainer;



	@Override
	public void init(Bundle bundle) {

		setContentView(R.layout.market_ggt_screen);
		rootView = findViewById(R.id.root_view);
		mainHeader = (DzhMainHeader) findViewById(R.id.dzhMainHeader);
		mainHeader.setOnCheckedChangeListener(this);
		fragmentContainer = findViewById(R.id.fragmentContent);
		volumeView = (GGTVolumeDataView) findViewById(R.id.ggt_vol_view_new);

		Intent intent = getIntent();
		// For version type 8664 the tabs are cut to the first two names and types, replacing the
		// five-entry defaults assigned when the object was constructed.
		if (AppSettings.getVersionType() == 8664) {
			tabNames = new String[]{"沪港通", "深港通"};
			tabTypes = new int[]{207, 2314};
		}
		List<String> tabs2 = new ArrayList<String>();
		
		// Each menu item pairs tabNames[i] with tabTypes[i] as its urlPath string, so the two
		// arrays must stay the same length; for example "沪股通" gets urlPath "58".
		if (menuItems == null) {
			menuItems = new ArrayList<GGTMenuVo.MenuItem>();
			for (int i = 0; i < tabNames.length; i++) {
				GGTMenuVo.MenuItem vo = new GGTMenuVo.MenuItem();
				vo.fname = tabNames[i];
				vo.urlPath = String.valueOf(tabTypes[i]);
				menuItems.add(vo);
			}
		}
		for (int i = 0; i < menuItems.size(); i++) {
			tabs2.add(menuItems.get(i).fname);
		}
		mainHeader.initTabs(this, 9, tabs2);
		// 根据type 判断进哪个页面
		if (intent != null) {
			int position4Screen = intent.getIntExtra("type", 0);
			// indexOf gives -1 when no tab carries that name, and the clamp below then falls back
			// to the first tab.
			if (position4Screen == 207) {
				currentTab = tabs2.indexOf("港股通");
			} else if (position4Screen == 208) {
				currentTab = tabs2.indexOf("AH股");
			}
			if (currentTab < 0) {
				currentTab = 0;
			}
		}
		
		mainHeader.setCheckedTab(currentTab, -1);
	}
	
	private String[] tabNames = { "沪港通", "深港通", "沪股通", "深股通", "AH股" };
	private int[] tabTypes = new int[]{207, 2314, 58, 59, 0};

	private List<GGTMenuVo.MenuItem> menuItems;
	private GGTVolumeDataView volumeView;
	
	@Override
	public final void selectTab(int id, boolean immediate) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(MarketGGTScreen.fragmentTag(id));
		// Tabs with a positive countid are counted on every call, whether the tab is being
		// selected or not.
		if(menuItems.get(id).countid>0){
			Functions.statisticsCount("", menuItems.get(id).countid);
		}
		// An existing fragment is reused: when selected it resumes requests and becomes
		// currentTab, otherwise its requests stop. A missing fragment is created only on
		// selection, and currentTab moves even if creation returned null.
		if (frag != null) {
			if (immediate) {
				fm.a().c(frag).c();
				if (frag instanceof BaseFragment) {
					((BaseFragment) frag).startRequests();
				}
				currentTab = id;
			} else {
				fm.a().b(frag).c();
				if (frag instanceof BaseFragment) {
					((BaseFragment) frag).stopRequests();
				}
			}
		} else {
			if (immediate) {
				frag = createFragment(id);
				if (frag != null) {
					fm.a().add(R.id.fragmentContent, frag, fragmentTag(id)).c();
				}
				currentTab = id;
			}
		}
		
		// The AH tab, and any urlPath that fails to parse, keep type 0, which hides the volume
		// view.
		int type = 0;
		if(!menuItems.get(id).fname.equals("AH股")){
			try {
				type = Integer.valueOf(menuItems.get(id).urlPath);
			} catch (Exception e) {
			}
		}
		// 只有港股通 / 沪深股通类型显示成交额视图
		if(type != 207 && type != 2314 && 
		   type != 42 && type != 58 && type != 59){
			RelativeLayout.LayoutParams pa_vol_line = (RelativeLayout.LayoutParams)fragmentContainer.getLayoutParams();
			pa_vol_line.bottomMargin = 0;
			volumeView.setVisibility(View.GONE);
		}else{
			if(volumeView.getVisibility() != View.VISIBLE){
				volumeView.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams pa_vol_line = (RelativeLayout.LayoutParams)fragmentContainer.getLayoutParams();
			// Reserving dip30 at the bottom of the fragment container keeps the list clear of the
			// visible volume view; the other branch resets the margin to 0.
			pa_vol_line.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dip30);
			
		}
	}

	private static String fragmentTag(int id) {
		// For example, id 2 gives "dzh:TabGGT:2"; the same tag is used to find, add and reskin a
		// tab's fragment.
		return "dzh:TabGGT" + ':' + id;
	}

	private Fragment createFragment(int id) {
		Fragment ret = null;
		
		// The AH tab gets a parity list; every other tab gets a market list built from its name
		// and its urlPath parsed as an int. A urlPath that fails to parse leaves ret null, so
		// selectTab adds nothing.
		if(menuItems.get(id).fname.equals("AH股")){
			ret = AHParityListFragment.newInstance(new Bundle());
			return ret;
		}
		try {
			Bundle b = new Bundle();
			b.putParcelable(
					"market_vo",
					new MarketVo(menuItems.get(id).fname, false, false,Integer.valueOf(menuItems.get(id).urlPath).intValue()));
			b.putBoolean("isNotShowMenuPopupWindow", true);
			ret = MarketListScreenFragment.newInstance(b);
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void changeLookFace(LookFace skin) {
		if (mainHeader != null) {
			mainHeader.refreshSkin();
			// Only the fragment tagged for currentTab is reskinned here.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					fragmentTag(currentTab));
			if (fragment != null && fragment instanceof BaseFragment) {
				((BaseFragment) fragment).setActivityCallback(skin);
			}
		}
		if (skin == LookFace.BLACK) {
			rootView.setBackgroundColor(0xff11141a);
		} else {
			rootView.setBackgroundColor(Color.WHITE);
		}
		// The theme is applied to the volume view even while it is hidden, so it shows the
		// current skin when a later tab makes it visible.
		if(volumeView != null){
			volumeView.applyTheme(skin);
		}
	}
	
	
	
}
