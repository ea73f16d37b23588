/*
 * Header bar of the stock screen with a back button, a search button, a more button and five mode
 * tabs. Tapping a tab reports a mode code from 1002 to 1006 to CheckedChangeListener and then
 * highlights that tab through setModeSelected; the more button reports 1001. The news tab and its
 * divider are shown only when LeftMenuConfigManager's index menu list holds exactly two complete
 * items. That check runs on every applyTheme call and whenever the manager fires the
 * header-changed listener, which this view adds in its constructor and on attach and removes on
 * detach.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;

import java.util.List;

/**
 * 头部标签布局：个股、DDE、资金流、资讯、财务
 */
public class TabIndicatorLayout extends RelativeLayout implements
		View.OnClickListener {

	private CheckedChangeListener checkedListener;
	private LayoutInflater inflater;
	private View headerView;
	private View headerContainer;
	private View indicatorGroup;
	private View leftMenuView;
	private View rightMenuView;
	private View moreView;
	private TextView stockModeText;
	private TextView ddeModeText;
	private TextView zjlModeText;
	private TextView newsModeText;
	private TextView caiwuModeText;
	private View newsDivider;
	/**
	 * Last visibility set on the news tab by updateNewsVisibility; views are only changed when
	 * this flips. It starts false, so if the first check finds the data invalid nothing is hidden
	 * and the news tab keeps the visibility the layout gives it.
	 */
	private boolean menuVisible = false;
	/**
	 * The back button casts this to Activity, so the view has to be created with an Activity
	 * context or that tap throws ClassCastException.
	 */
	private Context context;
	private LeftMenuConfigManager.LeftMenuHeaderChangedListener headerChangedListener;

	public TabIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tab_indicator_layout, this);

		headerContainer = findViewById(R.id.header);
		headerView = headerContainer;
		indicatorGroup = headerView.findViewById(R.id.indicator_group);
		leftMenuView = headerView.findViewById(R.id.head_menu_left);
		leftMenuView.setOnClickListener(this);
		rightMenuView = headerView.findViewById(R.id.head_menu_right);
		rightMenuView.setOnClickListener(this);
		moreView = headerView.findViewById(R.id.head_menu_more);
		moreView.setOnClickListener(this);

		stockModeText = (TextView) headerView.findViewById(R.id.mode_stock);
		stockModeText.setOnClickListener(this);
		ddeModeText = (TextView) headerView.findViewById(R.id.mode_dde);
		ddeModeText.setOnClickListener(this);
		zjlModeText = (TextView) headerView.findViewById(R.id.mode_zjl);
		zjlModeText.setOnClickListener(this);
		newsModeText = (TextView) headerView.findViewById(R.id.mode_news);
		newsModeText.setOnClickListener(this);
		caiwuModeText = (TextView) headerView.findViewById(R.id.mode_caiwu);
		caiwuModeText.setOnClickListener(this);
		newsDivider = findViewById(R.id.news_divider);

		// Each instance adds one listener to the shared manager when it is built, so the news tab
		// follows later menu config changes; it is removed on detach and added again on attach.
		headerChangedListener = new LeftMenuConfigManager.LeftMenuHeaderChangedListener() {
			@Override
			public void leftMenuHeaderChanged() {
				updateNewsVisibility();
			}
		};
		LeftMenuConfigManager.getInstace().addLeftMenuHeaderChangedListener(headerChangedListener);

	}

	public TabIndicatorLayout(Context context) {
		this(context, null);
	}

	public TabIndicatorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LeftMenuConfigManager.getInstace().addLeftMenuHeaderChangedListener(headerChangedListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LeftMenuConfigManager.getInstace().removeLeftMenuHeaderChangedListener(headerChangedListener);
	}

	/** 应用主题 */
	public final void applyTheme(LookFace f) {
		// A null face skips all styling but still runs the news visibility check below.
		if (f != null) {
			switch (f) {

			case BLACK:
				// In BLACK the tab text is a fixed white; in WHITE it is a color state list, and
				// any other face leaves the current styling in place.
				if (headerContainer != null) {
					headerContainer
							.setBackgroundColor(getResources().getColor(
									R.color.theme_black_head_bg_color));
					indicatorGroup
							.setBackgroundResource(R.drawable.tab_indicator_bg);
					stockModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg);
					ddeModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg);
					zjlModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg);
					newsModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg);
					caiwuModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg);
					stockModeText.setTextColor(Color.WHITE);
					ddeModeText.setTextColor(Color.WHITE);
					zjlModeText.setTextColor(Color.WHITE);
					newsModeText.setTextColor(Color.WHITE);
					caiwuModeText.setTextColor(Color.WHITE);
				}
				break;
			case WHITE:
				if (headerContainer != null) {
					headerContainer
							.setBackgroundColor(getResources().getColor(
									R.color.theme_white_head_bg_color));
					indicatorGroup
							.setBackgroundResource(R.drawable.tab_indicator_bg_white);
					stockModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
					ddeModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
					zjlModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
					newsModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
					caiwuModeText
							.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
					stockModeText
							.setTextColor(getResources()
									.getColorStateList(
											R.drawable.theme_white_tab_indicator_text_color));
					ddeModeText
							.setTextColor(getResources()
									.getColorStateList(
											R.drawable.theme_white_tab_indicator_text_color));
					zjlModeText
							.setTextColor(getResources()
									.getColorStateList(
											R.drawable.theme_white_tab_indicator_text_color));
					newsModeText
							.setTextColor(getResources()
									.getColorStateList(
											R.drawable.theme_white_tab_indicator_text_color));
					caiwuModeText
							.setTextColor(getResources()
									.getColorStateList(
											R.drawable.theme_white_tab_indicator_text_color));
				}
				break;
			default:
				break;
			}
		}
		//更新资讯的显示与隐藏
		updateNewsVisibility();
	}

	@Override
	public void onClick(View v) {
		// Ids are compared one by one; a view whose id matches none of them is ignored.
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.head_menu_left) {// 左侧按钮关闭页面
			((Activity) context).finish();
		} else if (id == R.id.head_menu_right) {
			// Opens the search screen on top; this screen is not finished.
			Intent intent = new Intent(context, SearchStockScreen.class);
			context.startActivity(intent);
		} else if (id == R.id.head_menu_more) {
			// The more button only reports 1001 and does not change which tab is highlighted.
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1001);
			}
		} else if (id == R.id.mode_stock) {
			// The highlight is only changed when a listener is set, so without one tapping a tab
			// does nothing.
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1002);
				setModeSelected(1002);
			}
		} else if (id == R.id.mode_dde) {
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1003);
				setModeSelected(1003);
			}
		} else if (id == R.id.mode_zjl) {
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1004);
				setModeSelected(1004);
			}
		} else if (id == R.id.mode_news) {
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1005);
				setModeSelected(1005);
			}
		} else if (id == R.id.mode_caiwu) {
			if (checkedListener != null) {
				checkedListener
						.onModeChecked(1006);
				setModeSelected(1006);
			}
		}
	}

	/**
	 * Only three of the five tab views are null-checked here. A mode outside 1002 to 1006 leaves
	 * every tab's selection as it is, while each listed mode selects exactly one tab and clears
	 * the other four.
	 */
	public final void setModeSelected(int mode) {
		if (stockModeText == null || ddeModeText == null || zjlModeText == null)
			return;

		switch (mode) {
		case 1002:// 个股
			stockModeText.setSelected(true);
			ddeModeText.setSelected(false);
			zjlModeText.setSelected(false);
			newsModeText.setSelected(false);
			caiwuModeText.setSelected(false);
			break;
		case 1003:
			stockModeText.setSelected(false);
			ddeModeText.setSelected(true);
			zjlModeText.setSelected(false);
			newsModeText.setSelected(false);
			caiwuModeText.setSelected(false);
			break;
		case 1004:// 资金面
			stockModeText.setSelected(false);
			ddeModeText.setSelected(false);
			newsModeText.setSelected(false);
			zjlModeText.setSelected(true);
			caiwuModeText.setSelected(false);
			break;
		case 1005:
			stockModeText.setSelected(false);
			ddeModeText.setSelected(false);
			zjlModeText.setSelected(false);
			newsModeText.setSelected(true);
			caiwuModeText.setSelected(false);
			break;
		case 1006:
			stockModeText.setSelected(false);
			ddeModeText.setSelected(false);
			zjlModeText.setSelected(false);
			newsModeText.setSelected(false);
			caiwuModeText.setSelected(true);
			break;
		default:
			break;
		}
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}

	public interface CheckedChangeListener {
		/**
		 * 模式选中回调
		 * 
		 * @param mode
		 *            行情主模式号
		 */
		public void onModeChecked(int mode);
	}

	/**
	 * Recomputes whether the news tab should show from the manager's current index menu list; it
	 * can run at any time, since it only changes views when the result differs from menuVisible.
	 */
	private void updateNewsVisibility() {
		// 根据左侧菜单配置判断是否显示资讯标签
		LeftMenuConfigVo.LeftMenuItem news = null;
		LeftMenuConfigVo.LeftMenuItem events = null;
		boolean isNewsEventsDataValidated = false;
		List<LeftMenuConfigVo.LeftMenuItem> list = LeftMenuConfigManager.getInstace()
				.getIndexMenuList();
		// Exactly two items are required, the first taken as news and the second as events; a null
		// list or any other count hides the tab.
		if (list != null && list.size() == 2) {
			news = list.get(0);
			events = list.get(1);
			isNewsEventsDataValidated = ((news != null) && (events != null));
		}

		// Both items need a non-empty imagepath, menuname and callurl. For example, two items
		// where only the second has an empty callurl still fail the check and hide the tab.
		if (isNewsEventsDataValidated
				&& (TextUtils.isEmpty(news.imagepath)
						|| TextUtils.isEmpty(news.menuname) || TextUtils
							.isEmpty(news.callurl))) {
			isNewsEventsDataValidated = false;
		}

		if (isNewsEventsDataValidated
				&& (TextUtils.isEmpty(events.imagepath)
						|| TextUtils.isEmpty(events.menuname) || TextUtils
							.isEmpty(events.callurl))) {
			isNewsEventsDataValidated = false;
		}

		if (!isNewsEventsDataValidated) {
			// 如果数据无效，则隐藏资讯标签及分隔线
			if (menuVisible) {
				newsModeText.setVisibility(View.GONE);
				newsDivider.setVisibility(View.GONE);
			}
			menuVisible = false;
		} else {
			if (!menuVisible) {
				newsModeText.setVisibility(View.VISIBLE);
				newsDivider.setVisibility(View.VISIBLE);
			}
			menuVisible = true;
		}
	}

}
