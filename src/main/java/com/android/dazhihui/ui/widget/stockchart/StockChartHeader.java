/*
 * Builds a header bar in code with back, search and trade buttons, a centered price block showing
 * price and change, a title view for ordinary securities and an alternative name/code block for
 * the OTHERS and STOCK_HK types. setArguments takes a StockVo, switches between the two center
 * blocks through setStockType and fills in the text. updateViews then colors the price and change
 * by the sign of the change value. The rise, fall and neutral colors are static fields, so
 * applyTheme in one header changes the colors every header uses on its next updateViews. Clicks on
 * the four children go to one listener, which tells them apart by the ids taken from
 * StockChartFragment.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.app.StockUtils;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ActivityEvent;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.StockType;
import com.app.res.Dimens;
import com.app.res.Drawables;

public class StockChartHeader extends FrameLayout {
	private ImageView backButton, searchButton, tradeButton;
	private TextView priceText, changeText;
	private TextView indexNameText, indexCodeText;
	private LinearLayout indexLayout, priceInfoLayout;
	private RelativeLayout container;
	/**
	 * Starts as STOCK in each constructor. setStockType acts only on a change, so setting STOCK on
	 * a fresh header does nothing.
	 */
	private StockType stockType;
	private StockChartHeaderTitleView titleView;

	/**
	 * Texts shown in the price block; "--" stands for no value and is colored like a zero change.
	 */
	private String changePercent = "--", changeValue = "--", currentPrice = "--";
	private int lineColor = -2849024;
	private int indexNameColor = -1;
	private int indexCodeColor = -1;
	private int backgroundColor = -13750218;

	public StockChartHeader(Context context) {
		super(context);
		this.stockType = StockType.STOCK;
		initViews(context);
	}

	public StockChartHeader(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.stockType = StockType.STOCK;
		initViews(context);
	}

	public StockChartHeader(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
		this.stockType = StockType.STOCK;
		initViews(context);
	}

	/**
	 * applyTheme runs before any view exists, so its null checks skip the button images here and
	 * the buttons keep the images set below. In the layout params, -1 and -2 are MATCH_PARENT and
	 * WRAP_CONTENT.
	 */
	private void initViews(Context context) {
		applyTheme(AppConfig.getInstance().getTheme());

		container = new RelativeLayout(context);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				-1, -1);
		addView(container, params1);

		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip40), -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		this.backButton = new ImageView(context);
		this.backButton.setScaleType(ImageView.ScaleType.CENTER);
		this.backButton.setPadding(
				0,
				getResources().getDimensionPixelSize(Dimens.dip4),
				getResources().getDimensionPixelSize(Dimens.dip1),
				getResources().getDimensionPixelSize(Dimens.dip4));
		this.backButton.setImageResource(Drawables.back_arrow);
		this.backButton.setId(StockChartFragment.ID_BACK);
		container.addView(this.backButton, params);

		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip48), -1);
		this.searchButton = new ImageView(context);
		this.searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The search button is pinned to the right edge, and its 24-dip size overrides the 48-dip
		// width passed to the constructor.
		params.rightMargin = getResources().getDimensionPixelSize(
				Dimens.dip14);
		params.height = getResources().getDimensionPixelSize(
				Dimens.dip24);
		params.width = getResources().getDimensionPixelSize(
				Dimens.dip24);
		this.searchButton.setImageResource(Drawables.main_page_search_select);
		this.searchButton.setId(StockChartFragment.ID_SEARCH);
		container.addView(this.searchButton, params);

		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip48), -1);
		this.tradeButton = new ImageView(context);
		this.tradeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.tradeButton.setId(StockChartFragment.ID_TRADE);
		// The trade button sits left of whichever child carries ID_SEARCH, which the search button
		// was given above.
		params.addRule(RelativeLayout.LEFT_OF, StockChartFragment.ID_SEARCH);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.height = getResources().getDimensionPixelSize(
				Dimens.dip24);
		params.width = getResources().getDimensionPixelSize(
				Dimens.dip24);
		params.leftMargin = getResources()
				.getDimensionPixelSize(Dimens.dip10);
		params.rightMargin = getResources().getDimensionPixelSize(
				Dimens.dip10);
		this.tradeButton.setImageResource(Drawables.main_page_trade_select);
		container.addView(this.tradeButton, params);

		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip150),
				-2);
		this.priceInfoLayout = new LinearLayout(context);
		this.priceInfoLayout.setOrientation(LinearLayout.VERTICAL);
		this.priceInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		getResources().getDimensionPixelSize(Dimens.dip5);
		this.priceInfoLayout.setPadding(0, 0, 0, 0);
		// The price block and the index block below are centered in the same spot; setStockType
		// shows one and hides the other.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(this.priceInfoLayout, params);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				-1, -2);
		priceText = new TextView(context);
		priceText.getPaint().setFakeBoldText(true);
		priceText.setGravity(Gravity.CENTER);
		// The initial color comes from the static neutralColor as just set by applyTheme.
		priceText.setTextColor(neutralColor);
		priceText.setTextSize(20);
		priceText.setText(currentPrice);
		priceInfoLayout.addView(priceText, params2);

		params2 = new LinearLayout.LayoutParams(-1, -2);
		changeText = new TextView(context);
		changeText.setGravity(Gravity.CENTER);
		changeText.setTextColor(neutralColor);
		changeText.setTextSize(14.0F);
		changeText.setText(changeValue + "   " + changePercent);
		priceInfoLayout.addView(changeText, params2);

		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip130),
				-1);
		this.titleView = new StockChartHeaderTitleView(context);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The title view is placed right of the back button through the back button's id.
		params.addRule(RelativeLayout.RIGHT_OF, StockChartFragment.ID_BACK);
		this.container.addView(this.titleView, params);

		params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(Dimens.dip150),
				-1);
		indexLayout = new LinearLayout(context);
		indexLayout.setOrientation(LinearLayout.VERTICAL);
		indexLayout.setGravity(Gravity.CENTER);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(this.indexLayout, params);

		params2 = new LinearLayout.LayoutParams(-1, -2);
		indexNameText = new TextView(context);
		indexNameText.setGravity(Gravity.CENTER);
		indexNameText.setTextColor(-1);
		indexNameText.setTextSize(18);
		indexLayout.addView(indexNameText, params2);

		params2 = new LinearLayout.LayoutParams(-1, -2);
		indexCodeText = new TextView(context);
		indexCodeText.setGravity(Gravity.CENTER);
		indexCodeText.setTextColor(-1);
		indexCodeText.setTextSize(14);
		indexLayout.addView(indexCodeText, params2);

	}

	/**
	 * Empty texts are replaced by "--" before display. Coloring parses changeValue with
	 * Float.valueOf, which accepts the "+" prefix that setArguments adds: "--" or zero gives the
	 * neutral color, "+1.2" the rise color and "-0.5" the fall color. Other non-numeric text would
	 * throw NumberFormatException here, and setArguments turns unparsable change text into "--"
	 * first. The method also reapplies the name, code and background colors and asks the title
	 * view to redraw.
	 */
	private void updateViews() {
		if (TextUtils.isEmpty(currentPrice))
			currentPrice = "--";
		if (TextUtils.isEmpty(changeValue))
			changeValue = "--";
		if (TextUtils.isEmpty(changePercent))
			changePercent = "--";
		priceText.setText(currentPrice);
		changeText.setText(changeValue + "   " + changePercent);

		if (changeValue.equals("--")
				|| Float.valueOf(changeValue).floatValue() == 0.0f) {
			priceText.setTextColor(neutralColor);
			changeText.setTextColor(neutralColor);
		} else if (Float.valueOf(changeValue).floatValue() > 0) {
			priceText.setTextColor(upColor);
			changeText.setTextColor(upColor);
		} else {
			priceText.setTextColor(downColor);
			changeText.setTextColor(downColor);
		}
		this.indexNameText.setTextColor(this.indexNameColor);
		this.indexCodeText.setTextColor(this.indexCodeColor);
		titleView.postInvalidate();
		setBackgroundColor(this.backgroundColor);
	}

	/**
	 * Shared by every header instance; applyTheme overwrites them.
	 */
	public static int upColor = -2293760;
	public static int downColor = -15878144;
	public static int neutralColor = -6776680;

	/**
	 * Stores the colors for the WHITE theme or, for any other value, the default set; neutralColor
	 * is the same in both. Button images are swapped only when the type is not STOCKH and the
	 * buttons already exist.
	 */
	private void applyTheme(ActivityEvent paramActivityEvent) {
		if (paramActivityEvent == ActivityEvent.WHITE) {
			neutralColor = -6776680;
			upColor = -52480;
			downColor = -14828971;
			this.lineColor = -24064;
			this.indexNameColor = -1;
			this.indexCodeColor = -4342081;
			this.backgroundColor = -14072189;
			if (this.stockType != StockType.STOCKH) {
				if (this.tradeButton != null)
					this.tradeButton
							.setImageResource(Drawables.theme_white_main_page_trade_select);
				if (this.searchButton != null)
					this.searchButton
							.setImageResource(Drawables.theme_white_main_page_search_select);
			}
		} else {
			neutralColor = -6776680;
			upColor = -2293760;
			downColor = -15878144;
			this.lineColor = -2849024;
			this.indexNameColor = -1;
			this.indexCodeColor = -1;
			this.backgroundColor = -13750218;
			if (this.stockType != StockType.STOCKH) {
				if (this.tradeButton != null)
					this.tradeButton
							.setImageResource(Drawables.theme_black_main_page_trade_select);
				if (this.searchButton != null)
					this.searchButton
							.setImageResource(Drawables.theme_black_main_page_search_select);
			}
		}
	}

	/**
	 * Clears the three price texts to "--" and redraws them in the neutral color.
	 */
	public void reset() {
		this.changePercent = "--";
		this.changeValue = "--";
		this.currentPrice = "--";
		updateViews();
	}

	/**
	 * updateViews must follow because applyTheme only stores colors and images.
	 */
	public void setTheme(ActivityEvent paramActivityEvent) {
		applyTheme(paramActivityEvent);
		updateViews();
	}

	/**
	 * A null argument is ignored. For ordinary securities the title view gets the name, code and
	 * loanable flag, and the price texts are filled; a positive change gets a "+" prefix, so "1.2"
	 * becomes "+1.2", while empty or unparsable change text becomes "--". The OTHERS and STOCK_HK
	 * types instead show the name and display code, with the refresh icon on the trade button when
	 * either StockUtils check returns true; that branch leaves the price texts unchanged.
	 */
	public void setArguments(StockVo paramStockVo) {
		if (paramStockVo != null) {
			setStockType(StockTypes.getStockType(paramStockVo));
			if ((this.stockType != StockType.OTHERS)
					&& (this.stockType != StockType.STOCK_HK)) {
				this.titleView.setStockVo(paramStockVo);
				this.titleView.setNameAndCode(paramStockVo.getName(), paramStockVo.getCode());
				this.titleView.setHasRong(paramStockVo.getLoanable());
				this.currentPrice = paramStockVo.getCurrentValue();
				this.changePercent = paramStockVo.getZf();
				this.changeValue = paramStockVo.getZfValue();
				if (!TextUtils.isEmpty(this.changeValue)) {
					try {
						if (Double.valueOf(Double.parseDouble(this.changeValue)).doubleValue() > 0.0D)
							this.changeValue = ("+" + this.changeValue);
					} catch (Exception localNumberFormatException) {
						this.changeValue = "--";
					}
				} else {
					this.changeValue = "--";
				}
				this.tradeButton.setImageResource(Drawables.main_page_trade_select);
				updateViews();
			} else {
				this.indexNameText.setText(paramStockVo.getName());
				this.indexCodeText.setText(StockUtils.getDisplayCode(paramStockVo.getCode()));
				if ((!StockUtils.isNonTradable(paramStockVo.getType(), paramStockVo
						.getMarketType()))
						&& (!StockUtils.isQuoteOnly(paramStockVo.getType(),
								paramStockVo.getMarketType())))
					this.tradeButton.setImageResource(Drawables.main_page_trade_select);
				else
					this.tradeButton.setImageResource(Drawables.icon_refresh);
			}
		}
	}

	/**
	 * Routes the listener to the back, search, trade and title children instead of the header
	 * itself, so the header gets no listener from this call.
	 */
	@Override
	public void setOnClickListener(OnClickListener paramOnClickListener) {
		this.backButton.setOnClickListener(paramOnClickListener);
		this.searchButton.setOnClickListener(paramOnClickListener);
		this.tradeButton.setOnClickListener(paramOnClickListener);
		this.titleView.setOnClickListener(paramOnClickListener);
	}

	/**
	 * Switches the visible center block: the title view and price block for ordinary types, and
	 * the name/code block for OTHERS and STOCK_HK. Every path sets the same trade image.
	 */
	public void setStockType(StockType paramStockType) {
		if (this.stockType != paramStockType) {
			this.stockType = paramStockType;
			if ((paramStockType != StockType.OTHERS)
					&& (paramStockType != StockType.STOCK_HK)) {
				this.titleView.setVisibility(View.VISIBLE);
				this.indexLayout.setVisibility(View.GONE);
				this.priceInfoLayout.setVisibility(View.VISIBLE);
				if (paramStockType == StockType.STOCKH)
					this.tradeButton
							.setImageResource(Drawables.main_page_trade_select);
				else
					this.tradeButton
							.setImageResource(Drawables.main_page_trade_select);
			} else {
				this.titleView.setVisibility(View.GONE);
				this.indexLayout.setVisibility(View.VISIBLE);
				this.priceInfoLayout.setVisibility(View.GONE);
				this.tradeButton.setImageResource(Drawables.main_page_trade_select);
			}
		}

	}
}
