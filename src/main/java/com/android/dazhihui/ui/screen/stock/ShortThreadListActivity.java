/*
 * Shows a list of short-thread entries for one of up to five tabs: all, self-selected stocks, a
 * single stock passed in the intent, and the "SH" and "SZ" markets. requestData builds a
 * first-page request for the current tab and registers it with the base activity. handleResponse
 * decodes the reply into the shared threadList that the adapter displays. Scrolling to the bottom
 * triggers a 500 ms delayed message, and the handler then sends a follow-up page request that
 * starts below pageKey. Tab switches reset pageKey, loading and the list before a new first page
 * is requested, so replies to an older paging request are ignored.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShortThreadListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 自动刷新周期，默认为5秒1次
	 */
	private int refreshPeriod = 5000;
	/**
	 * First-page request for the current tab. handleResponse compares replies against it by
	 * identity, and those replies replace threadList.
	 */
	private PacketRequest autoRequest;
	/**
	 * Paging request built by the handler. Replies matching it are appended to threadList, and
	 * resetList nulls it so late replies after a tab switch match nothing.
	 */
	private PacketRequest moreRequest;
	private View rootView;
	private RelativeLayout header;
	private ListView listView;
	private TextView emptyView;
	private ShortThreadListAdapter adapter;

	private TextView stockTab; // 个股
	private TextView allTab; // 所有
	private TextView selfStockTab; // 自选
	private TextView huTab;
	private TextView shenTab;
	private View tabLayout;
	private View headMenuLeft;
	private View headMenuSet;

	/**
	 * Entry count asked for by the first-page request; paging requests ask for 50.
	 */
	private int pageSize = 100;
	/**
	 * Owned by the activity and handed to the adapter by reference, so every clear or add here
	 * shows after adapter.refresh().
	 */
	private List<ShortThreadVo> threadList = new ArrayList<ShortThreadVo>();


	private String stockName;
	private String stockCode;

	/**
	 * Selected tab: 0 all, 1 self-selected, 2 single stock, 3 "SH", 4 "SZ". requestData, the
	 * handler and updateTabs branch on it.
	 */
	private int tabIndex = 0;
	/**
	 * Number of visible tabs, 5 when a stock was passed in and 4 otherwise; each tab's width is
	 * the screen width divided by it.
	 */
	private int tabCount = 4;
	// 单页的当前起始ID
	private int pageKey = -1;
	/**
	 * Set while a request is outstanding. The scroll listener checks it so only one paging request
	 * is pending at a time.
	 */
	private boolean loading = false;
	List<SelfStock> arrayList = null;
	/**
	 * Codes of self-selected stocks of type 1, sent as the filter list in the tab-1 requests.
	 */
	Vector<String> nameList = new Vector<String>();

	/**
	 * Binds views and listeners, picks the start tab from the intent, sizes the tabs and collects
	 * self-stock codes. It then shows an empty list and sends the first request.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.short_thread_list_activity);

		this.rootView = findViewById(R.id.root_view);
		this.header = (RelativeLayout) findViewById(R.id.header);

		headMenuLeft = findViewById(R.id.head_menu_left);
		headMenuSet = findViewById(R.id.head_menu_set);
		headMenuLeft.setOnClickListener(this);
		headMenuSet.setOnClickListener(this);

		this.tabLayout = findViewById(R.id.tab_ll);
		this.stockTab = (TextView) findViewById(R.id.tab_stock); // 个股
		this.allTab = (TextView) findViewById(R.id.tab_all); // 所有
		this.selfStockTab = (TextView) findViewById(R.id.tab_self_stock); // 自选
		this.huTab = (TextView) findViewById(R.id.tab_hu_all);
		this.shenTab = (TextView) findViewById(R.id.tab_shen_all);
		this.listView = (ListView) findViewById(R.id.listView);
		this.emptyView = (TextView) findViewById(R.id.empty_tv);

		this.listView.setEmptyView(this.emptyView);

		this.stockTab.setOnClickListener(this);
		this.allTab.setOnClickListener(this);
		this.selfStockTab.setOnClickListener(this);
		this.huTab.setOnClickListener(this);
		this.shenTab.setOnClickListener(this);

		// The stock tab is shown and preselected only when both name and code extras are present;
		// otherwise it is hidden and the screen opens on tab 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			this.stockName = this.getIntent().getExtras().getString("name");
			this.stockCode = this.getIntent().getExtras().getString("code");
		}
		if (this.stockCode != null && this.stockName != null) {
			tabIndex = 2;
			this.stockTab.setText(stockName);
			this.stockTab.setVisibility(View.VISIBLE);
			tabCount = 5;
		} else {
			this.stockTab.setVisibility(View.GONE);
			tabCount = 4;

		}

		// tab动态宽度赋值
		ViewGroup.LayoutParams param1 = stockTab.getLayoutParams();
		if (param1 != null) {
			// Example: with a 1080 px screen and 5 tabs each tab is 216 px wide; with 4 tabs it is
			// 270 px. The hidden stock tab is sized too but takes no space while GONE.
			param1.width = AppConfig2.getInstance().screenWidth / tabCount;
		}
		ViewGroup.LayoutParams param2 = allTab.getLayoutParams();
		if (param2 != null) {
			param2.width = AppConfig2.getInstance().screenWidth / tabCount;
		}
		ViewGroup.LayoutParams param3 = selfStockTab.getLayoutParams();
		if (param3 != null) {
			param3.width = AppConfig2.getInstance().screenWidth / tabCount;
		}
		ViewGroup.LayoutParams param4 = huTab.getLayoutParams();
		if (param4 != null) {
			param4.width = AppConfig2.getInstance().screenWidth / tabCount;
		}
		ViewGroup.LayoutParams param5 = shenTab.getLayoutParams();
		if (param5 != null) {
			param5.width = AppConfig2.getInstance().screenWidth / tabCount;
		}
		// 获取自选列表
		arrayList = SelfSelectedStockManager.getInstance().getSelfStockVector();
		// Only entries with type 1 contribute a code; the list is built once here, so later
		// self-stock changes are not picked up until the activity is recreated.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).type == 1) {
				nameList.add(arrayList.get(i).getStockCode());
			}
		}

		// The adapter is given threadList itself, not a copy, so later list edits only need
		// adapter.refresh().
		this.adapter = new ShortThreadListAdapter(this);
		this.adapter.setListDatas(this.threadList);
		this.listView.setAdapter(this.adapter);

		// Order matters: selection state first, then pageKey and loading cleared, then the first
		// request sent.
		updateTabs();
		resetList();
		requestData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rows on the single-stock tab do not open details. The size check drops clicks on
				// positions past the data, such as the empty view.
				if (tabIndex != 2 && arg2 < threadList.size()) {
					// 去详情页
					StockVo stockVo = new StockVo("", threadList.get(arg2).code, 1, false);
					Bundle localBundle = new Bundle();
					localBundle.putParcelable("stock_vo", stockVo);
					StockNavigator.openStockDetail(ShortThreadListActivity.this, stockVo, localBundle);
				}
			}
		});
		// The listener pages in more rows when the last item becomes visible.
		this.listView.setOnScrollListener(new ScrollListener());
		changeLookFace(mLookFace);
	}

	@Override
	protected void onResume() {
		// Sends a fresh first-page request on every resume, including the one right after init, so
		// the list reloads after returning from settings or a detail screen.
		super.onResume();
		requestData();
	}


	/**
	 * Marks only the tab matching tabIndex as selected; the tab drawables use the selected state
	 * for highlighting.
	 */
	private void updateTabs() {
		if (tabIndex == 0) { // all
			allTab.setSelected(true);
			selfStockTab.setSelected(false);
			stockTab.setSelected(false);
			huTab.setSelected(false);
			shenTab.setSelected(false);
		} else if (tabIndex == 1) { // selfStockTab
			allTab.setSelected(false);
			selfStockTab.setSelected(true);
			stockTab.setSelected(false);
			huTab.setSelected(false);
			shenTab.setSelected(false);
		} else if (tabIndex==2){ // stockTab
			allTab.setSelected(false);
			selfStockTab.setSelected(false);
			stockTab.setSelected(true);
			huTab.setSelected(false);
			shenTab.setSelected(false);
		}else if (tabIndex == 3){ // huTab
			allTab.setSelected(false);
			selfStockTab.setSelected(false);
			stockTab.setSelected(false);
			huTab.setSelected(true);
			shenTab.setSelected(false);
		}else if (tabIndex == 4){ // shenTab
			allTab.setSelected(false);
			selfStockTab.setSelected(false);
			stockTab.setSelected(false);
			huTab.setSelected(false);
			shenTab.setSelected(true);
		}
	}

	/**
	 * pageKey -1 turns paging off until a reply supplies a positive key. Clearing moreRequest
	 * makes any in-flight paging reply fail the identity check in handleResponse.
	 */
	private void resetList() {
		this.pageKey = -1;// 单页的当前起始ID
		moreRequest = null;
		loading = false;
		if (threadList != null) {
			threadList.clear();
		}
	}

	/**
	 * Builds the tab's first-page request, always starting at -1 with pageSize entries and the
	 * current switch flags, then registers and sends it.
	 */
	private void requestData() {
		loading = true;
		// Flags from ShortThreadSwitches are read on every call, so a change made on the settings
		// screen applies to the next request.
		int flag = ShortThreadSwitches.getInstance().buildFlags(false);
		// 自动包
		if (tabIndex == 2) {
			// Single-stock request: stock code, start -1, count, flags.
			PacketWriter packetWriter = new PacketWriter(2976);
			packetWriter.writeString(stockCode);
			// 倒序
			packetWriter.writeInt(-1);
			packetWriter.writeShort(pageSize);
			packetWriter.writeInt(ShortThreadSwitches.getInstance().buildFlags(false));
			autoRequest = new PacketRequest(packetWriter);
		} else if (tabIndex == 1) {
			// Self-selected request uses the same packet as the all tab, but with a leading byte
			// of 0 and the nameList codes appended.
			PacketWriter packetWriter = new PacketWriter(3205);
			// 市场/个股 0 个股
			packetWriter.writeByte(0);
			// 倒序
			packetWriter.writeInt(-1);
			packetWriter.writeShort(pageSize);
			packetWriter.writeInt(flag);
			packetWriter.writeStringVector(nameList);
			autoRequest = new PacketRequest(packetWriter);
		} else if (tabIndex == 3 || tabIndex == 4) {
			String mktStr = "SH";
			if (tabIndex == 4) {
				mktStr = "SZ";
			}
			PacketWriter packetWriter = new PacketWriter(2977);
			packetWriter.writeString(mktStr);
			// 倒序
			packetWriter.writeInt(-1);
			packetWriter.writeShort(pageSize);
			packetWriter.writeInt(flag);
			autoRequest = new PacketRequest(packetWriter);
		} else {
			// Default branch, tab 0: the shared packet with a leading byte of 3 and no code list.
			PacketWriter packetWriter = new PacketWriter(3205);
			// 市场/个股 0 个股 3 市场
			packetWriter.writeByte(3);
			// 倒序
			packetWriter.writeInt(-1);
			packetWriter.writeShort(pageSize);
			packetWriter.writeInt(flag);
			autoRequest = new PacketRequest(packetWriter);
		}
		autoRequest.label = "3205 or 2976----\u81ea\u52a8\u5305  mAutoRequest";
		// The request is registered and sent right away. It is also passed to setAutoRequest with
		// the 5000 ms period only while the current hour is below 15.
		this.registRequestListener(autoRequest);
		this.setAutoRequestPeriod(refreshPeriod);
		this.sendRequest(autoRequest);
		if (Functions.getCurrentHour() < 15) {
			this.setAutoRequest(autoRequest);
		}
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		// First-page replies replace the list and paging replies append to it; the funcId of the
		// reply picks the decoder.
		if (request == autoRequest) {
			ResponsePacket pack = (ResponsePacket) response;
			// A null reply only clears loading, leaving the list as it was.
			if (pack == null) {
				loading = false;
				return;
			}
			ResponsePacket.ResponseBody body = pack.body;
			if (body.funcId == 2977) {
				byte[] data = body.data;
				// The list is cleared before the data check, so an empty reply empties the screen.
				threadList.clear();
				if (data != null && data.length != 0) {
					PacketReader buffer = new PacketReader(data);
					try {
						// The key read here is the start point for the next paging request; the
						// handler sends pageKey - 1.
						this.pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用管
						int size = buffer.readUnsignedShort();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode2977(buffer);
							// Each entry is inserted at index 0, so the list ends up in reverse of
							// decode order. If decoding throws partway, the entries already added
							// stay.
							threadList.add(0, vo);
						}
					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}
				adapter.refresh();
			} else if (body.funcId == 3205) {
				byte[] data = body.data;
				threadList.clear();
				if (data != null && data.length != 0) {
					PacketReader buffer = new PacketReader(data);
					try {
						buffer.readByte();
						pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用管
						int size = buffer.readUnsignedShort();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode3205(buffer);
							threadList.add(0, vo);
						}
					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}
				adapter.refresh();
			} else if(body.funcId==2976){
				// Unlike the other two first-page branches, only null data is skipped here; an
				// empty array goes to the reader and any exception is caught below.
				byte[] data = body.data;
				threadList.clear();
				if (data != null) {
					PacketReader buffer = new PacketReader(data);
					try {
						// Fourteen unsigned shorts (28 bytes) at the head of this reply are read
						// and discarded before the paging key.
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();

						pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用关心
						int size = buffer.readUnsignedShort();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode2976(buffer);
							// The decoded entry's code and name are overwritten with the stock
							// passed in the intent.
							vo.code = stockCode;
							vo.name = stockName;
							threadList.add(0, vo);
						}
					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}
				adapter.refresh();
			}
			loading = false;
		} else if (request == moreRequest) {
			ResponsePacket pack = (ResponsePacket) response;
			if (pack == null) {
				loading = false;
				return;
			}
			ResponsePacket.ResponseBody body = pack.body;
			if (body.funcId == 2977) {
				byte[] data = body.data;
				if (data != null && data.length != 0) {
					PacketReader buffer = new PacketReader(data);
					try {
						this.pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用管
						int size = buffer.readUnsignedShort();
						// Each entry is inserted at the old size, so a batch is reversed but lands
						// after the existing rows. Example: [A,B] plus decoded x,y,z gives
						// [A,B,x], then [A,B,y,x], then [A,B,z,y,x].
						int prevSize = threadList.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode2977(buffer);
							threadList.add(prevSize, vo);
						}
					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}
				adapter.refresh();
			} else if (body.funcId == 3205) {
				byte[] data = body.data;
				if (data != null && data.length != 0) {
					PacketReader buffer = new PacketReader(data);
					try {
						buffer.readByte();
						pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用管
						int size = buffer.readUnsignedShort();
						int prevSize = threadList.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode3205(buffer);
							threadList.add(prevSize, vo);
						}

					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}
				adapter.refresh();
			} else if(body.funcId == 2976){
				byte[] data = body.data;
				if (data != null) {
					PacketReader buffer = new PacketReader(data);
					try {
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						buffer.readUnsignedShort();
						pageKey = buffer.readIntLE();
						buffer.readIntLE(); // 倒序 不用关心
						int size = buffer.readUnsignedShort();
						int prevSize = threadList.size();
						for (int i = 0; i < size; i++) {
							ShortThreadVo vo = new ShortThreadVo();
							vo.decode2976(buffer);
							vo.code = stockCode;
							vo.name = stockName;

							threadList.add(prevSize, vo);

						}
					} catch (Exception e) {
						// 异常--不处理
						ThrowableExtension.printStackTrace(e);
					}
					buffer.close();
				}

				adapter.refresh();

			}
			// Cleared only after the list and adapter are updated, so the scroll listener cannot
			// start another page mid-update.
			loading = false;
		}

	}

	@Override
	public void netException(RequestHandle request, Exception e) {
		loading = false;
		super.netException(request, e);
	}

	@Override
	public void handleTimeout(RequestHandle request) {
		loading = false;
		super.handleTimeout(request);
	}

	/**
	 * Each tab case acts only when the tab changes. It resets state and refreshes the adapter so
	 * the old rows vanish at once, then requests the new tab's first page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_menu_left:
				finish();
				break;
			case R.id.head_menu_set:
				// Records a statistics event before opening the settings screen.
				Functions.sendStatistics("", 20376);
				startActivity(ShortThreadSettingActivity.class);
				break;
			case R.id.tab_stock: // 个股
				if (tabIndex != 2) {
					tabIndex = 2;
					updateTabs();
					resetList();
					adapter.refresh();
					requestData();
				}
				break;
			case R.id.tab_all: // 全部
				if (tabIndex != 0) {
					tabIndex = 0;
					updateTabs();
					resetList();
					adapter.refresh();
					requestData();
				}
				break;
			case R.id.tab_self_stock: // 自选
				if (tabIndex != 1) {
					tabIndex = 1;
					updateTabs();
					resetList();
					adapter.refresh();
					requestData();
				}
				break;
			case R.id.tab_hu_all: // 全部
				if (tabIndex != 3) {
					tabIndex = 3;
					updateTabs();
					resetList();
					adapter.refresh();
					requestData();
				}
				break;
			case R.id.tab_shen_all: // 全部
				if (tabIndex != 4) {
					tabIndex = 4;
					updateTabs();
					resetList();
					adapter.refresh();
					requestData();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Loads another page when the last row is visible. Tabs other than the single-stock one stop
	 * at 200 rows and show a toast instead.
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		                     int visibleItemCount, int totalItemCount) {
			// getLastVisiblePosition is zero-based, so adding 1 makes it equal totalItemCount when
			// the last row is on screen.
			int last = listView.getLastVisiblePosition() + 1;
			// Example: on tab 0 with 200 rows, reaching row 200 shows the toast and no request is
			// sent; tab 2 has no such cap.
			if (tabIndex != 2 && totalItemCount >= 200) {
				if (last == totalItemCount) {
					ToastMaker.showToast(ShortThreadListActivity.this, "\u6700\u591a\u663e\u793a200\u6761\u6570\u636e\uff01");
				}
				return;
			}

			if (last == totalItemCount) {
				// A key of 0 or less means no page has been received since the last reset, so
				// nothing is requested. Setting loading before starting the thread blocks repeat
				// triggers from later scroll events.
				if (pageKey > 0 && !loading) {
					loading = true;
					// The worker thread only waits 500 ms, then posts message 111, so the request
					// itself is built and sent on the handler's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								ThrowableExtension.printStackTrace(e);
							}
							handler.sendEmptyMessage(111);
						}
					}).start();
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Created with the no-argument constructor during construction, so it runs on the activity's
	 * main thread. Message 111 builds the paging request for the current tab.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 111) {
				// Drops any still-queued 111 messages so a burst of triggers sends a single paging
				// request.
				handler.removeMessages(111);
				loading  = true;
				int flag = ShortThreadSwitches.getInstance().buildFlags(false);
				// 更多包
				if (tabIndex == 2) {
					PacketWriter packetWriter = new PacketWriter(2976);
					packetWriter.writeString(stockCode);
					// 倒序
					packetWriter.writeInt(pageKey - 1);
					packetWriter.writeShort(50);
					packetWriter.writeInt(ShortThreadSwitches.getInstance().buildFlags(false));
					moreRequest = new PacketRequest(packetWriter);
				} else if (tabIndex == 1) {
					PacketWriter packetWriter = new PacketWriter(3205);
					// 市场/个股 0 个股 3 市场
					packetWriter.writeByte(0);
					// 倒序
					packetWriter.writeInt(pageKey - 1);
					packetWriter.writeShort(50);
					packetWriter.writeInt(flag);
					packetWriter.writeStringVector(nameList);
					moreRequest = new PacketRequest(packetWriter);
				} else if (tabIndex == 3 || tabIndex == 4) {
					String mktStr = "SH";
					if (tabIndex == 4) {
						mktStr = "SZ";
					}
					PacketWriter packetWriter = new PacketWriter(2977);
					packetWriter.writeString(mktStr);
					// 倒序
					packetWriter.writeInt(pageKey - 1);
					packetWriter.writeShort(50);
					packetWriter.writeInt(flag);
					moreRequest = new PacketRequest(packetWriter);

				} else {
					PacketWriter packetWriter = new PacketWriter(3205);
					// 市场/个股 0 个股 3 市场
					packetWriter.writeByte(3);
					// 倒序
					packetWriter.writeInt(pageKey - 1);
					packetWriter.writeShort(50);
					packetWriter.writeInt(flag);
					moreRequest = new PacketRequest(packetWriter);

				}
				// Registered like the first-page request, but sent once and never passed to
				// setAutoRequest.
				moreRequest.label = "3205 or 2976----\u975e\u81ea\u52a8\u5305  mReq";
				registRequestListener(moreRequest);
				sendRequest( moreRequest);
			}
		};
	};

	/**
	 * Applies the black or white theme colors to the background, header, tab strip, each tab, list
	 * divider and empty view.
	 */
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The base class runs first; a null theme leaves the views unchanged.
		if (lookFace == null)
			return;
		switch (lookFace) {
			case BLACK:
				rootView.setBackgroundColor(0xff11141a);
				header.setBackgroundColor(this.getResources().getColor(R.color.menutem_bg_color));
				tabLayout.setBackgroundColor(0xff1e2024);
				selfStockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
				selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
				allTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
				allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
				stockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
				stockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
				huTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
				huTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
				shenTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
				shenTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
				listView.setBackgroundColor(0xff11141a);
				listView.setDivider(new ColorDrawable(0xff1d2029));
				listView.setDividerHeight(1);
				emptyView.setTextColor(0xff7c8794);
				break;
			case WHITE:
				rootView.setBackgroundColor(0xffffffff);
				header.setBackgroundColor(this.getResources().getColor(R.color.theme_white_head_bg_color));
				tabLayout.setBackgroundColor(0xfff0f0f5);
				allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
				allTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
				selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
				selfStockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
				stockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
				stockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
				huTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
				huTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
				shenTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
				shenTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
				listView.setBackgroundColor(0xffffffff);
				listView.setDivider(new ColorDrawable(0xffe5e5e5));
				listView.setDividerHeight(1);
				emptyView.setTextColor(0xff666666);
				break;
			default:
				break;
		}
	}

}
