/*
 * Renders a collapsible quota table for four cross-border connect channels, each with flow-in,
 * remaining and daily total, and fetches a browser link for more detail. The constructor builds
 * the views and themes them. It leaves the list collapsed and asks for the link without opening
 * it. requestData sends a binary packet; responses come back through requestAdapter, where setData
 * fills the VolumeItem rows and VolumeAdapter draws them. While the list is visible,
 * refreshHandler repeats requestData every refreshInterval. collapse, setVisibility with a hidden
 * value and detaching from the window all cancel that pending refresh.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.gson.AllMessageBean;
import com.android.dazhihui.ui.model.stock.market.HHStkVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股通额度等信息
 */
public class GGTVolumeDataView extends RelativeLayout implements View.OnClickListener,
		IRequestAdapterListener {

	/**
	 * Order here fixes the row index of each channel, and setData writes to rows 0 to 3 by that
	 * index, so reordering names would put data on the wrong rows.
	 */
	private String[] names = { "港股通(沪市)", "港股通(深市)", "沪股通", "深股通" };

	/**
	 * Daily totals shown until a response carries a non-empty initVol; setData then overwrites the
	 * matching one, so a later response with an empty initVol keeps showing the last value
	 * received.
	 */
	String shInitVol = "130亿";
	String shHkInitVol = "105亿";
	String szInitVol = "130亿";
	String szHkInitVol = "105亿";

	/**
	 * Delay in milliseconds between automatic refreshes, used only while the list is visible.
	 */
	private long refreshInterval = 15000;
	/**
	 * Runs on the main looper, so requestData and the adapter update happen on the UI thread;
	 * message 0 is the only refresh trigger, and every caller cancels or schedules it by that same
	 * what value.
	 */
	private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				requestData();
				break;
			default:
				break;
			}
		}

	};

	private Context context;
	private View bottomLayout;
	private ImageView arrowImage;
	private int arrowUpRes;
	private int arrowDownRes;
	private TextView dailyLimitText;
	private ImageView rightMoreImage;
	private TextView rightMoreText;
	private View divideLine1;
	private View divideLine2;
	private ListView listView;
	private View transparentView;
	@SuppressWarnings("unused")
	private TextView flowInText;
	@SuppressWarnings("unused")
	private TextView remainText;
	@SuppressWarnings("unused")
	private TextView totalText;

	private Animation menuInAnim;
	private Animation menuOutAnim;
	private int priceUpColor;
	private int priceDownColor;
	private int nameColor;

	/**
	 * One VolumeItem per entry of names, filled in place by setData and read by
	 * VolumeAdapter.getView.
	 */
	private List<VolumeItem> items;
	private VolumeAdapter adapter;
	private int padding;

	/**
	 * Holds only the latest volume packet; handleResponseEx compares by identity, so replies to
	 * packets replaced by a newer requestData are ignored.
	 */
	PacketRequest volumeRequest;

	/**
	 * Link opened in BrowserActivity; stays empty until a url response contains an entry flagged
	 * "hgt".
	 */
	private String nextUrl;
	private ParamRequest urlRequest;

	/**
	 * Step order matters: the header and its text views must exist before applyTheme colors them,
	 * and applyTheme must set arrowUpRes before collapse can use it.
	 */
	public GGTVolumeDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		this.padding = getResources().getDimensionPixelOffset(R.dimen.dip5);

		View.inflate(context, R.layout.ggt_vol_view, this);
		this.bottomLayout = findViewById(R.id.bottom_layout);
		this.bottomLayout.setOnClickListener(this);
		this.arrowImage = (ImageView) findViewById(R.id.bottom_layout_up_down_image);
		this.dailyLimitText = (TextView) findViewById(R.id.ggt_daily_limit_text);
		this.rightMoreImage = (ImageView) findViewById(R.id.bottom_layout_right_more_image);
		this.rightMoreText = (TextView) findViewById(R.id.ggt_right_more_text);
		this.rightMoreText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no link yet, the click fetches it with isOpen true, so the browser opens
				// once the response supplies a link; otherwise it opens at once.
				if (TextUtils.isEmpty(nextUrl)) {
					requestUrl(true);
				} else {
					Functions.recordEvent("", 20348);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", nextUrl);
					intent.putExtras(bundle);
					intent.setClass(GGTVolumeDataView.this.context, BrowserActivity.class);
					GGTVolumeDataView.this.context.startActivity(intent);

				}
			}

		});
		this.divideLine1 = findViewById(R.id.divide_line_v1);
		this.divideLine2 = findViewById(R.id.divide_line_v2);
		this.listView = (ListView) findViewById(R.id.list_view);
		this.transparentView = findViewById(R.id.transparent_view);

		// Tapping the transparent area outside the list closes the table and stops polling.
		this.transparentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collapse();
			}

		});

		// Header row laid out to match each data row: a blank cell above the name column, then
		// headers over the flow-in, remaining and total columns.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		View spaceView = new View(context);
		// One params object is shared by all four header cells; width 0 with weight 1 gives four
		// equal columns, matching the row layout in getView.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0f);
		params.topMargin = padding;
		params.bottomMargin = padding;
		layout.addView(spaceView, params);
		flowInText = new TextView(context);
		flowInText.setText("资金流入");
		flowInText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		flowInText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		flowInText.setEllipsize(TextUtils.TruncateAt.END);
		flowInText.setPadding(0, 0, padding, 0);
		layout.addView(flowInText, params);
		remainText = new TextView(context);
		remainText.setText("剩余额度");
		remainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		remainText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		remainText.setEllipsize(TextUtils.TruncateAt.END);
		remainText.setPadding(0, 0, padding, 0);
		layout.addView(remainText, params);
		totalText = new TextView(context);
		totalText.setText("今日总额度");
		totalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		totalText.setGravity(Gravity.CENTER);
		totalText.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(totalText, params);
		listView.addHeaderView(layout);

		this.adapter = new VolumeAdapter();
		this.listView.setAdapter(adapter);

		// Runs after setAdapter so the notifyDataSetChanged inside it reaches the adapter and the
		// four placeholder rows appear.
		initItems();

		this.menuInAnim = AnimationUtils.loadAnimation(getContext()
				.getApplicationContext(), R.anim.menu_bottom_in);
		this.menuOutAnim = AnimationUtils.loadAnimation(getContext()
				.getApplicationContext(), R.anim.menu_bottom_out);
		this.priceUpColor = getResources().getColor(R.color.theme_ggt_vol_price_up);
		this.priceDownColor = getResources().getColor(R.color.theme_ggt_vol_price_down);

		applyTheme(AppConfig2.getInstance().lookFace);

		// Row taps behave like the "more" text: open the link if known, otherwise fetch it and
		// open on arrival.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (TextUtils.isEmpty(nextUrl)) {
					requestUrl(true);
				} else {
					Functions.recordEvent("", 20348);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", nextUrl);
					intent.putExtras(bundle);
					intent.setClass(GGTVolumeDataView.this.context, BrowserActivity.class);
					GGTVolumeDataView.this.context.startActivity(intent);

				}
			}
		});
		// Starts collapsed with no polling, and prefetches the link with isOpen false so a later
		// tap can open the browser directly.
		collapse();
		requestUrl(false);
	}

	public GGTVolumeDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GGTVolumeDataView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Showing the view refreshes at once only when the list is expanded, and that call schedules
	 * the next one; any other visibility stops polling.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (listView.getVisibility() == View.VISIBLE) {
				requestData();
			}
		} else {
			refreshHandler.removeMessages(0);
		}
	}

	/**
	 * Appends one row per name without clearing, so each row lines up with names only while this
	 * runs once, as it does from the constructor.
	 */
	private void initItems() {
		if (items == null) {
			items = new ArrayList<VolumeItem>();
		}
		for (int i = 0; i < names.length; i++) {
			items.add(new VolumeItem(names[i]));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Hides the list and overlay and resets the arrow only if the list was showing; the pending
	 * refresh is removed in every case, so polling always stops.
	 */
	private void collapse() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
			transparentView.setVisibility(View.GONE);
			arrowImage.setImageResource(arrowUpRes);
		}

		refreshHandler.removeMessages(0);
	}

	/**
	 * Drops the queued refresh so the main-looper handler does not send requests after the view
	 * leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		refreshHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Maps response type to row: type 0 fills row 0, type 3 row 1, type 1 row 2 and type 2 row 3,
	 * each using its own remembered total; other types and a null vo change nothing.
	 */
	private void setData(HHStkVo vo) {
		if (vo != null) {
			if (vo.type == 0) {
				if (!TextUtils.isEmpty(vo.initVol)) {
					shHkInitVol = vo.initVol;
				}
				items.get(0).initVol = shHkInitVol;
				items.get(0).curVol = vo.curVol;
				items.get(0).flowIn = vo.flowInVol;

			} else if (vo.type == 1) {
				if (!TextUtils.isEmpty(vo.initVol)) {
					shInitVol = vo.initVol;
				}
				items.get(2).initVol = shInitVol;
				items.get(2).curVol = vo.curVol;
				items.get(2).flowIn = vo.flowInVol;

			}
			// A separate if rather than else-if, but the four type values are distinct, so one vo
			// fills at most one row.
			if (vo.type == 3) {
				if (!TextUtils.isEmpty(vo.initVol)) {
					szHkInitVol = vo.initVol;
				}
				items.get(1).initVol = szHkInitVol;
				items.get(1).curVol = vo.curVol;
				items.get(1).flowIn = vo.flowInVol;

			} else if (vo.type == 2) {
				if (!TextUtils.isEmpty(vo.initVol)) {
					szInitVol = vo.initVol;
				}
				items.get(3).initVol = szInitVol;
				items.get(3).curVol = vo.curVol;
				items.get(3).flowIn = vo.flowInVol;
			}
		}
	}

	/**
	 * Applies every record first and notifies the adapter once, so the list redraws a single time
	 * per response.
	 */
	private void setData(List<HHStkVo> list) {
		for (HHStkVo vo : list) {
			setData(vo);
		}
		adapter.notifyDataSetChanged();
	}

	public void requestData() {
		// Clears any queued refresh first so repeated calls, for example from setVisibility, never
		// stack more than one pending message.
		refreshHandler.removeMessages(0);
		PacketWriter writer = new PacketWriter(2989);
		writer.label = "港股通行情数据底部港股通额度等信息";
		writer.writeByte(0xff);
		volumeRequest = new PacketRequest(writer);
		registRequestListener(volumeRequest);
		sendRequest(volumeRequest);

		// Reschedules only while expanded, so a collapsed table sends this one request and then
		// stops.
		if (listView.getVisibility() == View.VISIBLE) {
			refreshHandler.sendEmptyMessageDelayed(0, refreshInterval);
		}
	}

	protected RequestAdapter requestAdapter = new RequestAdapter() {

		@Override
		public void handleResponseEx(RequestHandle request, Response response) {
			try {
				// Both requests share this adapter, so the handle identity decides which branch
				// parses the reply and how it is cast.
				if (request == volumeRequest) {
					ResponsePacket resp = (ResponsePacket) response;
					if (resp == null) {
						return;
					}

					ResponsePacket.ResponseBody rb = resp.body;
					byte[] data = rb.data;
					if (data != null) {
						PacketReader reader = new PacketReader(data);
						// Integer division turns the body length into a record count for
						// HHStkVo.decode, so 116 bytes give 4 records and any remainder below 29
						// bytes is not counted.
						setData(HHStkVo.decode(reader, data.length / 29));
						reader.close();
					}
				} else if (request == urlRequest) {
					RawResponse resp = (RawResponse) response;
					if (resp == null) {
						return;
					}
					// 请求数据为是否在取到URL后直接打开页面
					boolean isOpen = (Boolean) request.getData();
					try {
						byte[] data = resp.data;
						String json = new String(data, "UTF-8");
						Gson gson = new Gson();
						List<AllMessageBean> gsonList = gson.fromJson(json,
								new TypeToken<List<AllMessageBean>>() {
								}.getType());

						// Only the first bean's url list is searched; the first entry whose
						// flag_id is "hgt" sets nextUrl and ends the loop.
						List<AllMessageBean.Url> urlList = gsonList.get(0).getData().getUrl();
						for (int i = 0; i < urlList.size(); i++) {
							if (urlList.get(i).getFlag_id().equals("hgt")) {
								nextUrl = urlList.get(i).getInfo();
								break;
							}

						}
						// The browser opens only once a URL has been found.
						if (isOpen && !TextUtils.isEmpty(nextUrl)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("nexturl", nextUrl);
							intent.putExtras(bundle);
							intent.setClass(GGTVolumeDataView.this.context, BrowserActivity.class);
							GGTVolumeDataView.this.context.startActivity(intent);
						}
					} catch (Exception e) {
						e.getMessage();
					}
				}
			} catch (Exception e) {
			}
		}

		// Timeouts and network errors change nothing; if the list is still expanded, the next
		// scheduled poll sends a fresh request.
		@Override
		public void handleTimeoutEx(RequestHandle request) {

		}

		@Override
		public void netExceptionEx(RequestHandle request, Exception error) {

		}

	};

	// 请求跳转页面的URL
	private void requestUrl(boolean isOpen) {
		// The isOpen flag travels as the request's data and is read back with getData in
		// handleResponseEx, so each url reply knows whether to open the browser.
		urlRequest = new ParamRequest();
		urlRequest.path = AppConfig.getOtherJsonUrl();
		urlRequest.data = isOpen;
		registRequestListener(urlRequest);
		sendRequest(urlRequest);
	}

	/**
	 * All request traffic goes through requestAdapter; registering before sending routes the reply
	 * to handleResponseEx.
	 */
	@Override
	public void registRequestListener(RequestHandle request) {
		requestAdapter.registRequestListener(request);
	}

	@Override
	public void sendRequest(RequestHandle request) {
		requestAdapter.sendRequest(request);
	}

	@Override
	public void removeRequest(RequestHandle request) {
		requestAdapter.removeRequest(request);
	}

	@Override
	public void setAutoRequest(RequestHandle request) {
		requestAdapter.setAutoRequest(request);
	}

	@Override
	public void setAutoRequestPeriod(long requestPeriod) {
		requestAdapter.setAutoRequestPeriod(requestPeriod);
	}

	/**
	 * Last theme applied; a null argument to applyTheme leaves it unchanged.
	 */
	LookFace theme = LookFace.BLACK;

	/**
	 * 应用颜色主题
	 * 
	 * @param theme
	 */
	public final void applyTheme(LookFace theme) {
		// For a theme other than WHITE or BLACK, the switch changes nothing and earlier colors and
		// arrow resources stay in place.
		if (theme == null) {
			return;
		}
		this.theme = theme;
		switch (theme) {
		case WHITE:
			bottomLayout.setBackgroundResource(R.color.theme_white_ggt_vol_bg);
			divideLine1.setBackgroundResource(R.color.theme_white_ggt_vol_divider);
			divideLine2.setBackgroundResource(R.color.theme_white_ggt_vol_divider);
			dailyLimitText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text));
			flowInText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
			remainText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
			totalText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
			nameColor = getResources().getColor(R.color.theme_white_ggt_vol_text_name);
			arrowUpRes = R.drawable.bottom_menu_arrow_up_white;
			arrowDownRes = R.drawable.bottom_menu_arrow_down_white;
			rightMoreText.setTextColor(getResources().getColor(
					R.color.theme_white_ggt_vol_text_more));
			rightMoreImage.setImageResource(R.drawable.bottom_menu_arrow_right_white);
			break;
		case BLACK:
			bottomLayout.setBackgroundResource(R.color.theme_black_ggt_vol_bg);
			divideLine1.setBackgroundResource(R.color.theme_black_ggt_vol_divider);
			divideLine2.setBackgroundResource(R.color.theme_black_ggt_vol_divider);
			dailyLimitText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text));
			flowInText.setTextColor(getResources()
					.getColor(R.color.theme_black_ggt_vol_text_sub));
			remainText.setTextColor(getResources()
					.getColor(R.color.theme_black_ggt_vol_text_sub));
			totalText.setTextColor(getResources()
					.getColor(R.color.theme_black_ggt_vol_text_sub));
			nameColor = getResources().getColor(R.color.theme_black_ggt_vol_text_name);
			arrowUpRes = R.drawable.bottom_menu_arrow_up_black;
			arrowDownRes = R.drawable.bottom_menu_arrow_down_black;
			rightMoreText.setTextColor(getResources()
					.getColor(R.color.theme_black_ggt_vol_text_more));
			rightMoreImage.setImageResource(R.drawable.bottom_menu_arrow_right_black);
			break;
		default:
			break;
		}

		// Keeps the arrow in step with the list: down while expanded, up while collapsed, using
		// the resources the theme just chose.
		if (listView.getVisibility() == View.VISIBLE) {
			arrowImage.setImageResource(arrowDownRes);
		} else {
			arrowImage.setImageResource(arrowUpRes);
		}
	}

	/**
	 * Row model whose text fields start as "--" so unfilled rows show a placeholder and getView
	 * colors them neutrally.
	 */
	final class VolumeItem {

		public String name;
		public String flowIn = "--";
		public String curVol = "--";
		public String initVol = "--";

		public VolumeItem(String name) {
			this.name = name;
		}

	}

	/**
	 * Serves items to the list; the header row added in the constructor is handled by ListView, so
	 * positions here count data rows only.
	 */
	final class VolumeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items != null && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a four-cell horizontal row on first use and keeps its text views in a ViewHolder
		 * tag, so recycled rows are only recolored and refilled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = new LinearLayout(GGTVolumeDataView.this.context);
				LinearLayout layout = (LinearLayout) view;
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
				params.topMargin = padding;
				params.bottomMargin = padding;
				TextView nameView = new TextView(GGTVolumeDataView.this.context);
				nameView.setText("--");
				nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				layout.addView(nameView, params);
				holder.nameView = nameView;
				TextView flowInView = new TextView(GGTVolumeDataView.this.context);
				flowInView.setText("--");
				flowInView.setTypeface(Typeface.DEFAULT_BOLD);
				flowInView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				flowInView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				flowInView.setPadding(0, 0, padding, 0);
				layout.addView(flowInView, params);
				holder.flowInView = flowInView;
				TextView curView = new TextView(GGTVolumeDataView.this.context);
				curView.setText("--");
				curView.setTypeface(Typeface.DEFAULT_BOLD);
				curView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				curView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				curView.setPadding(0, 0, padding, 0);
				layout.addView(curView, params);
				holder.curView = curView;
				TextView initView = new TextView(GGTVolumeDataView.this.context);
				initView.setText("--");
				initView.setTypeface(Typeface.DEFAULT_BOLD);
				initView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				initView.setGravity(Gravity.CENTER);
				layout.addView(initView, params);
				holder.initView = initView;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameView.setTextColor(nameColor);
			// Flow-in color comes from the text: "--" or empty uses nameColor, a leading minus
			// such as "-3.2亿" uses priceDownColor, and anything else such as "5.1亿" uses
			// priceUpColor.
			if (items.get(position).flowIn.equals("--")
					|| TextUtils.isEmpty(items.get(position).flowIn)) {
				holder.flowInView.setTextColor(nameColor);
			} else if (items.get(position).flowIn.startsWith("-")) {
				holder.flowInView.setTextColor(priceDownColor);
			} else {
				holder.flowInView.setTextColor(priceUpColor);
			}
			holder.curView.setTextColor(nameColor);
			holder.initView.setTextColor(nameColor);

			holder.nameView.setText(items.get(position).name);
			holder.flowInView.setText(items.get(position).flowIn);
			holder.curView.setText(items.get(position).curVol);
			holder.initView.setText(items.get(position).initVol);
			return view;
		}

		/**
		 * Caches the four cells of one row so getView avoids creating or looking up views again
		 * when a row is reused.
		 */
		final class ViewHolder {

			TextView nameView;
			TextView flowInView;
			TextView curView;
			TextView initView;

		}

	}

}
