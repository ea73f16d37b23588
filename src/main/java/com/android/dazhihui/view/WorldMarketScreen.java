/*
 * Shows world-market quotes as a paged, sortable table with a tab strip under it. initScreen picks
 * the mode from a screen id taken from the intent or saved state. Id 1200 redirects. 5001 shows an
 * index table. 5002 first fetches a JSON list of sub-tables, then requests the first one. Table
 * data goes out as packet 2955, carrying sort, order, table, flag, start index and row count.
 * handleResponse decodes the rows into text and colour grids, hands them to TableLayout, scrolls,
 * and registers an auto-refresh for the shown window. initView reads layoutRect, which only
 * calculateLayout assigns, so calculateLayout must have run first.
 */
package com.android.dazhihui.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.Constants;
import com.android.dazhihui.ScreenRect;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.data.DataRequester;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.net.RequestPacket;
import com.android.dazhihui.net.ResponsePacket;
import com.android.dazhihui.tab.TabSwitcher;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.StringHelper;
import com.android.dazhihui.util.WhscInfo;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayout;
import com.android.dazhihui.widget.TaskBar;
import com.android.dazhihui.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldMarketScreen extends WindowsManager {
	private TableLayout tableLayout;
	private CustomTitle customTitle;
	private TaskBar taskBar;
	private TabSwitcher tabs;
	/**
	 * Filled only from the 997 JSON response; supplies replacement tab names and codes.
	 */
	private WhscInfo whscInfo = null;
	/**
	 * Used only as the source for the menu popup in openMenu.
	 */
	private DataRequester dataRequest = null;
	// 三个一级菜单名称
	private String[] type = { "大盘指数", "重点指数", "全球指数" };
	/**
	 * Parallel to subCode: tab i requests subCode[i], so both arrays are replaced together and
	 * only when their lengths match.
	 */
	private String[] subName = { "全球外汇", "人民币中间价", "国际贵金属" };
	private int[] subCode = new int[] { 104, 109, 110 };
	// 列表栏的列标题
	private String[] columnTitle = { "股票名称", "最新", "涨幅", "涨跌", "昨收", "成交量",
			"成交额", "最高", "最低", "代码" };
	/**
	 * Nine flags, all false, passed to the table as its colour flags.
	 */
	boolean[] iscolor = new boolean[9];
	private ScreenRect layoutRect;
	int pressedKey;
	private BottomButton bottomButton;
	/**
	 * 0 or 1; toggled by setOrderFlag when the same table is chosen twice.
	 */
	private byte orderFlag = 0;
	/**
	 * Row count of the next request: pageSize after initView, 10 after any paging step.
	 */
	private int num = 0;// 一页表格的行数
	private int sortID = 0;
	private int order = 1;
	private int tableId = 1;
	/**
	 * Start index for the next request; it is compared against lastItemIdx, the start of the last
	 * applied response, to choose full replacement and scroll direction.
	 */
	private int currShowItemIdx = 0;// 最前面的索引
	private int lastItemIdx = 0;

	/** 按当前显示范围注册自动刷新请求 **/
	private void registerAutoRequest() {
		RequestPacket request = new RequestPacket(2955);
		request.writeShort(sortID);
		request.writeShort(order);
		request.writeByte(tableId);
		request.writeByte(orderFlag);
		request.writeShort(tableLayout.getStartIndex());
		request.writeShort(tableLayout.getRowCount());
		NetworkRequest i = new NetworkRequest(request, screenId);
		setAutoRequest(i);
		autoRequest = i;
	}

	/**
	 * Drops the running auto-refresh before asking for a new window; the response registers a
	 * fresh one. The field order must match registerAutoRequest.
	 */
	private void requestTable(boolean showProgress) {
		RequestPacket request = new RequestPacket(2955);
		removeRequest(autoRequest);
		request.writeShort(sortID);
		request.writeShort(order);
		request.writeByte(tableId);
		request.writeByte(orderFlag);
		request.writeShort(currShowItemIdx);
		request.writeShort(num);
		NetworkRequest i = new NetworkRequest(request, screenId);
		sendRequest(i, showProgress);
		request.close();

	}

	/** 设置排序 和 排序规则以及排序 **/
	private void setHead(int code) {
		sortID = code;
		requestTable(true);
	}

	/**
	 * Rebuilds the whole view and resets paging. switchTab calls it again, so every tab change
	 * starts from index 0. 5001 builds tabs from type and selects index 2; every other id uses
	 * subName and selects 0.
	 */
	private void initView(int windowId) {
		// 初始化列表索引设置
		currShowItemIdx = 0;
		lastItemIdx = 0;
		this.screenId = windowId;
		setContentView(R.layout.table_layout);
		setFatherLayout(findViewById(R.id.table_layout));

		customTitle = (CustomTitle) findViewById(R.id.table_upbar);
		tableLayout = (TableLayout) findViewById(R.id.table_tableLayout);
		if (this.screenId == 5001) {
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					layoutRect.width, layoutRect.height);
			linearParams.setMargins(layoutRect.x, layoutRect.y, 0, 0);// 通过自定义坐标来放置你的控件
			// 为你的控件布局设置位置
			tableLayout.setLayoutParams(linearParams);
			LinearLayout hsmarkt = (LinearLayout) findViewById(R.id.table_row_2);
			tabs = new TabSwitcher(this, type);
			tabs.attachTo(hsmarkt);
			tabs.setRect(Constants.tabRect);
			tabs.resize();
			tabs.select(2);
		} else {
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					layoutRect.width, layoutRect.height);
			linearParams.setMargins(layoutRect.x, layoutRect.y, 0, 0);// 通过自定义坐标来放置你的控件
			// 为你的控件布局设置位置
			tableLayout.setLayoutParams(linearParams);
			LinearLayout hsmarkt = (LinearLayout) findViewById(R.id.table_row_2);
			// 本地默认数据
			tabs = new TabSwitcher(this, subName);
			tabs.attachTo(hsmarkt);
			tabs.setRect(Constants.tabRect);
			tabs.resize();
			tabs.select(0);
		}
		tableLayout.setHeaders(columnTitle);
		tableLayout.setColorFlags(iscolor);
		tableLayout.setLockedColumns(2);
		// 设置列表页面数据的大小
		num = Constants.pageSize;

		bottomButton = (BottomButton) findViewById(R.id.table_button);
		taskBar = (TaskBar) findViewById(R.id.table_btnbar);

		String title = null;
		switch (this.screenId) {
		case 5001:
			title = getString(R.string.wmzs);
			break;
		case 5002:
			title = tabs.getSelectedName();
			break;
		default:
			break;
		}
		tableLayout.setTitle(title);
		customTitle.setTitle(title);

		taskBar.setSelection(-1);
		taskBar.setCurrent(5);

		// orientation is 0 only in portrait (see onConfigurationChanged), so the bars are hidden
		// in landscape.
		if (orientation != 0) {
			bottomButton.setVisibility(View.INVISIBLE);
			taskBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void initScreen() {
		Bundle data = getIntent().getExtras();
		screenId = data.getInt("screenId");
		// On restore, the saved id takes precedence over the intent's id.
		if (savedState != null) {
			screenId = savedState.getInt("screenId");
		}
		dataRequest = new DataRequester(this, 2, AppConfig.requesterNames,
				AppConfig.requesterIds);
		switch (screenId) {
		// Builds no view here; it just opens StockListScreen as 1200 and marks this screen as
		// redirected.
		case 1200: {
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 1200);
			startScreenWithData(StockListScreen.class, bundle);
			redirected = true;
			break;
		}
		case 5001:
			initView(screenId);
			setHead(102);
			break;
		case 5002:
			// Requests the sub-table list, but the table is first loaded with the local default
			// subCode[0] (104); the 997 response may later replace the tabs and call switchTab(0).
			NetworkRequest mSubReq = new NetworkRequest(
					"http://data.example/wap/data/bkinfo.json",
					997, screenId);
			sendRequest(mSubReq, false);
			initView(screenId);
			setHead(subCode[0]);
			break;
		case 5005:
			// Sends packet 2500 with a single zero byte and keeps it as the auto-request;
			// handleResponse decodes only 2955 and 997.
			RequestPacket request1 = new RequestPacket(2500);
			request1.writeByte(0);
			NetworkRequest i1 = new NetworkRequest(request1, screenId);
			sendRequest(i1, true);
			setAutoRequest(i1);
			request1.close();

			break;
		default:
			break;
		}
	}

	@Override
	public final void handleResponse(NetworkResponse response) {
		try {
			ResponsePacket response1 = null;
			byte[] data1;
			// Null when the response has no 2955 packet, which lets a 997 response fall through to
			// the JSON branch.
			data1 = response.getPacketData(2955);
			if (data1 != null) {
				response1 = new ResponsePacket(data1);
				// Header: an ignored short, level (whether each row carries an amount), total row
				// count, and rows in this packet.
				response1.readShort();
				int level = response1.readShort();
				int totalNum = response1.readShort();
				int length = response1.readShort();
				String[][] data = new String[length][columnTitle.length];
				int[][] color = new int[length][columnTitle.length];
				// Example: length 3 gives i = 2, 1, 0, filling rows 0, 1, 2 in read order.
				int reqLen = length - 1;
				int position = currShowItemIdx;
				TableLayout.beginUpdate();
				tableLayout.setTotalCount(totalNum);
				// 数据按倒序读出，行号为 reqLen - i
				for (int i = reqLen; i >= 0; i--) {
					int j = 0;
					// Each record holds the code, name, a decimals byte, an ignored byte, last
					// close, an ignored int, now, max, min and volume; a short and an amount int
					// follow only when level > 0.
					String stockCode = response1.readString();
					data[reqLen - i][j] = response1.readString();
					// The name column is always drawn in the fixed orange colour.
					color[reqLen - i][j] = 0xFFFF9C00;
					j++;
					int decise = response1.readByte();
					response1.readByte();
					int last = response1.readInt();
					response1.readInt();
					int now = response1.readInt();
					int max = response1.readInt();
					int min = response1.readInt();
					int Volume = response1.readInt();
					int Amount = 0;
					if (level > 0) {
						response1.readShort();
						Amount = response1.readInt();
					}
					data[reqLen - i][j] = ColorUtil.formatPrice(now, decise);// data[行][列]
					// Colour comes from now against last close; the change-rate and change columns
					// reuse it (j-1 and j-2 both point at column 1).
					color[reqLen - i][j] = ColorUtil.getColor(now, last);
					j++;
					data[reqLen - i][j] = ColorUtil.formatChangeRate(now, last);
					color[reqLen - i][j] = color[reqLen - i][j - 1];
					j++;
					data[reqLen - i][j] = ColorUtil.formatChange(now, last, decise);
					color[reqLen - i][j] = color[reqLen - i][j - 2];
					j++;
					data[reqLen - i][j] = ColorUtil.formatPrice(last, decise);
					color[reqLen - i][j] = Color.WHITE;
					j++;
					// When level is 0, Amount stays 0, so this column shows a formatted zero.
					data[reqLen - i][j] = StringHelper.formatNumber(ColorUtil.decodeValue(Amount));
					color[reqLen - i][j] = Color.YELLOW;
					j++;
					// The cast to long makes the multiplication by 10000 run in long arithmetic.
					data[reqLen - i][j] = StringHelper.formatNumber((long) ColorUtil
							.decodeValue(Volume) * 10000L);
					color[reqLen - i][j] = Color.CYAN;
					j++;
					data[reqLen - i][j] = ColorUtil.formatPrice(max, decise);
					color[reqLen - i][j] = ColorUtil.getColor(max, last);
					j++;
					data[reqLen - i][j] = ColorUtil.formatPrice(min, decise);
					color[reqLen - i][j] = ColorUtil.getColor(min, last);
					j++;
					data[reqLen - i][j] = stockCode;
					color[reqLen - i][j] = Color.YELLOW;
				}

				// If the whole list fits in this packet, the rows are copied into new arrays of
				// the same size; otherwise the decoded arrays are passed on directly.
				if (totalNum <= length) {
					String[][] tempData;
					int[][] tempColor;
					int l = length;
					tempData = new String[l][columnTitle.length];
					tempColor = new int[l][columnTitle.length];
					for (int i = 0; i < length; i++) {
						for (int ii = 0; ii < columnTitle.length; ii++) {
							tempData[i][ii] = data[i][ii];
							tempColor[i][ii] = color[i][ii];
						}
					}
					tableLayout.setStartIndex(currShowItemIdx);
					// flag 1 (replace all rows) when the window moved or the table is empty; flag
					// 0 updates a refresh of the same window in place. Only flag 1 re-registers
					// the auto-request, so refresh responses do not stack new registrations.
					int flag = 0;
					if ((currShowItemIdx != lastItemIdx)
							|| (tableLayout.getRowCount() <= 0)) {
						flag = 1;
					}
					tableLayout.setData(flag, tempData, tempColor);
					tableLayout.stopLoading();
					// Moving down (for example 0 to 20) scrolls forward only once the table holds
					// at least 50 rows; moving up always scrolls backward.
					if (currShowItemIdx != lastItemIdx) {
						if (currShowItemIdx > lastItemIdx) {
							if (tableLayout.getRowCount() >= 50)
								tableLayout.scrollForward();
						} else {
							tableLayout.scrollBackward();
						}
					}
					// Recording the applied start means the next refresh of this window yields
					// flag 0.
					lastItemIdx = currShowItemIdx;
					// 全量更新模式下，要继续请求动态数据
					if (flag == 1) {
						registerAutoRequest();
					}
				} else {
					tableLayout.setStartIndex(currShowItemIdx);
					int flag = 0;
					if ((currShowItemIdx != lastItemIdx)
							|| (tableLayout.getRowCount() <= 0)) {
						flag = 1;
					}
					tableLayout.setData(flag, data, color);
					tableLayout.stopLoading();
					if (currShowItemIdx != lastItemIdx) {
						if (currShowItemIdx > lastItemIdx) {
							if (tableLayout.getRowCount() >= 50)
								tableLayout.scrollForward();
						} else {
							tableLayout.scrollBackward();
						}
					}
					lastItemIdx = currShowItemIdx;
					// 全量更新模式下，要继续请求动态数据
					if (flag == 1) {
						registerAutoRequest();
					}
				}
			}
			// Parses the text from its first '[' as a JSON array and follows [0].data[0].whsc.
			if (response.getId() == 997) {
				byte[] resultData = response.getRawData();
				String whdm;
				whdm = new String(resultData, "UTF-8");
				whdm = whdm.substring(whdm.indexOf("["));
				JSONArray jsonArray = new JSONArray(whdm);
				JSONObject object = jsonArray.getJSONObject(0);
				JSONArray data = object.getJSONArray("data");

				JSONArray whscArray = data.getJSONObject(0).getJSONArray("whsc");
				whscInfo = new WhscInfo(whscArray);

				// Guards against empty or mismatched lists so subName and subCode stay parallel;
				// switchTab(0) then rebuilds the view with the new tabs.
				if (whscInfo != null && whscInfo.getNames() != null && whscInfo.getNames().length > 0
						&& whscInfo.getCodes() != null && whscInfo.getCodes().length > 0
						&& whscInfo.getNames().length == whscInfo.getCodes().length) {
					subName = whscInfo.getNames();
					subCode = whscInfo.getCodes();
					switchTab(0);
				}
			}
		} catch (Exception e) {
			// Rolls the requested start back to the last applied one so a failed page does not
			// leave the index on a window that was never loaded.
			e.printStackTrace();
			currShowItemIdx = lastItemIdx;
			tableLayout.stopLoading();
		}
	}

	/** 设置规则 **/
	@Override
	public final void setOrderFlag(int id) {
		StringHelper.log("seqtable id = " + id);
		int flag;
		switch (id) {
		case 1:
			flag = 4;
			break;
		case 2:
			flag = 1;
			break;
		default:
			flag = 0;
			break;
		}
		orderFlag = flag == tableId && orderFlag == 0 ? (byte) 1 : (byte) 0;
		tableId = flag;
		currShowItemIdx = 0;
		lastItemIdx = 0;
		tableLayout.resetScroll();
		tableLayout.clearRows();
		requestTable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation - 1;
		StringHelper.log("orientation = " + orientation);
		// 重新初始化界面参数
		resetScreen();
		calculateLayout();
		refreshScreen();
		if (newConfig.orientation == 1) {
			bottomButton.setVisibility(View.VISIBLE);
			taskBar.setVisibility(View.VISIBLE);
		} else {
			bottomButton.setVisibility(View.INVISIBLE);
			taskBar.setVisibility(View.INVISIBLE);

		}

		if (screenId == 5001) {
			tabs.setRect(Constants.tabRect);
			tabs.select(2);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					layoutRect.width, layoutRect.height);
			linearParams.setMargins(layoutRect.x, layoutRect.y, 0, 0);
			tableLayout.setLayoutParams(linearParams);
			tableLayout.setRect(layoutRect);
		} else {
			tabs.setRect(Constants.tabRect);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					layoutRect.width, layoutRect.height);
			linearParams.setMargins(layoutRect.x, layoutRect.y, 0, 0);
			tableLayout.setLayoutParams(linearParams);
			tableLayout.setRect(layoutRect);
		}
		tableLayout.resetScroll();
		tableLayout.rebuild();
		tableLayout.refresh();
	}

	/** 如果向上滚动 加载更多 */
	private void toMoveUp() {
		if (currShowItemIdx != 0) {
			removeRequest(autoRequest);
			num = 10;
			currShowItemIdx = (tableLayout.getStartIndex() - num > 0) ? (tableLayout
					.getStartIndex() - num) : 0;
			requestTable(false);
		}
	}

	/** 如果向下滚动 加载更多 */
	private void toMoveDown() {
		if (tableLayout.getRows() != null) {
			if (tableLayout.hasMore()) {
				removeRequest(autoRequest);
				currShowItemIdx = tableLayout.getEndIndex() + 1;
				num = 10;
				requestTable(false);
			}
		}
	}

	/**
	 * 表格单元格的点击事件，点击单元格会执行这个函数
	 **/
	@Override
	public final void onCellClick() {
		Vector<?> selectData = tableLayout.getCodeList();
		if (selectData != null) {
			// This local shadows the page-size field num, which stays unchanged.
			int num = tableLayout.getSelectedIndex();
			int vectorSize = selectData.size();
			if (num < 0 || num >= vectorSize) {
				return;
			}
			Constants.selectedCode = (String) selectData.elementAt(num);
			String[] row = (String[]) tableLayout.getRows().elementAt(num);
			Constants.selectedName = row[0];
			Constants.selectedIndex = num;
			Constants.codeList = new String[vectorSize];
			for (int i = 0; i < selectData.size(); i++) {
				Constants.codeList[i] = (String) selectData.elementAt(i);
			}

			startScreen(MinuteScreen.class);
			MinuteScreen.setCaller(this);
		}

	}

	// 使用menu
	@Override
	public final void createMenu(Menu menu) {
	}

	/** 底部按钮切换到其他行情页面 **/
	@Override
	public final void onBottomButton(int index) {
		switch (index) {
		case 0: {
			beforeScreenChange();
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 1110);
			startScreenWithData(StockListScreen.class, bundle);
			break;
		}
		case 1: {
			beforeScreenChange();
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 4052);
			startScreenWithData(FiveMinuteListScreen.class, bundle);
			break;
		}
		case 2: {
			beforeScreenChange();
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 4100);
			startScreenWithData(FutruesScreen.class, bundle);
			break;
		}
		case 3: {
			beforeScreenChange();
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 2601);
			bundle.putBoolean("isStock", true);
			startScreenWithData(FundListScreen.class, bundle);
			break;
		}
		case 4:
			if (screenId != 5002 && StringHelper.checkAccess(1, this)) {
				beforeScreenChange();
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 5002);
				startScreenWithData(WorldMarketScreen.class, bundle);
			}
			break;
		case 5:
			beforeScreenChange();
			startScreen(HKMarketScreen.class);
			break;
		case 6: {
			beforeScreenChange();
			Bundle bundle = new Bundle();
			bundle.putInt("screenId", 20013);
			startScreenWithData(BondScreen.class, bundle);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void openMenu() {
		// Popup spans the screen width at height 158, listing dataRequest's entries.
		showPopup(Constants.screenWidth, 158, dataRequest);
		super.openMenu();
	}

	/** 通过菜单点击实现换页的 **/
	@Override
	public final void switchTab(int index) {
		if (screenId == 5002) {

			initView(screenId);

			tabs.select(index);
			customTitle.setTitle(tabs.getSelectedName());
			tableLayout.setTitle(tabs.getSelectedName());
			setHead(subCode[index]);
		} else {
			if (index == 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1200);
				startScreenWithData(StockListScreen.class, bundle);
				this.finish();
			} else if (index == 1) {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1300);
				startScreenWithData(StockListScreen.class, bundle);
				this.finish();
			}
		}
	}

	/** 在这个函数监听翻页请求的上一页和下一页 **/
	@Override
	public final void onPageRequest(int where) {
		// 2 pages up, 3 pages down; other values are ignored.
		if (where == 2) {
			toMoveUp();
		} else if (where == 3) {
			// 如果向下滚动 加载更多
			this.toMoveDown();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets initScreen restore the same mode after recreation.
		outState.putInt("screenId", screenId);
	}

	@Override
	public final void onTimer() {

	}

	@Override
	public final void onAfterShow() {

	}

	@Override
	public final void onScreenExit() {

	}

	@Override
	public final void onBeforeShow() {

	}

	@Override
	public final void handleEvent(int id) {

	}

	@Override
	public final void calculateLayout() {
		// Computed once and cached in shared Constants while it is still 0.
		if (Constants.bottomBarHeight == 0) {
			Constants.bottomBarHeight = (int) (Constants.buttonSize.height * Constants.scale) + 4;
		}

		// 初始化主界面区域
		if (orientation == 0) {
			Constants.mainRect = new ScreenRect(0, Constants.topHeight, Constants.screenWidth,
					Constants.screenHeight - Constants.buttonBarHeight - Constants.bottomBarHeight
							- Constants.topHeight);
		} else {
			Constants.mainRect = new ScreenRect(0, Constants.topHeight, Constants.screenWidth,
					Constants.screenHeight - Constants.topHeight);
		}
		// 初始化表格布局
		if (orientation == 0) {
			layoutRect = new ScreenRect(0, Constants.topHeight, Constants.screenWidth,
					Constants.screenHeight - Constants.buttonBarHeight - Constants.bottomBarHeight
							- Constants.baseSize * 30 / 100 - Constants.topHeight);
		} else {
			layoutRect = new ScreenRect(0, Constants.topHeight, Constants.screenWidth,
					Constants.screenHeight - Constants.baseSize * 30 / 100 - Constants.topHeight);
		}

		// 初始化表格内tab区域
		Constants.tabRect = new ScreenRect(0, Constants.topHeight + layoutRect.height,
				Constants.screenWidth, Constants.baseSize * 30 / 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		StringHelper.log("keyCode=" + keyCode);
		pressedKey = keyCode;
		// Back shows dialog 0 when this is the only screen on the stack, and finishes otherwise;
		// the method always returns false.
		switch (pressedKey) {
		case KeyEvent.KEYCODE_MENU:
			openMenu();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			startScreen(SearchStockScreen.class);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (Constants.screenStack.size() <= 1) {
				showDialog(0);
			} else {
				finish();
			}
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		StringHelper.log("release=" + keyCode);
		// Clears the remembered key on release before default handling.
		pressedKey = 0;
		return super.onKeyUp(keyCode, event);
	}

}
