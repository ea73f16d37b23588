/*
 * Shows a stock's price header and two queue lists for the stock code passed in the launching
 * intent. On init, if a code is present, a 2939 static request is sent. Its reply supplies the
 * market type, decimal digits and a base price, and then triggers a 2940 dynamic request that is
 * handed to setAutoRequest. Each dynamic reply gives the last price, which is formatted against
 * the base price into price, change and percent change for the header. Only the static request is
 * resent after a network error or timeout.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;

public class DetailTradeQueueScreen extends BaseActivity {
	
	private ImageView backButton;
	private View selectedView;
    private String stockCode;
    private ListView leftListView;
    private ListView rightListView;
	private StockChartHeaderTitleView headerView;
	
	/**
	 * Taken from the static reply and used for every header price; the default of 2 applies only
	 * until that reply arrives.
	 */
	private int decimalDigits = 2;//小数位数
	/**
	 * Raw integer prices; the header is not updated while either lastPrice or basePrice is 0.
	 */
	private int lastPrice;
	private int basePrice;//昨收价格
	/**
	 * Replies are routed by comparing identity with these two fields, so a reply to a request
	 * object that has since been replaced matches neither branch.
	 */
	PacketRequest staticRequest;
	PacketRequest dynamicRequest;


	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.thousands_trade_queue_screen);
		
		leftListView = (ListView) findViewById(R.id.detail_queue_listview_left);
		rightListView = (ListView) findViewById(R.id.detail_queue_listview_right);
		headerView = (StockChartHeaderTitleView) findViewById(R.id.stock_info);
		headerView.setShowPrice(true);
		
		backButton = (ImageView) findViewById(R.id.trade_queue_back_img);
		backButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				finish();
			}
		});
		
		leftListView.setAdapter(new QueueAdapter(this));
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Keeps only the most recently clicked row and clears its background to transparent.
				selectedView = view;
				selectedView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			stockCode = this.getIntent().getExtras().getString("code");
		}
		// With no code, no request is sent and the header stays unfilled.
		if (!TextUtils.isEmpty(stockCode)) {
			requestStatic();
		}
	}

	public final class QueueAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public QueueAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}
		public final int getCount() {
			return 0;
		}

		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row layout only when no view is recycled, and caches its five column
		 * TextViews in an ItemHolder stored as the view's tag.
		 */
		public final View getView(int position, View view, ViewGroup parent) {
			ItemHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.thousands_trade_queue_list_item, null);
				holder = new ItemHolder();
				holder.firstColumn = (TextView) view.findViewById(R.id.text1);
				holder.secondColumn = (TextView) view.findViewById(R.id.text2);
				holder.thirdColumn = (TextView) view.findViewById(R.id.text3);
				holder.fourthColumn = (TextView) view.findViewById(R.id.text4);
				holder.fifthColumn = (TextView) view.findViewById(R.id.text5);
				view.setTag(holder);
			} else {
				view.getTag();
			}
			
			return view;
		}

		final class ItemHolder {
			TextView firstColumn;
			TextView secondColumn;
			TextView thirdColumn;
			TextView fourthColumn;
			TextView fifthColumn;
		}
	}

	/**
	 * Each call builds a new 2939 packet carrying only the stock code and overwrites
	 * staticRequest.
	 */
	private void requestStatic() {
		staticRequest = new PacketRequest();
		staticRequest.label = "千档买卖队列——2939静态数据";
		PacketWriter writer = new PacketWriter(2939);
		writer.writeString(stockCode);
		staticRequest.addPacket(writer);
		registRequestListener(staticRequest);
		sendRequest(staticRequest);
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		// Non-packet replies and replies with empty data are dropped before routing.
		if (!(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket resp = (ResponsePacket) response;
		if (resp == null)
			return;
		ResponsePacket.ResponseBody body = resp.body;
		if(body == null || body.data == null )return ;
		byte[] content = body.data;
		if (content == null || content.length <= 0)
			return;
		if (request == staticRequest) {
			PacketReader reader = new PacketReader(content);
			reader.readString();
			reader.readString();//1 商品代码
			// Holds the header fields in read order; only indexes 0 (market type), 1 (digits), 3
			// (previous close) and 7 are used.
			int[] data = new int[8];
			data[0] = reader.readByte();//2 市场类型
			data[1] = reader.readByte();// 3 小数位数
			data[2] = reader.readUnsignedShort();// 4 单位
			data[3] = reader.readIntLE();// 5 昨收
			data[4] = reader.readIntLE();
			data[5] = reader.readIntLE();
			data[6] = reader.readIntLE();
			data[7] = reader.readIntLE();
			decimalDigits = data[1];// 3 小数位数

			// These four fields are read to advance the reader but are not kept.
			reader.readByte();
			reader.readIntLE();
			reader.readByte();
			reader.readUnsignedShort();
			basePrice = data[3];// 5 昨收
			// 这几类市场以第 9 个字段作为涨跌基准价
			if (data[0] == 7 || data[0] == 8 || data[0] == 17 || data[0] == 5) {
				// For example, market type 7 with data[7] = 1050 uses 1050 as the base; if data[7]
				// is 0, the previous close is kept.
				if (data[7] != 0)
					basePrice = data[7];
			}
			reader.close();
			// The dynamic request is created only here, so the base price and decimal digits are
			// set before any dynamic reply is formatted.
			dynamicRequest = new PacketRequest();
			dynamicRequest.label = "千档买卖队列——2940动态数据";
			PacketWriter writer = new PacketWriter(2940);
			writer.writeString(stockCode);
			dynamicRequest.addPacket(writer);
			registRequestListener(dynamicRequest);
			setAutoRequest(dynamicRequest);
			sendRequest(dynamicRequest);
		} else if (request == dynamicRequest) {
			PacketReader reader = new PacketReader(content);
			int marketType = reader.readByte();// 数据类型
			lastPrice = reader.readIntLE();// 现价
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			reader.readIntLE();
			// Type 1 replies carry three extra ints before the short that precedes the level
			// count; other types do not.
			if (marketType == 1) {
				reader.readIntLE();
				reader.readIntLE();
				reader.readIntLE();
			}

			reader.readUnsignedShort();
			// Each level is two ints, so for example a count of 3 reads 6 ints; a count of 0 reads
			// none.
			int count = reader.readUnsignedShort();// 买卖各档数
			int[] priceDirection = new int[2 * count];// 每档依次为两个整数
			for (int i = 0; i < count; i++) {
				priceDirection[2 * i] = reader.readIntLE();
				priceDirection[2 * i + 1] = reader.readIntLE();
			}
			reader.close();
			// Without a base price the change cannot be computed, so the header keeps its previous
			// values.
			if (basePrice == 0 || lastPrice == 0)
				return;
			String current = PriceFormatter.formatPrice(lastPrice,decimalDigits);// 取现价

			// Equal prices short-circuit to "0.00" whatever decimalDigits is.
			String change = lastPrice == basePrice ? "0.00" : PriceFormatter.formatChange(lastPrice, basePrice,
					decimalDigits);// 取得涨跌额
		
			// The formatter ends the percent with "%"; the sign and "%" are put back below.
			String zdf = PriceFormatter.formatChangePercent(lastPrice, basePrice).replace("%", "");
			// For example, "1.25" becomes "+1.25%", "-0.80" becomes "-0.80%", "0.00" becomes
			// "0.00%", and "--" stays as it is with no percent sign.
			if (!zdf.equals("--")) {
				if ((zdf.contains("-")) || zdf.equals("0.00")) {
					zdf = zdf + "%";
				} else if (!zdf.equals("-"))
					zdf = "+" + zdf + "%";
			}
			headerView.updatePrice(current, zdf, change);
		}
	}

	/**
	 * A static failure triggers a resend that replaces staticRequest; failures of the dynamic
	 * request are ignored here.
	 */
	public void netException(RequestHandle request, Exception e) {
		if (staticRequest == request) {
			requestStatic();
		}
	}

	/**
	 * Same rule as for network errors: only a static timeout is retried, and it is retried at once
	 * with a new request object.
	 */
	public void handleTimeout(RequestHandle request) {
		if (staticRequest == request) {
			requestStatic();
		}
	}
}
