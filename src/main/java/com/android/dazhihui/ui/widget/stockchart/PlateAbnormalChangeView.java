/*
 * Shows an intraday chart for SH000001 next to a list of abnormal-change events for one chosen
 * day. One Handler runs three polling loops. Message 0 first requests static data (2939) to get
 * the base value and price precision, then polls the 2985 intraday history every 5 s, but only for
 * today and only until the chart is full. The first history reply with no list loaded starts
 * message 1, which polls the 3001/401 change list every 60 s; each rebuilt list starts message 2,
 * which polls 2955 prices every 15 s. handleResponse parses every reply, and start, stop, setDate
 * and the refresh listener reset and restart the loops.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.FixedPopupWindow;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.codec.DataCodec;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.o;
import com.android.dazhihui.notification.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PlateAbnormalChangeView extends FrameLayout implements View.OnClickListener, ResponseListener {

	/**
	 * Each message kind reschedules itself after its request, so removing a message number cancels
	 * that whole loop.
	 */
	private Handler handler;

	/**
	 * Dot drawable for each event header; it is set only by applyTheme and stays 0 until that
	 * runs.
	 */
	private int roundImageRes;

	/**
	 * Events from the last 3001 reply. Null means no list is loaded, and in that state the next
	 * history reply requests one.
	 */
	private List<AbnormalChangeVo.dataItem> abnormalItems;
	/**
	 * Day currently shown; setDate sets it and the calendar popup is seeded from it.
	 */
	private Calendar selectedDate;

	private PacketRequest historyRequest;
	/**
	 * Each row holds [time, price]. It is sized to maxPointCount and filled in place as history
	 * replies arrive.
	 */
	private int[][] chartData;// 分时价数组
	private int chartCursor;
	/**
	 * Count of filled rows in chartData; sendHistoryRequest also uses it as the resume position.
	 */
	private int pointCount;
	/**
	 * Serial of the last accepted history reply. A reply with serial 0 or 1 that is below this
	 * value resets the chart.
	 */
	private int lastSerial;
	/**
	 * -1 until the static reply sets it; message 0 tests it to choose between the static request
	 * and the history request.
	 */
	private int baseValue = -1;
	private int precision;
	/**
	 * Capacity of chartData. Each look-back history reply recomputes it from the trading sessions;
	 * it is 241 until then.
	 */
	private int maxPointCount = 241;
	/**
	 * Days back from today of the shown date. At 0 the history keeps polling; at any other value
	 * it is fetched once per message 0.
	 */
	private int dayOffset = 0;
	private PacketRequest staticDataRequest;
	/**
	 * Events grouped by time with the colons removed, e.g. time "09:35" is stored under "0935".
	 */
	Map<String, List<AbnormalChangeVo.dataItem>> itemsByTime;
	/**
	 * Display text per change type code from the reply's dict; applyData merges entries in and
	 * never clears them.
	 */
	private Map<Integer, String> typeNames;
	/**
	 * Used as a set of follower change values (stks.schg); every value stored is an empty string.
	 */
	private Map<String, String> changeFlags;
	/**
	 * The separator is a literal "+", the same key form as in timeViewsByKey.
	 */
	private String selectedKey;// 选中的异动, 格式为 time+code

	/**
	 * One dip in pixels. Every size and margin in the list is a multiple of it.
	 */
	private int unitPx;
	private int colorSeparator;
	private int colorTime;
	private int colorName;
	private int colorLeadStock;
	private int colorStock;
	private int colorRowBackground;
	private int colorAlert;
	private int colorType;

	/**
	 * A list per code because the same stock can appear in several events; one 2955 reply updates
	 * every copy.
	 */
	private Map<String, List<TextView>> priceViewsByCode;
	/**
	 * Time label per event key, so a change of selection recolors only the old and new labels.
	 */
	private Map<String, TextView> timeViewsByKey;
	/**
	 * Codes are added only if absent; message 2 requests prices for all of them in chunks of 50.
	 */
	private Vector<String> stockCodes;// 领涨股和跟涨股的code集合

	private PlateAbnormalChangeChartView chartView;//走势图view
	private TextView dateText;
	private FrameLayout listLayout;
	private TextView abnormalText;
	private View noChangeLayout;
	private ImageView noChangeImage;
	private TextView noChangeText;
	private View line1;
	private View line2;
	/**
	 * Registered only between start and stop. On a network refresh it clears everything and
	 * restarts from the static request.
	 */
	private NetworkManager.RefreshListener connectionListener;
	/**
	 * Created on the first tap on the date label and reused after that.
	 */
	FixedPopupWindow datePopup;
	MaterialCalendarView calendarView;
	public PlateAbnormalChangeView(Context context) {
		this(context,  null,  0);
	}

	public PlateAbnormalChangeView(Context context,  AttributeSet attrs) {
		this(context, attrs,  0);
	}

	/**
	 * Sets the default palette, inflates the layout and calls clearData so the list starts empty;
	 * no request goes out until start runs.
	 */
	public PlateAbnormalChangeView(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle);
		this.handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what)
				{
				// Without a base value this sends the static request, whose reply sends the first
				// history request and reschedules this message. With a base value it polls only
				// while today is shown and the chart is not full; otherwise it returns without
				// rescheduling, which ends the loop.
				case 0:
					if (PlateAbnormalChangeView.this.baseValue != -1)
					{
						if ((PlateAbnormalChangeView.this.dayOffset == 0) && (PlateAbnormalChangeView.this.pointCount < PlateAbnormalChangeView.this.maxPointCount))
						{
							PlateAbnormalChangeView.this.sendHistoryRequest();
							// Removing before posting keeps at most one pending message 0 when
							// several paths post it.
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 5000L);
							return;
						}
					}
					else
					{
						PlateAbnormalChangeView.this.staticDataRequest = new PacketRequest();
						PlateAbnormalChangeView.this.staticDataRequest.label = "2939静态数据";
						PacketWriter writer = new PacketWriter(2939);
						writer.writeString("SH000001");
						PlateAbnormalChangeView.this.staticDataRequest.addPacket(writer);
						PlateAbnormalChangeView.this.staticDataRequest.setListener( PlateAbnormalChangeView.this);
						NetworkManager.getInstance().sendRequest(PlateAbnormalChangeView.this.staticDataRequest);
					}
					return;
				// Wraps a 401 sub-packet with user, session, device, version and the shown date
				// inside a 3001 packet.
				case 1:
					PacketWriter requestWriter = new PacketWriter(3001);
					requestWriter.writeByte(2);
					PacketWriter subWriter = new PacketWriter(401);
					subWriter.writeString(UserManager.getInstance().getUserName());
					subWriter.writeString(AppConfig.getInstance().sessionId);
					subWriter.writeString(AppConfig.getDeviceId());
					subWriter.writeString(AppConfig.getInstance().getVersionName());
					subWriter.writeInt(3);
					Calendar calendar = Calendar.getInstance();
					// Field 5 is DAY_OF_MONTH. The default lenient Calendar rolls into earlier
					// months, so 3 days back from the 1st lands in the previous month. The date
					// then goes out as an eight-digit yyyyMMdd integer.
					calendar.set(5, calendar.get(5) - PlateAbnormalChangeView.this.dayOffset);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					subWriter.writeInt(Integer.valueOf(dateFormat.format(calendar.getTime())));
					// Uses the shared packet sequence, which the 3001 reply handler overwrites
					// with the value the server returns.
					requestWriter.writeSubPacketWithIds(subWriter, 1, AppState.getInstance().packetSequence);
					
					PacketRequest packetRequest = new PacketRequest(requestWriter);
					packetRequest.setListener( PlateAbnormalChangeView.this);
					NetworkManager.getInstance().sendRequest(packetRequest);
					handler.removeMessages(1);
					// Repeats every 60 s until stop removes it; unlike message 0 it keeps polling
					// when a past date is shown.
					handler.sendEmptyMessageDelayed(1, 60000L);
					return;
				case 2:
					// With no codes, nothing is sent and nothing is rescheduled, so the 15 s loop
					// starts only once a list containing stocks is built.
					if ((PlateAbnormalChangeView.this.stockCodes != null) && (PlateAbnormalChangeView.this.stockCodes.size() > 0))
					{
						PacketRequest priceRequest = new PacketRequest();
						int i = 0;
						PacketWriter writer;

						// 每个2955包最多请求50只股票
						while (i < (PlateAbnormalChangeView.this.stockCodes.size() + 49) / 50)
						{
							Vector<String> codes = new Vector<String>();
							int k = i * 50;
							while (k < (i + 1) * 50)
							{
								if (k >= PlateAbnormalChangeView.this.stockCodes.size())
									break;
								codes.add(PlateAbnormalChangeView.this.stockCodes.get(k));
								k++;
							}
							writer = new PacketWriter(2955);
							writer.writeShort(106);
							writer.writeShort(0);
							writer.writeStringVector(codes);
							priceRequest.addPacket(writer);
							i++;
						}
						// All chunks travel in one request, and updateStockPrices handles each
						// 2955 reply body.
						priceRequest.setListener( PlateAbnormalChangeView.this);
						NetworkManager.getInstance().sendRequest(priceRequest);
						handler.removeMessages(2);
						handler.sendEmptyMessageDelayed(2, 15000L);
					}
					break;
				default:
					break;
				}

				return;
			}
		};

		this.lastSerial = 0;
		this.precision = 2;
		this.itemsByTime = new HashMap<String, List<AbnormalChangeVo.dataItem>>();
		this.typeNames = new HashMap<Integer, String>();
		this.changeFlags = new HashMap<String, String>();
		this.colorSeparator = -6842473;
		this.colorTime = -5127978;
		this.colorName = -1;
		this.colorLeadStock = -8616031;
		
		this.colorStock = -1710619;
		this.colorRowBackground = -14736851;
		this.colorAlert = -1099463;
		this.colorType = -1099463;
		this.priceViewsByCode = new HashMap<String, List<TextView>>();
		this.timeViewsByKey = new HashMap<String, TextView>();
		this.stockCodes = new Vector<String>();
		// attachToRoot true makes this FrameLayout the parent, and the findViewById calls below
		// look up ids in that layout.
		LayoutInflater.from(context).inflate(R.layout.plate_abnormal_change_layout, this, true);
		this.chartView = ((PlateAbnormalChangeChartView)findViewById(R.id.chart_view));
		this.chartView.setHolder(this);
		this.dateText = ((TextView)findViewById(R.id.date_tv));
		this.dateText.setOnClickListener(this);
		this.listLayout = ((FrameLayout)findViewById(R.id.change_list_layout));
		this.abnormalText = ((TextView)findViewById(R.id.abnormal_change_text));
		this.noChangeLayout = findViewById(R.id.no_change_layout);
		this.noChangeImage = ((ImageView)findViewById(R.id.no_change_iv));
		this.noChangeText = ((TextView)findViewById(R.id.no_change_tv));
		line1 = findViewById(R.id.line_1);
		line2 = findViewById(R.id.line_2);
		this.unitPx = getResources().getDimensionPixelOffset(R.dimen.dip1);
		// Needs the views found above, because it rebuilds the list and shows the empty view
		// before any data arrives.
		clearData();
		// On refresh, drops chart and list and restarts at message 0, which asks for static data
		// again because baseValue is back to -1.
		this.connectionListener = new NetworkManager.RefreshListener() {
			@Override
			public final void onRefresh() {
				clearData();
				PlateAbnormalChangeView.this.handler.sendEmptyMessage(0);
			}
		};
	}

	/**
	 * Switches the shown day: stores it, derives dayOffset, shows it as yyyy-MM-dd, clears all
	 * data and restarts with message 0.
	 */
	private void setDate(Date date) {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(date);
		selectedDate = localCalendar;
		Calendar today = Calendar.getInstance();
		// Copying the selected time of day onto today makes the difference whole days. Rounding
		// absorbs 23- or 25-hour days, e.g. two days back gives 172800000 ms / 86400000 = 2.
		today.set(Calendar.HOUR_OF_DAY, localCalendar.get(Calendar.HOUR_OF_DAY));
		today.set(Calendar.MINUTE, localCalendar.get(Calendar.MINUTE));
		today.set(Calendar.SECOND, localCalendar.get(Calendar.SECOND));
		today.set(Calendar.MILLISECOND, localCalendar.get(Calendar.MILLISECOND));
		dayOffset = (int) Math.round((today.getTimeInMillis() - localCalendar.getTimeInMillis()) / 86400000.0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateText.setText(simpleDateFormat.format(localCalendar.getTime()));
		clearData();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Rebuilds the list from abnormalItems: a vertical separator, then one block per event with a
	 * header and two-column stock rows. It also refills priceViewsByCode and timeViewsByKey, adds
	 * codes to stockCodes and starts the price loop. With no events it only shows noChangeLayout.
	 */
	private void buildChangeList() {
		listLayout.removeAllViews();
		priceViewsByCode.clear();
		timeViewsByKey.clear();

		if ((abnormalItems != null) && (abnormalItems.size() > 0)) {
			View view = new View(getContext());
			view.setBackgroundColor(colorSeparator);
			// Half-dip line at 57 dip, which is the dot's centre: 10 list margin + 37 time column
			// + 5 dot margin + half the 10 dip dot.
			FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams(unitPx / 2, -1);
			separatorParams.leftMargin = unitPx * 57;
			listLayout.addView(view,separatorParams);

			LinearLayout listContainer = new LinearLayout(getContext());
			listContainer.setOrientation(LinearLayout.VERTICAL);

			// Iterating from the end puts the last event of the reply at the top.
			for (int i = abnormalItems.size() - 1; i >= 0; i--){
				LinearLayout itemLayout = new LinearLayout(getContext());
				itemLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout headerLayout = new LinearLayout(getContext());
				headerLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView timeText = new TextView(getContext());
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
				// The selected event's time label is drawn highlighted; setSelectedChangeTime
				// later moves the highlight without a rebuild.
				if ((abnormalItems.get(i).time + "+" + abnormalItems.get(i).code).equals(selectedKey))
				{
					timeText.setTextColor(-1);
					timeText.setBackgroundColor(-1099463);
				}
				else
				{
					timeText.setTextColor(colorTime);
				}
				timeText.setText(abnormalItems.get(i).time);
				timeText.setMaxLines(1);
				timeText.setGravity(17);

				LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(unitPx * 37, -2);
				timeParams.gravity = 16;
				headerLayout.addView(timeText, timeParams);
				timeViewsByKey.put(abnormalItems.get(i).time + "+" + abnormalItems.get(i).code, timeText);
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(roundImageRes);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(unitPx * 10, unitPx * 10);
				imageParams.leftMargin = (unitPx * 5);
				imageParams.gravity = 16;
				headerLayout.addView(imageView, imageParams);

				TextView nameText = new TextView(getContext());
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				nameText.setTextColor(colorName);
				nameText.setText(abnormalItems.get(i).name);
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
				nameParams.leftMargin = unitPx * 5;
				nameParams.gravity = 16;
				headerLayout.addView(nameText, nameParams);


				TextView typeTextView = new TextView(getContext());
				typeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				// Types 6 and 8, the same ones isSpecialType reports, use colorAlert; all other
				// types use colorType.
				if ((abnormalItems.get(i).type == 6) || (abnormalItems.get(i).type == 8))
					typeTextView.setTextColor(colorAlert);
				else
					typeTextView.setTextColor(colorType);
				int typeCode = abnormalItems.get(i).type;

				typeTextView.setText(typeNames.get(Integer.valueOf(typeCode)));
				LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(-2, -2);
				typeParams.leftMargin = (unitPx * 2);
				typeParams.gravity = 16;
				headerLayout.addView(typeTextView, typeParams);
				itemLayout.addView(headerLayout);

				// j counts cells: the lead (the event's own name and code) plus each follower.
				// With 3 followers, j = 4 gives rows (lead, stks[0]) and (stks[1], stks[2]); with
				// 2 followers, j = 3 leaves the second row's right cell empty.
				int j;
				if ((abnormalItems.get(i).stks == null) || (abnormalItems.get(i).stks.size() <= 0))
					j = 1;
				else
					j = 1 + abnormalItems.get(i).stks.size();
				// Advances two cells per row; once cells run out, the finished block is added to
				// the list and the loop ends.
				for (int k = 0; ; k+=2){
					if (k >= j){
						LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
						itemParams.topMargin = unitPx * 5;
						listContainer.addView(itemLayout, itemParams);
						break;//结束该循环
					}
					LinearLayout rowLayout = new LinearLayout(getContext());
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					RelativeLayout leftLayout = new RelativeLayout(getContext());
					leftLayout.setPadding(unitPx * 2, unitPx * 2, unitPx * 2, unitPx * 2);
					leftLayout.setBackgroundColor(colorRowBackground);

					int leftHeight = 0;
					if (k < j){
						TextView leftNameText = new TextView(getContext());
						leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
						String stockName,stockCode;
						// Cell k is the lead when k is 0, otherwise follower stks[k - 1].
						if (k == 0){
							leftNameText.setTextColor(colorLeadStock);
							stockName = abnormalItems.get(i).name;
							stockCode = abnormalItems.get(i).code;
						}	else{
							leftNameText.setTextColor(colorStock);
							stockName = abnormalItems.get(i).stks.get(k - 1).snm;
							stockCode = abnormalItems.get(i).stks.get(k - 1).sc;
						}
						leftNameText.setText(stockName);
						RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
						leftParams.addRule(9);
						leftParams.addRule(15);
						leftParams.leftMargin = (unitPx * 5);
						leftLayout.addView(leftNameText, leftParams);
						// 加入领涨股和跟涨股
						TextView leftPriceText = new TextView(getContext());
						leftPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
						leftPriceText.setTextColor(colorAlert);
						leftPriceText.setText("--");
						leftParams = new RelativeLayout.LayoutParams(-2, -2);
						leftParams.addRule(11);
						leftParams.addRule(15);
						leftParams.rightMargin = (unitPx * 5);
						leftLayout.addView(leftPriceText, leftParams);
						// Each code shown joins stockCodes once, and its price label joins that
						// code's list so every copy gets the price.
						if (!stockCodes.contains(stockCode))
							stockCodes.add(stockCode);
						List<TextView> list = priceViewsByCode.get(stockCode);
						if (list == null)
							list = new ArrayList<TextView>();
						list.add(leftPriceText);
						// The tags let onClick open this stock from the cell.
						leftLayout.setTag(R.id.tag_code, stockCode);
						leftLayout.setTag(R.id.tag_name, stockName);
						priceViewsByCode.put(stockCode, list);
						leftHeight = -2;

					}

					// The height stays 0 when no stock fills the cell, while the weight of 1 still
					// reserves half the row width.
					LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, leftHeight, 1.0F);
					leftLayoutParams.rightMargin = unitPx * 5;
					rowLayout.addView(leftLayout,leftLayoutParams);
					leftLayout.setOnClickListener(this);

					RelativeLayout rightlayout = new RelativeLayout(getContext());
					rightlayout.setPadding(unitPx * 2, unitPx * 2, unitPx * 2, unitPx * 2);
					rightlayout.setBackgroundColor(colorRowBackground);
					int rightHeight = 0;
					// The right cell is cell k + 1, so it reads follower stks[k].
					if (k + 1 < j){

						TextView rightNameText = new TextView(getContext());
						rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
						rightNameText.setTextColor(colorStock);
						String rightName = abnormalItems.get(i).stks.get(k).snm;
						rightNameText.setText(rightName);
						String rightCode = abnormalItems.get(i).stks.get(k).sc;
						RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
						rightParams.addRule(9);
						rightParams.addRule(15);
						rightParams.leftMargin = (unitPx * 5);
						rightlayout.addView(rightNameText, rightParams);
						// 加入领涨和跟涨股

						TextView rightPriceText = new TextView(getContext());
						rightPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
						rightPriceText.setTextColor(colorAlert);
						rightPriceText.setText("--");
						rightParams = new RelativeLayout.LayoutParams(-2, -2);
						rightParams.addRule(11);
						rightParams.addRule(15);
						rightParams.rightMargin = (unitPx * 5);
						rightlayout.addView(rightPriceText, rightParams);
						if (!stockCodes.contains(rightCode))
							stockCodes.add(rightCode);
						List<TextView> priceViews = priceViewsByCode.get(rightCode);
						if (null == priceViews) {
							priceViews = new ArrayList<TextView>();
						}

						priceViews.add(rightPriceText);
						priceViewsByCode.put(rightCode, priceViews);
						rightlayout.setTag(R.id.tag_code, rightCode);
						rightlayout.setTag(R.id.tag_name, rightName);
						rightHeight = -2;
					}

					LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0, rightHeight, 1.0F);
					rightLayoutParams.leftMargin = (getResources().getDimensionPixelOffset(R.dimen.dip5));
					rowLayout.addView(rightlayout, rightLayoutParams);
					rightlayout.setOnClickListener(this);

					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
					// Rows start 50 dip in, to the right of the time column and the dot.
					rowParams.leftMargin = (unitPx * 50);
					rowParams.rightMargin = (unitPx * 20);
					rowParams.topMargin = (unitPx * 10);
					itemLayout.addView(rowLayout,rowParams);

				}
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
			params.leftMargin = unitPx * 10;
			listLayout.addView(listContainer, params);

			noChangeLayout.setVisibility(8);
			// Starts the price loop now that stockCodes holds this list's codes; the handler's
			// remove-then-post keeps a single 15 s loop.
			handler.sendEmptyMessage(2);

		}
		else
		{
			this.noChangeLayout.setVisibility(0);
		}
	}

	/**
	 * Ties polling to visibility: VISIBLE (0) starts it, and any other value stops it.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility == 0)
			start();
		else
			stop();
	}

	/**
	 * Clears pending static/history and list messages, then shows today, or Friday on a weekend,
	 * through setDate, which restarts message 0.
	 */
	public final void start(){

		handler.removeMessages(0);
		handler.removeMessages(1);
		Calendar calendar = Calendar.getInstance();
		int i = calendar.get(5);
		// 周六、周日退回到周五
		if (calendar.get(7) == 7)
			calendar.set(5, i - 1);
		else if (calendar.get(7) == 1)
			calendar.set(5, i - 2);
		setDate(calendar.getTime());
		NetworkManager.getInstance().addRefreshListener(connectionListener);
	}

	/**
	 * Cancels all three loops and the refresh listener; requests already sent are not withdrawn.
	 */
	public final void stop(){

		NetworkManager.getInstance().removeRefreshListener(connectionListener);
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
	}
	/**
	 * Stops polling and closes the date popup so neither outlives the view.
	 */
	@Override
	protected void onDetachedFromWindow(){


			stop();
			if (datePopup != null && datePopup.isShowing()) {
				datePopup.dismiss();
			}

		super.onDetachedFromWindow();

	}

	/**
	 * Requests history dayOffset days back, starting at pointCount - 1 (0 at minimum). With 100
	 * stored points it asks from row 99, so the reply usually repeats the last stored point and
	 * the merge can align on its time.
	 */
	private void sendHistoryRequest(){
		PacketWriter writer = new PacketWriter(2985);
		writer.writeString("SH000001");
		writer.writeByte(dayOffset);
		writer.writeByte(0);
		writer.writeByte(1);
		int i = pointCount - 1;
		if (i < 0)
			i = 0;
		writer.writeShort(i);
		writer.writeShort(0);
		writer.label = ("2985历史分时-SH000001;position=" + dayOffset);
		historyRequest = new PacketRequest(writer);
		historyRequest.setMode(PacketRequest.SendMode.FULL);
		historyRequest.data = dayOffset;
		historyRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(historyRequest);
	}

	/**
	 * Dispatches reply bodies by packet type: 2985 history, 2939 static data, 3001 change list,
	 * 2955 prices. A parse exception is printed and the rest of that reply is dropped.
	 */
	@Override
	public void handleResponse( RequestHandle dBInfo,  Response response){
		if (response == null)
			return;
		if (response instanceof ResponsePacket){
			ResponsePacket responsePacket = (ResponsePacket)response;
			ResponsePacket.ResponseBody body = responsePacket.body;
			if (body == null)
				return;
			try
			{
				byte[] responseBody = body.data;
				if (responseBody == null)
					return;

				if (body.type == 2985)
				{
					boolean isLookBack = responsePacket.lookBack;
					try
					{
						PacketReader reader = new PacketReader(responseBody);
						// Minutes per chart point; each session length below is divided by it.
						int timeLineInterval = reader.readByte();

						int type = reader.readByte();
						int serial = reader.readUnsignedShort();
						int k = 1;
						int m = 0;
						int n;
						// Serials other than 0 and 1 are always accepted; 0 or 1 only if not below
						// lastSerial. With lastSerial 5, serial 1 takes the reset branch.
						if (((serial != 0) && (serial != 1)) || (lastSerial <= serial))
						{
							lastSerial = serial;
							n = reader.readUnsignedShort();
							// Only look-back replies touch the chart; other replies just record
							// the serial.
							if (isLookBack){
								if ((type & k) != 0){
									// 按交易时段计算分时点数
									int segmentCount = reader.readUnsignedShort();
									for (int s = 0 ; s < segmentCount; s++)
									{
										int startTime = reader.readUnsignedShort();
										int endTime = reader.readUnsignedShort();
										int startHour = startTime / 100;
										int endHour = endTime / 100;
										int startMinute = startTime % 100;
										int endMinute = endTime % 100;
										int nCount;
										if (startHour <= endHour){
											nCount = (endHour - startHour) * 60 + (endMinute - startMinute);
										}else{
											nCount = endHour * 60 + endMinute + ((23 - startHour) * 60 + (60 - startMinute));
										}
										m = nCount / timeLineInterval + m;
									}
								}
								// Without session data the day defaults to 240 points, so the
								// capacity becomes 241.
								if (m<=0){
									m=240;
								}
								maxPointCount = (m + 1);
								// Clamps n so a reply never holds more points than chartData can.
								if (n > maxPointCount)
									n = maxPointCount;
								// Allocated once after each reset, using the capacity known at
								// that moment.
								if (chartData == null)
									chartData = new int[maxPointCount][2];
								int[][] points = new int[n][2];
								// Per point: a time when type bit 1 is set, then the price, then
								// one int each for bits 2, 4 and 8, read and dropped.
								for (int p = 0 ; p < points.length ; p++){
									if ((type & k) != 0)
									{

										points[p][0] = reader.readIntLE();
									}
									int price = reader.readIntLE();
									if ((type & 0x2) != 0)
									{
										reader.readIntLE();
									}

									if ((type & 0x4) != 0)
										reader.readIntLE();
									if ((type & 0x8) != 0)
										reader.readIntLE();
									points[p][1] = price;
								}
								reader.readIntLE();
								// The base value sent with the history replaces the one taken from
								// static data.
								baseValue = reader.readIntLE();
								reader.readByte();
								reader.close();
								int count = points.length;
								int start = 0;
								if (chartData != null)
								{
									if (count > 0){
										// The first reply copies straight in. Later replies start
										// at the last stored row whose time equals the reply's
										// first time, or append at pointCount if none matches.
										// With 100 stored, a match at row 99 and 5 new points give
										// pointCount 104. A reply that would end before pointCount
										// is ignored.
										if (pointCount == 0){
											System.arraycopy(points, 0, chartData, 0, count);
											pointCount = count;
										}else{
											int firstTime = points[0][0];
											start = pointCount;
											for (int p = pointCount - 1; p >= 0; p--)
												if (chartData[p][0] == firstTime){
													start = p;
													break;
												}
											int end = start + count;
											if (end >= pointCount)
											{
												System.arraycopy(points, 0, chartData, start, count);
												pointCount = end;
											}
										}

										// 为空的点用前后的值补齐
										try
										{
											// A zero first price takes baseValue. Then zeros copy
											// the previous price forward, then the next price
											// backward, and any zero left takes baseValue. An
											// exception ends a pass silently.
											if (chartData[0][1] == 0)
												chartData[0][1] = baseValue;
											int p = 1;
											while ((p < chartData.length - 1))
											{
												if ((chartData[p] != null) && (chartData[p][1] == 0)){
													chartData[p][1] = chartData[(p - 1)][1];
												}
												p++;
											}
										}
										catch (Exception ignored)
										{
										}

										try
										{
											int p = chartData.length - 1;
											while ((p >= 0))
											{
												if ((chartData[p] != null) && (chartData[p][1] == 0))
													chartData[p][1] = chartData[(p + 1)][1];
												p--;
											}
										}
										catch (Exception ignored)
										{
										}
										int p = chartData.length - 1;
										while ((p > 0))
										{
											try{
												if (chartData[p][1] == 0)
													chartData[p][1] = baseValue;
											}catch (Exception ignored){

											}
											p--;
										}
									}

									// Hands the shared array, not a copy, to the chart view, then
									// has the chart recompute its value range.
									PlateAbnormalChangeChartView chartView = this.chartView;
									int[][] data = this.chartData;
									int currentCount = this.pointCount;
									int closeValue = this.baseValue;
									int digits = this.precision;
									chartView.dataPoints = data;
									chartView.sampleCount = chartView.dataPoints.length;
									chartView.closePrice = closeValue;
									chartView.pointCount = currentCount;
									chartView.decimalDigits = digits;
									chartView.getMaxAndMinValue();
								}
							}
						}
						else
						{
							// A lower serial of 0 or 1 clears the chart and the base value, so the
							// next message 0 starts over with the static request.
							resetState();
							this.chartView.postInvalidate();
							reader.close();
						}
					}catch (Exception exception)
					{
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
					}
					// The first history reply while no list is loaded starts the 60 s list loop.
					if (abnormalItems != null)
						return;
					handler.sendEmptyMessage(1);
				}else if (body.type == 2939){
					if ((responseBody == null) || (responseBody.length == 0))
						return;
					PacketReader reader = new PacketReader(responseBody);
					reader.readString();
					reader.readString();
					int[] staticData = {reader.readByte(), reader.readByte(), reader.readUnsignedShort(), reader.readIntLE(),
							reader.readIntLE(), reader.readIntLE(), reader.readIntLE(), reader.readIntLE()};
					// staticData[1] becomes the price precision that the chart uses for
					// formatting.
					int digits = staticData[1];
					this.precision = digits;
					reader.readByte();
					reader.readIntLE();
					reader.readByte();
					reader.readUnsignedShort();
					PriceFormatter.formatPrice(staticData[4], digits);
					PriceFormatter.formatPrice(staticData[5], digits);
					int closeValue = staticData[3];
					// Types 7, 8, 17 and 5 use staticData[7] as the base value when it is nonzero;
					// every other case uses staticData[3].
					this.baseValue = ((staticData[0] == 7) || (staticData[0] == 8) || (staticData[0] == 17) || (staticData[0] == 5)) && (staticData[7] != 0)
							? staticData[7] : closeValue;
					reader.readIntLE();
					reader.readString();
					reader.readUnsignedShort();
					reader.readByte();
					reader.close();
					// With baseValue now set, message 0 switches from the static request to
					// history polling.
					sendHistoryRequest();
					this.handler.removeMessages(0);
					this.handler.sendEmptyMessageDelayed(0, 5000L);


				}else if (body.type == 3001)
				{
						if ((responseBody == null) || (responseBody.length == 0))
							return;
						PacketReader reader = new PacketReader(responseBody);
						// Only wrapper type 2 is parsed. n is the sub-packet type, and m == 2
						// stops processing.
						if (reader.readByte() == 2)
						{
							int n = reader.readUnsignedShort();
							int m = reader.readUnsignedShort();
							if (m == 2)
							{
								reader.close();
								return;
							}
							reader.readUnsignedShort();
							// Stores the server's sequence for the next 401 request.
							AppState.getInstance().packetSequence = reader.readIntLE();
							String jsonText;
							if (n == 401)
							{
								int flags = reader.readIntLE();
								reader.readIntLE();
								// Flag bit 2 means length-prefixed data that DataCodec decodes. A
								// decode failure leaves jsonText null, and the current list stays.
								if ((flags & 0x2) == 2)
								{
									try
									{
										int length = reader.readUnsignedShort();
										byte[] encoded = reader.readBytes(length);
										byte[] decoded = DataCodec.decode(encoded);
										jsonText = new String(decoded, "UTF-8");
									}catch (Exception exception)
									{
										jsonText = null;
									}

								}else
								{
									jsonText = reader.readString();
								}

								if (!TextUtils.isEmpty(jsonText))
								{
									AbnormalChangeVo abnormalChangeVo = new AbnormalChangeVo();
									abnormalChangeVo.decodeJson(jsonText);
									// Merges the events, redraws the chart markers and rebuilds
									// the list from the new events.
									applyData(abnormalChangeVo);
									this.chartView.postInvalidate();
									buildChangeList();

								}
							}

						}

					reader.close();
					}else if (body.type == 2955){
					updateStockPrices(responseBody);
				}
			}catch (Exception exception){
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
			}
		}
	}

	/**
	 * Parses a 2955 reply: three skipped shorts, the stock count, then per stock a code and fixed
	 * fields. The first and third ints go to PriceFormatter for text and color, applied to every
	 * label of that code. Codes not on screen are skipped, and a read failure stops parsing the
	 * remaining stocks.
	 */
	private void updateStockPrices(byte[] data) {
		if ((data == null) || (data.length == 0))
			return;

		PacketReader reader = new PacketReader(data);

		reader.readUnsignedShort();
		reader.readUnsignedShort();
		reader.readUnsignedShort();
		int i = reader.readUnsignedShort();

		if (i > 0)
			for (int j = 0; ; j++) {
				if (j >= i)
					break;
				try {
					String code = reader.readString();

					reader.readString();
					reader.readByte();

					reader.readByte();
					int k = reader.readIntLE();
					reader.readIntLE();
					int testPrice = reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					String priceText = PriceFormatter.formatChange(testPrice, k);
					List<TextView> list = priceViewsByCode.get(code);
					if ((list == null) || (list.size() <= 0))
						continue;
					for (TextView priceView : list) {
						priceView.setTextColor(PriceFormatter.getChangeColor(testPrice, k));

						priceView.setText(priceText);
					}
				} catch (Exception exception) {
					break;
				}
			}
		reader.close();
	}

	/**
	 * Timeouts and network errors are ignored; each loop sends a fresh request on its own
	 * schedule.
	 */
	@Override
	public void handleTimeout( RequestHandle dBInfo){

	}

	@Override
	public void netException( RequestHandle dBInfo,  Exception exception){

	}

	/**
	 * Moves the highlight from the old selected time label to the new one and redraws the chart. A
	 * null key, or the current one, does nothing.
	 */
	public void setSelectedChangeTime(String changeKey){
		if ((changeKey == null) || (changeKey.equals(selectedKey)))
			return;
		TextView timeView = timeViewsByKey.get(selectedKey);
		if (timeView != null)
		{
			timeView.setTextColor(colorTime);
			timeView.setBackgroundColor(0);
		}
		timeView = timeViewsByKey.get(changeKey);
		if (timeView != null)
		{
			timeView.setTextColor(-1);
			timeView.setBackgroundColor(-1099463);
		}
		selectedKey = changeKey;
		chartView.postInvalidate();
	}

	public String getSelectedChangeTime()
	{
		return this.selectedKey;
	}
	/**
	 * With data, replaces abnormalItems and rebuilds itemsByTime and changeFlags; a reply without
	 * data keeps the previous events. Dict entries are merged into typeNames either way.
	 */
	private void applyData(AbnormalChangeVo vo){
		if (vo.data != null){
			abnormalItems = vo.data;
			itemsByTime.clear();
			changeFlags.clear();

			for (AbnormalChangeVo.dataItem item : vo.data){
				List<AbnormalChangeVo.dataItem> list = itemsByTime.get(item.time.replace(":",""));
				if (list == null)
					list = new ArrayList<AbnormalChangeVo.dataItem>();
				list.add(item);
				itemsByTime.put(item.time.replace(":",""), list);

				if ((item.stks == null) || (item.stks.size() <= 0))
					continue;
				for (AbnormalChangeVo.stksItem stock : item.stks)
					this.changeFlags.put(stock.schg, "");
			}
		}

		if (vo.dict != null){
			for (AbnormalChangeVo.dictItem dictItem : vo.dict)
				this.typeNames.put(dictItem.type, dictItem.show);
		}
	}

	/**
	 * Same types that buildChangeList colors with colorAlert.
	 */
	public static boolean isSpecialType(AbnormalChangeVo.dataItem item){
		return (item.type == 8) || (item.type == 6);
	}

	/**
	 * Clears chart state so the next message 0 starts again from the static request. It sets
	 * chartView's fields directly and does not redraw.
	 */
	private void resetState()
	{
		this.baseValue = -1;
		this.chartData = null;
		this.lastSerial = 0;
		this.chartCursor = 0;
		this.pointCount = 0;
		PlateAbnormalChangeChartView chartView = this.chartView;
		chartView.maxValue = 0;
		chartView.minValue = 0;
		chartView.pointCount = 0;
		chartView.dataPoints = null;
	}

	/**
	 * Also drops the events, so buildChangeList shows the empty view and the next history reply
	 * requests a new list.
	 */
	public final void clearData(){
		resetState();
		this.abnormalItems = null;
		buildChangeList();
	}

	/**
	 * A cell tagged with a code opens that stock, passing its code and name in a Bundle. The date
	 * label opens the calendar popup.
	 */
	@Override
	public void onClick(View view){
		if (view.getTag(R.id.tag_code) != null){
			String stockCode = (String)view.getTag(R.id.tag_code);
			String stockName= (String)view.getTag(R.id.tag_name);
			Bundle bundle = new Bundle();
			bundle.putString("code", stockCode);
			bundle.putString("name", stockName);
			StockVo stockVo = new StockVo(stockName, stockCode, 1, false);

			StockNavigator.openStock(getRootView().getContext(), stockVo, bundle);
			return;
		}
		if (view.getId() == R.id.date_tv){
			// Built once: a full-screen, half-transparent popup around the calendar. A tap outside
			// the calendar dismisses it; picking a day calls setDate and dismisses it.
			if (datePopup == null){

				datePopup= new FixedPopupWindow();
				datePopup.setBackgroundDrawable(new ColorDrawable(0));
				datePopup.setFocusable(true);
				datePopup.setOutsideTouchable(true);
				View contentView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_pop_layout, null);
				contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datePopup.dismiss();
					}
				});
				calendarView = (MaterialCalendarView) contentView.findViewById(R.id.calender_view);
				calendarView.setOnDateChangedListener(new o() {
					@Override
					public void a(CalendarDay calendarDay) {
						setDate(calendarDay.getDate());
						datePopup.dismiss();
					}
				});
				calendarView.setShowOtherDates(6);
				calendarView.setArrowColor(-16739329);
				calendarView.setLeftArrowMask(getResources().getDrawable(R.drawable.tbl_arrow_left));
				calendarView.setRightArrowMask(getResources().getDrawable(R.drawable.tbl_arrow_right));
				calendarView.setSelectionColor(getResources().getColor(R.color.red));
				calendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Medium);
				calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);
				calendarView.setDateTextAppearance(R.style.CustomDayTextAppearance);

				calendarView.setTitleFormatter(new com.prolificinteractive.materialcalendarview.a.f(getResources().getTextArray(R.array.custom_months)));
				calendarView.setWeekDayFormatter(new com.prolificinteractive.materialcalendarview.a.a_2(getResources().getTextArray(R.array.custom_weekdays)));
				calendarView.setTileSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()));
				calendarView.setTitleAnimationOrientation(0);
				datePopup.setAnimationStyle(R.style.AnimPopwindow);
				datePopup.setContentView(contentView);
				datePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				datePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				datePopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent_half)));
			}
			// Every showing re-syncs the calendar to the shown day and recomputes today as the
			// last selectable day.
			CalendarDay selectedDay = CalendarDay.from(selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH),selectedDate.get(Calendar.DAY_OF_MONTH));
			calendarView.setCurrentDate(selectedDay);
			calendarView.setSelectedDate(selectedDay);
			Calendar today = Calendar.getInstance();
			// 可选日期范围: 1989-02-01 到今天
			MaterialCalendarView.b_2 state = calendarView.g;
			MaterialCalendarView.c_2 stateBuilder = calendarView.new c_2(state);
			stateBuilder.b = 1;
			stateBuilder.d = CalendarDay.from(1989, 1, 1);
			stateBuilder.e = CalendarDay.from(today.get(Calendar.YEAR),today.get(Calendar.MONTH),today.get(Calendar.DAY_OF_MONTH));
			stateBuilder.a = com.prolificinteractive.materialcalendarview.b_2.MONTHS;
			stateBuilder.a();

			// Shown at the bottom centre over the current activity's decor view.
			datePopup.showAtLocation(AppContext.getInstance().getCurrentActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			datePopup.update();
		}

	}

	/**
	 * Picks the BLACK palette or the other one and updates the fixed views. It then re-inits chart
	 * colors and rebuilds the list, since rows take their colors only when they are built.
	 */
	public final void applyTheme(LookFace lookFace){
		if (lookFace == LookFace.BLACK){
			colorSeparator= -6842473;
			colorTime = -5127978;
			colorName = -1;
			colorLeadStock = -8616031;
			colorStock = -1710619;
			colorRowBackground = -14736851;
			colorAlert = -1099463;
			colorType = -16668101;
			abnormalText.setTextColor(-1);
			noChangeImage.setImageResource(R.drawable.no_change_image_black);
			noChangeText.setTextColor(-10066330);
			roundImageRes = R.drawable.no_change_round_image_black;
			line1.setBackgroundColor(getResources().getColor(R.color.minute_bg_line_color));
			line2.setBackgroundColor(getResources().getColor(R.color.minute_bg_line_color));
		}else{
			colorSeparator = -6842473;
			colorTime = -14540254;
			colorName = -14540254;
			colorLeadStock = -10066330;
			colorStock = -14540254;
			colorRowBackground = -986891;
			colorAlert = -1099463;
			colorType = -16668101;
			abnormalText.setTextColor(-14540254);
			noChangeImage.setImageResource(R.drawable.no_change_image_white);
			noChangeText.setTextColor(-10066330);
			roundImageRes = R.drawable.no_change_round_image_white;
			line1.setBackgroundColor(getResources().getColor(R.color.minute_bg_line_color_white));
			line2.setBackgroundColor(getResources().getColor(R.color.minute_bg_line_color_white));
		}
		chartView.initColors();
		chartView.postInvalidate();
		buildChangeList();
	}

}
