/*
 * Shows the stock holdings of one offline capital account, either created locally or synchronised
 * from a logged-in trading account, with summary totals and a table of positions. parseIntent
 * decides which kind it is; init and onNewIntent then load the stocks from OfflineCapitalStore,
 * fill the header and summary, and request quotes. Quote responses update the quotes on the shared
 * stocks list, after which updateSummary recomputes the totals and refreshTable redraws the rows
 * through the drawCell callback. For synchronised accounts, requestHolding sends a query whose
 * response triggers a holding request; the holding rows replace the stored stocks and
 * onSynchronDone reloads everything. The stocks list, isLocal, entrustName/entrustFullName,
 * totalAmount and the database handle are shared by all these steps.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for the header buttons and the "add stock" text, as the table's
 * custom cell painter, and as its row-tap listener. Request sending, listener registration,
 * handleResponse and lookFace are inherited.
 */
public class EntrustDetailActivity extends BaseActivity implements View.OnClickListener,
																   TableLayoutGroup.OnDrawContentCellCallBack,
																   TableLayoutGroup.TableClickListener {
    /**
     * Menu labels for synchronised accounts. Positions 0 to 3 match the cases of the non-local
     * switch in the popup's onItemClick, so reordering them changes which action each label runs.
     */
    public static String[]
    	  syncMenuItems = {"同步持仓股", "取消同步当前账户", "常见问题", "再添加一个账户"};
	/**
	 * Display name of the account. For a synchronised account it holds only the part before the
	 * underscore of entrustFullName.
	 */
	String entrustName;
	private String entrustAccount;
	String[] parts;
	/**
	 * synchronName and synchronAccount are split from entrustFullName when the "sync" menu item is
	 * tapped, and compared with the logged-in trading account.
	 */
	String synchronName;
	/**
	 * synchronNameField and synchronAccountField are copied from tradeAccount text5/text3 in
	 * handleResponse and joined with "_" to form the key of the stored account and its stock rows.
	 */
	private String synchronNameField;
	String synchronAccount;
	private String synchronAccountField;
	/**
	 * handleResponse tells the query and holding responses apart by comparing the handle with
	 * these two fields, so each must hold the request that was actually sent.
	 */
	private TradeRequest2 queryRequest;
	private TradeRequest2 holdingRequest;
	/**
	 * Taken from one row of the query response and reused by the holding response when it saves
	 * extra account data.
	 */
	private String entrustCode, entrustDate;
	private String entrustPrice;
	
	FieldHolder tradeAccount;
	/**
	 * One quote request reused across requestQuotes calls: later calls only swap its packets. It
	 * is null when there are no codes to quote.
	 */
	private PacketRequest autoRequest;
	/**
	 * Scratch values for the holding row being stored; each loop pass in handleResponse overwrites
	 * them.
	 */
	private String stockName;
	private String stockCode;
	private String costPrice;
	private String quantity;
	private String latestPriceText;
	private String marketCode;
	private String sellableQuantity;
	private String accountId;	
    private String frozenQuantity;
	private OfflineStock currentStock;
	
    private LayoutInflater inflater;
    
	TableLayoutGroup stockTable;
    PopupWindow menuPopup;
    /**
     * In-memory positions of the account. The table shows them in list order, so a tapped row
     * index doubles as an index into this list. reloadStocks replaces the list object, while other
     * paths clear and refill it, and updateSummary sorts it in place.
     */
    ArrayList<OfflineStock> stocks;
    AlertDialog menuDialog;	
    private MenuAdapter menuAdapter;
	ArrayList<OfflineEntrust> accountList;
	AlertDialog deleteDialog;
	String entrustFullName;
	/**
	 * Available funds as text, taken from the account record by refreshHeader. updateSummary
	 * parses it as a double and treats an empty value as "0".
	 */
	private String totalAmount;
	private OfflineEntrust currentEntrust;
	/**
	 * stockCount is the row count of the query response and entrustCount that of the holding
	 * response. onSynchronDone redraws the summary at once only when entrustCount is zero.
	 */
	private int stockCount, entrustCount;
    /**
     * Taken from the "isRequest" extra. Together with a logged-in session it starts a holding sync
     * as soon as init runs.
     */
    private boolean fromRequest;
    private boolean isEditable;
    private TextView addStockText; 
    /**
     * Colours and pixel sizes loaded once in init. The padding fields also serve as text sizes in
     * drawCell, so changing one alters both spacing and font size.
     */
    private int nameColor;
    private int marketValueColor;
    private int upColor;
    private int downColor;
    private int availableColor;
    private float smallPadding;
    private float textPadding;
    private float mediumPadding;
    private float leftPadding;
    private float rowHeight;
	/**
	 * Orders stocks for updateSummary. A stock whose marketValue is empty or "--" goes before the
	 * other stock. The left one is checked first, so two such stocks give -1. Otherwise the order
	 * is descending by marketValue: lhs 100 and rhs 300 give 300 - 100 = 200, which is positive,
	 * so lhs sorts after rhs.
	 */
	public Comparator<OfflineStock>
		 profitRateComparator = new Comparator<OfflineStock>() {
        @Override
        public int compare(OfflineStock lhs, OfflineStock rhs) {
        	if (TextUtils.isEmpty(lhs.marketValue) || lhs.marketValue.equals("--"))
        		return -1;
        	if (TextUtils.isEmpty(rhs.marketValue) || rhs.marketValue.equals("--"))
        		return 1;
        	Double dcmp = (Double) (Double.valueOf(rhs.marketValue) - Double.valueOf(lhs.marketValue));
            return dcmp.intValue();
        }
    };
    private LinearLayout bottomLayout, bottomAddLayout;
    private LinearLayout bottomSynchronLayout;
    private RelativeLayout header;
    private View menuLeft;
    private View menuRight;
    private TextView titleView;
    private TextView profitValue;
    private TextView marketValue;
    private TextView totalProfit;
    private TextView dailyProfit;
    private TextView availableFunds;
    private ImageView emptyImage;
    private ImageView questionIcon;
    private RelativeLayout todayProfitLayout;
    private LinearLayout profitDetailLayout;
	private AppDatabase db;
    /**
     * Kept between computeDeviation calls and passed back into
     * OfflineCapitalManager.computeDeviation as the previous value. For local accounts it is reset
     * to 0.
     */
    private Double deviation = 0.0;
    private String zoneName;
    /**
     * Column titles given to the table in init. The holding response later replaces this array and
     * fileds with the dictionary rows, falling back to a single empty string each.
     */
    private String[] headers = {"名称/市值", "盈亏/收益率", "当日盈亏", "持仓/可用", "成本/现价"};
    /**
     * All five columns are painted by drawCell rather than by the table's default text drawing.
     */
    private boolean[] columnDrawables = new boolean[] { true, true, true, true, true };
	private String[] fileds = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021"};
	boolean[] columnVisible = new boolean[] { true, true, false, true, true };
    /**
     * Menu labels for local accounts. Positions 0 to 2 match the local switch in onItemClick.
     */
    public final String[] popupItemsLocal = {"编辑当前账户", "再添加一个账户", "常见问题"};
	/**
	 * Starts true and is set true again by the sync menu item. The query response sends the
	 * holding request only while it is true and then clears it, so each query leads to at most one
	 * holding request.
	 */
	boolean firstLoad=true;
    /**
     * True when entrustName has no underscore. It chooses the store lookup (by key or by full
     * name), the menu, the bottom bar and what a row tap does.
     */
    boolean isLocal = false;
    boolean editMode = false;
	/**
	 * Scroll applied to show the row menu for the last row. The menu's dismiss listener scrolls
	 * back by the same amount and resets it to zero.
	 */
	int scrollOffset =0;
    
    /**
     * Set after a quote response. onSynchronDone clears it, and nothing before its check sets it
     * again, so its updateSummary call there depends only on entrustCount.
     */
    private boolean responseReceived = false;
    private ImageView synchronIcon;
    private TextView synchronText;
	private TextView timeLabel;
	private TextView timeValue;
	/**
	 * Index of the last tapped row. The row menu listener and openStockDetail read it later, and
	 * rowMenu is built once and reused.
	 */
	int selectedRow;
	PopupWindow rowMenu;
	
	/**
	 * Needs an "entrustName" extra, because contains() is called on it. For example,
	 * "BrokerA_12345" gives entrustName "BrokerA", entrustAccount "12345", entrustFullName
	 * "BrokerA_12345" and isLocal false, which overrides any "entrustAccount" extra. A name with
	 * no underscore only sets isLocal true and leaves entrustFullName as it was.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		entrustName = intent.getStringExtra("entrustName");
		entrustAccount = intent.getStringExtra("entrustAccount");
		totalAmount = intent.getStringExtra("entrustAmount");

		if (entrustName.contains("_")) {
			entrustFullName = entrustName;
			String[] parts = entrustFullName.split("_");
			entrustName = parts[0];
			entrustAccount = parts[1];
			isLocal = false;
			editMode = false;
		} else {
			isLocal = true;			
		}

		// getBoolean gives false when "isRequest" is absent, so a missing extra never starts a
		// sync.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			fromRequest = bundle.getBoolean("isRequest");
		}
	}

	/**
	 * Reuses this activity for another account. refreshHeader must run before updateSummary
	 * because it sets totalAmount, which updateSummary parses. resetSummary zeroes the figures
	 * first so that nothing from the previous account remains while quotes are pending.
	 */
	@Override
	protected void onNewIntent(Intent intent) {		

		setIntent(intent);
		parseIntent();
		reloadStocks();
		refreshHeader();
		resetSummary();
		updateSummary();
		requestQuotes();
		super.onNewIntent(intent);
	}

	/**
	 * Builds the screen once: it reads the intent and loads the account and its stocks, binds the
	 * views and configures the table. It may start a sync, then runs the same refresh sequence as
	 * onNewIntent.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_entrust_detail);
		inflater = LayoutInflater.from(this);
		parseIntent();
		db = AppDatabase.getInstance();
		zoneName = db.getString("offline_capital_my_show_quanshang");
		Vector<OfflineStock> offlineStocks;
		// A local account is looked up by its plain name, a synchronised one by its full
		// "name_account" string. The stock rows use the matching key.
		if (isLocal) {
			currentEntrust = CapitalEntrustHelper.findEntrustById(entrustName);
			offlineStocks = OfflineCapitalStore.findByKey(entrustName);
		} else {
			currentEntrust = CapitalEntrustHelper.findEntrust(entrustFullName);
			offlineStocks = OfflineCapitalStore.findByName(entrustFullName);
		}
		if (stocks == null)
			stocks = new ArrayList<OfflineStock>();
		else
			stocks.clear();
		stocks.addAll(offlineStocks);
		db.releaseResources();
		// isEditable is set only for synchronised accounts, from an entrustState of "1".
		if (!isLocal && currentEntrust != null) {
			isEditable = "1".equals(currentEntrust.entrustState);
		}	
		header = (RelativeLayout) findViewById(R.id.header);
		menuLeft = findViewById(R.id.head_menu_left);
		menuRight = findViewById(R.id.head_menu_right);
	    titleView = (TextView) findViewById(R.id.activity_title);
	    profitValue = (TextView) findViewById(R.id.dryk_value);
	    marketValue = (TextView) findViewById(R.id.tv_zzc);
	    totalProfit = (TextView) findViewById(R.id.tv_zsz);
	    dailyProfit = (TextView) findViewById(R.id.tv_zfdyk);
	    availableFunds = (TextView) findViewById(R.id.tv_kyye);
	    stockTable = (TableLayoutGroup) findViewById(R.id.tlg_stock);
	    emptyImage = (ImageView) findViewById(R.id.img_nothing);
	    questionIcon = (ImageView) findViewById(R.id.question_dryk_iv);
	    todayProfitLayout = (RelativeLayout) findViewById(R.id.rl_today_profit);
	    profitDetailLayout = (LinearLayout) findViewById(R.id.ll_profit_detail);
	    addStockText = (TextView)findViewById(R.id.tv_add_stock);
	    bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
	    bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
		bottomSynchronLayout = (LinearLayout) findViewById(R.id.ll_botton_synchron);		
		synchronIcon = (ImageView) findViewById(R.id.iv_synchron);		
	    synchronText = (TextView) findViewById(R.id.tv_synchron);
	    timeLabel = (TextView) findViewById(R.id.time_tv);	    
	    timeValue = (TextView) findViewById(R.id.time_value);
	    
	    nameColor = getResources().getColor(R.color.profit_stock_name_text);
	    marketValueColor = getResources().getColor(R.color.profit_stock_shizhi_text);
	    upColor=getResources().getColor(R.color.profit_stock_zhang_text);
	    downColor=getResources().getColor(R.color.profit_stock_die_text);
	    availableColor=getResources().getColor(R.color.profit_stock_keyong_text);
	    // dipToPx converts density-independent sizes into pixels for this screen: 15 and 12 become
	    // the two text sizes, 8 the gap between lines, 20 the right inset and 65 the row height
	    // that drawCell centres against.
	    smallPadding=Functions.dipToPx(this, 8);
	    textPadding=Functions.dipToPx(this, 12);
	    mediumPadding=Functions.dipToPx(this, 15);
	    leftPadding=Functions.dipToPx(this, 20);
	    rowHeight=Functions.dipToPx(this, 65);	
	    questionIcon.setOnClickListener(this);
	    menuLeft.setOnClickListener(this);
	    menuRight.setOnClickListener(this);
		// Only local accounts get the bottom bar with "add stock"; synchronised holdings come from
		// the trading account.
		if (isLocal) {
			bottomLayout.setVisibility(View.VISIBLE);
			addStockText.setOnClickListener(this);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

		stockTable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		stockTable.setHeaderColumn(headers);
		stockTable.setColumnAlign(Paint.Align.CENTER);
		stockTable.setFirstColumnHeadAlign(Paint.Align.CENTER);
		stockTable.setPullDownLoading(false);
		stockTable.setContinuousLoading(false);
		stockTable.setHeaderHeight(Functions.dipToPx(this, 35));
		stockTable.setHeaderFontSize(Functions.dipToPx(this, 12));
		// The content row height is the same 65dp as rowHeight. drawCell centres its text against
		// rowHeight, so the two must change together.
		stockTable.setContentRowHeight(Functions.dipToPx(this, 65));
		stockTable.setColumnDrawable(columnDrawables);
		stockTable.setOnDrawContentCellCallBack(this);
		stockTable.setDrawHeaderSeparateLine(false);
		stockTable.setDrawContentFirstColumn(true);		
		stockTable.setLeftPadding((int) leftPadding);
		stockTable.setOnTableLayoutClickListener(this);
		stockTable.setDrawRightArrow(true);
		stockTable.resetPosition();
		
        // A logged-in launch with "isRequest" starts the sync chain: requestHolding, then the
        // query response, then the holding request, and finally onSynchronDone.
        if (TradeSession.isLoggedIn() && fromRequest) {
            requestHolding();        
        }        
		// For synchronised accounts, the first visit stores entrustName under the "...quanshang"
		// key and sets the "_is_set" flag to "1". Later visits only read the stored name. Each
		// database access is followed by releaseResources.
		if (!isLocal) {
			db = AppDatabase.getInstance();
			String isSet = db.getString("offline_capital_my_show_quanshang_is_set");
			if (entrustName == null || isSet != null && isSet.equals("1")) {
				zoneName = db.getString("offline_capital_my_show_quanshang");
				db.releaseResources();
			} else {
				db.saveString("offline_capital_my_show_quanshang", entrustName);
				db.releaseResources();
				db.saveString("offline_capital_my_show_quanshang_is_set", "1");
				db.releaseResources();
				zoneName = entrustName;
			}			
		}
		// Sets the manager's static needRefresh flag, then refreshes. reloadStocks replaces the
		// list filled earlier in init with a fresh one from the store.
		OfflineCapitalManager.getInstance();
		OfflineCapitalManager.needRefresh = true;
		reloadStocks();
		refreshHeader();
		resetSummary();
		updateSummary();
		requestQuotes();
	}

	
	/**
	 * Table colours and the row highlight are applied again on every resume, not only once in
	 * init.
	 */
	@Override
    protected void onResume() {
        super.onResume();
		stockTable.setHeaderBackgroundColor(getResources().getColor(R.color.profit_stock_list_header_bg));
		stockTable.setHeaderTextColor(getResources().getColor(R.color.profit_stock_list_header_text));
		stockTable.setRowHighLightBackgroudDrawable(new ColorDrawable(0xF2F2F));
		stockTable.setRowHighLightId(R.color.profit_stock_list_header_bg);
		stockTable.setBackgroundColor(0xF2F2F2);
		stockTable.setListDivideDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Puts the summary into a zero state before real figures arrive. It shows the empty image or
	 * the table depending on the stock count, and gives both panels the colour updateSummary uses
	 * when the day's change is not positive.
	 */
	private void resetSummary() {
		if (stocks.size() <= 0) {
    		emptyImage.setVisibility(View.VISIBLE);
    		stockTable.setVisibility(View.GONE);
    	} else {
    		stockTable.setVisibility(View.VISIBLE);
    		emptyImage.setVisibility(View.GONE);
    	}
		marketValue.setText("0.00");
		totalProfit.setText("0.00");
		dailyProfit.setText("0.00");
		availableFunds.setText("0.00");
		profitValue.setText("0.00");
		todayProfitLayout.setBackgroundColor(getResources().getColor(R.color.profit_die_bg));
		profitDetailLayout.setBackgroundColor(getResources().getColor(R.color.profit_die_bg));
		
	}
	
	/**
	 * Creates a new list object on each call, so any other reference to the old list stops seeing
	 * updates. It loads by key for local accounts and by full name otherwise, then logs the
	 * result.
	 */
	private void reloadStocks() {
		stocks = new ArrayList<OfflineStock>();
		Vector<OfflineStock> offlineStocks;
		if (isLocal) {			
			offlineStocks = OfflineCapitalStore.findByKey(entrustName);			
		} else {
			offlineStocks = OfflineCapitalStore.findByName(entrustFullName);			
		}
		stocks.addAll(offlineStocks);
		CapitalEntrustHelper.logEntrustList(stocks, "mOfflineCapitalStocks");
	}
	
	/**
	 * Called by the table for each cell. Column 1 is drawn left-aligned from rect.left +
	 * mediumPadding; every other column is right-aligned at rect.right - leftPadding. Unknown
	 * column numbers keep the 10px default sizes and black text.
	 */
	@Override
    public final void drawCell(Canvas canvas, Paint paint, Rect rect, String data,int columnIndex) {
		float x = rect.right - leftPadding;
		Paint.Align align = Paint.Align.RIGHT;
		// A cell without "#" or without exactly three parts is not painted at all, not even its
		// background. Because String.split drops trailing empty strings, "abc#1#" yields two parts
		// and is skipped.
		if (!data.contains("#")) {
            return;
        }
        // cell text is "<first line>#<column number>#<second line>"
        String[] texts = data.split("#");
        if (texts.length != 3) {
            return;
        }
        float tsize1=10;
        float tsize2=10;
        int color1 = Color.BLACK;
        int color2 = Color.BLACK;
        // Columns 2 and 3 colour each line by its sign through colorOf. Column 4 draws both lines
        // in availableColor at the larger size. Columns 1 and 5 use the name and market value
        // colours.
        switch (texts[1]) {
            case "1":
                color1 = nameColor;
                color2 = marketValueColor;
                tsize1=mediumPadding;
                tsize2=textPadding;
                x = rect.left + mediumPadding;
                align = Paint.Align.LEFT;
                break;
            case "2":
                color1 = colorOf(texts[0]);
                color2 = colorOf(texts[2]);
                tsize1=mediumPadding;
                tsize2=textPadding;
                break;
            case "3":
                color1 = colorOf(texts[0]);
                color2 = colorOf(texts[2]);
                tsize1=mediumPadding;
                tsize2=textPadding;
                break;
            case "4":
                color1 = availableColor;
                color2 = availableColor;
                tsize1=mediumPadding;
                tsize2=mediumPadding;
                break;
            case "5":
                color1 = nameColor;
                color2 = marketValueColor;
                tsize1=mediumPadding;
                tsize2=textPadding;
                break;
        }
		// Fills the cell white but stops one pixel above the bottom edge, leaving that pixel row
		// unpainted.
		paint.setColor(Color.WHITE);//表格背景
		canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom - 1, paint);
		// Centres the two lines vertically. For example, if the sizes are 130px row height, 30 and
		// 24 text and a 16 gap, top = rect.top + (130 - 30 - 24 - 16) / 2 = rect.top + 30, and the
		// second line starts 30 + 16 = 46px below the first.
		float top = rect.top+ (rowHeight - tsize1 - tsize2- smallPadding)/2;
		float y1 = (int)top;
        float y2 = y1 + tsize1 + smallPadding;
        paint.setColor(color1);
        paint.setTextSize(tsize1);
        // Only names in column 1 are shortened, to their first four characters plus "...", and
        // only when they are wider than the cell.
        if(paint.measureText(texts[0]) > rect.width() && "1".equals(texts[1]) ){
			texts[0] = texts[0].substring(0, 4) + "...";
        }
        drawText(texts[0], (int) x, (int) y1, align, canvas, paint);
        paint.setColor(color2);
        paint.setTextSize(tsize2);
		drawText(texts[2], (int) x, (int) y2, align, canvas, paint);
    }

    /**
     * Chooses a colour from the sign of a number as text. A "+" prefix gives upColor and a "-"
     * prefix gives downColor. Otherwise the text is parsed, ignoring anything from the first "%":
     * "3.5%" gives 3.5 and upColor. Empty, "--", zero or unparsable text keeps marketValueColor.
     */
    private int colorOf(String s) {	
		int color = marketValueColor;
		if (!TextUtils.isEmpty(s) && !s.equals("--")) {
			if (s.startsWith("+")) {
				color = upColor;
			} else if (s.startsWith("-")) {
				color = downColor;
			} else {
    		float f = 0;
		    try {
				if(s.contains("%")){
					f = Float.parseFloat(s.split("%")[0]);
				}else{
					f = Float.parseFloat(s);
				}				
		    } catch (NumberFormatException e) {
		        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		    }
            if(f > 0){
                color = upColor;
            } else if (f < 0) {
            	color = downColor;
            }
			}
        }
        return color;
    }

    /**
     * null is shown as "--" and the literal text "null" as nothing. Subtracting the negative font
     * ascent turns y into the top of the text instead of its baseline.
     */
    private static void drawText(String text, int x, int y, Paint.Align align, Canvas canvas, Paint paint) {
        paint.setTextAlign(align);
        if (text == null) {
            text = "--";
        }
        if (text.equals("null")) {
            text = "";
        }
        canvas.drawText(text, x, (float) y - paint.getFontMetrics().ascent, paint);
    }

	/**
	 * The back button clears the includeSuspended filter flag before finishing. "Add stock" opens
	 * the stock editor with request 1000, which onActivityResult answers by reloading the stocks.
	 * The question icon builds a new help dialog on each tap.
	 */
	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
        		ProfitFilterBuilder.getInstance().setIncludeSuspended(false);
        		finish();
        } else if (id == R.id.tv_add_stock) {
        	Intent intent = new Intent(this, AddEditStockActivity.class);
            intent.putExtra("entrustName", entrustName);
            startActivityForResult(intent, 1000);
        } else if (id == R.id.head_menu_right) {
                // The popup is built on the first tap only and reused afterwards, so lookFace is
                // read when it is first built.
                if (menuPopup == null) {
                    View content;
                    if(lookFace == LookFace.WHITE){
                    	content = LayoutInflater.from(this).inflate(R.layout.offline_capital_popup_white_style,null);                	
                    }else{
                    	content = LayoutInflater.from(this).inflate(R.layout.offline_capital_popup, null);                	
                    }
                    GridView popupGrid = (GridView) content.findViewById(R.id.kline_popup);
                    LinearLayout popupPeriod = (LinearLayout) content.findViewById(R.id.kline_pop_period);
                    menuAdapter = new MenuAdapter();					
                    popupPeriod.requestLayout();
                    // A single-column grid whose items come from MenuAdapter, which picks the
                    // local or synchronised labels.
                    int number = 1;
                    popupGrid.setNumColumns(number);
                    popupGrid.setAdapter(menuAdapter);
                    popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> parent, View view,
                                                      int position, long id) {
                            // The popup is dismissed first, then the position is handled by the
                            // switch for the current account kind.
                            menuPopup.dismiss();
                           if (isLocal) {
                        	   switch (position) {
								// Opens the account editor with request 1002. onActivityResult
								// then checks whether the account still exists.
								case 0:
									Intent intent = new Intent(EntrustDetailActivity.this, 
											AddEditEntrustActivity.class);
									ProfitFilterBuilder.getInstance().setIncludeDelisted(false).
											setShowProfitOnly(true);
									intent.putExtra("entrustName", entrustName);
									startActivityForResult(intent, 1002);
									break;
								// Goes to the trading login to add another account, setting filter
								// flags and selectedFilter to this account's name. CLEAR_TOP plus
								// finish leaves this screen off the stack.
								case 1:
									Intent loginIntent = new Intent(EntrustDetailActivity.this, 
											TradeLogin.class);
									ProfitFilterBuilder.getInstance().setIncludeSuspended(true).
											setIncludeDelisted(true).setShowPercent(false);
									ProfitFilterBuilder.selectedFilter = entrustName;
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(loginIntent);					
									finish();
									break;
								// Opens the help page in BrowserActivity, passing the address and
								// the title through the "nexturl" and "names" extras.
								case 2:
					            	Intent helpIntent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("nexturl", "https://help.example/wap/style/other/qa/problemQa.html");
									bundle.putString("names", "常见问题");
									helpIntent.putExtras(bundle);
									helpIntent.setClass(EntrustDetailActivity.this, BrowserActivity.class);
									startActivity(helpIntent);	
									break;
								case 3:
									if(editMode){										
										popupItemsLocal[3]="进入编辑模式";
										editMode = false;										
									} else {									
										popupItemsLocal[3]="退出编辑模式";
										editMode = true;										
									}
									break;
								default:
									break;
							}	
						} else {
                           		switch (position) {
								// In this branch entrustFullName always contains an underscore,
								// since parseIntent sets isLocal false only then. If the logged-in
								// trading account matches both the name (text5) and the account
								// (text3), it resets firstLoad and syncs in place. Otherwise it
								// clears the session, marks the login as coming from a sync and
								// opens MainScreen so the user can log in.
								case 0:
									Functions.statisticsCount("", 20118);
									tradeAccount = AccountLoginManager.getInstance().currentRequest;
									if(entrustFullName.contains("_")){
										parts = entrustFullName.split("_");
										synchronName = parts[0];
										synchronAccount = parts[1];
									}
									if (TradeSession.isLoggedIn() && tradeAccount != null 
											&& synchronName.equals(tradeAccount.text5)
											&& synchronAccount.equals(tradeAccount.text3)) {
										firstLoad = true;
										requestHolding();														
									} else {
									  	Intent intentToHome = new Intent();
										ProfitFilterBuilder.getInstance().setIncludeSuspended(true).
												setSortField(entrustName).setIncludeDelisted(false).
												setShowPercent(false);
										ProfitFilterBuilder.selectedFilter = entrustFullName;
										TradeSession.isFromSynchronous = true;
										TradeSession.fromSynchronousName = synchronName;
										TradeSession.clearSession();
										Bundle bundle = new Bundle();
										bundle.putInt("TAB_ID", 805306368);
										bundle.putInt("fragment_index", 0);
										intentToHome.setClass(getApplicationContext(), MainScreen.class);
										intentToHome.putExtras(bundle);
										intentToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intentToHome);
									}
									break;
								// Confirms cancelling the sync. Delete overwrites the account
								// record with a new OfflineEntrust whose second argument is "0",
								// where the sync path writes "1". It then opens
								// EntrustListActivity if more than one account record remains, or
								// CapitalInitActivity otherwise, and finishes.
								case 1:
									View dialogView = LayoutInflater.from(EntrustDetailActivity.this).inflate(
											R.layout.offline_capital_delete_dialog, null);
									TextView text = (TextView) dialogView.findViewById(R.id.text);
									if (isLocal) {
										text.setText("你的数据会被删除，是否确定要删除该资产？");
									} else {
										text.setText("确定取消该同步数据？");
									}
									Button cancel = (Button) dialogView.findViewById(R.id.cancel);
									Button delete = (Button) dialogView.findViewById(R.id.delete);
									View.OnClickListener listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int id = v.getId();
											if (id == R.id.cancel) {
												deleteDialog.cancel();
											} else if (id == R.id.delete) {
												deleteDialog.cancel();
												if (isLocal) {
													OfflineCapitalStore.removeByName(entrustName);	
												} else {
													OfflineCapitalManager.getInstance();
													String lastUpdate = OfflineCapitalManager.getCurrentTime();
													String name = entrustFullName.split("_")[1];
													OfflineEntrust entrust = new OfflineEntrust(entrustFullName, "0", 
															lastUpdate, name, "0", "0", "0");
													CapitalEntrustHelper.updateEntrust(entrust);
												}
												accountList = 
														CapitalEntrustHelper.loadAllEntrusts();
												Intent intent = new Intent();
												if (accountList.size() > 1) {
													intent.setClass(EntrustDetailActivity.this, EntrustListActivity.class);
												} else {
													intent.setClass(EntrustDetailActivity.this, CapitalInitActivity.class);
												}
												startActivity(intent);
												finish();
											}											
										}
									};
									cancel.setOnClickListener(listener);
									delete.setOnClickListener(listener);
									AlertDialog.Builder mBuilder = new AlertDialog.Builder(
											new ContextThemeWrapper(EntrustDetailActivity.this,
													R.style.Theme_dialog_Transparent));
									mBuilder.setView(dialogView);
									deleteDialog = mBuilder.create();
									deleteDialog.show();
									break;
								// Same help page as the local menu.
								case 2:
									Intent helpIntent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("nexturl", "https://help.example/wap/style/other/qa/problemQa.html");
									bundle.putString("names", "常见问题");
									helpIntent.putExtras(bundle);
									helpIntent.setClass(EntrustDetailActivity.this, BrowserActivity.class);
									startActivity(helpIntent);	
									break;
								// Same as the local "add account" item, except that selectedFilter
								// receives the full "name_account" string.
								case 3:
									Intent loginIntent = new Intent(EntrustDetailActivity.this, 
											TradeLogin.class);
									ProfitFilterBuilder.getInstance().setIncludeSuspended(true).
											setIncludeDelisted(true).setShowPercent(false);
									ProfitFilterBuilder.selectedFilter = entrustFullName;
									loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(loginIntent);	
									finish();
									break;									
								default:
									break;
								}   							
	                   	  }
                        }
                    });
                    // The width is a third of the screen times 1.3, with integer division first:
                    // 1080 gives 360 × 1.3 = 468. Outside-touchable and focusable with a
                    // background drawable let a tap outside close it.
                    menuPopup = new PopupWindow(content);
                    menuPopup.setOutsideTouchable(true);
                    menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public final void onDismiss() {
                        }
                    });
                    menuPopup.setFocusable(true);
                    menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    menuPopup.setWidth((int) (AppConfig2.getInstance().screenWidth / 3 * 1.3));
                    menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);                    
                }
                menuPopup.showAsDropDown(v);
        } else if (id == R.id.question_dryk_iv) {
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_offline_question_dryk, null);
            Button mButtonCancel = (Button) content.findViewById(R.id.cancel);
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent));
            mBuilder.setView(content);
            menuDialog = mBuilder.create();
            menuDialog.show();
        }
    }


    
    /**
     * Builds one table row per stock in list order. Profit shows "0.00" while there is no latest
     * price. Local accounts have no sellable count, so that line shows "--". A cost such as ".5"
     * becomes "0.5". All eight colour slots use the stock's rowColor. For an empty list the image
     * is shown and the table's old data is not cleared.
     */
    private void refreshTable() {
		TableLayoutGroup.TableRow2 row;
		List<TableLayoutGroup.TableRow2> listTable = new ArrayList<TableLayoutGroup.TableRow2>();
		String name;
		String value;
		String profit;
		String profitRate;
		String amount;
		String availableAmount;
		String cost;
		String profitText;
		String profitRateText;
		String latestPrice;
		for (OfflineStock itm : stocks) {
			row = new TableLayoutGroup.TableRow2();
			name = itm.name;
			value = itm.marketValue;
			profit = itm.getLatestPriceText().equals("--") ? "0.00" : itm.getProfit();
			profitRate = itm.profitRate;
			amount = "" + itm.amount;
			availableAmount = isLocal ? "--" : "" + itm.availableAmount;
			cost = itm.cost == null ? "--" : itm.cost;
			profitText = OfflineCapitalStore.formatProfit(itm);			
			profitRateText = OfflineCapitalStore.formatProfitRate(itm);
			if (cost.startsWith(".")) {
                cost = "0" + cost;
			}
			latestPrice = itm.getLatestPriceText();
			// Each cell is "<line1>#<column>#<line2>". drawCell reads the middle part to
			// choose colours and alignment, so the column numbers here must match its switch
			// cases.
			row.values = new String[] {
					name + "#1#" + value,
					profit + "#2#" + profitRate,
					profitText + "#3#" + profitRateText,
					amount + "#4#" + availableAmount,
					cost + "#5#" + latestPrice };
			row.colors = new int[] { itm.rowColor, itm.rowColor, itm.rowColor, itm.rowColor,
					itm.rowColor, itm.rowColor, itm.rowColor, itm.rowColor };
			listTable.add(row);
		}
		if (stocks.size() == 0) {
    		emptyImage.setVisibility(View.VISIBLE);
    		stockTable.setVisibility(View.GONE);
    	} else {
    		emptyImage.setVisibility(View.GONE);
    		stockTable.setVisibility(View.VISIBLE);
    		stockTable.getDataModel().clear();
    		stockTable.refreshData(listTable, 0);
    	}
	}
	
	/**
	 * resultCode is not checked, so returning from a child screen reloads even after a cancel.
	 * Codes 1000 (add) and 1001 (edit stock) refill the list in place and redraw. Code 1002 (edit
	 * account) leaves this screen if the account is gone, skipping the quote request, and
	 * otherwise refreshes the header. All other paths then request fresh quotes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 || requestCode == 1000) {
			Vector<OfflineStock> offlineStocks;
			if (isLocal) {
				currentEntrust = CapitalEntrustHelper.findEntrustById(entrustName);
				offlineStocks = OfflineCapitalStore.findByKey(entrustName);
			} else {
				currentEntrust = CapitalEntrustHelper.findEntrust(entrustFullName);
				offlineStocks = OfflineCapitalStore.findByName(entrustFullName);
			}
			stocks.clear();
			stocks.addAll(offlineStocks);
			updateSummary();
		} else if (requestCode == 1002) {
			if (isLocal) {
				currentEntrust = CapitalEntrustHelper.findEntrustById(entrustName);
			} else {
				currentEntrust = CapitalEntrustHelper.findEntrust(entrustFullName);
			}
			if (currentEntrust == null) {
				ArrayList<OfflineEntrust> entrusts = 
						CapitalEntrustHelper.loadAllEntrusts();
				Intent intent = new Intent();
	            if (entrusts.size() == 0) {
	                intent.setClass(this, CapitalInitActivity.class);
	            } else {
	                intent.setClass(this, EntrustListActivity.class);
	            }
	            startActivity(intent);
	            finish();
	            return;
			} else {
				refreshHeader();
			}
		}
		requestQuotes();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Rows of synchronised accounts open the stock's detail directly. Rows of local accounts show
	 * a popup with an edit action and a view action. The popup is sized to the table width and one
	 * row plus 30px, and is built on the first tap.
	 */
	@Override
	public final void onRowClick(TableLayoutGroup.TableRow2 row,int position) {
		selectedRow = position;
		if (isLocal) {
			LinearLayout layout;
			if (rowMenu == null) {
				rowMenu = new PopupWindow(this);					
				layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.entrust_detail_popup_layout, null);
				rowMenu.setContentView(layout);
				rowMenu.setBackgroundDrawable(new BitmapDrawable());
			    rowMenu.setWidth(stockTable.getWidth());
			    rowMenu.setHeight(stockTable.getContentHeight() + 30);
			    rowMenu.setOutsideTouchable(true);		    
			    rowMenu.setFocusable(true);
			    rowMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(scrollOffset != 0){
							stockTable.scrollContent(-1 * scrollOffset);
							scrollOffset = 0;
						}
						stockTable.invalidate();
					}
				});
			} else {
				layout = (LinearLayout) rowMenu.getContentView();
			}
			// A new listener is made on each tap, but it reads selectedRow when clicked, so it
			// always acts on the latest tapped row.
			LinearLayout buyLayout = 
					(LinearLayout) layout.findViewById(R.id.tv_festbuy);
			LinearLayout sellLayout = 
					(LinearLayout)layout.findViewById(R.id.tv_festsell);
			ImageView image = 
					(ImageView)layout.findViewById(R.id.iv_hq);
			image.setColorFilter(Color.GRAY);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.tv_festbuy) {//编辑
						// The bounds check stops a stale index from reading past the end if the
						// list shrank since the tap.
						if (selectedRow < stocks.size()) {
							OfflineStock stock = stocks.get(selectedRow);
							Intent intent = new Intent(EntrustDetailActivity.this, AddEditStockActivity.class);
							intent.putExtra("stockAmount", "" + stock.amount);
							intent.putExtra("stockCode", stock.code);
							intent.putExtra("stockCost", stock.cost);
							intent.putExtra("stockName", stock.name);
							intent.putExtra("entrustName", stock.quanshangName);
							startActivityForResult(intent, 1001);
						}
					} else if (id == R.id.tv_festsell) {
						openStockDetail();
					}
					
					if (rowMenu != null) {
						rowMenu.dismiss();
					}
				}
			};
			buyLayout.setOnClickListener(listener);
			sellLayout.setOnClickListener(listener);
			// Space left below the tapped row. For example, with a table height of 1000, header
			// 70, rows of 130 and no scroll, row 5 leaves 1000 - 70 - 780 = 150, which is enough,
			// so the popup is placed 180px above the table's bottom. Row 6 leaves 20: the content
			// scrolls by 20 - 130 = -110, the offset is recorded only for the last row, and the
			// popup is placed as if exactly one row of space remained.
			int availableHeight = stockTable.getHeight() - stockTable.getHeaderHeight() -
					stockTable.getContentHeight()* (position + 1) - stockTable.getScrllY();
			if(availableHeight < stockTable.getContentHeight()){
				if(position == stockTable.getDataModel().size() -1 ){
					scrollOffset = availableHeight - stockTable.getContentHeight();					
				}				
				stockTable.scrollContent(availableHeight - stockTable.getContentHeight());
				stockTable.invalidate();
				availableHeight = stockTable.getContentHeight();
			} 
			rowMenu.showAsDropDown(stockTable,0, -1* availableHeight - 30);
		} else {
			openStockDetail();
		}
	}
	
	/**
	 * Returns without action for an out-of-range index or an empty code. Otherwise it wraps the
	 * name and code in a StockVo, passes it under "stock_vo" and lets StockNavigator open the
	 * stock screen.
	 */
	final void openStockDetail() {
		if (selectedRow >= stocks.size()) {
			return;
		}
		Bundle mBundle = new Bundle();	    		
		OfflineStock stock = stocks.get(selectedRow);
		String mCode = stock.code;
		String mName = stock.name;
		if (TextUtils.isEmpty(mCode)) {
			return;
		}
		StockVo stockVo = new StockVo(mName, mCode, 1, false);
		mBundle.putParcelable("stock_vo", stockVo);
		StockNavigator.openStock((BaseActivity)EntrustDetailActivity.this, stockVo, mBundle);
	}


	/**
	 * Sorts the stocks, which sets the table order, and fills the five summary views. The
	 * marketValue view shows totalAmount + the sum of each stock's marketValue + a stored "zzcdev"
	 * offset for synchronised accounts. For example, 1000 in funds plus stocks worth 200 and 300
	 * gives "1500.00". totalProfit shows the same stock sum plus "zszdev". dailyProfit shows the
	 * sum of getProfit, with "+" when positive.
	 */
	private void updateSummary() {

		Collections.sort(stocks, profitRateComparator);
		if (stocks.size() <= 0) {
    		emptyImage.setVisibility(View.VISIBLE);
    		stockTable.setVisibility(View.GONE);
    	} else {
    		stockTable.setVisibility(View.VISIBLE);
    		emptyImage.setVisibility(View.GONE);
    	}

		Double zzcdev = 0.0;
		if (!isLocal) {
			String zzcdevStr = db.getString("zzcdev" + entrustName);
			db.releaseResources();		
			if (!TextUtils.isEmpty(zzcdevStr))
				zzcdev = Double.valueOf(zzcdevStr);
		}
		if (TextUtils.isEmpty(totalAmount))
			totalAmount = "0";
		
		String formatValue = formatMoney(Double.valueOf(totalAmount).doubleValue()
				+ sumProfit().doubleValue() + zzcdev.doubleValue());
		if (formatValue.equals(".00"))
			formatValue = "0.00";
		marketValue.setText(formatValue);
		
		Double zszdev = 0.0;
		if (!isLocal) {
			db = AppDatabase.getInstance();
			String zszdevStr = db.getString("zszdev" + entrustName);
			db.releaseResources();		
			if (!TextUtils.isEmpty(zszdevStr))
				zszdev = Double.valueOf(zszdevStr);
		}
        
		formatValue = formatMoney(sumProfit().doubleValue() + zszdev.doubleValue());
		if (formatValue.equals(".00"))
			formatValue = "0.00";
		totalProfit.setText(formatValue);
		
		formatValue = formatMoney(sumMarketValue());
		if (formatValue.equals(".00"))
			formatValue = "0.00";
		if(sumMarketValue().doubleValue()>0.0){
			formatValue="+"+formatValue;
		}
		dailyProfit.setText(formatValue);
		
	   	// The funds text falls back to "0.00" if totalAmount does not parse as a number.
	   	formatValue = "0.00";
		try {
			double mTotalAvailable = Double.valueOf(totalAmount);
	    	formatValue = formatMoney(mTotalAvailable);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		if (formatValue.equals(".00"))
			formatValue = "0.00";
		availableFunds.setText(formatValue);

		// A positive change colours the header and both panels with profit_zhang_bg and tints the
		// question icon white. Zero or a negative change uses profit_die_bg and clears the tint.
		Double tag = computeDeviation();

        boolean isUp = false;
        if (tag > 0) {
        	isUp = true;
        }
        int background;
        if (isUp) {
            background = getResources().getColor(R.color.profit_zhang_bg);
        } else {
            background = getResources().getColor(R.color.profit_die_bg);
        }
        todayProfitLayout.setBackgroundColor(background);
        profitDetailLayout.setBackgroundColor(background);
        if (isUp) {
        	questionIcon.setColorFilter(Color.WHITE);
        } else {
        	questionIcon.clearColorFilter();
        }
        header.setBackgroundColor(background);

		// A "+" is added unless the text already starts with "-" or is exactly "0.00". For
		// example, 12.5 gives "+12.50" and -3 gives "-3.00".
		String formatDryk = formatMoney(tag);
		if (!formatDryk.startsWith("-") && !formatDryk.equals("0.00")) {
			formatDryk = "+" + formatDryk;
		}
		if (formatDryk.equals("+.00"))
			formatDryk = "0.00";
		profitValue.setText(formatDryk);	
		
        refreshTable();
	}
	
	/**
	 * Runs after the holding rows have been written to the store. It reloads the stocks and
	 * refreshHeader picks up the new account record and funds. The summary is redrawn at once only
	 * when there were no holdings; otherwise the quote response triggered by requestQuotes redraws
	 * it with fresh prices.
	 */
	private void onSynchronDone() {
		OfflineCapitalManager.getInstance().notifySynchronized();
		Toast.makeText(this, "同步更新完毕", Toast.LENGTH_LONG).show();
		Vector<OfflineStock> offlineStocks;
		if (isLocal) {			
			offlineStocks = OfflineCapitalStore.findByKey(entrustName);			
		} else {
			offlineStocks = OfflineCapitalStore.findByName(entrustFullName);			
		}
		stocks.clear();
		stocks.addAll(offlineStocks);
		responseReceived = false;
		refreshHeader();
		if (responseReceived || entrustCount == 0) {
			updateSummary();
		}
		requestQuotes();
	}
	
	/**
	 * Local accounts are looked up by plain name, and their record must exist because its fields
	 * are read without a check. A missing synchronised record returns after setting only the
	 * title, so the time and funds keep their old text. The funds are shown raw here;
	 * updateSummary reformats them.
	 */
	private void refreshHeader() {
		titleView.setText(entrustName);
		if (isLocal) {
			timeLabel.setText("持仓股创建于");
			currentEntrust = CapitalEntrustHelper.findEntrustById(entrustName);
			totalAmount = currentEntrust.availableFunds;
		} else {
			currentEntrust = CapitalEntrustHelper.findEntrust(entrustFullName);
			if (currentEntrust == null) {
				return;
			}
			timeLabel.setText("持仓股同步于");
			totalAmount = currentEntrust.availableFunds;
			if (totalAmount == null) {
				totalAmount = "0.00";
			}
		}
		availableFunds.setText(totalAmount);
		timeValue.setText(currentEntrust.entrustTime);		
	}

	/**
	 * One callback serves all three requests. For a quote packet it reads four unsigned shorts:
	 * the request number, two values it skips, and the entry count. Each entry is read in full
	 * even if no stock has its code, so the reader stays aligned. Only the first stock with a
	 * matching code gets the new quote. updateSummary runs whenever the packet carried data.
	 */
	@Override
	public void handleResponse(RequestHandle handle, Response response) {
        if (this == null) {
            return;
        }
        if (response == null) {
            return;
        }
		if (response instanceof ResponsePacket) {
			ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
			if (body != null && body.funcId == 2955) {
				byte[] aisa = body.data;
				if (aisa != null) {
					PacketReader reader = new PacketReader(aisa);
					int requestNo = reader.readUnsignedShort();
					reader.readUnsignedShort();
					reader.readUnsignedShort();
					int dataLen = reader.readUnsignedShort();
					
					if (requestNo == 107) {
						for (int i = 0; i < dataLen; i++) {
							OfflineStock object = new OfflineStock();
							object.readFrom(reader);
							for (int j = 0; j < stocks.size(); j++) {
								OfflineStock item = stocks.get(j);
								if (item.code.equals(object.code)) {
									item.updateQuote(object);
									break;
								}
							}
						}
					}
				    reader.close();
					responseReceived = true;
				    updateSummary();
				}
			}
		}

		// Reread on every response, so the sync key follows whichever trading account is current.
		tradeAccount = AccountLoginManager.getInstance().
				currentRequest;		
		// Query response. The holding request goes out before this response's own success check,
		// so a failed query still triggers it while firstLoad is set. A failure then shows the
		// server's message and stops here.
		if (handle == queryRequest) {
			Packet2 packet2 = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(packet2, this)) {
				return;
			}
			if (firstLoad && TradeSession.isLoggedIn()) {
		            TradeResult reqInfo = 
		            		TradeSession.createRequest("11146").put("1019", "");
		            reqInfo = reqInfo.put("1036", "");
		            reqInfo = reqInfo.put("1206", "0");
		            reqInfo = reqInfo.put("1277", "0");
		            Packet2[] packet = new Packet2[]{ new Packet2(reqInfo.toBytes())};
		            holdingRequest = new TradeRequest2(packet);
		            registRequestListener(holdingRequest);
		            sendRequest(holdingRequest);
		    }
			firstLoad = false;
	        TradeResult result = 
	        		TradeResult.parse(packet2.payload);
	        if (!result.isSuccess()) {
	        	Toast toast = Toast.makeText(this, result.getHeaderValue("21009"), Toast.LENGTH_SHORT);
	        	toast.setGravity(Gravity.CENTER, 0, 0);
	        	toast.show();
	        	return;
	        }
	        // Uses the first row whose "1415" cell is "1", or row 0 if there is none. With zero
	        // rows the three values keep their earlier contents.
	        stockCount = result.getRowCount();
	        int index = 0;
	        if (stockCount > 0) {
	        	for (int i = 0; i < stockCount; i++) {
                    String bdflag = result.getCell(i, "1415");
                    if (bdflag != null && bdflag.equals("1")) {
                        index = i;
                        break;
                    }
                }
	        	entrustCode = result.getCell(index, "1078");
	        	entrustDate = result.getCell(index, "1087");
	        	entrustPrice = result.getCell(index, "1065");
	        }
	        // If tradeAccount is null, the previous field values are reused. If those were never
	        // set, Java's string concatenation gives the key "null_null".
	        if (tradeAccount != null) {
            	synchronNameField = tradeAccount.text5;
            	synchronAccountField = tradeAccount.text3;				
        	}
           	String entrustNameField = synchronNameField + "_" + synchronAccountField;
	        OfflineCapitalManager.getInstance();
	        OfflineCapitalManager.saveEntrustInfo(entrustDate, entrustCode, entrustPrice);
	        OfflineCapitalManager.getInstance();
	        String lastUpdate = OfflineCapitalManager.getCurrentTime();
	        // Stores the synchronised account record with "1" as its second argument, inserting it
	        // if the key is new and updating it otherwise. It then records the synced key and sets
	        // the offline state to 2.
	        currentEntrust = new OfflineEntrust(entrustNameField, "1", lastUpdate,
	        		synchronAccountField, entrustCode, "0", "1");
	        if (CapitalEntrustHelper.findEntrustById(entrustNameField) == null) {
	            CapitalEntrustHelper.saveEntrust(currentEntrust);
	        } else {
	            CapitalEntrustHelper.updateEntrust(currentEntrust);
	        }
	        db.saveString("hadTongbu_entrust_name", entrustNameField);
	        db.releaseResources();
	        db.saveInt("offline_capital_state", 2);
	        db.releaseResources();			
		}
		// Holding response. On success it loads the column dictionary and deletes all stored rows
		// for this account key, then inserts one row per holding. Cost falls back from "1461" to
		// "1060", and the market code from "1021" to "1004", when the first is null or empty. Cost
		// and sellable count are parsed as floats and truncated to int: a sellable count of
		// "300.0" becomes 300.
		if (handle == holdingRequest) {
			int len;
        	Packet2 packet2 = ((TradeResponse2) response).packet;
        	if (!Packet2.checkConnected(packet2, this)) {
				return;
			}
        	TradeResult result = TradeResult.parse(packet2.payload);
        	if (!result.isSuccess()) {
            	Toast toast = Toast.makeText(this, result.getHeaderValue("21009"), Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
            	return;
        	}
        	entrustCount = result.getRowCount();
            TradeSession.prepareDictionary();
            String[][] dictionary = DictionaryLoader.
            		loadDictionary("11147");
            headers = dictionary[0];
            fileds = dictionary[1];
	        if (headers == null || fileds == null) {
	            headers = new String[] {""};
	            fileds = new String[] {""};
	        }
            if(tradeAccount != null){
            	synchronNameField = tradeAccount.text5;
            	synchronAccountField = tradeAccount.text3;				
        	}     	     
            String entrustNameField = synchronNameField +"_"+synchronAccountField;
            db.deleteOfflineCapitalByQuanshang(entrustNameField);
            db.releaseResources();
	        len = result.getRowCount();
	        if (len > 0) {
	            for (int i = 0; i < len; i++) {                	
	            	stockName = result.getCell(i, "1036");
	            	stockCode = result.getCell(i, "1037");
	            	quantity = result.getCell(i, "1062") ;
	            	marketCode = result.getCell(i, "1021");
	            	sellableQuantity = result.getCell(i, "1061");
	            	latestPriceText = result.getCell(i, "1064");
	            	costPrice = result.getCell(i, "1461");
	            	if (costPrice == null || costPrice.equals("")) {
	                	costPrice = result.getCell(i, "1060");
					}
	            	if (marketCode == null || marketCode.equals("")) {
						marketCode = result.getCell(i, "1004");
					}   
	            	OfflineCapitalManager.getInstance();
	            	accountId = OfflineCapitalManager.getAccountId(stockName, marketCode);
	                frozenQuantity = result.getCell(i, "1181");
	                OfflineCapitalManager.getInstance();
	                String bonusText = OfflineCapitalManager.
	                		computeBonusText(latestPriceText, quantity, frozenQuantity, costPrice);
	                currentStock = new OfflineStock(entrustNameField, stockCode, accountId, quantity, 
	                		Float.valueOf(costPrice).intValue(), Float.valueOf(sellableQuantity).intValue(),
	                		1, latestPriceText, bonusText);
	                db.insertOfflineCapital(currentStock); 
	                db.saveInt("offline_capital_state", 2);
	            }
	            db.releaseResources();
	            // When the account name contains one fixed broker string, a total from the whole
	            // result and extra data are saved alongside the account info.
	            if (synchronNameField.contains("示例券商")) {
	            	OfflineCapitalManager.getInstance();
					Double paiimi = OfflineCapitalManager.computeTotal(result);
					OfflineCapitalManager.getInstance();
					OfflineCapitalManager.saveEntrustInfo(entrustDate, 
							entrustCode, String.valueOf(paiimi));
					OfflineCapitalManager.getInstance();
					OfflineCapitalManager.saveExtraData(String.valueOf(entrustPrice), result);
				}
	        }
	        // Called even when there were no rows, so an empty holding list clears the display.
	        onSynchronDone();
		}
	}

    /**
     * Quotes every stock code in one packet, whose first short, 107, is the request number
     * handleResponse checks for. The listener is registered only when the request is first
     * created, and later calls replace its packets. It is handed to the inherited setAutoRequest
     * and sent at once. With no codes, null is handed over instead.
     */
    private void requestQuotes() {
        final Vector<String> codes = OfflineCapitalStore.extractCodes(stocks);

        if (codes.size() > 0) {
            PacketWriter[] requests = new PacketWriter[1];
            requests[0] = new PacketWriter(2955);
            requests[0].writeShort(107);
            requests[0].writeShort(0x8081);
            requests[0].writeStringVector(codes);
            requests[0].label = "2955-107-离线持仓-" + codes;
			if (autoRequest == null) {
				autoRequest = new PacketRequest(requests);
                autoRequest.label = "2955--离线持仓--自动包 NioRequest";
                registRequestListener(autoRequest);
			} else {
				autoRequest.setPackets(requests);
			}
        	setAutoRequest(autoRequest);
			sendRequest(autoRequest);
        } else {
            autoRequest = null;
        	setAutoRequest(autoRequest);
        }
    }

    /**
     * Does nothing without a trading login. Each call creates a new request and stores it in
     * queryRequest, so only the latest one is recognised in handleResponse.
     */
    public final void requestHolding() {
        if (!TradeSession.isLoggedIn()) return;
        final TradeResult query = TradeSession.createRequest("11104");
        final TradeResult reqInfo = query.put("1028", "").put("1234", "1");
        final Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(reqInfo.toBytes());
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest);
    }
    
	/**
	 * Count and labels are chosen by isLocal on every call, so both always come from the same
	 * array. Row views are reused when given, and the text gets one of two fixed colours depending
	 * on lookFace.
	 */
	final class MenuAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
			if (isLocal) {
				return popupItemsLocal.length;
			} else {
				return syncMenuItems.length;
			}
        }

        @Override
        public final Object getItem(int position) {
			if (isLocal) {
				return popupItemsLocal[position];
			} else {
				return syncMenuItems[position];
			}
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextView text;
            if (convertView == null) {
                convertView = LayoutInflater.from(EntrustDetailActivity.this).inflate(R.layout.offline_capilal_pop_item, null);
            }
            view = convertView;
            text = (TextView) view.findViewById(R.id.item_tv);
            if (isLocal) {
				text.setText(popupItemsLocal[position]);
			} else {
				text.setText(syncMenuItems[position]);
			}
            if (lookFace == LookFace.WHITE) {
				text.setTextColor(0xFF222222);
			} else {
				text.setTextColor(0xFFADADAD);
			}
            return view;
        }
    }

	/**
	 * Adds each stock's marketValue text parsed as a double, giving 0.0 for an empty list.
	 * updateSummary uses it for both the asset figure and the totalProfit figure.
	 */
	private Double sumProfit() {
		Double summary = 0.0;
		for (OfflineStock stock : stocks) {
			summary += Double.valueOf(stock.marketValue);
		}
		return summary;
	}
	
	/**
	 * Adds each stock's getProfit value parsed as a double. updateSummary shows the result in the
	 * dailyProfit view.
	 */
	private Double sumMarketValue() {
		Double summary = 0.0;
		for (OfflineStock stock : stocks) {
			summary += Double.valueOf(stock.getProfit());
		}
		return summary;
	}

	
	/**
	 * For each stock whose latest price differs from its close, it formats the difference to the
	 * stock's decimal count, parses it back and multiplies by the amount. For example, 10.25 -
	 * 10.00 with 2 decimals gives "0.25", times 300 = 75. Synchronised accounts add the manager's
	 * deviation, which receives the previous value.
	 */
	private Double computeDeviation() {
		Double summary = 0.0;
		for (OfflineStock stock : stocks) {
			if ((stock.latestPrice - stock.closePrice) != 0) {
				String value = PriceFormatter.format(stock.latestPrice - stock.closePrice, 
						stock.decimalCount);
				summary += Double.valueOf(value)* stock.amount;
			}
		}
		if (isLocal) {
			deviation = 0.0;
		} else {
			OfflineCapitalManager.getInstance();
			deviation = OfflineCapitalManager.computeDeviation(entrustName, stocks, deviation);
		}
		return summary + deviation;
	}

    /**
     * DecimalFormat "0.00" gives two decimals, at least one integer digit and no grouping,
     * rounding half-even: 1234.5 gives "1234.50" and 0.125 gives "0.12".
     */
    private static String formatMoney(Double money) {
    	String fm = "0.00";
    	DecimalFormat df = new DecimalFormat(fm);
    	return String.valueOf(df.format(money).toString());
    }

	/**
	 * These three callbacks are required by TableClickListener and do nothing here; row taps are
	 * handled in onRowClick.
	 */
	@Override
	public final void onTableRowSelected(TableLayoutGroup.TableRow2 row) {
		
	}

	@Override
	public final void onCellClick(TableLayoutGroup.TableRow2 row, int clickCol) {
	}

	@Override
	public final void onTableRowsChanged(int totalRows) {
	}
}
