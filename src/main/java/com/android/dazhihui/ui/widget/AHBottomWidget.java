/*
 * Shows quotes for two fixed indexes side by side in a bottom bar, plus a panel that opens above
 * the bar with a minute chart and price details for the tapped index. Quotes come from a 2955
 * request, set as the request adapter's auto request with a 4000 ms period. Each quote response
 * updates the shared indexList, both bar adapters and the panel text. Opening the panel sets
 * selectedIndex, clears the chart state and starts refreshRunnable, which sends 2942 minute
 * requests at once and then every 5000 ms while the chart is not full. handleResponse merges each
 * minute patch into klineData and its parallel arrays, fills gaps, computes the price range and
 * pushes the results into the price and volume views; closing the panel stops the minute loop.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AH溢价指数底部行情组件
 * 现价的格式:  3160.95
 *           +0.23  +0.01%
 */
public class AHBottomWidget extends RelativeLayout implements View.OnClickListener, ResponseListener, IRequestAdapterListener{
	private static final String[] indexNames = {"恒生AH溢价指数", "恒生中国A+H指数"};
	/**
	 * Codes sent in every request. Their order fixes the order of indexList, which both adapters,
	 * selectedIndex and latestPrices index into.
	 */
	private static final String[] indexCodes = {"HSAHP", "AHXAH"};
	
	private Context context;
	/**
	 * 0 or 1, set by which bar item was tapped. It picks the code for minute requests, the quote
	 * shown in the panel and the stock opened from the panel.
	 */
	private int selectedIndex = 0; 
	
	private View maskView;
	private RelativeLayout dropLayout, headerLayout;
	private ImageView arrowDown;
	private View topDivider, bottomDivider, centerDivider;
	private LinearLayout infoLayout, priceInfoLayout;
	private TextView priceText, changeText, highText, lowText, openText, prevCloseText;
	
	/**
	 * quoteRequest is kept so that handleResponse can accept only the latest quote request,
	 * matched by identity. minuteRequest is rebuilt on each refresh tick.
	 */
	private PacketRequest quoteRequest, minuteRequest;
	
	private LinearLayout bottomLayout;
	private ViewFlow leftFlow, rightFlow;
	private ImageView leftArrow, rightArrow;
	private Animation showAnim, hideAnim;
	
	/**
	 * Same codes as indexCodes, held as the Vector that the 2955 writer takes.
	 */
	private Vector<String> codeList = new Vector<String>();
	/**
	 * Seeded in initView with one entry per code in indexCodes order and never shrunk, so
	 * positions 0 and 1 exist before any response arrives.
	 */
	private List<IndexQuote> indexList = new ArrayList<IndexQuote>();
	
	private IndexAdapter leftAdapter = new IndexAdapter(0);
	private IndexAdapter rightAdapter = new IndexAdapter(1);
	
	/**
	 * totalPoints is the chart length (241 by default), recomputed from paged minute replies.
	 * dataCount is the count from the last minute reply and is written into the next request.
	 * dataOffset is how many rows of klineData hold data, and insertIndex is where the last patch
	 * was copied.
	 */
	private int totalPoints = 241, dataCount, dataOffset, insertIndex;
	/**
	 * One row per minute point, filled by reference from each patch. Column 0 is the time, column
	 * 1 feeds dataPrices, column 2 feeds dataAverage, column 3 is also copied into closePrices and
	 * column 4 exists only for kline type 1. Rows past the filled ones stay null.
	 */
	private int[][] klineData;
	private int[] dataTimes;
	private int[] tradeData;
	private int[] dataPrices, dataAverage;
	private int[] dataCj;
	/**
	 * Filled on each quote response with every record's previous close, in response order. The
	 * minute branch reads entry selectedIndex as closePrice.
	 */
	private int[] latestPrices;
	/**
	 * Per-point values from column 3 of each patch. They are kept apart from klineData so
	 * consecutive differences can still be taken after fillGaps overwrites column 3.
	 */
	private int[] closePrices;
	/**
	 * decLen is the decimal count of the last quote record decoded. closePrice is -1 after
	 * resetState until a minute reply sets it. maxValue and minValue start at the int extremes so
	 * that the first comparison replaces them.
	 */
	private int decLen, closePrice, maxValue = Integer.MIN_VALUE, minValue = Integer.MAX_VALUE;
	private int triangleMargin;
	private int stockNameColor, defaultColor;
	
	/**
	 * True only while the panel is open. refreshRunnable and the refresh listener leave minute
	 * data alone while it is false.
	 */
	private boolean autoRefresh;
	private Handler handler = new Handler();
	private NetworkManager.RefreshListener refreshListener;
	private LookFace colorTheme = LookFace.BLACK;
	
	private RelativeLayout controlContainer;
	private MinuteTradeVolumeView volumeView;
	private MinutePriceViewNew priceView;
	
	/**
	 * Sends one 2942 request for the selected code. The code is stored in the request's data so
	 * that handleResponse can drop replies for an index that is no longer selected.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public final void run() {
			if (autoRefresh) {
				PacketWriter[] pWriters = new PacketWriter[] {new PacketWriter(2942)};
				pWriters[0].writeString(indexCodes[selectedIndex]);
				// dataCount from the last minute reply; after resetState it is 0, so the first
				// request after opening the panel sends 0.
				pWriters[0].writeShort(dataCount);
	            
				pWriters[0].label = "AH-跑马灯-IndexBottomWidget-" + indexCodes[selectedIndex];
	            
				minuteRequest = new PacketRequest(pWriters);
				minuteRequest.setMode(PacketRequest.SendMode.FULL);
				minuteRequest.setListener(requestAdapter);
				minuteRequest.data = indexCodes[selectedIndex];
				sendRequest(minuteRequest);
				// Reschedules only while fewer than totalPoints points have been reported. For
				// example, with 241 points the loop continues at dataCount 120 and stops at 241,
				// until a tap or the refresh listener posts it again. Removing callbacks first
				// keeps only one copy pending.
				if(  dataCount < totalPoints){
					handler.removeCallbacks(refreshRunnable);
					handler.postDelayed(this, 5000);
				}
			}
		}
	};

	public AHBottomWidget(Context context) {
		super(context);
		initView(context);
	}

	public AHBottomWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
	public AHBottomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Builds the whole view tree in code. Child order matters, because RelativeLayout draws later
	 * children on top: the full-size mask is added first, then the panel, then the bar. resetState
	 * at the end needs priceView and volumeView, which are set partway through.
	 */
	private void initView(Context context) {
		this.context = context;
		triangleMargin = context.getResources().getDimensionPixelSize(R.dimen.dip5);
		
		// 类型名称
		stockNameColor = context.getResources().getColor(R.color.theme_black_stock_name);
		defaultColor = 0xFF1D2026;
		
		// Seeding here means the adapters, refreshPanel and onClick find entries 0 and 1 even
		// before any quote arrives.
		codeList.clear();
		for (int i = 0; i < indexCodes.length; i++) {
			codeList.add(indexCodes[i]);
			findOrAddIndex(indexCodes[i]);
		}
        
		showAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.menu_bottom_in);
		hideAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.menu_bottom_out);
        
		// Transparent and full size. It is shown together with the panel, so a tap anywhere
		// outside the panel reaches onClick and closes it.
		maskView = new View(context);
		maskView.setBackgroundColor(Color.TRANSPARENT);
		maskView.setVisibility(View.GONE);
		maskView.setOnClickListener(this);
		LayoutParams maskParams = new LayoutParams(-1, -1);
		addView(maskView, maskParams);
		
		dropLayout = new RelativeLayout(context);
		// RelativeLayout rules such as BELOW and ABOVE refer to siblings by id; hashCode gives
		// each view an id without a resource.
		dropLayout.setId(dropLayout.hashCode());
		dropLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_black_main_screen_tab_bg));
		dropLayout.setVisibility(View.GONE);
		
		topDivider = new View(context);
		topDivider.setId(topDivider.hashCode());
		topDivider.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_divider));
		
		LayoutParams topDividerParams = new LayoutParams(-1, 1);
		topDividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dropLayout.addView(topDivider, topDividerParams);
		
		headerLayout = new RelativeLayout(context);
		headerLayout.setId(headerLayout.hashCode());
		headerLayout.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams headerParams = new LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.dip35));
		headerParams.addRule(RelativeLayout.BELOW, topDivider.getId());
		dropLayout.addView(headerLayout, headerParams);
		
		arrowDown = new ImageView(context);
		arrowDown.setImageResource(R.drawable.theme_black_dp_arrow_down);
		arrowDown.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowDown.setId(arrowDown.hashCode());
		arrowDown.setOnClickListener(this);
		LayoutParams arrowParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dip60), -1);
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerLayout.addView(arrowDown, arrowParams);
		
		// 添加标题栏底部的分隔线
		bottomDivider = new View(context);
		bottomDivider.setId(bottomDivider.hashCode());
		bottomDivider.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_divider));
		LayoutParams bottomDividerParams = new LayoutParams(-1, 1);
		bottomDividerParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
		dropLayout.addView(bottomDivider, bottomDividerParams);
		
		// 信息栏
		infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.setOnClickListener(this);
		LayoutParams infoParams = new LayoutParams(-1, -1);
		infoParams.addRule(RelativeLayout.BELOW, bottomDivider.getId());
		dropLayout.addView(infoLayout, infoParams);
		
		// The chart container gets weight 2 against the price column's 1, so it takes two thirds
		// of the row width. Its margins leave the right side open.
		controlContainer=new RelativeLayout(context);
		// 控制条
		LinearLayout.LayoutParams controlParams=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		controlParams.weight=2;
		MinuteControlView minuteControlView=new MinuteControlView(getContext());
		RelativeLayout.LayoutParams minuteControlParams=new RelativeLayout.LayoutParams(-1,-1);
		int startend=getResources().getDimensionPixelOffset(R.dimen.dip5);
		minuteControlParams.setMargins(startend,startend, 0, startend);
		controlContainer.addView(minuteControlView, minuteControlParams);
		// The two chart views come from the control view here. resetState and handleResponse use
		// these fields, so they must be set before resetState runs below.
		this.priceView = minuteControlView.priceView;
		this.volumeView = minuteControlView.dealsView;
		infoLayout.addView(controlContainer,controlParams);
		
		// 价格栏
		priceInfoLayout = new LinearLayout(context);
		priceInfoLayout.setOrientation(LinearLayout.VERTICAL);
		priceInfoLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.dip5), 0, 0, 0);
		LinearLayout.LayoutParams priceInfoParams=new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		priceInfoParams.weight=1;
		infoLayout.addView(priceInfoLayout, priceInfoParams);
		
		// Six text rows share the column height by weight: the price row has 1.5 and each other
		// row has 1, so the price row gets 1.5/6.5 of the height.
		priceText = new TextView(context);
		priceText.setTextSize(22);
		priceText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams priceTextParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		priceTextParams.weight=1.5f;
		priceInfoLayout.addView(priceText, priceTextParams);
		
		changeText = new TextView(context);
		changeText.setTextSize(13);
		changeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams changeTextParams=new LinearLayout.LayoutParams(-1, 0);
		changeTextParams.weight=1;
		priceInfoLayout.addView(changeText, changeTextParams);
		
		highText = new TextView(context);
		highText.setTextSize(14);
		highText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams highTextParams=new LinearLayout.LayoutParams(-1, 0);
		highTextParams.weight=1;
		priceInfoLayout.addView(highText, highTextParams);
		
		lowText = new TextView(context);
		lowText.setTextSize(14);
		lowText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lowTextParams=new LinearLayout.LayoutParams(-1, 0);
		lowTextParams.weight=1;
		priceInfoLayout.addView(lowText, lowTextParams);
		
		openText = new TextView(context);
		openText.setTextSize(14);
		openText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams openTextParams=new LinearLayout.LayoutParams(-1, 0);
		openTextParams.weight=1;
		priceInfoLayout.addView(openText, openTextParams);
		
		prevCloseText = new TextView(context);
		prevCloseText.setTextSize(14);
		prevCloseText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams prevCloseTextParams=new LinearLayout.LayoutParams(-1, 0);
		prevCloseTextParams.weight=1;
		priceInfoLayout.addView(prevCloseText, prevCloseTextParams);
		
		bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setId(bottomLayout.hashCode());
		bottomLayout.setBackgroundResource(R.drawable.theme_black_bottom_widget_bg);
		
		// View flow
		leftFlow = new ViewFlow(context);
		RelativeLayout leftFlowContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams leftFlowParams = new RelativeLayout.LayoutParams(-1, -1);
		leftFlowContainer.addView(leftFlow, leftFlowParams);

		// add children here
		// left item
		leftArrow = new ImageView(getContext());
		leftArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
		RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		leftArrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		leftArrowParams.topMargin = triangleMargin;
		leftFlowContainer.addView(leftArrow, leftArrowParams);
		LinearLayout.LayoutParams leftContainerParams = new LinearLayout.LayoutParams(0, -1, 1);
		bottomLayout.addView(leftFlowContainer, leftContainerParams);
		leftFlow.setAdapter(leftAdapter);
		// Toggles the panel. On opening it selects index 0, clears the previous chart, fills the
		// text from the cached quote and starts the minute loop at once.
		leftFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dropLayout.getVisibility() == View.VISIBLE) {
					hideDropdown();
				} else {
					maskView.setVisibility(View.VISIBLE);
					dropLayout.startAnimation(showAnim);
					dropLayout.setVisibility(View.VISIBLE);
					
					leftArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_down);
					selectedIndex = 0;
					resetState();
					refreshPanel();
					
					// start refresh runnable
					autoRefresh = true;
					// Removing before posting keeps a single refreshRunnable queued, even when the
					// panel is reopened quickly.
					handler.removeCallbacks(refreshRunnable);
					handler.post(refreshRunnable);
				}
			}
		});

		int bottomDividerWidth = this.getResources().getDimensionPixelOffset(R.dimen.dip1);
		centerDivider = new View(context);
		centerDivider.setBackgroundColor(this.getResources().getColor(R.color.theme_black_stockchart_divider_left));
		// The width is half of the dip1 dimension, rounded down by integer division.
		LinearLayout.LayoutParams centerParams=new LinearLayout.LayoutParams((bottomDividerWidth/2), -1);
		bottomLayout.addView(centerDivider, centerParams);

		rightFlow = new ViewFlow(context);
		RelativeLayout rightFlowContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams rightFlowParams = new RelativeLayout.LayoutParams(-1, -1);
		rightFlowContainer.addView(rightFlow, rightFlowParams);

		// add children here
		// right item
		rightArrow = new ImageView(getContext());
		rightArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
		RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rightArrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rightArrowParams.topMargin = triangleMargin;
		rightFlowContainer.addView(rightArrow, rightArrowParams);
		LinearLayout.LayoutParams rightContainerParams = new LinearLayout.LayoutParams(0, -1, 1);
		bottomLayout.addView(rightFlowContainer, rightContainerParams);
		rightFlow.setAdapter(rightAdapter);
		// Same as the left item, for index 1 and the right arrow.
		rightFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dropLayout.getVisibility() == View.VISIBLE) {
					hideDropdown();
				} else {
					maskView.setVisibility(View.VISIBLE);
					dropLayout.startAnimation(showAnim);
					dropLayout.setVisibility(View.VISIBLE);
					
					rightArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_down);
					selectedIndex = 1;
					resetState();
					refreshPanel();
					
					// start refresh runnable
					autoRefresh = true;
					handler.removeCallbacks(refreshRunnable);
					handler.post(refreshRunnable);
				}
			}
		});
		
		// The panel is 200 dip tall and sits directly above the 56 dip bar, which is pinned to the
		// bottom.
		LayoutParams dropLayoutParams = new LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.dip200));
		dropLayoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
		this.addView(dropLayout, dropLayoutParams);
		LayoutParams bottomLayoutParams = new LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.dip56));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(bottomLayout, bottomLayoutParams);
		
		// 默认显示
		resetState();
		requestIndexList();
		
		// 注册刷新回调
        refreshListener = new NetworkManager.RefreshListener() {
			
			@Override
			public final void onRefresh() {
				requestIndexList();
				if (autoRefresh) {
					resetState();
					autoRefresh = true;
					handler.removeCallbacks(refreshRunnable);
					handler.post(refreshRunnable);
				}
			}
		};
	}
	
	/**
	 * Each call builds a new 2955 writer with the header shorts 106 and 0 and the code list, makes
	 * it the adapter's auto request and sends it once now. quoteRequest is replaced, so replies to
	 * an older request no longer match in handleResponse.
	 */
	private void requestIndexList() {
       PacketWriter pWriter = new PacketWriter(2955);
       pWriter.writeShort(106);
       pWriter.writeShort(0);
       pWriter.writeStringVector(codeList);
           
	   pWriter.label = "2955_106-跑马灯-IndexBottomWidget-" + codeList;
	   quoteRequest = new PacketRequest(pWriter, PacketRequest.SendMode.FULL);
	   registRequestListener(quoteRequest);
       setAutoRequest(quoteRequest);
	   sendRequest(quoteRequest);
	        
	   requestAdapter.setAutoRequestPeriod(4000);
	}
	
	/**
	 * Forwards the network layer's callbacks into this widget's handleResponse, netException and
	 * handleTimeout.
	 */
	protected RequestAdapter requestAdapter = new RequestAdapter() {
		
		@Override
		public final void handleResponseEx(RequestHandle request, Response response) {
			AHBottomWidget.this.handleResponse(request, response);
		}
		
		@Override
		public final void netExceptionEx(RequestHandle request, Exception e) {
			AHBottomWidget.this.netException(request, e);
		}
		
		@Override
		public final void handleTimeoutEx(RequestHandle request) {
			AHBottomWidget.this.handleTimeout(request);
		}
	};
	
	/*
	 * (non-Javadoc)
	 * @see com.android.dazhihui.ui.model.IRequestAdapterListener#registRequestListener(com.android.dazhihui.network.request.RequestHandle)
	 */
    public void registRequestListener(RequestHandle r){
    	requestAdapter.registRequestListener(r);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.android.dazhihui.ui.model.IRequestAdapterListener#sendRequest(com.android.dazhihui.network.request.RequestHandle)
	 */
    public void sendRequest(RequestHandle r){
    	requestAdapter.sendRequest(r);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.android.dazhihui.ui.model.IRequestAdapterListener#removeRequest(com.android.dazhihui.network.request.RequestHandle)
	 */
    public void removeRequest(RequestHandle r){
    	requestAdapter.removeRequest(r);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.android.dazhihui.ui.model.IRequestAdapterListener#setAutoRequest(com.android.dazhihui.network.request.RequestHandle)
	 */
    public void setAutoRequest(RequestHandle r){
    	requestAdapter.setAutoRequest(r);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.android.dazhihui.ui.model.IRequestAdapterListener#setAutoRequestPeriod(long)
	 */
    public void setAutoRequestPeriod(long period){
    	requestAdapter.setAutoRequestPeriod(period);
    }
    
    /**
     * Network errors are ignored and no state is changed.
     */
    public void netException(RequestHandle request, Exception e){
    	
    }
    
	/**
	 * Timeouts are ignored as well.
	 */
	public void handleTimeout(RequestHandle request) {
		
	}
	
	@Override
	public void handleResponse(RequestHandle request, Response response) {
		if (response == null) {
            return;
        }
        if (response instanceof ResponsePacket) {
            ResponsePacket rpkt = (ResponsePacket)response;
            ResponsePacket.ResponseBody body = rpkt.body;
            if (body == null) {
                return;
            }
            try {
            	byte[] data = body.data;
                if (data == null) {
                	return;
                }
                PacketReader pReader = new PacketReader(data);
                
                if (body.funcId == 2955) {
                	int rtype, comlen, resCount;
                	if (data != null) {
                		// Quote header: the record type and record length, both passed to decode,
                		// then one skipped short and the record count.
                		rtype = pReader.readUnsignedShort();
                		comlen = pReader.readUnsignedShort();
                		pReader.readUnsignedShort();
                		resCount = pReader.readUnsignedShort();
                		// Accepts only the current quoteRequest, matched by identity.
                		if (quoteRequest == request) {
                			// Reallocated on each quote reply. Entry i holds the previous close of
                			// the i-th record, so the minute branch relies on records arriving in
                			// codeList order.
                			latestPrices = new int[resCount];
                			// A single value object is reused; decode overwrites it for each
                			// record before its fields are copied into the matching IndexQuote.
                			Stock2955Vo vo = new Stock2955Vo();
                			for (int i = 0; i < resCount; i++) {
                				vo.decode(pReader, rtype, comlen);
                				// Matched by code, so record order does not change the bar. A code
                				// not yet known is appended as a new entry.
                				IndexQuote quote = findOrAddIndex(vo.code);
                				quote.name = vo.name;
                				quote.decimals = vo.decLen;
                				decLen = quote.decimals;
                				quote.type = vo.type;;
                				quote.prevClose = vo.zshou;
                				latestPrices[i] = quote.prevClose;
                				quote.open = vo.kp;
                				quote.current = vo.zx;
                				quote.high = vo.zg;
                				quote.low = vo.zd;
                				quote.amount = vo.cje;
                			}
                			
                			leftAdapter.notifyDataSetChanged();
                			rightAdapter.notifyDataSetChanged();
                			this.refreshPanel();
                		}
                	}
                } else if (body.funcId == 2942) {
                	// The code stored on the request when it was sent. Replies for an index that
                	// is no longer selected fail this check and are dropped, and so are replies
                	// that arrive before any quote reply has filled latestPrices.
                	String code = (String) request.getData();
                	if (code != null && code.equals(indexCodes[selectedIndex]) && latestPrices != null
                			&& selectedIndex >= 0 && selectedIndex < latestPrices.length) {
                		closePrice = latestPrices[selectedIndex];
                		
                		for (IndexQuote quote : indexList) {
                			if (quote.code.equals(code)) {
                				// Seeds the range with the quote's high and low, so
                				// getMaxAndMinValue widens from them rather than from the int
                				// extremes.
                				maxValue = quote.high;
                				minValue = quote.low;
                				break;
                			}
                		}
                		
                		byte[] bs = data;
                		boolean paged = rpkt.paged;
                		try {
                			PacketReader packetReader = new PacketReader(bs);
                			// Minute header: the kline type, two skipped bytes, the point count
                			// (kept in dataCount for the next request) and the number of points in
                			// this patch.
                			int klineType = packetReader.readByte();
                			packetReader.readByte();
                			packetReader.readByte();
                			dataCount = packetReader.readUnsignedShort();
                			int patchLength = packetReader.readUnsignedShort();
                			
                			// Paged replies list sessions, each given as a start and end time in
                			// HHMM form. Each session's minutes divided by numType give its point
                			// count. For example, 930-1130 and 1300-1500 with numType 1 give 120 +
                			// 120 = 240, so totalPoints is 241. A session crossing midnight, such
                			// as 2100-0230, takes the else branch: 60*2+30 + (2*60+60) = 330.
                			if (paged) {
                				int numType = packetReader.readByte();
                				int timeLength = packetReader.readUnsignedShort();
                				int totalCount = timeLength;
                				timeLength = 0;
                				for (int i = 0; i < totalCount; i++) {
                					// 起始时间
                					int startTime = packetReader.readUnsignedShort();
                					// 结束时间
                					int endTime = packetReader.readUnsignedShort();
                					int startH = startTime / 100;
                					int endH = endTime / 100;
                					int startM = startTime % 100;
                					int endM = endTime % 100;
                					int time = 0;
                					if (startH <= endH) {
                						// 区间在同一个小时里
                						time = (endH - startH) * 60 + (endM - startM);
                					} else {
                						// 要跨小时
                						time = 60 * endH + endM + ((23 - startH) * 60 + (60 - startM));
                					}
                					time = time / numType;
                					timeLength += time;
                				}
                				// Falls back to 240 minutes when the sessions sum to zero or less,
                				// which gives 241 points.
                				if (timeLength <= 0) {
                					timeLength = 240;
                				}
                				totalPoints = timeLength + 1;
                				// Keeps a patch from being longer than the chart.
                				if (patchLength > totalPoints) {
                					patchLength = totalPoints;
                				}
                				// Arrays are reallocated only when missing or sized for another
                				// length. After resetState klineData is null, so the first paged
                				// reply always allocates them. Without a paged reply klineData
                				// stays null, and the patch is parsed but not merged or drawn.
                				if (klineData == null || klineData.length != totalPoints) {
                					this.setDataLen(totalPoints);
                				}
                			}
                			int[][] array ;
                			if (klineType == 1) {
                				array = new int[patchLength][5];
                			} else {
                				array = new int[patchLength][4];
                			}
                			// Wire order per point is the time, the column 1 value, the column 3
                			// value, the column 2 value, and then a fifth value for kline type 1
                			// only.
                			for (int j = 0; j < array.length; j++) {
                				array[j][0] = packetReader.readIntLE();
                				array[j][1] = packetReader.readIntLE();
                				array[j][3] = packetReader.readIntLE();
                				array[j][2] = packetReader.readIntLE();
                				if (klineType == 1) {
                					array[j][4] = packetReader.readIntLE();
                				}
                				
                				try {
                					// The first patch fills closePrices from slot 0. Later patches
                					// start at dataOffset - 1, so the first new point overwrites
                					// the last stored one. For example, dataOffset 10 with a
                					// 3-point patch writes slots 9, 10 and 11. A write past the
                					// end is caught and printed, and that point is skipped.
                					if (dataOffset == 0) {
                						closePrices[j] = array[j][3];
                					} else {
                						closePrices[dataOffset - 1 + j] = array[j][3];
                					}
                				} catch (Exception e) {
                					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                				}
                				
                			}
                			packetReader.close();
                			patchLength = array.length;
                			if (klineData != null) {
                				//如果新数据不为空,添加到klinedata的时候很有可能重复，需要处理
                				if (patchLength > 0) {
                					// A later patch is placed at the row whose time matches its
                					// first time, searching back from the last stored row; with no
                					// match it is appended at dataOffset. For example, with
                					// dataOffset 10 and row 9 matching, insertIndex is 9, and a
                					// 3-point patch leaves dataOffset at 12.
                					if (dataOffset != 0) {
                						int index = array[0][0];
                						insertIndex = dataOffset;
                						for (int j = dataOffset - 1; j >= 0; j--) {
                							if (this.klineData[j][0] != index) {
                								continue;
                							}
                							insertIndex = j;
                							break;
                						}
                						// Copies row references, so klineData shares its rows with
                						// the patch and fillGaps edits them in place.
                						System.arraycopy(array, 0, klineData, insertIndex, patchLength);
                						fillGaps();
                						dataOffset = insertIndex + patchLength;
                					} else {
                						System.arraycopy(array, 0, klineData, 0, patchLength);
                						dataOffset = patchLength;
                						fillGaps();
                					}
                				}
                				
                				// Projects the merged rows into the flat arrays the views read.
                				// tradeData takes column 3 for the first point and the step in
                				// closePrices everywhere else; for example, values 100, 103 and
                				// 101 give 100, 3 and -2.
                				for (int j = 0; j < dataOffset; j++) {
                					dataTimes[j] = klineData[j][0];
                					dataAverage[j] = klineData[j][2];
                					dataPrices[j] = klineData[j][1];
                					if (j == 0) {
                						tradeData[j] = klineData[j][3];
                					} else {
                						tradeData[j] = closePrices[j] - closePrices[j - 1];
                					}
                					if (klineType == 1) {
                						dataCj[j] = klineData[j][4];
                					}
                				}
                				// The range must be set before the views get their data.
                				// postInvalidate queues the redraw on the UI thread, so this also
                				// works when it runs off that thread.
                				this.getMaxAndMinValue();
                				priceView.setdecLen(decLen);
                				priceView.setDataAverage(this.dataAverage);
                				priceView.setData(dataPrices);
                				priceView.setDataTimes(this.dataTimes);
                				priceView.setTradeData(this.tradeData);
                				priceView.setDataCj(this.dataCj);
                				
                				priceView.setDetailstag(klineType);
                				priceView.setLength(this.dataOffset);
                				
                				volumeView.setData(this.dataPrices);
                				volumeView.setTradeData(this.tradeData);
                				volumeView.setLength(this.dataOffset);
                				
                				priceView.postInvalidate();
                				volumeView.postInvalidate();
                			}
                		} catch (Exception e) {
                			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                		}
                	}
                }
                pReader.close();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
	}
	
	/**
	 * Scans the price and average columns of the stored rows, then widens the result with the
	 * quote's high and low. It takes the larger distance from closePrice as amp, so the range
	 * becomes symmetric about closePrice.
	 */
	private void getMaxAndMinValue(){
		if(this.klineData == null){
			return;
    	}
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < dataOffset; i++) {
        	
            if (this.klineData[i][1] > max) {
            	max = this.klineData[i][1];
            }
            if (this.klineData[i][1] < min) {
            	min = this.klineData[i][1];
            }
            if (this.klineData[i][2] > max) {
            	max =this.klineData[i][2];
            }
            if (this.klineData[i][2] < min) {
            	min = this.klineData[i][2];
            }
        }
	        
        maxValue = Math.max(maxValue, max);
        minValue = Math.min(min, minValue);
        int amp = Math.max(Math.abs(maxValue - closePrice), Math.abs(minValue - closePrice));
    	// When no price has been seen and both extremes are 0, amp would equal the close itself;
    	// in that case it is replaced by 28.
    	if (amp == closePrice && maxValue == 0 && minValue == 0) {
    		amp = 28;
        }       
        // A zero close would divide by zero below, so a fixed range of 0 to 2 is used instead.
        if (closePrice == 0) {
        	maxValue = 2;
        	minValue = 0;
        } else {
        	// Rounds amp to whole steps of 0.5% of the close and always adds one extra step. For
        	// example, close 10000 and amp 150 give 150*200/10000 + 1 = 4 steps; 4*10000/200 =
        	// 200, so the range is 9800 to 10200.
        	int increment = amp * 100 * 2 / closePrice + 1;
        	increment = increment * closePrice / 200;
        	maxValue = closePrice + increment;
        	minValue = closePrice - increment;
        }
        volumeView.setClosePrice(closePrice);
        priceView.setClosePrice(closePrice);
        priceView.setPriceRange(maxValue,minValue);
	}
	
	/**
	 * Replaces zero values with neighbouring ones. The first row takes closePrice, a forward pass
	 * copies from the row before, a backward pass copies from the row after, and a last pass puts
	 * closePrice into any zeros left. Null rows, which lie past the filled part, are skipped. An
	 * exception in either of the first two passes ends that pass quietly.
	 */
	private void fillGaps() {
	        // 补两边的
    	try {
            if (this.klineData[0][1] == 0) {
            	this.klineData[0][1] = closePrice;
            	this.klineData[0][2] = closePrice;
            }
            
            for (int i = 1; i < this.klineData.length - 1; i++) {
            	if(this.klineData[i] != null){
            		if (this.klineData[i][1] == 0) {
            			this.klineData[i][1] = this.klineData[i - 1][1];
            		}
            		if (this.klineData[i][2] == 0) {
            			this.klineData[i][2] = this.klineData[i - 1][2];
            		}

            		if (closePrices[i] == 0) {
            			closePrices[i] = closePrices[i - 1];
            		}
            	}
            }
    	}catch(Exception e){
    	}
    	
    	try{
    		for (int i = this.klineData.length - 1; i >= 0; i--) {
    			if(this.klineData[i] != null){
    				if (this.klineData[i][1] == 0) {
    					this.klineData[i][1] = this.klineData[i + 1][1];
    				}
    				if (this.klineData[i][2] == 0) {
    					this.klineData[i][2] = this.klineData[i + 1][2];
    				}

    				if (closePrices[i] == 0) {
    					closePrices[i] = closePrices[i + 1];
    				}
    			}
    		}
    	}catch(Exception e){
    	}

    	// Each row has its own try, so a null row is skipped without stopping the loop. Column 3
    	// here becomes the step from the previous close, which is why the raw values are kept in
    	// closePrices.
    	for (int i = this.klineData.length - 1; i > 0; i--) {
    		try{
    			if (this.klineData[i][1] == 0) {
    				this.klineData[i][1] = closePrice;
    			}
    			if (this.klineData[i][2] == 0) {
    				this.klineData[i][2] = closePrice;
    			}
    			this.klineData[i][3] = closePrices[i] - closePrices[i - 1];
    		}catch(Exception e){
    		}
    	}
    	this.klineData[0][3] = this.klineData[0][3];
	}
	
	/**
	 * Allocates every per-point array at length len. klineData rows start null and are filled by
	 * reference from patches. The chart views are told the new length.
	 */
	private void setDataLen(int len) {
        this.klineData = new int[len][];
        closePrices = new int[len];
        dataAverage = new int[len];
        dataPrices = new int[len];
        tradeData = new int[len];
        dataTimes = new int[len];
        this.dataCj = new int[len];
        if(this.priceView != null){
        	this.priceView.set2942TotalPoint(len);
        	this.volumeView.set2942TotalPoint(len);
        }
        if(this.volumeView != null){
        	this.volumeView.set2942TotalPoint(len);
        }
	}
	
	/**
	 * Shows a fixed placeholder when there is no data at all. Otherwise it drops the last digit of
	 * long values with two or more decimals; for example, "10234.56" (8 characters) becomes
	 * "10234.5", while "3160.95" is left as it is.
	 */
	private static String formatPrice(IndexQuote quote) {
		if (quote.current == 0 && quote.prevClose == 0) {
			return "0000.00";
		}
		
		String str = PriceFormatter.format(quote.current,quote.decimals);
		if (str.contains(".") && (str.length() >= 8) && (str.split("\\.")[1].length() > 1)){
			str = str.substring(0, str.length() - 1);
		}
		
		return str;
	}
	
	/**
	 * Compares the chosen field with the previous close. A rise, a fall and no change each get a
	 * fixed colour; a zero field, a zero previous close or a type outside PriceField counts as no
	 * change.
	 */
	private static int getChangeColor(IndexQuote quote, int type) {
    	int price = 0;
    	switch (type) {
		case PriceField.LATEST:
			price = quote.current;
			break;
		case PriceField.HIGH:
			price = quote.high;
			break;
		case PriceField.LOW:
			price = quote.low;
			break;
		case PriceField.OPEN:
			price = quote.open;
			break;
		}
    	int ret = (price != 0 && quote.prevClose != 0) ? (price - quote.prevClose) : 0;
    	if (ret == 0) {
    		return 0xFF7C8794;
    	} else if (ret > 0) {
    		return 0xFFE63737;
    	} else {
    		return 0xFF4CA92A;
    	}
    }
	
	/**
	 * Percent change text, shown as "--" when there is no data. Only a rise gets an added "+"; in
	 * every other case the formatter's text is used as it is.
	 */
	private static String formatChange(IndexQuote quote) {
		if (quote.current == 0 && quote.prevClose == 0) {
			return "--";
		}
		
		if (quote.current > quote.prevClose) {
			return "+" + PriceFormatter.formatPercent(quote.current, quote.prevClose);
		} 
		return PriceFormatter.formatPercent(quote.current, quote.prevClose);
	}
	
	/**
	 * Clears the minute chart for a fresh start. A null klineData forces setDataLen on the next
	 * paged reply, dataOffset 0 makes the next patch start at slot 0, and the extremes are reset
	 * so old bounds do not carry over. It needs priceView and volumeView to be set.
	 */
	private void resetState() {
		dataCount = 0;
		klineData = null;
		tradeData = null;
		closePrice = -1;
    	insertIndex = 0;
    	dataOffset = 0;
    	maxValue = Integer.MIN_VALUE;
    	minValue = Integer.MAX_VALUE;
    	priceView.clearData();
    	volumeView.clearData();
    	priceView.postInvalidate();
    	volumeView.postInvalidate();
	}
	
	@Override
	public void onClick(View v) {
		// The arrow and the mask close the panel. The info area opens the stock screen with all
		// indexes as a list and selectedIndex as the position.
		if (v == arrowDown) {
			this.hideDropdown();
		} else if (v == infoLayout) {
       		Vector<StockVo> list = new Vector<StockVo>();
        	// Built from indexList in its own order, so selectedIndex lines up with the list
        	// position; the seeding in initView guarantees entries 0 and 1.
        	for (int i = 0; i < indexList.size(); i++) {
        		IndexQuote quote = indexList.get(i);
        		StockVo vo = new StockVo(quote.name, quote.code, quote.type, false);
        		list.add(vo);
        	}
        	
        	Bundle bundle = new Bundle();
   	    	bundle.putParcelable("stock_vo", list.get(selectedIndex));
        	StockNavigator.gotoStock(context, list, selectedIndex, bundle);
		} else if (v == maskView) {
			this.hideDropdown();
		}
	}
	
	/**
	 * Does nothing unless the panel is open. It stops the minute loop by removing the queued
	 * runnable and by clearing autoRefresh, which the refresh listener checks before restarting
	 * the loop.
	 */
	public final void hideDropdown() {
		if (dropLayout.getVisibility() == View.VISIBLE) {
			dropLayout.startAnimation(hideAnim);
			leftArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
			rightArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
			dropLayout.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
			
			// stop refresh runnable
			autoRefresh = false;
			handler.removeCallbacks(refreshRunnable);
		}
	}
	
	/**
	 * Linear search by code. A miss appends a new entry, so the positions of existing entries
	 * never change.
	 */
	private IndexQuote findOrAddIndex(String code) {
		for (IndexQuote quote : indexList) {
			if (!TextUtils.isEmpty(quote.code) && quote.code.equals(code)) {
				return quote;
			}
		}
		
		IndexQuote quote = new IndexQuote();
		quote.code = code;
		indexList.add(quote);
		return quote;
	}
	
    /**
     * Colours the whole text, then paints the first match of keyword gray. keyword is compiled as
     * a regular expression; the labels passed in contain no special characters.
     */
    private static SpannableStringBuilder highlightText(String source,
            String keyword, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        builder.setSpan(new ForegroundColorSpan(color), 0, source.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(builder);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            builder.setSpan(new ForegroundColorSpan(Color.GRAY), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
	
	/**
	 * Fills the panel from the selected quote and does nothing if that quote is not in indexList.
	 * Price and change share the latest-price colour, while high, low and open each take their own
	 * field's colour. The previous close uses only a theme colour, and any zero value shows the
	 * placeholder.
	 */
	private void refreshPanel() {
		if (indexList.size() > selectedIndex) {
			IndexQuote quote = indexList.get(selectedIndex);
			
			int color = getChangeColor(quote, PriceField.LATEST);
			priceText.setTextColor(color);
			priceText.setText(formatPrice(quote));
			
			changeText.setTextColor(color);
			// Absolute change, then percent change, separated by two spaces.
			changeText.setText(formatChange_r(quote)+"  "+formatChange(quote));
			
			int color2 = getChangeColor(quote, PriceField.HIGH);
			SpannableStringBuilder ss2 = highlightText("最高   "+ (quote.high == 0 ? "0000.00" : PriceFormatter.format(quote.high,quote.decimals)), "最高", color2);
			highText.setText(ss2);
			
			int color3 = getChangeColor(quote, PriceField.LOW);
			SpannableStringBuilder ss3 = highlightText("最低   "+ (quote.low == 0 ? "0000.00" : PriceFormatter.format(quote.low,quote.decimals)), "最低", color3);
			lowText.setText(ss3);
			
			
			int color4 = getChangeColor(quote, PriceField.OPEN);
			SpannableStringBuilder ss4 = highlightText("今开   "+ (quote.open == 0 ? "0000.00" : PriceFormatter.format(quote.open,quote.decimals)), "今开", color4);
			openText.setText(ss4);
			
			color =colorTheme == LookFace.WHITE ? 0xFF666666 : 0xFFFFFFFF;
			SpannableStringBuilder ss5 = highlightText("昨收   "+ (quote.prevClose == 0 ? "0000.00" : PriceFormatter.format(quote.prevClose,quote.decimals)), "昨收", color);
			prevCloseText.setText(ss5);
		}
	}
	
	/**
	 * 涨跌额
	 */
	private static String formatChange_r(IndexQuote quote) {
		// Shows "--" when there is no data, and adds "+" only for a rise.
		if (quote.current == 0 && quote.prevClose == 0) {
			return "--";
		}
		
		if (quote.current > quote.prevClose) {
			return "+" + PriceFormatter.formatChange(quote.current, quote.prevClose,quote.decimals);
		} 
		return PriceFormatter.formatChange(quote.current, quote.prevClose,quote.decimals);
	}
	
	/**
	 * Field selectors passed to getChangeColor.
	 */
	static final class PriceField {
	    public static final int LATEST = 1;
	    public static final int HIGH = 2;
	    public static final int LOW = 3;
	    public static final int OPEN = 4;
	}
	
	/**
	 * Cached quote for one index. Prices are stored as integers and turned into text with decimals
	 * through PriceFormatter.
	 */
	private final class IndexQuote {
		/**
		 *  股票名称
		 */
		public String name;
		/**
		 * 股票代码
		 */
		public String code;
		
		public int decimals;
		
		public int type;
		/**
		 * 股票昨收
		 */
		public int prevClose;
		/**
		 * 今开
		 */
		public int open;
		/**
		 * 现价
		 */
		public int current;
		/**
		 * 最高价
		 */
		public int high;
		/**
		 * 最低价
		 */
		public int low;
		/**
		 * 成交金额
		 */
		public int amount;
	}
	
	/**
	 * Adapter for one bar slot. It always reports a single item, and index fixes which indexList
	 * entry it shows, whatever the position.
	 */
	private final class IndexAdapter extends BaseAdapter {
		
		int index = 0;
		
		public IndexAdapter(int index) {
			this.index = index;
		}
		
		/**
		 * Returns the fixed entry, or null while that entry does not exist yet.
		 */
		public final Object getItem(int position) {
			if (indexList.size() <= index) {
				return null;
			}
			return indexList.get(index);
		}

		public final long getItemId(int position) {
			return index;
		}

		/**
		 * Reuses convertView; with an empty list the inflated layout is returned unfilled. An
		 * index past the end of the list falls back to entry 0. The name comes from a fixed label
		 * for slots 0 and 1 rather than from the quote, and its colour follows colorTheme.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			int useIndex = index;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.stockchart_bottom_index_layout, null);
			}
			
			if (indexList.size() == 0) {
				return convertView;
			}
			
			// 下面代码是用来处理越界问题
			if (useIndex >= indexList.size()) {
				useIndex = 0;
			}
			
			TextView name = ((TextView) convertView.findViewById(R.id.name));
			TextView priceText = ((TextView) convertView.findViewById(R.id.current_price_view));
			TextView percentText = ((TextView) convertView.findViewById(R.id.price_percent_view));
			
			IndexQuote quote = indexList.get(useIndex);
			if(useIndex==0){
				name.setText("恒生AH溢价指数");
			}else if(useIndex==1){
				name.setText("恒生中国A+H指数");
			}
			if(colorTheme == LookFace.WHITE ) {
				name.setTextColor(getResources().getColor(R.color.theme_white_stock_name));
			}else{
				name.setTextColor(getResources().getColor(R.color.theme_black_stock_name));
			}

			
			int color = getChangeColor(quote, PriceField.LATEST);
			priceText.setTextColor(color);
			priceText.setText(formatPrice(quote));
			percentText.setTextColor(color);
			percentText.setText(formatChange(quote));

			return convertView;
		}

		/**
		 * Each ViewFlow holds exactly one page.
		 */
		public final int getCount() {
			return 1;
		}
	}
}
