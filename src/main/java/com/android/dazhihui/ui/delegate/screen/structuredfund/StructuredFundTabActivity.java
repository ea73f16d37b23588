/*
 * Loads the logged-in account's money figures and then its fund position rows, and shows the
 * positions as a list whose rows expand into action menus. onCreate and onResume send the account
 * query; its reply fills two money texts and then sends the position query. The position reply
 * rebuilds two parallel row lists, one of display columns and one of code columns. It sorts and
 * groups both on field 6111, with groups ordered by summed 1065, totals 1065 and 1064, and colors
 * rows by the sign of 1064. The adapter and the click handlers read both lists at one position,
 * and the handlers pass rows and column positions on to other trade screens.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class StructuredFundTabActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * Set by the FundListAdapter constructor to this activity and used to build the inflater.
	 */
	private Context context;
	private DzhHeader header;
	private TradeRequest2 positionRequest;

	/**
	 * Server field ids copied, trimmed, into each codeRows entry in this order; column positions
	 * such as codeIndex (1090, at 3) and flagIndex (6116, at 6) are found by searching this array,
	 * so the lookups follow any reordering.
	 */
	private String[] codeFields = new String[] { "1019", "6111", "6128", "1090", "1091", "1021", "6116","1065","1060","1064"};
	/**
	 * Field ids for each displayRows entry; the adapter shows positions 0 to 7, positions 8 and 9
	 * (6111, 6116) serve only as sort keys, and position 3 is replaced by a percentage computed
	 * from 1181 and 1062.
	 */
	private String[] resultFields = new String[] { "1091",   "1065", "1064", "shouyilv","1060", "1061", "1062","1181","6111","6116"  };
	
	/**
	 * Rows the list shows; they stay in the same order as codeRows so one list position indexes
	 * both, and both are rebuilt on every position reply.
	 */
	private Vector<String[]> displayRows;
	private Vector<String[]> sortedRows;
	private Vector<String[]> unflaggedRows;
	private Vector<String[]> flaggedRows;
	private Vector<String[]> codeRows;
	/**
	 * One text color per displayRows entry, added after grouping so it lines up with the final row
	 * order.
	 */
	private Vector<Integer> rowColors;
	/**
	 * Position of the row whose action menu is expanded, or -1 when none is; reset on resume and
	 * on every position reply.
	 */
	private int selectedPosition = -1;
	private FundListAdapter adapter;
	private LayoutInflater inflater;
	private TextView totalFundText;
	private TextView totalBalanceText;
	private TextView canUsedMoneyText;
	private TextView canGetMoneyText;

	private LinearLayout mairuMenu;
	private LinearLayout maichuMenu;
	private LinearLayout chedanMenu;
	private LinearLayout chaxunMenu;
	
	private LinearLayout hebingMenu;
	private LinearLayout chaifenMenu;
	private LinearLayout shengouMenu;
	private LinearLayout shuhuiMenu;
	
	/**
	 * Fields 1021 and 6116 of the expanded row, set in getView when that row is bound and read by
	 * RowClickListener to choose each action's screen; they stay empty until a row is first
	 * expanded.
	 */
	private String accountType="";
	private String accountFlag="";
	
	private RelativeLayout rootLayout;
	private ListView listView;
	private ImageView emptyImage;
	private boolean hasRefreshed = false;
	/**
	 * Row count and field 1289 of the last position reply; the empty image is shown only when both
	 * are zero or below.
	 */
	protected int totalCount = 0;
	/**
	 * Running float sums of fields 1065 and 1064 over the reply's rows, reset before each reply is
	 * summed.
	 */
	protected float totalMarketValue = 0;
	protected float totalCost = 0;
	protected int extraCount = 0;
	private String   totalFundStr;
	private String totalBalanceStr;

	/**
	 * Static because the static comparators read it; set by loadColumnIndices or by a position
	 * reply with rows, and 0 before that.
	 */
	private static int codeIndex;
	private int codeNameIndex;
	private int accountTypeIndex;
	private int accountCodeIndex;
	
	/**
	 * These static positions are set only by a position reply with rows, and the comparators and
	 * filters index rows with them.
	 */
	private static int motherCodeIndex;
	private int motherNameIndex;
	private static int accountSortIndex;
	private static int accountFlagIndex;
	private static int flagIndex;
	private int haveIndex;
	private int marketValueIndex;
	private int resultMarketValueIndex;
	private Boolean typeFund=true;

	/**
	 * Scratch state of groupRows, replaced on each call.
	 */
	private String[] uniqueKeys;
	private int keyIndex;
	private ArrayList<Map.Entry<String, Double>> sortedEntries;
	private double sum;
	private Map<String, Double> sumByKey;

	/**
	 * Wires the header, summary texts, eight bottom menus and the list, then sends the account
	 * query, whose reply chains the position query.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_structyred_tab_fragment);

		header = ((DzhHeader) findViewById(R.id.mainmenu_upbarfund));
		header.setVisibility(View.VISIBLE);
		header.setup(this, this);
		
		totalFundText = ((TextView) findViewById(R.id.total_fund));
		totalBalanceText = ((TextView) findViewById(R.id.total_balance));
		canUsedMoneyText = ((TextView) findViewById(R.id.can_used_money));
		canGetMoneyText = ((TextView) findViewById(R.id.can_get_money));
		mairuMenu = (LinearLayout) findViewById(R.id.fund_menu_mairu);
		maichuMenu = (LinearLayout) findViewById(R.id.fund_menu_maichu);
		chedanMenu = (LinearLayout) findViewById(R.id.fund_menu_chedan);
		chaxunMenu = (LinearLayout) findViewById(R.id.fund_menu_chaxun);
		
		hebingMenu=(LinearLayout) findViewById(R.id.fund_menu_hebing_structured);
		chaifenMenu=(LinearLayout) findViewById(R.id.fund_menu_chaifen_structured);
		shengouMenu=(LinearLayout) findViewById(R.id.fund_menu_shengou_structured);
		shuhuiMenu=(LinearLayout) findViewById(R.id.fund_menu_shuhui_structured);
		
		emptyImage = (ImageView) findViewById(R.id.img_nothing);

		listView = (ListView) findViewById(R.id.fund_list_homepage);
		rootLayout = (RelativeLayout) findViewById(R.id.rl);

		mairuMenu.setOnClickListener(this);
		maichuMenu.setOnClickListener(this);
		chedanMenu.setOnClickListener(this);
		chaxunMenu.setOnClickListener(this);
		
		hebingMenu.setOnClickListener(this);
		chaifenMenu.setOnClickListener(this);
		shengouMenu.setOnClickListener(this);
		shuhuiMenu.setOnClickListener(this);
		selectedPosition = -1;
		// The row vectors are created before setAdapter because getCount reads displayRows.size()
		// as soon as the list asks.
		rowColors = new Vector<Integer>();
		displayRows = new Vector<String[]>();
		codeRows = new Vector<String[]>();
		adapter = new FundListAdapter(this);
		listView.setAdapter(adapter);
		requestAccount();

	}

	/**
	 * Handles the eight bottom menu buttons; the first four open TradeCommonStock with type 0, 1,
	 * 2 or 4 plus the typefund flag, and the rest open the structured fund screens.
	 */
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle = new Bundle();


			if (id == R.id.fund_menu_mairu) {
				bundle.putInt("type", 0);
				bundle.putBoolean("typefund", typeFund);
				startActivity(TradeCommonStock.class, bundle);

			} else if (id == R.id.fund_menu_maichu) {
				bundle.putInt("type", 1);
				bundle.putBoolean("typefund", typeFund);
				startActivity(TradeCommonStock.class, bundle);

			} else if (id == R.id.fund_menu_chedan) {
				bundle.putInt("type", 2);
				bundle.putBoolean("typefund", typeFund);
				startActivity(TradeCommonStock.class, bundle);

			} else if (id == R.id.fund_menu_chaxun) {
				bundle.putInt("type", 4);
				bundle.putBoolean("typefund", typeFund);
				startActivity(TradeCommonStock.class, bundle);
			} else if (id == R.id.fund_menu_hebing_structured) {
				// Merge gets only the rows whose 6116 column is not "1", sorted by code; the sort
				// reads codeIndex as left by the last position reply, and an empty list never
				// calls the comparator.
				Vector<String[]> fundSon=new Vector<String[]>();
				fundSon=filterUnflagged(codeRows);
				Collections.sort(fundSon,codeComparator);
				bundle.putSerializable("fundson",fundSon);
				
				// Column positions go along with the serialized String arrays so the next screen
				// can read them; motherCodePos, motherNamePos and havePos stay 0 until a position
				// reply with rows sets them.
				loadColumnIndices();
				bundle.putInt("codePos", codeIndex);
				bundle.putInt("codeNamePos", codeNameIndex);
				bundle.putInt("accountTypePos", accountTypeIndex);
				bundle.putInt("motherCodePos",motherCodeIndex);
				bundle.putInt("motherNamePos", motherNameIndex);
				bundle.putInt("havePos", haveIndex);
				bundle.putInt("accountCodePos",accountCodeIndex);
				bundle.putString("tag", "hebing");
				startActivity(StructuredFundSplitOrMerge.class, bundle);

			}else if (id == R.id.fund_menu_chaifen_structured) {
				// Split sends both lists: rows whose 6116 column is "1" as fundmother and the
				// others as fundson, each sorted by code.
				Vector<String[]> fundMother=new Vector<String[]>();
				fundMother=filterFlagged(codeRows);
				Collections.sort(fundMother,codeComparator);
				bundle.putSerializable("fundmother",fundMother);
				
				Vector<String[]> fundSon=new Vector<String[]>();
				fundSon=filterUnflagged(codeRows);
				Collections.sort(fundSon,codeComparator);
				bundle.putSerializable("fundson",fundSon);
				
				loadColumnIndices();
				bundle.putInt("codePos", codeIndex);
				bundle.putInt("codeNamePos", codeNameIndex);
				bundle.putInt("accountTypePos", accountTypeIndex);
				bundle.putInt("motherCodePos",motherCodeIndex);
				bundle.putInt("motherNamePos", motherNameIndex);
				bundle.putInt("havePos", haveIndex);
				bundle.putInt("accountCodePos",accountCodeIndex);
				bundle.putString("tag", "chaifen");
				startActivity(StructuredFundSplitOrMerge.class, bundle);

			}else if (id == R.id.fund_menu_shengou_structured) {
				startActivity(StructuredFundEntrustTabMain.class);
			}else if (id == R.id.fund_menu_shuhui_structured) {
				bundle.putString("tag","shuhui");
				startActivity(StructuredFundShengouOrShuhui.class, bundle);
			}
		
	}

	
    /**
     * Finds fields 1090, 1091, 1021 and 1019 in codeFields, giving 3, 4, 5 and 0 with the current
     * array; it runs before each bundle is filled, so these four are set even without a position
     * reply.
     */
    public void loadColumnIndices(){
    	for (int i=0;i<codeFields.length;i++){
			if (codeFields[i].equals("1090")){
				codeIndex=i;
			}
			if (codeFields[i].equals("1091")){
				codeNameIndex=i;
			}
			if (codeFields[i].equals("1021")){
				accountTypeIndex=i;
			}
			
			if (codeFields[i].equals("1019")){
				accountCodeIndex=i;
			}
		}
    }
	/**
	 * Each return to the screen while logged in collapses any open menu and reloads the account
	 * and, through its reply, the positions.
	 */
	public void onResume() {
		super.onResume();
		if (TradeSession.isLoggedIn()) {
			selectedPosition = -1;
			requestAccount();
		}
	}
/**
 * Ascending by the 1090 column read as a number, with null or short arrays first; the difference
 * is cast to int, so codes under 1 apart tie, e.g. 9.5 and 10 give (int) -0.5 = 0, and a
 * non-numeric code throws NumberFormatException.
 */
public static final Comparator<String[]> codeComparator = new Comparator<String[]>() {
	public final int compare(String[] object1, String[] object2) {
		if ((object1 == null) || (object1.length < 2))
			return -1;
		if ((object2 == null) || (object2.length < 2)) {
			return 1;
		}

		return (int) (Double.valueOf(object1[codeIndex]) - Double.valueOf(object2[codeIndex]));
		
	}
};
	/**
	 * Descending by the 6111 column, then ascending by 6116 among equal values, so rows sharing a
	 * 6111 value sit together with flag "1" ahead of "2" and "3"; an empty 6111 on either side
	 * returns 1, and differences under 1 count as ties.
	 */
	public static final Comparator<String[]> motherComparator = new Comparator<String[]>() {
		public final int compare(String[] object1, String[] object2) {
			if ((object1 == null) || (object1.length < 2))
				return -1;
			if ((object2 == null) || (object2.length < 2)) {
				return 1;
			}

			if(object2[motherCodeIndex].equals("")||object1[motherCodeIndex].equals("")){
				return 1;
			}
				
			int i = (int) (Double.valueOf(object2[motherCodeIndex]).doubleValue() - Double
					.valueOf(object1[motherCodeIndex]).doubleValue());
			if (i == 0){
				return (int) (Double.valueOf(object1[flagIndex]) - Double.valueOf(object2[flagIndex]));		
			}
			
			return (int) (Double.valueOf(object2[motherCodeIndex]) - Double.valueOf(object1[motherCodeIndex]));
		}
	};

	/**
	 * Same ordering as motherComparator on displayRows columns 8 and 9, which hold the same 6111
	 * and 6116 values, so both lists come out in one order.
	 */
	public static final Comparator<String[]> accountComparator = new Comparator<String[]>() {
				public final int compare(String[] object1, String[] object2) {
					if ((object1 == null) || (object1.length < 2))
						return -1;
					if ((object2 == null) || (object2.length < 2)) {
						return 1;
					}

					if(object2[accountSortIndex].equals("")||object1[accountSortIndex].equals("")){
						return 1;
					}
						
					int i = (int) (Double.valueOf(object2[accountSortIndex]).doubleValue() - Double
							.valueOf(object1[accountSortIndex]).doubleValue());
					if (i == 0){
						return (int) (Double.valueOf(object1[accountFlagIndex]) - Double.valueOf(object2[accountFlagIndex]));			
					}
					return (int) (Double.valueOf(object2[accountSortIndex]).doubleValue() - Double
							.valueOf(object1[accountSortIndex]).doubleValue());
					
				}
			};
	/**
	 * Sends request 11104 with fields 1028 and 1234 set to "0"; the handle is kept in
	 * accountRequest so handleResponse can tell the two replies apart by identity.
	 */
	private void requestAccount() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		TradeResult request = TradeSession.newRequest("11104").put("1028","0").put("1234","0");
		Packet2[] arrayOfPacket = new Packet2[1];
		arrayOfPacket[0] = new Packet2(request.build());
		accountRequest = new TradeRequest2(arrayOfPacket);
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}

	/**
	 * Sends request 12902 with 1206, 1277 and 1972 empty and 2315 set to "0", keeping the handle
	 * in positionRequest.
	 */
	private void requestPositions() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		TradeResult request = TradeSession.newRequest("12902").put("1206", "").put("1277", "").put("1972", "").put("2315", "0");
		Packet2[] arrayOfPacket = new Packet2[1];
		arrayOfPacket[0] = new Packet2(request.build());
		positionRequest = new TradeRequest2(arrayOfPacket);
		registRequestListener(positionRequest);
		sendRequest(positionRequest, true);
	}

	/**
	 * Only the position query shows a timeout toast; an account query timeout is left to the base
	 * class.
	 */
	public void handleTimeout(RequestHandle request) {
		super.handleTimeout(request);
		if (request == positionRequest) {
			showShortToast("  网络连接超时请重试......");
		}
	}

	/**
	 * As with timeouts, only the position query shows a toast on a network exception.
	 */
	public void netException(RequestHandle request, Exception e) {
		super.netException(request, e);
		if (request == positionRequest) {
			showShortToast("  网络连接异常请重试......");
		}
	}

	/**
	 * Serves both queries, matched by handle identity; a reply without a packet is dropped before
	 * either branch runs.
	 */
	public void handleResponse(RequestHandle request, Response response) {
		super.handleResponse(request, response);
		Packet2 packet = ((TradeResponse2) response).packet;
		if (packet == null) {
			return;
		}
		if (request == positionRequest) {
			// Clears the three parallel lists first so they stay the same length whether the reply
			// fails, is empty or has rows.
			selectedPosition = -1;
			codeRows.removeAllElements();
			rowColors.removeAllElements();
			displayRows.removeAllElements();
			TradeResult request1 = TradeResult.parse(packet.payload);
			if (!request1.isSuccess()) {

				// A failed reply shows its 21009 text and redraws the now empty list.
				promptTrade(request1.getField("21009"));
				adapter.notifyDataSetChanged();
				return;
			}
			totalCount = request1.getRowCount();
			extraCount = request1.getIntField("1289");

			// With no rows both totals show a formatted zero, and the list is swapped for the
			// empty image only when field 1289 is also not positive.
			if (totalCount == 0) 
			{
				totalFundText.setText(new DecimalFormat(".##").format(0));
				totalBalanceText.setText(new DecimalFormat(".##").format(0));
				if ((totalCount <= 0) && (extraCount <= 0) ) {
					
					// 8 is View.GONE and 0 is View.VISIBLE.
					listView.setVisibility(8);
					emptyImage.setVisibility(0);
				}			
			}
				else{
					listView.setVisibility(0);
					emptyImage.setVisibility(8);
				
				
					if(totalCount > 0 )
					{
					totalMarketValue = 0;
					totalCost = 0;
					
				
				
					// In resultFields, 6111 is at 8, 6116 at 9 and 1065 at 1; accountComparator
					// and the grouping of displayRows use these.
					for (int i=0;i<resultFields.length;i++){
						if (resultFields[i].equals("6111")){
							accountSortIndex=i;	
						}	
								
						if (resultFields[i].equals("6116")){
							accountFlagIndex=i;				
						}
						
						if (resultFields[i].equals("1065")){
							resultMarketValueIndex=i;

							
						}
						
					}

					// In codeFields, 6111 is at 1, 6128 at 2, 1090 at 3, 6116 at 6, 1065 at 7 and
					// 1060 at 8.
					for (int i=0;i<codeFields.length;i++){
					   if (codeFields[i].equals("6111")){
						   motherCodeIndex=i;

					   }
					   if (codeFields[i].equals("6128")){
							motherNameIndex=i;
							
						}
					   if (codeFields[i].equals("1090")){
						codeIndex=i;
						
					}
					   if (codeFields[i].equals("6116")){
						   flagIndex=i;
					
				       }
					   
					   if (codeFields[i].equals("1065")){
						   marketValueIndex=i;	
						
					   }
					   
					   if (codeFields[i].equals("1060")){
						    haveIndex=i;
					   }
					   
					}
					
					// mm takes the row's 1181 value and oo its 1062 value; the check below runs
					// after every field, so row[3] is decided by the last pass (k = 9), once both
					// values of the current row have been read.
					String mm = null;
					String oo = null;
					for (int i = 0; i < totalCount; i++) {
						String[] row = new String[resultFields.length];
						String[] codeRow = new String[codeFields.length];
						for (int k = 0; k < resultFields.length; k++) {
							row[k] = request1.getRowField(i, resultFields[k]);
							if (resultFields[k].equals("1181")) {
								mm = request1.getRowField(i, resultFields[k]);
							}
							if (resultFields[k].equals("1062")) {
								oo = request1.getRowField(i, resultFields[k]);
								
							}
							// When 1062 is positive, row[3] is (1181 − 1062) / 1062 divided to 5
							// decimals with rounding mode 4 (ROUND_HALF_UP), times 100, formatted
							// "0.00" plus "%"; e.g. 11 and 10 give 0.10000 × 100 = "10.00%". A
							// 1062 at or below zero, or a null value, gives "--".
							if(mm!=null&&oo!=null){
								if(Float.parseFloat(oo)<=0){
									row[3]="--";	
								}else{
								DecimalFormat   gg=new DecimalFormat("0.00");  
								BigDecimal  gg1=new BigDecimal(mm);   
								BigDecimal  gg2=new BigDecimal(oo);
								BigDecimal  gg3=new BigDecimal("100");
								double  wtf= gg1.subtract(gg2).divide(gg2,5,4).multiply(gg3).doubleValue();   
								
								row[3]=gg.format(wtf)+"%";
									
								}
								
							}else{
								row[3]="--";	
								
							}
							
						}
						
						// Adds the row's 1065 and 1064 to the totals and copies each codeFields
						// value trimmed; a value whose read or trim throws is stored as "-".
						for (int h = 0; h < codeFields.length; h++) {
							
							if (codeFields[h].equals("1065")) {	
								totalMarketValue += Float.parseFloat(request1
										.getRowField(i, "1065"));
								new StringBuilder("mMarketValue    ").append(Float.parseFloat(request1
										.getRowField(i, "1065")));
								Functions.log();
							}
							if (codeFields[h].equals("1064")) {	
								
								totalCost += Float.parseFloat(request1
										.getRowField(i, "1064"));
								
							}
								try{
									codeRow[h] = request1.getRowField(i, this.codeFields[h]).trim();
								}catch (Exception localException) {
									codeRow[h] = "-";
								}
						}
						codeRows.add(codeRow);
						displayRows.add(row);
					}

					// ".##" keeps at most two decimals, e.g. 1234.567 shows as "1234.57".
					DecimalFormat f=new DecimalFormat(".##"); 

					
					totalFundStr = f.format(totalMarketValue);
					totalBalanceStr = f.format(totalCost);
					
					
					totalFundText.setText(String.valueOf(totalFundStr));
					
					totalBalanceText.setText(String.valueOf(totalBalanceStr));
					// Both lists are sorted on the same 6111 and 6116 values and then grouped on
					// 6111 with 1065 sums, which keeps displayRows and codeRows in matching order;
					// the adapter and RowClickListener rely on that match.
					Collections.sort(codeRows, motherComparator);
					Collections.sort(displayRows, accountComparator);
					
					// groupRows needs equal keys to be adjacent, which the sort above provides.
					codeRows=groupRows(codeRows,motherCodeIndex,marketValueIndex);
					
					displayRows = groupRows(displayRows,accountSortIndex,resultMarketValueIndex);
						   
					    // Colors each row by the sign of column 2 (field 1064): zero, null or "--"
					    // gives black, positive red, negative the bule_color resource.
					    for (int x = 0; x < displayRows.size(); x++) {
							
						String profit = displayRows.get(x)[2];
						if (profit == null || profit.equals("--")) {
							profit = "0";
						}
						int z = 0;
						double profitD = Double.parseDouble(profit);
						if (profitD == 0) {
							z = Color.BLACK;
						} else if (profitD > 0) {
							z = Color.RED;
						} else {
							z = getResources().getColor(R.color.bule_color);
						}
						rowColors.add(new Integer(z));
					}
					adapter.notifyDataSetChanged();
			
				}
				
				
			
		}
		}

		// The account reply must pass Packet2.checkResponse; the position query is sent before the
		// success test, so positions load even when the account reply reports an error.
		if ((request == accountRequest) && (Packet2.checkResponse(packet, this))) {
			TradeResult result = TradeResult.parse(packet.payload);
			requestPositions();
			if (!result.isSuccess()) {
				// Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER.
				Toast toast = Toast.makeText(this, result.getField("21009"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			// Uses the first row whose 1415 is "1", or row 0 when none is; its 1078 and 1079
			// values fill the two money texts, with null shown as empty.
			int availableLen = 0;
			int accountLen = result.getRowCount();
			if (accountLen > 0) {
				for (int i = 0; i < accountLen; i++) {
					String isDefault = result.getRowField(i, "1415");
					if (isDefault != null && isDefault.equals("1")) {
						availableLen = i;
						break;
					}
				}
				String usabaleStr = result.getRowField(availableLen, "1078");
				String canStr = result.getRowField(availableLen, "1079");
				canUsedMoneyText.setText(usabaleStr == null ? "" : usabaleStr);
				canGetMoneyText.setText(canStr == null ? "" : canStr);
			}
		}
	}
	// Groups rows by the key column and orders the groups by the summed value column, largest first
	private Vector<String[]> groupRows(Vector<String[]> rows,int index,int resultsOfIndex){
		// Expects at least one row, as it is only called after a reply whose totalCount is above
		// zero.
		if(rows == null){	
			return null;
		}
		
		// The returned Vector is this call's sortedRows; a later call makes a new one, so earlier
		// results are not changed.
		sortedRows = new Vector<String[]>();
		uniqueKeys=new String[rows.size()];
		sumByKey = new HashMap();
		    

        keyIndex=0;
        uniqueKeys[keyIndex]=rows.get(0)[index];

		// Records a new key whenever a row's key differs from the next row's; keyIndex ends as the
		// key count minus one.
		for(int i=0;i<rows.size();i++){
			
			if (i < rows.size()-1){
			
				 if(!rows.get(i)[index].equals(rows.get(i+1)[index]) ){
				   keyIndex++;
				   uniqueKeys[keyIndex] = rows.get(i+1)[index];
			     
			    }
			}
			
		}
			
		
		// Sums the value column over all rows of each key; e.g. keys A, A, B with values 10, 20,
		// 50 give A = 30 and B = 50, and a non-numeric value throws NumberFormatException.
		for (int i=0;i<keyIndex+1;i++){
			sum=0.0;
			for (int j=0;j<rows.size();j++){
				if(uniqueKeys[i].equals(rows.get(j)[index])){
				sum+=Double.parseDouble(rows.get(j)[resultsOfIndex]);
				}
				
			}
			sumByKey.put(uniqueKeys[i], sum);
		}

        sortedEntries = new ArrayList(sumByKey.entrySet());

		// Equal sums keep the order in which the HashMap returned its entries, since the sort is
		// stable.
		Collections.sort(sortedEntries, new Comparator() {
            public int compare(Object o1, Object o2) {
            	return ((Double) ((Map.Entry) (o2)).getValue()).compareTo((Double) ((Map.Entry) (o1)).getValue());
            }
        });
		// Appends every row of each key in turn, keeping the rows' order within a key, so the
		// example above yields B, A, A.
		for (int ll=0;ll<sortedEntries.size();ll++){
			for (int mm=0;mm<rows.size();mm++){
				if(sortedEntries.get(ll).getKey().equals(rows.get(mm)[index])){
					sortedRows.add(rows.get(mm));

				}else{
					if (mm == rows.size()-1){
						break;
					}
					
				}
			}
			
		}
		
		return sortedRows;
		
	}
	//分字段标记
	public Vector<String[]> filterUnflagged(Vector<String[]> rows){
		// Keeps code rows whose 6116 column is anything but "1", including "-" from a failed read;
		// each call builds a new Vector.
		String jj;
		unflaggedRows=new Vector<String[]>();
        for (int i=0; i<rows.size(); i++) {

        	jj = rows.get(i)[flagIndex];
            if(!(jj.equals("1"))){
            	unflaggedRows.add(rows.get(i));
            }
        }
        return unflaggedRows;
        
	}
	
	//分字段标记
	public Vector<String[]> filterFlagged(Vector<String[]> rows){
		// The complement of filterUnflagged: only rows whose 6116 column is exactly "1".
		String jj;
		flaggedRows=new Vector<String[]>();
        for (int i=0; i<rows.size(); i++) {

        	jj = rows.get(i)[flagIndex];
            if((jj.equals("1"))){
            	flaggedRows.add(rows.get(i));              	
            	
            }

        }
        return flaggedRows;
        
	}
	/**
	 * A header view tagged 0 closes the screen; every click returns false.
	 */
	@Override
	public final boolean onHeaderClick(View v) {
		if ((Integer)v.getTag() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Sets the header flags, this activity as click listener and the title text.
	 */
	@Override
	public final void configureHeader(Context context, com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.clickListener = this;
		config.title = "分级基金";
		
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}
    /**
     * Shared by a row's table and its four action buttons; getView rewrites position on each bind,
     * so a recycled row acts on the row it now shows, reading codeRows at that position and the
     * expanded row's accountType and accountFlag.
     */
    public final class RowClickListener implements View.OnClickListener {
		int position;

		public final void onClick(View v) {
			int clickId = v.getId();
			Bundle bundle = new Bundle();
			int codePos = 0;
			int menuPos=0;
			// codePos is the 1090 column (3) and menuPos the 1019 column (0).
			for (int i=0;i<codeFields.length;i++){
				if (codeFields[i].equals("1090")) {
					codePos = i;
				}
				if (codeFields[i].equals("1019")) {
					menuPos = i;
				}
			}
			
			// Tapping the row expands its menu, or collapses it when it is already the expanded
			// row.
			if (clickId == R.id.tl_fund){
				if (selectedPosition != position) {
					selectedPosition = position;
				}else{
					selectedPosition = -1;
				}		
			}else if (clickId == R.id.layout1) {
				// Type "2" with flag "1" opens the shengou screen with the row's code; type "3"
				// with flag "1", or flag "2" or "3", opens TradeCommonStock as type 0; other
				// combinations do nothing.
				if(accountType.equals("2")&&accountFlag.equals("1")){
					bundle.putString("scode", codeRows.get(position)[codePos]);
					bundle.putString("tag","shengou");
					startActivity(StructuredFundShengouOrShuhui.class, bundle);
				}else{
					if((accountType.equals("3")&&accountFlag.equals("1"))||accountFlag.equals("2")||accountFlag.equals("3")){
						bundle.putString("scode", codeRows.get(position)[codePos]);
						bundle.putInt("type", 0);
						bundle.putBoolean("typefund", typeFund);
						startActivity(TradeCommonStock.class, bundle);
					}
				}

			} else if (clickId == R.id.layout2) {
				// Same split as the first action, opening shuhui or TradeCommonStock type 1, which
				// also receives the row's 1019 value as saccount.
				if(accountType.equals("2")&&accountFlag.equals("1")){
					bundle.putString("scode", codeRows.get(position)[codePos]);
					bundle.putString("tag","shuhui");
					startActivity(StructuredFundShengouOrShuhui.class, bundle);
				}else{
					if((accountType.equals("3")&&accountFlag.equals("1"))||accountFlag.equals("2")||accountFlag.equals("3")){
						bundle.putString("scode", codeRows.get(position)[codePos]);
						bundle.putString("saccount", codeRows.get(position)[menuPos]);
						bundle.putInt("type", 1);
						bundle.putBoolean("typefund", typeFund);
						startActivity(TradeCommonStock.class, bundle);
					}
				}
			
			}else if (clickId == R.id.layout3) {
				// Flag "1" rows of type 2 or 3 open split with both lists, while flag "2" or "3"
				// rows open merge with only the unflagged list; both pass the row's 6111 value as
				// scodeMother.
				if((accountType.equals("2")&&accountFlag.equals("1"))||(accountType.equals("3")&&accountFlag.equals("1"))){
					Vector<String[]> fundMother=new Vector<String[]>();
					fundMother=filterFlagged(codeRows);
					Collections.sort(fundMother,codeComparator);
					bundle.putSerializable("fundmother",fundMother);
				
					Vector<String[]> fundSon=new Vector<String[]>();
					fundSon=filterUnflagged(codeRows);
					Collections.sort(fundSon,codeComparator);
					bundle.putSerializable("fundson",fundSon);
					
					loadColumnIndices();
					bundle.putInt("codePos", codeIndex);
					bundle.putInt("codeNamePos", codeNameIndex);
					bundle.putInt("accountTypePos", accountTypeIndex);
					bundle.putInt("motherCodePos",motherCodeIndex);
					bundle.putInt("motherNamePos", motherNameIndex);
					bundle.putInt("havePos", haveIndex);
					bundle.putInt("accountCodePos",accountCodeIndex);
					bundle.putString("scodeMother", codeRows.get(position)[motherCodeIndex]);
					bundle.putString("tag", "chaifen");
					startActivity(StructuredFundSplitOrMerge.class, bundle);
				}else{
					if((accountFlag.equals("2")||accountFlag.equals("3"))){
						Vector<String[]> fundSon=new Vector<String[]>();
						fundSon=filterUnflagged(codeRows);
						Collections.sort(fundSon,codeComparator);
						bundle.putSerializable("fundson",fundSon);
						
						loadColumnIndices();
						bundle.putInt("codePos", codeIndex);
						bundle.putInt("codeNamePos", codeNameIndex);
						bundle.putInt("accountTypePos", accountTypeIndex);
						bundle.putInt("motherCodePos",motherCodeIndex);
						bundle.putInt("motherNamePos", motherNameIndex);
						bundle.putInt("havePos", haveIndex);
						bundle.putInt("accountCodePos",accountCodeIndex);
						bundle.putString("scodeMother", codeRows.get(position)[motherCodeIndex]);
						bundle.putString("tag", "hebing");
						startActivity(StructuredFundSplitOrMerge.class, bundle);
					}
				}
				
			}else if (clickId == R.id.layout4) {
				 // Replaces the recent stock list with this fund alone and opens its chart; type
				 // "3" prefixes the code with "SH", e.g. "SH123456", type "2" with "SZ", and any
				 // other type leaves the code empty.
				 AppState.getInstance().recentStocks.clear();
				 loadColumnIndices();
				String name = codeRows.get(position)[codeNameIndex];
				
				     String code="" ;
				    if (accountType.equals("3")){
				    	code = "SH" + codeRows.get(position)[codeIndex];
				    }else if (accountType.equals("2")){
				    	code = "SZ" + codeRows.get(position)[codeIndex];
				    }
					StockVo stock = new StockVo(name, code, 1, false);
					AppState.getInstance().addStock(stock);
					AppState.getInstance().chartPeriod = 0;
					bundle.putParcelable("stock_vo", stock);
					startActivity(StockChartScreen.class, bundle);	
			}
			// Redraws so the menu follows selectedPosition; an expanded last row is scrolled into
			// view, and a tap on the last row that leaves nothing expanded posts a root layout
			// redraw 10 ms later.
			adapter.notifyDataSetChanged();
			if ((selectedPosition != -1) && (selectedPosition == displayRows.size() - 1)) {
				listView.setSelection(selectedPosition);
			}
			if ((selectedPosition == -1) && (position == displayRows.size() - 1)) {
				refreshHandler.sendEmptyMessageDelayed(0, 10L);
			}
		}
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it uses that
	 * thread's looper; every message just invalidates rootLayout.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			rootLayout.invalidate();
		}
	};

	/**
	 * Renders displayRows; getView also reads rowColors and codeRows at the same position, so all
	 * three must hold the same number of rows whenever the list redraws.
	 */
	final class FundListAdapter extends BaseAdapter {

		/**
		 * Sets the outer context and inflater fields that getView uses.
		 */
		public FundListAdapter(Context context2) {
			context = context2;
			inflater = LayoutInflater.from(context);
		}

		public final int getCount() {
			return displayRows.size();
		}

		public final Object getItem(int position) {
			return displayRows.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * View-holder pattern: a new row view stores its holder as the default tag and its
		 * RowClickListener under the menu layout's id, and a recycled view gets both back from
		 * those tags.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			RowViewHolder viewHolder = null;
			RowClickListener listener = null;
			if (convertView == null) {
				viewHolder = new RowViewHolder();
				view = inflater.inflate(R.layout.fund_structure_cc_item, null);
				viewHolder.tableLayout = ((TableLayout) view.findViewById(R.id.tl_fund));
				viewHolder.tv1 = ((TextView) view.findViewById(R.id.tv_1));
				viewHolder.tv2 = ((TextView) view.findViewById(R.id.tv_2));
				viewHolder.tv3 = ((TextView) view.findViewById(R.id.tv_3));
				viewHolder.tv4 = ((TextView) view.findViewById(R.id.tv_4));
				viewHolder.tv5 = ((TextView) view.findViewById(R.id.tv_5));
				viewHolder.tv6 = ((TextView) view.findViewById(R.id.tv_6));
				viewHolder.tv7 = ((TextView) view.findViewById(R.id.tv_7));
				viewHolder.tv8 = ((TextView) view.findViewById(R.id.tv_8));
				viewHolder.menuLayout = ((LinearLayout) view.findViewById(R.id.ll_festmenufund));
				viewHolder.layout1 = ((LinearLayout) view.findViewById(R.id.layout1));
				viewHolder.text1 = ((TextView) view.findViewById(R.id.text1));
				viewHolder.image1 = ((ImageView) view.findViewById(R.id.image1));
				viewHolder.layout2 = ((LinearLayout) view.findViewById(R.id.layout2));
				viewHolder.text2 = ((TextView) view.findViewById(R.id.text2));
				viewHolder.image2 = ((ImageView) view.findViewById(R.id.image2));
				viewHolder.layout3 = ((LinearLayout) view.findViewById(R.id.layout3));
				viewHolder.text3 = ((TextView) view.findViewById(R.id.text3));
				viewHolder.image3 = ((ImageView) view.findViewById(R.id.image3));
				viewHolder.layout4 = ((LinearLayout) view.findViewById(R.id.layout4));
				viewHolder.text4 = ((TextView) view.findViewById(R.id.text4));
				viewHolder.image4 = ((ImageView) view.findViewById(R.id.image4));
				listener = new RowClickListener();

				viewHolder.tableLayout.setOnClickListener(listener);
				viewHolder.layout1.setOnClickListener(listener);
				viewHolder.layout2.setOnClickListener(listener);
				viewHolder.layout3.setOnClickListener(listener);
				viewHolder.layout4.setOnClickListener(listener);

				view.setTag(viewHolder);
				view.setTag(viewHolder.menuLayout.getId(), listener);
			} else {
				view = convertView;
				viewHolder = (RowViewHolder) view.getTag();
				listener = (RowClickListener) view.getTag(viewHolder.menuLayout.getId());
			}
			// Rebinding position here is what makes a recycled listener act on this row.
			listener.position = position;
			// Shows displayRows columns 0 to 7, all in the row's sign color.
			viewHolder.tv1.setText(displayRows.get(position)[0]);
			viewHolder.tv2.setText(displayRows.get(position)[1]);
			viewHolder.tv3.setText(displayRows.get(position)[2]);
			viewHolder.tv4.setText(displayRows.get(position)[3]);

			viewHolder.tv5.setText(displayRows.get(position)[4]);
			viewHolder.tv6.setText(displayRows.get(position)[5]);
			viewHolder.tv7.setText(displayRows.get(position)[6]);
			viewHolder.tv8.setText(displayRows.get(position)[7]);
			viewHolder.tv1.setTextColor(rowColors.get(position));
			viewHolder.tv2.setTextColor(rowColors.get(position));
			viewHolder.tv3.setTextColor(rowColors.get(position));
			viewHolder.tv4.setTextColor(rowColors.get(position));
			viewHolder.tv5.setTextColor(rowColors.get(position));
			viewHolder.tv6.setTextColor(rowColors.get(position));
			viewHolder.tv7.setTextColor(rowColors.get(position));
			viewHolder.tv8.setTextColor(rowColors.get(position));

			// Only the expanded row shows its menu, and binding it sets accountType and
			// accountFlag from codeRows fields 1021 and 6116 at the same position.
			if ((selectedPosition != -1) && (selectedPosition == position)) {
				// Made visible first because a recycled view may still have it hidden from the
				// type "2", flag "1" case below.
				viewHolder.layout4.setVisibility(View.VISIBLE);
				for (int i=0;i<codeFields.length;i++){
					if (codeFields[i].equals("1021")){
						accountType=codeRows.get(position)[i];
					}
					if (codeFields[i].equals("6116")){
						accountFlag=codeRows.get(position)[i];
					}

				}				
				
				
				// Type "2" with flag "1" hides the fourth action and uses the gou, shu and chai
				// icons; type "3" with flag "1" uses buy, sell, split and quote; flag "2" or "3"
				// swaps split for merge.
				if(accountType.equals("2")&&accountFlag.equals("1")){
				
					viewHolder.layout4.setVisibility(8);
					viewHolder.text1.setText("申购");
					viewHolder.image1.setBackgroundResource(R.drawable.fund_gou);
					viewHolder.text2.setText("赎回");
	
					viewHolder.image2.setBackgroundResource(R.drawable.fund_shu);
					viewHolder.text3.setText("分拆");
	
					viewHolder.image3.setBackgroundResource(R.drawable.fund_chai);				
					}else if (accountType.equals("3")&&accountFlag.equals("1")){
						viewHolder.text1.setText("买入");
						viewHolder.image1.setBackgroundResource(R.drawable.wt_buy);
						viewHolder.text2.setText("卖出");
		
						viewHolder.image2.setBackgroundResource(R.drawable.wt_sell);
						viewHolder.text3.setText("分拆");
		
						viewHolder.image3.setBackgroundResource(R.drawable.fund_chai);
						viewHolder.text4.setText("行情");
						viewHolder.image4.setBackgroundResource(R.drawable.wt_hq);
						
				}else if(accountFlag.equals("2")||accountFlag.equals("3")){
					viewHolder.text1.setText("买入");
					viewHolder.image1.setBackgroundResource(R.drawable.wt_buy);
					viewHolder.text2.setText("卖出");
	
					viewHolder.image2.setBackgroundResource(R.drawable.wt_sell);
					viewHolder.text3.setText("合并");
	
					viewHolder.image3.setBackgroundResource(R.drawable.fund_he);
					viewHolder.text4.setText("行情");
					viewHolder.image4.setBackgroundResource(R.drawable.wt_hq);
					
				}
				
				viewHolder.menuLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.menuLayout.setVisibility(View.GONE);
			}
			return view;
		}

		final class RowViewHolder {
			TableLayout tableLayout;
			TextView tv1;
			TextView tv2;
			TextView tv3;
			TextView tv4;
			TextView tv5;
			TextView tv6;
			TextView tv7;
			TextView tv8;
			LinearLayout menuLayout;
			LinearLayout layout1;
			TextView text1;
			ImageView image1;
			LinearLayout layout2;
			TextView text2;
			ImageView image2;
			LinearLayout layout3;
			TextView text3;
			ImageView image3;
			LinearLayout layout4;
			TextView text4;
			ImageView image4;
		}
	}

	/**
	 * Handle of the latest account query, compared by identity in handleResponse.
	 */
	private TradeRequest2 accountRequest = null;

	/**
	 * On a look change, also refreshes the header's own look.
	 */
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
	
}
