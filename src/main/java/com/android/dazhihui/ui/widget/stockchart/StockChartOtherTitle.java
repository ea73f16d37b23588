/*
 * Builds a stock chart's right-hand title bar in code. An add/remove watchlist button is pinned to
 * the right edge, a column of high and low prices sits to its left, and the latest price with its
 * change figures fills the rest. Every value comes from the StockVo that the holder's getDataModel
 * returns, so setHolder must be called before any refresh method or click. refreshAddDelButton
 * sets the button's icon and label from the theme and watchlist membership, then calls refreshAll
 * to redraw all price texts. applyTheme and onClick both end in refreshAddDelButton, so either one
 * repaints the whole bar.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.ui.data.DataCenter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeStyle;
import com.app.res.Colors;
import com.app.res.Dimens;
import com.app.res.Drawables;
import com.app.res.Strings;

/**
 * 股票走势图右侧头部标题
 *
 */
public class StockChartOtherTitle extends RelativeLayout implements View.OnClickListener{
	private ImageView addStockIcon;
	private TextView addStockText;
	private LinearLayout addStockLayout;
	private TextView highValue;
 	private TextView lowValue;
 	private TextView latestPrice;
 	private TextView changeText;
 	/**
 	 * Source of the StockVo for every refresh and click; it stays null until setHolder is called,
 	 * and nothing here checks it.
 	 */
 	private StockChartContainer holder;
 	private ThemeStyle theme;
 	/**
 	 * Color for the change line and the button label; its default matches the non-white branch of
 	 * applyTheme.
 	 */
 	private int textColor = 0xFF808080;
	public StockChartOtherTitle(Context context) {
		super(context);
		initViews(context);
	}
	public StockChartOtherTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public StockChartOtherTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	private void initViews(Context context){
  		Resources res = getResources();
  		addStockLayout= new LinearLayout(context);
   		// The view is given the drawable's resource id so delLayout can anchor LEFT_OF it, since
   		// RelativeLayout rules resolve sibling views by id.
   		addStockLayout.setId(Drawables.icon_addstock);
  		addStockLayout.setOrientation(LinearLayout.VERTICAL);
  		addStockLayout.setGravity(Gravity.CENTER);
  		addStockLayout.setOnClickListener(this);
  		// Fixed width and WRAP_CONTENT height (-2); ALIGN_PARENT_RIGHT keeps the button at the
  		// right edge.
  		LayoutParams lp = new LayoutParams(res.getDimensionPixelSize(Dimens.dip35), -2);
  		lp.addRule(ALIGN_PARENT_RIGHT);
  		lp.rightMargin = res.getDimensionPixelSize(Dimens.dip10);
 		addView(addStockLayout, lp);
 		addStockIcon = new ImageView(context);
 		addStockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
 		addStockIcon.setImageResource(Drawables.icon_addstock);
   		LinearLayout.LayoutParams illp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(Dimens.dip20), res.getDimensionPixelSize(Dimens.dip20));
   		illp.topMargin = res.getDimensionPixelSize(Dimens.dip5);
   		addStockLayout.addView(addStockIcon, illp);
 		addStockText = new TextView(context);
 		addStockText.setGravity(Gravity.CENTER);
 		addStockText.setTextColor(getResources().getColor(Colors.gray));
 		addStockText.setTextSize(10);
 		addStockText.setText(Strings.addstock);
 		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-2, -2);
 		tlp.topMargin = res.getDimensionPixelSize(Dimens.dip1);
  		tlp.bottomMargin = res.getDimensionPixelSize(Dimens.dip5);
 		addStockLayout.addView(addStockText, tlp);
 		// Holds the high and low rows; its id lets priceLayout anchor LEFT_OF this column.
 		LinearLayout delLayout = new LinearLayout(context);
 		delLayout.setId(Drawables.icon_del);
 		delLayout.setGravity(Gravity.CENTER);
 		delLayout.setOrientation(LinearLayout.VERTICAL);
  		// MATCH_PARENT height (-1) lets the CENTER gravity center the two rows vertically across
  		// the bar.
  		LayoutParams llp = new LayoutParams(-2, -1);
 		llp.rightMargin = res.getDimensionPixelSize(Dimens.dip20);
  		llp.addRule(LEFT_OF, Drawables.icon_addstock);
 		addView(delLayout, llp);
 		
 	
 			LinearLayout hlayout = new LinearLayout(context);
  			hlayout.setGravity(Gravity.CENTER);
  	  		hlayout.setOrientation(LinearLayout.HORIZONTAL);
  			LinearLayout.LayoutParams hllp = new LinearLayout.LayoutParams(-2, -2);
  			delLayout.addView(hlayout, hllp);
  			TextView htext = new TextView(context);
  			htext.setTextColor(getResources().getColor(Colors.gray));
  			htext.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
  			htext.setTextSize(14);
  			htext.setText("最高");
  			LinearLayout.LayoutParams htlp = new LinearLayout.LayoutParams(-2, res.getDimensionPixelSize(Dimens.dip20));
  			htlp.rightMargin = res.getDimensionPixelSize(Dimens.dip20);
  			hlayout.addView(htext, htlp);
  			highValue = new TextView(context);
  			highValue.setTextSize(14);
  			highValue.setTextColor(getResources().getColor(Colors.gray));
  			highValue.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
  			highValue.setText("--");
  			// Fixed width keeps the column from shifting when the number of digits changes.
  			LinearLayout.LayoutParams hvlp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(Dimens.dip55),res.getDimensionPixelSize(Dimens.dip20));
  			hlayout.addView(highValue, hvlp);
  			
  			LinearLayout llayout = new LinearLayout(context);
  			llayout.setGravity(Gravity.CENTER);
  	  		llayout.setOrientation(LinearLayout.HORIZONTAL);
  			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-2, -2);
  			delLayout.addView(llayout, lllp);
  			TextView ltext = new TextView(context);
   			ltext.setTextColor(getResources().getColor(Colors.gray));
   			ltext.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
  			ltext.setTextSize(14);
  			ltext.setText("最低");
  	  		LinearLayout.LayoutParams ltlp = new LinearLayout.LayoutParams(-2, res.getDimensionPixelSize(Dimens.dip20));
   			ltlp.rightMargin = res.getDimensionPixelSize(Dimens.dip20);
   			llayout.addView(ltext, ltlp);
 			lowValue = new TextView(context);
   			lowValue.setTextSize(14);
 			lowValue.setTextColor(getResources().getColor(Colors.gray));
  			lowValue.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
 			lowValue.setText("--");
     		LinearLayout.LayoutParams lvlp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(Dimens.dip55),res.getDimensionPixelSize(Dimens.dip20));
  			llayout.addView(lowValue, lvlp);

  			
  		LinearLayout priceLayout = new LinearLayout(context);
  		priceLayout.setOrientation(LinearLayout.VERTICAL);
  		priceLayout.setGravity(Gravity.CENTER);
 		// MATCH_PARENT on both axes together with LEFT_OF makes this block fill everything from
 		// the left edge up to the high/low column.
 		LayoutParams pllp = new LayoutParams(-1,-1);
 		pllp.rightMargin = res.getDimensionPixelSize(Dimens.dip20);
 		pllp.addRule(LEFT_OF, Drawables.icon_del);
  		addView(priceLayout, pllp);

  		latestPrice = new TextView(context);
 		latestPrice.setTextSize(18);
 		latestPrice.getPaint().setFakeBoldText(true);
 		latestPrice.setTextColor(getResources().getColor(Colors.gray));
 		latestPrice.setGravity(Gravity.CENTER);
 		latestPrice.setText("--");
 		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-2, -2);
 		priceLayout.addView(latestPrice, plp);
 		changeText = new TextView(context);
 		changeText.setTextSize(14);
 		changeText.setTextColor(textColor);
 		changeText.setGravity(Gravity.CENTER);
 		// The placeholder uses the same four-space separator that refreshLatestValue puts between
 		// rate and change.
 		changeText.setText("--    --");
  		LinearLayout.LayoutParams ctlp = new LinearLayout.LayoutParams(-2, -2);
 		priceLayout.addView(changeText, ctlp);

 	}
	/**
	 * Formats the data's up and down prices with its decimal length, and colors each against getCp
	 * through StockTypes.getPriceColor; with no data both show "--" in gray.
	 */
	public void refreshPrices(){
		//显示最高，最低
		String high = "--";
		String low = "--";
		StockVo mData = holder.getDataModel();
		int highColor = getResources().getColor(Colors.gray);
		int lowColor = getResources().getColor(Colors.gray); 
		if(mData != null){
			high = StockTypes.formatPrice(mData.getmUp(), mData.getmDecimalLen());
 			highColor = StockTypes.getPriceColor(mData
							.getmUp(), mData.getCp());
			low = StockTypes.formatPrice(mData.getmDp(), mData.getmDecimalLen());
   			lowColor = StockTypes.getPriceColor(mData
							.getmDp(), mData.getCp());
		}
		highValue.setText(high);
		// The color follows the shown text, so a "--" is always gray whatever color was computed.
		if(high.equals("--")){
			highValue.setTextColor(getResources().getColor(Colors.gray));
		}else{
	   		highValue.setTextColor(highColor);
		}
 		lowValue.setText(low);
		if(low.equals("--")){
			lowValue.setTextColor(getResources().getColor(Colors.gray));
		}else{
			lowValue.setTextColor(lowColor);
		}
	}
	/**
	 * Sets textColor and fixed high/low colors for the theme, then hands off to
	 * refreshAddDelButton. That call chain reaches refreshPrices, which repaints the high/low
	 * colors from the data.
	 */
	protected void applyTheme(ThemeStyle theme) {
		this.theme = theme;
		if(theme == ThemeStyle.WHITE){
			textColor = 0xFF3E6AC5;
			changeText.setTextColor(textColor);
			lowValue.setTextColor(0xFF222222);
			highValue.setTextColor(0xFF222222);
		}else{
			textColor = 0xFF808080;
			changeText.setTextColor(textColor);
			lowValue.setTextColor(0xFF808080);
			highValue.setTextColor(0xFF808080);
		}
		refreshAddDelButton();
   	}
	/**
	 * The change line shows getZfValue first, then getZf. The rate string decides the color:
	 * "1.25" gives upColor, "-0.50" gives downColor, and "0.00" or "--" gives gray.
	 */
	public void refreshLatestValue(){
		String price = "--";
		String change = "--";
		String rate = "--";
		StockVo mData = holder.getDataModel();
		if(mData != null){
			price = mData.getCurrentValue();
			change = mData.getZf();
			rate = mData.getZfValue();
			// A lone "-" is turned into the placeholder so it never reaches the numeric parse
			// below.
			if(rate!=null)
			{
				if(rate.equals("-"))
				{
					rate="--";
				}
			}
		}
		// Null or empty strings from the data model become "--" here. This also covers the case
		// where mData is null, since the defaults are already "--".
		if(TextUtils.isEmpty(price)){
			price = "--";
		}
		
		if(TextUtils.isEmpty(rate)){
			rate="--";
		}
		
		if(TextUtils.isEmpty(change)){
			change = "--";
		}
		latestPrice.setText(price);
		changeText.setText(rate + "    " + change);
		// The "--" test must come first. Its short-circuit keeps Float.valueOf off the
		// placeholder, which it cannot parse. Any other non-numeric rate would throw
		// NumberFormatException here.
		if (rate.equals("--")||Float.valueOf(rate)==0.00f) {
			latestPrice.setTextColor(getResources().getColor(Colors.gray));
			changeText.setTextColor(getResources().getColor(Colors.gray));
		} else if (Float.valueOf(rate) > 0) {
			latestPrice.setTextColor(StockChartHeader.upColor);
			changeText.setTextColor(StockChartHeader.upColor);
		} else{
			latestPrice.setTextColor(StockChartHeader.downColor);
			changeText.setTextColor(StockChartHeader.downColor);
		}
	}
	// 根据是否已在自选股中切换添加/删除按钮
	public void refreshAddDelButton(){
		StockVo mData = holder.getDataModel();
		// The theme is reread from AppSettings on every call, replacing whatever applyTheme stored
		// in the field.
		theme=AppSettings.getInstance().getThemeStyle();
		if(mData != null){
			// Membership is checked by stock code. Under the BLACK theme the black icons are used,
			// and any other theme uses the white variants.
			if(DataCenter.getInstance().getSelfStockManager().exitSelfStock(mData.getCode())){
 				if(theme==ThemeStyle.BLACK){
 					addStockIcon.setImageResource(Drawables.icon_del);
				}else{
					addStockIcon.setImageResource(Drawables.icon_white_del);
				}
				addStockText.setText(Strings.delstock);
			} else {
 				if(theme==ThemeStyle.BLACK){
 	 				addStockIcon.setImageResource(Drawables.icon_addstock);
				}else{
					addStockIcon.setImageResource(Drawables.icon_white_add);
				}
				addStockText.setText(Strings.addstock);
			}
			// The label color is set only when data exists; without data the button keeps its
			// previous icon, text and color.
			addStockText.setTextColor(textColor);
 		}
		// Runs even without data, so the price texts fall back to their "--" placeholders.
		refreshAll();
	}
	public void refreshAll(){
		refreshPrices();
		refreshLatestValue();
	}
	
	@Override
	public void onClick(View v) {
 		// Only addStockLayout registers this listener. A click toggles the stock's watchlist
 		// membership by code, passing the name when adding, and then repaints. Without data the
 		// click only repaints.
 		if(v==addStockLayout){
 			StockVo mData = holder.getDataModel();
			if(mData != null){
				if(DataCenter.getInstance().getSelfStockManager().exitSelfStock(mData.getCode())){
					DataCenter.getInstance().getSelfStockManager().removeSelfStock(mData.getCode());
 				} else {
					DataCenter.getInstance().getSelfStockManager().addSelfStock(mData.getCode(),mData.getName());
 				}
			}
  			refreshAddDelButton();
		}
	}
	/**
	 * Must be called before the first refresh or click, because every refresh method and the click
	 * handler read the data model through this holder.
	 */
	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}
 }
