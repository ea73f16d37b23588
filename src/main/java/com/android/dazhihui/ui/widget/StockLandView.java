/*
 * Builds the bottom control bar of the landscape chart: the constructor inflates a layout with
 * five period tabs, a minutes selector, an add or remove watchlist button and a right-side button,
 * sizes their text by screen mode and applies the current theme. Each click becomes a numeric
 * index passed to ChildListener, so nothing reacts until setOnChildListener has been called.
 * setSelected keeps the tab highlight and the right button's visibility in step with the chosen
 * index. Both it and refreshSelfStockButton read the stock from the StockChartFragment given to
 * setHolder; while no holder or stock is set, the right button stays hidden and the button shows
 * the add label.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

/**
 * 横屏图底部控制条
 */
public class StockLandView extends LinearLayout implements View.OnClickListener {

	public RelativeLayout fenzhongLayout;
	private View rightLayout;
	protected ScreenMode screenMode;
	/**
	 * Arrow icon picked by applyTheme for the current face and set on fenzhongUpDown at the end of
	 * that method.
	 */
	private  int upIconRes;
	/**
	 * Array position is the index used by onClick and setSelected: 0 minute, 1 five-day, 2 day, 3
	 * week, 4 month, matching the view ids filled in initView.
	 */
	private TextView[] tabs = new TextView[5];
	private LinearLayout buttonsLayout;
	private TextView fenzhongText;
	private ImageView fenzhongUpDown;
	public ImageView closeImage;
	public TextView openText;
	private ChildListener childListener;
	private StockChartFragment holder;
	public TextView addSelfStockText;
	private DisplayMetrics displayMetrics;
	/**
	 * 子视图点击监听器
	 */
	public interface ChildListener {
		/**
		 * 选中了子视图
		 * 
		 * @param idx
		 *            子视图序号
		 */
		public void onChildSelected(int idx);
	}

	public StockLandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics  = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(displayMetrics); 
		// initView has to run before applyTheme, because applyTheme calls methods on the tabs,
		// layouts and text views that initView looks up; before that they are null.
		initView();
		applyTheme(AppConfig2.getInstance().lookFace);
	}

	public StockLandView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockLandView(Context context) {
		this(context, null, 0);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		// Inflated without a parent, so the layout's root params are not used; the width and
		// height are given at addView at the end of this method.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.minute_bottom_ctrl, null);
		rightLayout = view.findViewById(R.id.right_layout);
		closeImage = (ImageView)view.findViewById(R.id.chengben_close_image);
		openText = (TextView)view.findViewById(R.id.chengben_open_text);
		rightLayout.setOnClickListener(this);
		buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons);

		tabs[0] = (TextView) view.findViewById(R.id.ctrl_bottom_minute);
		tabs[1] = (TextView) view.findViewById(R.id.ctrl_bottom_5day);
		tabs[2] = (TextView) view.findViewById(R.id.ctrl_bottom_dayskLine);
		tabs[3] = (TextView) view.findViewById(R.id.ctrl_bottom_weeksLine);
		tabs[4] = (TextView) view.findViewById(R.id.ctrl_bottom_monthsLine);
		addSelfStockText = (TextView)view.findViewById(R.id.ctrl_bottom_add_selfstock);
		addSelfStockText.setOnClickListener(this);
		fenzhongText = (TextView) view.findViewById(R.id.ctrl_bottom_fenzhong);
		fenzhongLayout = (RelativeLayout) view.findViewById(R.id.ctrl_bottom_fenzhong_layout);
		fenzhongUpDown = (ImageView) view.findViewById(R.id.ctrl_bottom_fenzhong_updown);
		// Screen mode is read once here, so a later change in AppConfig2 does not resize an
		// existing bar.
		screenMode = AppConfig2.getInstance().screenMode;
		// LARGE mode drops the buttons row's right margin and uses 20sp text; any other mode keeps
		// a dip120 right margin and uses 15sp.
		if (screenMode == ScreenMode.LARGE) {
			// 放大后
			NumberUtils.setMargins2(buttonsLayout, 0, 0, 0, 0);
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextSize(20.0f);
			}
			addSelfStockText.setTextSize(20.0f);
			fenzhongText.setTextSize(20f);
		} else {
			NumberUtils.setMargins2(buttonsLayout, 0, 0,
					getResources().getDimensionPixelSize(R.dimen.dip120), 0);
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextSize(15.0f);
			}
			addSelfStockText.setTextSize(15.0f);
			fenzhongText.setTextSize(15f);
		}
	

		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}

		fenzhongLayout.setOnClickListener(this);

		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	}

	/**
	 * 设置K线控制器
	 * 
	 * @param holder
	 */
	public void setHolder(StockChartFragment holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Without a listener every click is ignored, including the tab highlight and the holder
		// calls below.
		if (childListener == null)
			return;
		int id = v.getId();
		if (id == R.id.ctrl_bottom_minute) {
			childListener.onChildSelected(0);
			// For the minute tab the highlight is set before the holder switches charts; for
			// five-day it is set after.
			setSelected(0);

			if(holder != null) {
			    holder.prepareMinuteTab();
			    holder.showMinuteTab();
			}
		} else if (id == R.id.ctrl_bottom_5day) {
			childListener.onChildSelected(1);
			if(holder != null) {
				// The five holder calls run in this order each time the five-day tab is tapped,
				// even if it is already selected.
				holder.prepareFiveDayTab();
				holder.resetFiveDayTab();
				holder.clearFiveDayTab();
				holder.updateFiveDayTab();
				holder.showFiveDayTab();
			}
			setSelected(1);
		} else if (id == R.id.ctrl_bottom_dayskLine) {
			childListener.onChildSelected(2);
			setSelected(2);
		} else if (id == R.id.ctrl_bottom_weeksLine) {
			childListener.onChildSelected(3);
			setSelected(3);
		} else if (id == R.id.ctrl_bottom_monthsLine) {
			childListener.onChildSelected(4);
			setSelected(4);
		} else if (id == R.id.ctrl_bottom_fenzhong_layout) {
			// Index 5 is sent without calling setSelected, so highlighting the minutes selector is
			// left to whoever handles 5, via setSelected(5) and setViewText.
			childListener.onChildSelected(5);
		}else if(id == R.id.ctrl_bottom_add_selfstock){
			// Indices 7 (watchlist button) and 6 (right button) are not tabs and leave the current
			// selection unchanged.
			childListener.onChildSelected(7);
		}else if(id == R.id.right_layout){
			childListener.onChildSelected(6);
		}
	}

	/**
	 * 刷新自选按钮的状态
	 */
	public final void refreshSelfStockButton(){
		// The label is chosen by one of three checks: with grouping on and a single group,
		// membership in the selected group; with grouping on and several groups, membership in any
		// group; otherwise the plain watchlist. In each case a missing holder or stock shows the
		// add label.
		if(AppConfig.isSelfGrouping()){
			if(SelfGroupManager.InstanceHolder.getInstance().isSingleGroup()){
				if(holder!=null && holder.stockVo!=null && SelfGroupManager.InstanceHolder.getInstance().isStockInSelectedGroup(holder.stockVo.getCode())){
					addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
				}else{
					addSelfStockText.setText(R.string.stockchart_selfstock_tab);
				}
			}else{
				if(holder!=null && holder.stockVo!=null && SelfGroupManager.InstanceHolder.getInstance().containsStock(holder.stockVo.getCode())){
					addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
				}else{
					addSelfStockText.setText(R.string.stockchart_selfstock_tab);
				}
			}
		}else{
			if(holder!=null && holder.stockVo!=null && SelfSelectedStockManager.getInstance().exitSelfStock(holder.stockVo.getCode())){
				addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
			}else{
				addSelfStockText.setText(R.string.stockchart_selfstock_tab);
			}
		}
	}
	
	/** 
	 * 应用主题
	 */
	public final void applyTheme(LookFace f) {
		// Any face other than BLACK, null included, gets the white resources.
		if (f == LookFace.BLACK) {
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_bg));
				tabs[i].setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv));
			}
			fenzhongLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_bg));
			fenzhongText.setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv));
			upIconRes = R.drawable.min_up_black;
			rightLayout.setBackgroundResource(R.drawable.stockchart_land_vip_bg);
			addSelfStockText.setBackgroundDrawable(getResources().getDrawable(R.drawable.stock_chart_popuwindow_bg));
			addSelfStockText.setTextColor(0xffb4bdce);
		} else {
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_white_bg));
				tabs[i].setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv_white));
			}
			fenzhongLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_white_bg));
			fenzhongText.setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv_white));
			upIconRes = R.drawable.min_up_white;
			rightLayout.setBackgroundResource(R.drawable.stockchart_land_vip_bg_white);
			addSelfStockText.setBackgroundDrawable(getResources().getDrawable(R.drawable.stock_chart_popuwindow_white_bg));
			addSelfStockText.setTextColor(0xff222222);
		}
		// Set after both branches so the arrow always matches the face just applied.
		fenzhongUpDown.setImageResource(upIconRes);
	}

	public void setOnChildListener(ChildListener childListener) {
		this.childListener = childListener;
	}

	/** 
	 * 控制条选中
	 */
	public void setSelected(int index) {

		// An index of 0 to 4 selects exactly that tab; any other index, 5 included, clears all
		// five.
		for (int i = 0; i < tabs.length; i++) {
			if(i == index){
				tabs[i].setSelected(true);
			}else{
				tabs[i].setSelected(false);
			}
		}

		if (index == 5) {
			fenzhongLayout.setSelected(true);
			fenzhongText.setSelected(true);
		} else {
			fenzhongLayout.setSelected(false);
			fenzhongText.setSelected(false);
		}

		// 重置分钟文字
		if (index < 5) {
			setViewText(getResources().getString(
					R.string.ctrl_minutes_bottom));
		}
		
		// 右侧按钮显示状态
		if (holder!=null && holder.stockVo != null) {
			if (Functions.isSupportedStockType(holder.stockVo.getType(), holder.stockVo.getMarketType())) {
				// 分时或五日时隐藏
				if (index == 0 || index == 1) {
					rightLayout.setVisibility(View.GONE);
				} else {
					rightLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// 不支持时直接隐藏
				rightLayout.setVisibility(View.GONE);
			}
		} else {
			rightLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Used for the minutes selector label; setSelected with an index below 5 overwrites it.
	 */
	public void setViewText(String text) {
		fenzhongText.setText(text);
	}

}
