/*
 * Shows the account's structured fund holdings as an expandable list with totals, a bottom menu of
 * trade actions and a per-row action menu. Loading starts in requestFundList (function 11104). Its
 * response fills the two money labels and then calls requestAccountInfo (12902). That response
 * rebuilds fundRows (every column named by dictionary 12903) and displayRows (the columns in
 * columnCodes), sums two columns into the totals, sorts and groups both lists and assigns row
 * colors. Column positions found while parsing live in static fields that the static comparators
 * and the launch bundles read, so they hold whatever the last parse or findColumnIndexes call
 * stored. Tapping a row toggles selectedRow; getView then copies that row's market type and merge
 * flag into accountType and fundTypeFlag, which FundItemClickListener uses to pick the screen to
 * open.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Registers itself in onCreateView as the click listener of the eight bottom menu items and
 * dispatches in onClick on the clicked view's id.
 */
public class StructuredFundTabFragment extends DelegateBaseFragment implements OnClickListener{

	private View rootView;
	private ListView listView;
	private ImageView emptyImage;
	private LinearLayout buyMenu, sellMenu, revokeMenu, queryMenu, mergeMenu, splitMenu, subscribeMenu, redeemMenu;//底部菜单
	private TextView totalFundView, totalBalanceView, canUseMoneyView, canGetMoneyView;
	private FundListAdapter listAdapter;
	/**
	 * One array per holding with one value per entry of columnCodes; the adapter's count and the
	 * eight shown values of each row come from here.
	 */
	private Vector<String[]> displayRows;
	/**
	 * One array per holding with a value for every entry of headerCodes, in the same order; the
	 * row menu, the launch bundles and selectMerged/selectNotMerged index it by the positions
	 * found for each code.
	 */
	private Vector<String[]> fundRows;
	/**
	 * Text color per displayRows position, built after grouping so entry i belongs to
	 * displayRows.get(i); getView reads both lists at the same position.
	 */
	private Vector<Integer> rowColors;
	private Context context;
	/**
	 * Slot 3 is read from the response like the others but is overwritten with the computed profit
	 * rate once both prices of the row are present. Positions 8 and 9 (6111, 6116) are the sort
	 * and tie keys for displayRows; getView shows only positions 0 to 7.
	 */
	private String[] columnCodes = new String[] { "1091", "1065", "1064", "shouyilv", "1060", "1061", "1062", "1181", "6111", "6116" };// 1181-最新处理   1062-成本      算盈亏利润率
	// 展开的行，-1 表示没有展开
	private int selectedRow = -1;

	/**
	 * Set by the FundListAdapter constructor and used by getView to inflate rows.
	 */
	private LayoutInflater inflater;
	// 隐藏标志位
	private boolean hidden = false;
	/**
	 * Results of the last holdings parse: the row count, running sums of columns 1065 and 1064
	 * (reset before each parse), and header value 1289, which together with the row count decides
	 * whether the empty image appears.
	 */
	protected int recordCount = 0;
	protected float marketValueSum = 0;
	protected float costSum = 0;
	protected int flagCount = 0;
	/**
	 * Totals formatted with pattern ".##", so at most two decimals and no leading zero, e.g. 0.5
	 * becomes ".5".
	 */
	private String totalFundText;
	private String totalBalanceText;
	/**
	 * Market type (1021) and merge flag (6116) of the expanded row, written by getView and read by
	 * FundItemClickListener; they keep their old values until a selected row is drawn again.
	 */
	private String accountType;
	private String fundTypeFlag;

	/**
	 * Static so the static comparators can read them, which also means every instance shares them.
	 * codeIndex, motherCodeIndex and mergeFlagIndex are positions in headerCodes; sortKeyIndex and
	 * sortTieIndex are positions in columnCodes.
	 */
	private static int codeIndex;// 基金代码
	private static int motherCodeIndex;// 母基金代码
	private static int mergeFlagIndex;// 合并状态位
	private static int sortKeyIndex;// 排序主键
	/**
	 * Position of 1065 in columnCodes, the sum column when grouping displayRows; marketValueIndex
	 * is the same code's position in headerCodes, used when grouping fundRows.
	 */
	private int marketValueSortIndex;
	private static int sortTieIndex;// 排序副键
	private int motherNameIndex;// 母基金名称
	/**
	 * codeNameIndex, accountCodeIndex and accountTypeIndex are set only in findColumnIndexes, so
	 * it must run before their values go into a bundle.
	 */
	private int codeNameIndex;// 基金名称
	private int accountCodeIndex;// 交易账号
	private int accountTypeIndex;// 市场类型
	/**
	 * Set during the holdings parse from code 1060 and passed as havePos to the split and merge
	 * screen.
	 */
	private int havePosIndex;// 可用份额
	private int marketValueIndex;// 市值


	/**
	 * Kept so handleResponse can tell by identity which of the two requests a response belongs to.
	 */
	private TradeRequest2 accountRequest, fundRequest ;
	/**
	 * Column codes of dictionary 12903 (the second array of the loaded dictionary); every fundRows
	 * array follows this order.
	 */
	private String[] headerCodes;
	/**
	 * Working state of groupRowsByColumn, replaced on every call; callers keep only the returned
	 * vector.
	 */
	private String[] distinctKeys;
	private int distinctCount;
	private Map<String, Double> groupSums;
	private double groupSum;
	private ArrayList<Map.Entry<String, Double>> sortedEntries;
	private Vector<String[]> groupedRows;
	/**
	 * Result vectors of selectNotMerged and selectMerged, created anew on each call.
	 */
	private Vector<String[]> notMergedRows;
	private Vector<String[]> mergedRows;

	private RelativeLayout listContainer;
	/**
	 * Sent unchanged as the typefund extra with each TradeCommonStock launch from this class.
	 */
	private Boolean fundFlag=false;//判断买入卖出的证券类别
	/**
	 * Orders rows ascending by the numeric value at codeIndex. The difference is cast to int, so
	 * values less than 1 apart count as equal: 1.5 against 1.2 gives (int) 0.3 = 0. A null or
	 * shorter-than-two array sorts first, and every compared value must parse as a number.
	 */
	@SuppressWarnings("unchecked")
	public static final Comparator<String[]> codeComparator = new Comparator() {
		@Override
		public final int compare(Object o1, Object o2) {
			final String[] s1 = (String[]) o1;
			final String[] s2 = (String[]) o2;
			if (s1 != null && s1.length >= 2) {
				if (s2 != null && s2.length >= 2) {
					return (int) (Double.valueOf(s1[codeIndex]) - Double.valueOf(s2[codeIndex]));
				} else {
					return 1;
				}
			} else {
				return -1;
			}

		}
	};
	/**
	 * Descending by numeric mother code, then ascending by merge flag: mother codes 150 and 120
	 * put 150 first, and within 150 a flag of 1 comes before 2. Equal mother codes end up
	 * adjacent, which groupRowsByColumn needs.
	 */
	@SuppressWarnings("unchecked")
	public static final Comparator<String[]> motherComparator = new Comparator() {
		@SuppressWarnings("unused")
		@Override
		public final int compare(Object o1, Object o2) {
			final String[] s1 = (String[]) o1;
			final String[] s2 = (String[]) o2;
			if (s1 != null && s1.length >= 2) {
				if (s2 != null && s2.length >= 2) {
					if ((int) (Double.valueOf(s2[motherCodeIndex]) - Double.valueOf(s1[motherCodeIndex])) == 0) {
						return (int) (Double.valueOf(s1[mergeFlagIndex]) - Double.valueOf(s2[mergeFlagIndex]));
					} else {
						return (int) (Double.valueOf(s2[motherCodeIndex]) - Double.valueOf(s1[motherCodeIndex]));
					}

				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}
	};
	/**
	 * Same ordering as motherComparator but for displayRows, using positions 8 (6111) and 9 (6116)
	 * of columnCodes; empty values there cannot be parsed.
	 */
	@SuppressWarnings("unchecked")
	public static final Comparator<String[]> sortKeyComparator = new Comparator() {
		@SuppressWarnings("unused")
		@Override
		public final int compare(Object o1, Object o2) {
			final String[] s1 = (String[]) o1;
			final String[] s2 = (String[]) o2;
			if (s1 != null && s1.length >= 2) {
				if (s2 != null && s2.length >= 2) {
					if ((int) (Double.valueOf(s2[sortKeyIndex]) - Double.valueOf(s1[sortKeyIndex])) == 0) {
						return (int) (Double.valueOf(s1[sortTieIndex]) - Double.valueOf(s2[sortTieIndex]));
					} else {
						return (int) (Double.valueOf(s2[sortKeyIndex]) - Double.valueOf(s1[sortKeyIndex]));
					}

				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}
	};

	// 刷新handler
	Handler redrawHandler = new Handler() {

		// Any message invalidates listContainer; FundItemClickListener posts one 10 ms after
		// collapsing the last row. The no-argument Handler is bound to the looper of the thread
		// that creates the fragment.
		@Override
		public void handleMessage(Message msg) {
			listContainer.invalidate();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Finds the views, wires the bottom menu, creates empty lists and the adapter, then loads the
	 * column dictionary and starts the first request. headerCodes must be loaded before a response
	 * arrives, because parsing and the click handlers index it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fund_structyred_tab_fragment, container, false);

		totalFundView = (TextView) rootView.findViewById(R.id.total_fund);
		totalBalanceView = (TextView) rootView.findViewById(R.id.total_balance);
		canUseMoneyView = (TextView) rootView.findViewById(R.id.can_used_money);
		canGetMoneyView = (TextView) rootView.findViewById(R.id.can_get_money);

		buyMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_mairu);
		sellMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_maichu);
		revokeMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_chedan);
		queryMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_chaxun);
		mergeMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_hebing_structured);
		splitMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_chaifen_structured);
		subscribeMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_shengou_structured);
		redeemMenu = (LinearLayout) rootView.findViewById(R.id.fund_menu_shuhui_structured);

		emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);

		listView = (ListView) rootView.findViewById(R.id.fund_list_homepage);
		listContainer = (RelativeLayout) rootView.findViewById(R.id.rl);

		buyMenu.setOnClickListener(this);
		sellMenu.setOnClickListener(this);
		revokeMenu.setOnClickListener(this);
		queryMenu.setOnClickListener(this);
		mergeMenu.setOnClickListener(this);
		splitMenu.setOnClickListener(this);
		subscribeMenu.setOnClickListener(this);
		redeemMenu.setOnClickListener(this);
		// 默认不展开
		selectedRow = -1;
		rowColors = new Vector<Integer>();
		displayRows = new Vector<String[]>();
		fundRows = new Vector<String[]>();
		listAdapter = new FundListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		headerCodes = DictionaryLoader.loadDictionary("12903")[1];
		// Returns at once when not logged in, so the list stays empty until onResume or onRefresh
		// asks again.
		requestFundList();
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The first four items open TradeCommonStock with type 0, 1, 2 or 4. Merge and split open
	 * StructuredFundSplitOrMerge with sorted fund lists and column positions. The last two open
	 * StructuredFundShengouOrShuhui with only a tag.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (id == R.id.fund_menu_mairu) {
			bundle.putInt("type", 0);
			bundle.putBoolean("typefund", fundFlag);
			((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_maichu) {
			bundle.putInt("type", 1);
			bundle.putBoolean("typefund", fundFlag);
			((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_chedan) {
			bundle.putInt("type", 2);
			bundle.putBoolean("typefund", fundFlag);
			((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_chaxun) {
			bundle.putInt("type", 4);
			bundle.putBoolean("typefund", fundFlag);
			((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
		} else if (id == R.id.fund_menu_hebing_structured) {
			// Merge gets the rows whose merge flag is not "1", sorted ascending by code; the
			// column positions sent with them let the receiver index these arrays.
			Vector<String[]> sonfund = new Vector<String[]>();
			sonfund = selectNotMerged(fundRows);
			Collections.sort(sonfund, codeComparator);
			bundle.putSerializable("fundson", sonfund);
			// Runs before the bundle is filled because it is the only place some of these
			// positions are computed; motherCodeIndex, motherNameIndex and havePosIndex come from
			// the last holdings parse and are 0 before one.
			findColumnIndexes();
			bundle.putInt("codePos", codeIndex);
			bundle.putInt("codeNamePos", codeNameIndex);
			bundle.putInt("accountTypePos", accountTypeIndex);
			bundle.putInt("motherCodePos", motherCodeIndex);
			bundle.putInt("motherNamePos", motherNameIndex);
			bundle.putInt("havePos", havePosIndex);
			bundle.putInt("accountCodePos",accountCodeIndex);
			bundle.putString("tag", "hebing");
			intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.fund_menu_chaifen_structured) {
			Vector<String[]> motherfund = new Vector<String[]>();
			// Split gets both lists: the rows with merge flag "1" and all others, each sorted by
			// code.
			motherfund = selectMerged(fundRows);
			Collections.sort(motherfund, codeComparator);
			bundle.putSerializable("fundmother", motherfund);
			Vector<String[]> sonfund = new Vector<String[]>();
			sonfund = selectNotMerged(fundRows);
			Collections.sort(sonfund, codeComparator);
			bundle.putSerializable("fundson", sonfund);

			findColumnIndexes();
			bundle.putInt("codePos", codeIndex);
			bundle.putInt("codeNamePos", codeNameIndex);
			bundle.putInt("accountTypePos", accountTypeIndex);
			bundle.putInt("motherCodePos", motherCodeIndex);
			bundle.putInt("motherNamePos", motherNameIndex);
			bundle.putInt("havePos", havePosIndex);
			bundle.putInt("accountCodePos",accountCodeIndex);
			bundle.putString("tag", "chaifen");
			intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (id == R.id.fund_menu_shengou_structured) {
			// Opened without a fund code, unlike the row menu, which passes scode to the same
			// screen.
			bundle.putString("tag", "shengou");
			intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if (id == R.id.fund_menu_shuhui_structured) {
			bundle.putString("tag", "shuhui");
			intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Scans headerCodes once; if a code appears more than once the last position wins, and an
	 * absent code leaves the field's previous value.
	 */
	public final void findColumnIndexes() {
		for (int i = 0; i < headerCodes.length; i++) {
			if (headerCodes[i].equals("1090")) {
				codeIndex = i;
			}
			if (headerCodes[i].equals("1091")) {
				codeNameIndex = i;
			}
			if (headerCodes[i].equals("1021")) {
				accountTypeIndex = i;
			}
			if (headerCodes[i].equals("1019")) {
				accountCodeIndex = i;
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Reloads only when the fragment is visible by both isHidden() and the flag from
		// onHiddenChanged, IdleMonitor does not report the app in the background, and a session is
		// logged in.
		if (!isHidden() && !hidden
				&& !IdleMonitor.getInstance(getActivity()).inBackground) {

			if (TradeSession.isLoggedIn()) {
				requestFundList();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored for onResume, which checks it alongside isHidden().
		this.hidden = hidden;
	}

	private void requestFundList() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		String functionId = "11104";
		// Single-packet request for function 11104 with fields 1028 and 1234 set to "0";
		// registering it routes the reply to handleResponse, and fundRequest keeps the handle for
		// matching.
		TradeResult tv = TradeSession.createRequest(functionId).put("1028", "0").put("1234", "0");
		Packet2 packet = new Packet2(tv.getData());
		fundRequest = new TradeRequest2(new Packet2[] { packet });
		registRequestListener(fundRequest);
		sendRequest(fundRequest, true);

	}


	/**
	 * Holdings query (function 12902). It is called only from the fundRequest branch of
	 * handleResponse, so the holdings list loads after the money fields are requested.
	 */
	private void requestAccountInfo() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		String functionId = "12902";
		TradeResult tv = TradeSession.createRequest(functionId).put("1206", "").put("1277", "").put("1972", "").put("2315", "0");
		Packet2 packet = new Packet2(tv.getData());
		accountRequest = new TradeRequest2(new Packet2[] { packet });
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 packet = ((TradeResponse2) response).packet;
		// A null packet is ignored; responses to any other handle match neither branch below.
		if (packet == null) {
			return;
		} else if (requestHandle == accountRequest) {
			// The old list is cleared before the success check, so a failed holdings response
			// leaves the list empty and shows the message from header 21009.
			selectedRow = -1;
			fundRows.removeAllElements();
			rowColors.removeAllElements();
			displayRows.removeAllElements();
			listAdapter.notifyDataSetChanged();
			TradeResult tv = TradeResult.parse(packet.payload);
			if (!tv.isSuccess()) {// 错误判断
				showMessage(tv.getHeaderValue("21009"));
				return;
			}
			recordCount = tv.getRowCount();
			// With zero rows the empty image replaces the list only when this header value is also
			// 0 or less; otherwise the list stays visible with no rows.
			flagCount = tv.getHeaderInt("1289");
			if (recordCount == 0) {
				if (recordCount <= 0 && flagCount <= 0) {
					listView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				}
				return;
			}
			listView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			if (recordCount > 0) {
				// Sums start over for each response because they are fields that outlive a parse.
				marketValueSum = 0;
				costSum = 0;
				// Positions in columnCodes are fixed: 6111 is 8, 6116 is 9 and 1065 is 1.
				for (int i = 0; i < columnCodes.length; i++) {
					if (columnCodes[i].equals("6111")) {
						sortKeyIndex = i;
					}
					if (columnCodes[i].equals("6116")) {
						sortTieIndex = i;
					}
					if (columnCodes[i].equals("1065")) {
						marketValueSortIndex = i;
					}
				}
				// Positions in headerCodes depend on the dictionary; the comparators and
				// groupRowsByColumn use these for fundRows.
				for (int i = 0; i < headerCodes.length; i++) {
					if (headerCodes[i].equals("6111")) {
						motherCodeIndex = i;
					}
					if (headerCodes[i].equals("6128")) {
						motherNameIndex = i;
					}
					if (headerCodes[i].equals("1090")) {
						codeIndex = i;
					}
					if (headerCodes[i].equals("6116")) {
						mergeFlagIndex = i;
					}
					if (headerCodes[i].equals("1065")) {
						marketValueIndex = i;
					}
					if (headerCodes[i].equals("1060")) {
						havePosIndex = i;
					}
				}
				// 装载持仓命令返回的结果
				String lastPrice=null;
				// lastPrice and costPrice are declared outside the row loop, so each value read
				// sticks until the same column of the next row replaces it.
				String costPrice=null;
				for (int i = 0; i < recordCount; i++) {
					String[] displayArray = new String[columnCodes.length];
					String[] fundRow = new String[headerCodes.length];
					for (int j = 0; j < columnCodes.length; j++) {
						// A missing display value is stored as an empty string.
						displayArray[j] = tv.getValue(i, columnCodes[j]) == null ? "" : tv.getValue(i,columnCodes[j]);
						if (columnCodes[j].equals("1181")) {
							lastPrice = tv.getValue(i,columnCodes[j]) == null ? "" :tv.getValue(i, columnCodes[j]);
						}
						if (columnCodes[j].equals("1062")) {
							costPrice = tv.getValue(i,columnCodes[j]) == null ? "" :tv.getValue(i, columnCodes[j]);
						}
						//买卖盈亏利润率
						if(lastPrice!=null&&costPrice!=null&&lastPrice.length()>0&&costPrice.length()>0){
							// Profit rate in percent: latest price 1.2 and cost 1.0 give (1.2 -
							// 1.0) / 1.0 * 100, about 20, shown as "20%". It is recomputed on each
							// column once both strings are non-empty; for a full row the kept
							// value is the one after column 7 (1181) is read. Both prices must
							// parse as floats.
							float temp =(Float.parseFloat(lastPrice)-Float.parseFloat(costPrice))/Float.parseFloat(costPrice)*100;
							displayArray[3] =new DecimalFormat(".##").format(temp)+"%";
						}
					}
					// Walks every header column: adds 1065 (when present) and 1064 into the
					// totals, and copies the value into fundRow.
					for (int m = 0; m < headerCodes.length; m++) {
						if(headerCodes[m].equals("1065")&&tv.getValue(i,"1065")!=null){
							marketValueSum += Float.parseFloat(tv.getValue(i,"1065"));
							new StringBuilder("mMarketValue    ").append(Float.parseFloat(tv.getValue(i,"1065")));
							Functions.log();
						}
						if(headerCodes[m].equals("1064")){
							costSum+=Float.parseFloat(tv.getValue(i, "1064"));
						}
						try {
							// trim() on a null value throws and the catch stores "-", so a missing
							// column becomes "-" rather than null; present values are stored
							// untrimmed.
							fundRow[m] = tv.getValue(i,headerCodes[m]).trim() == null ? "" :tv.getValue(i, headerCodes[m]);
						} catch (Exception e) {
							fundRow[m] = "-";
						}
					}
					// Both lists get one entry per response row in the same order here, but they
					// are sorted and grouped separately below.
					fundRows.add(fundRow);
					displayRows.add(displayArray);
				}
				DecimalFormat  fmt = new DecimalFormat(".##");
				totalFundText = fmt.format(marketValueSum);
				totalBalanceText = fmt.format(costSum);
				totalFundView.setText(String.valueOf(totalFundText));
				totalBalanceView.setText(String.valueOf(totalBalanceText));
				// Sorting first makes equal keys adjacent; groupRowsByColumn then reorders whole
				// groups by summed market value.
				Collections.sort(fundRows, motherComparator);
				Collections.sort(displayRows, sortKeyComparator);
				// Each call returns a new vector, which replaces the field; the adapter reads the
				// field, so it sees the new list.
				fundRows = groupRowsByColumn(fundRows, motherCodeIndex, marketValueIndex);
				displayRows = groupRowsByColumn(displayRows, sortKeyIndex, marketValueSortIndex);
				// Row color comes from display column 2 (code 1064): black for 0, empty or "--", red for
				// positive, blue for negative. A non-numeric value other than "--" or empty throws.
				for (int i = 0; i < displayRows.size(); i++) {
					String sRate = displayRows.get(i)[2];
					if(sRate == null || sRate.equals("--") || sRate.equals(""))
						sRate = "0";
					double rate = Double.parseDouble(sRate);
					int n = rate == 0 ? android.graphics.Color.BLACK : (rate > 0 ? android.graphics.Color.RED :  getResources().getColor(R.color.bule_color));
					rowColors.add(new Integer(n));
				}
				listAdapter.notifyDataSetChanged();
			}
		}
		// The response is first checked with Packet2.isValidResponse. Holdings are then requested
		// before the success check, so they load even when this response reports an error.
		if (requestHandle == fundRequest) {
			if (Packet2.isValidResponse(packet, getActivity())) {
				TradeResult tv = TradeResult.parse(packet.payload);
				requestAccountInfo();
				if (!tv.isSuccess()) {// 错误判断
					Toast toast = Toast.makeText(getActivity(),tv.getHeaderValue("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Picks the first row whose 1415 is "1"; if none matches, the loop leaves k equal
				// to rows and row 0 is used instead.
				int k=0;
				int rows = tv.getRowCount();// 数据行数
				if (rows > 0) {
					for (k = 0; k < rows; k++) {
						String rcode = tv.getValue(k, "1415");
						if((rcode != null) &&rcode.equals("1")){
							break;
						}
					}
					// 没有找到标志为1的行时取第一行
					if (k >= rows) {
						k = 0;
					}
					// These locals hide the TextView fields of the same names; values 1078 and
					// 1079 go to the two money labels, with null shown as empty.
					String totalFundView = tv.getValue(k, "1078");
					String totalBalanceView = tv.getValue(k, "1079");
					canUseMoneyView.setText(totalFundView == null ? "" : totalFundView);
					canGetMoneyView.setText(totalBalanceView == null ? "" : totalBalanceView);
				}
			}
		}
	}

	/**
	 * Needs rows sorted so equal keys are adjacent, and at least one row, since un.get(0) is read
	 * unconditionally. Returns the rows regrouped by key, groups in descending order of their
	 * summed sumColumn. Example: keys A, A, B with A = 100 + 50 = 150 and B = 200 give the B row
	 * first, then both A rows in input order.
	 */
	private Vector<String[]> groupRowsByColumn(Vector<String[]> un, int column, int sumColumn) {
		if (un == null) {
			return null;
		}
		groupedRows = new Vector<String[]>();// 最终返回值
		distinctKeys = new String[un.size()];// 保存母基金的列表
		groupSums = new HashMap<String, Double>();// 存储该column对应的sumColumn的和

		distinctCount = 0;
		// Step 1 records a key whenever it differs from the row before, so distinctCount ends as
		// the number of key changes; a key split into separate runs is recorded twice but ends as
		// one map entry.
		distinctKeys[distinctCount] = un.get(0)[column];
		// 1、收集相邻行中不同的key
		for (int i = 0; i < un.size(); i++) {
			if (i < un.size() - 1) {
				if (!((String) un.get(i)[column]).equals(un.get(i + 1)[column])) {
					distinctKeys[++distinctCount] = un.get(i + 1)[column];
				}
			}
		}

		// 2、计算每个key的市值之和
		for (int i = 0; i < distinctCount + 1; i++) {
			// Each sum covers every row with that key, adjacent or not; every sumColumn value must
			// parse as a double.
			groupSum = 0;
			for (int j = 0; j < un.size(); j++) {
				if (distinctKeys[i].equals(un.get(j)[column])) {
					groupSum += Double.parseDouble(un.get(j)[sumColumn]);
				}
			}
			groupSums.put(distinctKeys[i], groupSum);
		}
		// 3、将获取的市值map按照从大到小排序
		sortedEntries = new ArrayList<Map.Entry<String, Double>>(groupSums.entrySet());
		// Descending by sum; Collections.sort is stable, so groups with equal sums keep the
		// HashMap's iteration order.
		Collections.sort(sortedEntries, new Comparator() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object e1, Object e2) {
				Map.Entry<String, Double> sw1 = (Map.Entry<String, Double>) e1;
				Map.Entry<String, Double> sw2 = (Map.Entry<String, Double>) e2;
				return ((Double) sw2.getValue()).compareTo((Double) sw1.getValue());
			}
		});
		// 4、按照排好的顺序的key 取得他所有的单个基金的行
		for (int j = 0; j < sortedEntries.size(); j++) {
			// Rows of each group are appended in input order.
			String keySelected = sortedEntries.get(j).getKey();
			for (int i = 0; i < un.size(); i++) {
				if (keySelected.equals(un.get(i)[column])) {
					groupedRows.add(un.get(i));
				} else {
					if (i == un.size() - 1) {
						break;
					}
				}
			}
		}
		return groupedRows;
	}

	/**
	 * Returns the rows whose value at mergeFlagIndex is anything but "1", in input order; the
	 * arrays are the input's own, not copies.
	 */
	public final Vector<String[]> selectNotMerged(Vector<String[]> un) {
		notMergedRows = new Vector<String[]>();
		for (int i = 0; i < un.size(); i++) {
			if (!((String[]) un.get(i))[mergeFlagIndex].equals("1")) {
				notMergedRows.add(un.get(i));
			}
		}
		return notMergedRows;
	}

	/**
	 * Counterpart of selectNotMerged: keeps only rows whose merge flag is exactly "1".
	 */
	public final Vector<String[]> selectMerged(Vector<String[]> un) {
		mergedRows = new Vector<String[]>();
		for (int i = 0; i < un.size(); i++) {
			if (((String[]) un.get(i))[mergeFlagIndex].equals("1")) {
				mergedRows.add(un.get(i));
			}
		}
		return mergedRows;
	}

	@Override
	public final void onRefresh() {
		super.onRefresh();
		// Does nothing before onCreateView has run; otherwise collapses the expanded row and
		// reloads.
		if (rootView != null) {
			selectedRow = -1;
			requestFundList();
		}
	}

	/**
	 * Draws displayRows. The expanded row also gets an action menu whose labels depend on the
	 * fundRows entry at the same position.
	 */
	final class FundListAdapter extends BaseAdapter {

		/**
		 * Writes the fragment's context and inflater fields, which getView then uses.
		 */
		public FundListAdapter(Context paramContext) {
			context = paramContext;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getView reads rowColors at each position counted here, so both lists must be filled
			// together.
			return displayRows.size();
		}

		@Override
		public Object getItem(int position) {
			return displayRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final class ViewHolder {
			TableLayout itemTable;
			TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
			TextView menuText1, menuText2, menuText3, menuText4;// 各个按钮文字
			ImageView menuImage1, menuImage2, menuImage3, menuImage4;// 各个按钮图片
			LinearLayout menuLayout, menuItem1, menuItem2, menuItem3, menuItem4;// 菜单及各个按钮
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			FundItemClickListener listener;

			// A new row is inflated and wired once; a recycled row gets its holder and listener
			// back from its tags.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fund_structure_cc_item, null);
				holder.itemTable = (TableLayout) convertView.findViewById(R.id.tl_fund);
				holder.textView1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.textView3 = (TextView) convertView.findViewById(R.id.tv_3);
				holder.textView4 = (TextView) convertView.findViewById(R.id.tv_4);
				holder.textView5 = (TextView) convertView.findViewById(R.id.tv_5);
				holder.textView6 = (TextView) convertView.findViewById(R.id.tv_6);
				holder.textView7 = (TextView) convertView.findViewById(R.id.tv_7);
				holder.textView8 = (TextView) convertView.findViewById(R.id.tv_8);

				// 操作菜单
				holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.ll_festmenufund);
				holder.menuItem1 = (LinearLayout) convertView.findViewById(R.id.layout1);
				holder.menuText1 = (TextView) convertView.findViewById(R.id.text1);
				holder.menuImage1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.menuItem2 = (LinearLayout) convertView.findViewById(R.id.layout2);
				holder.menuText2 = (TextView) convertView.findViewById(R.id.text2);
				holder.menuImage2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.menuItem3 = (LinearLayout) convertView.findViewById(R.id.layout3);
				holder.menuText3 = (TextView) convertView.findViewById(R.id.text3);
				holder.menuImage3 = (ImageView) convertView.findViewById(R.id.image3);
				holder.menuItem4 = (LinearLayout) convertView.findViewById(R.id.layout4);
				holder.menuText4 = (TextView) convertView.findViewById(R.id.text4);
				holder.menuImage4 = (ImageView) convertView.findViewById(R.id.image4);
				// One listener per inflated row serves the row table and its four menu items; it
				// is stored under the menu layout's id as tag key so a recycled view can recover
				// it.
				listener = new FundItemClickListener();
				holder.itemTable.setOnClickListener(listener);
				holder.menuItem1.setOnClickListener(listener);
				holder.menuItem2.setOnClickListener(listener);
				holder.menuItem3.setOnClickListener(listener);
				holder.menuItem4.setOnClickListener(listener);
				convertView.setTag(holder);
				convertView.setTag(holder.menuLayout.getId(), listener);

			}
			else {
				holder = (ViewHolder) convertView.getTag();
				listener = (FundItemClickListener) convertView.getTag(holder.menuLayout.getId());
			}
			// Updated on every bind so clicks on a recycled view act on its current position.
			listener.position = position;
			holder.textView1.setText(displayRows.get(position)[0]);
			holder.textView2.setText(displayRows.get(position)[1]);
			holder.textView3.setText(displayRows.get(position)[2]);
			holder.textView4.setText(displayRows.get(position)[3]);
			holder.textView5.setText(displayRows.get(position)[4]);
			holder.textView6.setText(displayRows.get(position)[5]);
			holder.textView7.setText(displayRows.get(position)[6]);
			holder.textView8.setText(displayRows.get(position)[7]);
			// All eight texts take the row's color from rowColors.
			holder.textView1.setTextColor(rowColors.get(position));
			holder.textView2.setTextColor(rowColors.get(position));
			holder.textView3.setTextColor(rowColors.get(position));
			holder.textView4.setTextColor(rowColors.get(position));
			holder.textView5.setTextColor(rowColors.get(position));
			holder.textView6.setTextColor(rowColors.get(position));
			holder.textView7.setTextColor(rowColors.get(position));
			holder.textView8.setTextColor(rowColors.get(position));

			// Only the expanded row shows the menu and every other row hides it, so at most one
			// menu is open.
			if ((selectedRow != -1) && (selectedRow == position)) {
				//根据账户类型填充不同的按钮
				for(int k=0;k<headerCodes.length;k++){
					// Finds the positions of 1021 and 6116 in headerCodes and reads them from
					// fundRows at this position into the shared fields.
					if(headerCodes[k].equals("1021")){//市场类型
						accountType = fundRows.get(position)[k];
					}
					if(headerCodes[k].equals("6116")){//合并标志此标志为1的是母基金 2的是子基金
						fundTypeFlag = fundRows.get(position)[k];
					}
				}
				// Market "2" with flag "1" gets three items with the fourth hidden; market "3"
				// with flag "1" gets four; flags "2" or "3" get four for any market. Other
				// combinations keep whatever labels the recycled view had.
				if(accountType.equals("2")&&fundTypeFlag.equals("1")){
					//是深圳账户
					holder.menuItem4.setVisibility(View.GONE);
					holder.menuText1.setText("申购");
					holder.menuImage1.setBackgroundResource(R.drawable.fund_gou);
					holder.menuText2.setText("赎回");
					holder.menuImage2.setBackgroundResource(R.drawable.fund_shu);
					holder.menuText3.setText("分拆");
					holder.menuImage3.setBackgroundResource(R.drawable.fund_chai);
				}else if(accountType.equals("3")&&fundTypeFlag.equals("1")){
					//上海普通账户
					holder.menuText1.setText("买入");
					holder.menuImage1.setBackgroundResource(R.drawable.wt_buy);
					holder.menuText2.setText("卖出");
					holder.menuImage2.setBackgroundResource(R.drawable.wt_sell);
					holder.menuText3.setText("分拆");
					holder.menuImage3.setBackgroundResource(R.drawable.fund_chai);
					holder.menuText4.setText("行情");
					holder.menuImage4.setBackgroundResource(R.drawable.wt_hq);
				}else if (fundTypeFlag.equals("2")||fundTypeFlag.equals("3")){
					//分级基金的子基金
					holder.menuText1.setText("买入");
					holder.menuImage1.setBackgroundResource(R.drawable.wt_buy);
					holder.menuText2.setText("卖出");
					holder.menuImage2.setBackgroundResource(R.drawable.wt_sell);
					holder.menuText3.setText("合并");
					holder.menuImage3.setBackgroundResource(R.drawable.fund_he);
					holder.menuText4.setText("行情");
					holder.menuImage4.setBackgroundResource(R.drawable.wt_hq);
				}
				holder.menuLayout.setVisibility(View.VISIBLE);
			} else {
				holder.menuLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Handles the row table and the four menu items of one row; getView sets position before each
	 * display.
	 */
	public final class FundItemClickListener implements OnClickListener {
		int position;

		@Override
		public final void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			//条目里需要的组装参数
			int	codePos=0;// 基金代码
			int	accountCodePos=0;
			// codePos and accountCodePos fall back to 0 when 1090 or 1019 is absent from
			// headerCodes.
			for(int b=0;b<headerCodes.length;b++){
				if(headerCodes[b].equals("1090")){
					codePos=b;
				}
				if(headerCodes[b].equals("1019")){
					accountCodePos=b;
				}
			}
			if (id == R.id.tl_fund) {// 展开收起
				// Tapping the expanded row again collapses it; tapping another row moves the
				// expansion there.
				if (selectedRow != position) {
					selectedRow = position;
				} else {
					selectedRow = -1;
				}
			} else if (id == R.id.layout1) {// 申购买入
				// The second condition parses as (market "3" and flag "1") or flag "2" or flag
				// "3", so child rows take the TradeCommonStock branch whatever their market.
				if(accountType.equals("2")&&fundTypeFlag.equals("1")){
					//是深圳账户
					bundle.putString("scode", fundRows.get(position)[codePos]);
					bundle.putString("tag", "shengou");
					intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(accountType.equals("3")&&fundTypeFlag.equals("1")||(fundTypeFlag.equals("2")||fundTypeFlag.equals("3"))){
					//上海普通账户
					bundle.putString("scode", fundRows.get(position)[codePos]);
					bundle.putInt("type", 0);
					bundle.putBoolean("typefund", fundFlag);
					((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
				}
			} else if (id == R.id.layout2) {// 卖出赎回
				// Same split as the first menu item; the sell path also sends the row's account
				// code as saccount.
				if(accountType.equals("2")&&fundTypeFlag.equals("1")){
					//是深圳账户
					bundle.putString("scode", fundRows.get(position)[codePos]);
					bundle.putString("tag", "shuhui");
					intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(accountType.equals("3")&&fundTypeFlag.equals("1")||(fundTypeFlag.equals("2")||fundTypeFlag.equals("3"))){
					//上海普通账户
					bundle.putString("scode", fundRows.get(position)[codePos]);
					bundle.putString("saccount", fundRows.get(position)[accountCodePos]);
					bundle.putInt("type", 1);
					bundle.putBoolean("typefund", fundFlag);
					((BaseActivity)getActivity()).startActivity(TradeCommonStock.class, bundle);
				}
			} else if (id == R.id.layout3) {// 分拆合并
				// 分拆合并编码母、子基金、传基金代码、市场类型
				if(accountType.equals("2")&&fundTypeFlag.equals("1")||(accountType.equals("3")&&fundTypeFlag.equals("1"))){
					//上海深圳普通账户到分拆界面
					//母基金列表fundmother
					Vector<String[]> motherfund = new Vector<String[]>();
					// A mother row (flag "1", market "2" or "3") sends both lists plus its mother
					// code to the split screen.
					motherfund = selectMerged(fundRows);
					Collections.sort(motherfund, codeComparator);
					bundle.putSerializable("fundmother",motherfund);
					//子基金列表fundson
					Vector<String[]> sonfund = new Vector<String[]>();
					sonfund = selectNotMerged(fundRows);
					Collections.sort(sonfund, codeComparator);
					bundle.putSerializable("fundson",sonfund);
					findColumnIndexes();
					bundle.putInt("codePos", codeIndex);
					bundle.putInt("codeNamePos", codeNameIndex);
					bundle.putInt("accountTypePos", accountTypeIndex);
					bundle.putInt("motherCodePos", motherCodeIndex);
					bundle.putInt("motherNamePos", motherNameIndex);
					bundle.putInt("havePos", havePosIndex);
					bundle.putInt("accountCodePos",accountCodeIndex);
					bundle.putString("scodeMother", fundRows.get(position)[motherCodeIndex]);
					bundle.putString("tag", "chaifen");
					intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if (fundTypeFlag.equals("2")||fundTypeFlag.equals("3")){
					//合并界面只需关联子基金列表
					Vector<String[]> sonfund = new Vector<String[]>();
					// A child row opens the merge screen with only the non-mother list and its own
					// mother code.
					sonfund = selectNotMerged(fundRows);
					Collections.sort(sonfund, codeComparator);
					bundle.putSerializable("fundson",sonfund);
					findColumnIndexes();
					bundle.putInt("codePos", codeIndex);
					bundle.putInt("codeNamePos", codeNameIndex);
					bundle.putInt("accountTypePos", accountTypeIndex);
					bundle.putInt("motherCodePos", motherCodeIndex);
					bundle.putInt("motherNamePos", motherNameIndex);
					bundle.putInt("havePos", havePosIndex);
					bundle.putInt("accountCodePos",accountCodeIndex);
					bundle.putString("scodeMother", fundRows.get(position)[motherCodeIndex]);
					bundle.putString("tag", "hebing");
					intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else if (id == R.id.layout4) {// 行情
				// Replaces the shared stock list with this one fund and points the index at it
				// before opening the chart.
				AppState.getInstance().stockList.clear();
				String scode = fundRows.get(position)[codeIndex];
				String market = "";
				// The market string is "SH" or "SZ" followed by the value at position 4 of the
				// fundRows array; any other market type leaves it empty.
				if(accountType.equals("3")){
					market = "SH"+fundRows.get(position)[4];
				}else if(accountType.equals("2")){
					market = "SZ"+fundRows.get(position)[4];
				}
				StockVo stock = new StockVo(scode,market, 1, false);
				AppState.getInstance().addStock(stock);
				AppState.getInstance().stockIndex = 0;
				bundle.putParcelable("stock_vo", stock);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), StockChartScreen.class);
				startActivity(intent);
			}
			// Redraws the list so the menu opens or closes at once.
			listAdapter.notifyDataSetChanged();
			if (selectedRow != -1) {
				// When the newly expanded row is the last one, the list scrolls to it.
				if (selectedRow == displayRows.size() - 1) {
					listView.setSelection(selectedRow);
				}
			}
			// When the tapped row is the last one and nothing is expanded, listContainer is
			// invalidated again 10 ms later through redrawHandler.
			if (selectedRow == -1) {
				if (position == displayRows.size() - 1) {
					redrawHandler.sendEmptyMessageDelayed(0, 10);
				}
			}
		}
	}
}
