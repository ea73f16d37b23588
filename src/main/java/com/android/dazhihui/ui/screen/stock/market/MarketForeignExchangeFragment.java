/*
 * Shows five groups of foreign-exchange, precious-metal and index quotes and keeps them refreshed.
 * requestData builds one request made of five function-2955 packets, one per group. It sends the
 * request once and also installs it as a repeating auto request at the app's refresh period.
 * handleResponse parses each 2955 reply, works out the group from the first code in the reply, and
 * posts the parsed rows to the handler with the group id as the message's what. Each request's
 * data flag starts at TRUE; any answer, timeout or error clears it, so netException shows a toast
 * only while the flag is still set.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MarketForeignExchangeFragment extends MarketBaseFragment {
	protected String[] labels = null;
	/**
	 * Rebuilt on every requestData call; handleResponse compares by identity, so replies to an
	 * older instance are ignored.
	 */
	private PacketRequest singleRequest;
	/**
	 * Built once, on the first requestData call, and reused after that.
	 */
	private PacketRequest autoRequest;
	/**
	 * Scratch list shared by all five packets in buildRequest and cleared before each group's
	 * codes are added.
	 */
	private Vector<String> codeList = new Vector<String>();
	/**
	 * Besides being requested, the first code of each of these arrays is the marker handleResponse
	 * uses to tell which group a reply belongs to.
	 */
	private String[] rmbSeriesCodes =
		{ "FEUSDCNY", "FEUSDCNH", "FECNYEUR", "FECNYJPY" };
	private String[] globalForexCodes =
		{ "FEEURUSD", "FEUSDJPY", "FEUSDHKD", "FEGBPUSD" };
	private String[] metalCodes = { "FEXAUUSD", "FEXAGUSD", "FEXPDUSD","FEXPTUSD" };
	private String[] usIndexCodes = { "FEUDI" };
	private String[] rmbMidCodes={"IBUSDCNYC","IBEURCNYC","IBJPYCNYC","IBHKDCNYC"};
	/**
	 * Group ids index titles, groupHasMore and the adapter ids, and are sent as the handler
	 * message's what.
	 */
	public static int globalForexType = 1;
	public static int preciousMetalType = 2;
	public static int usIndexType = 3;
	public static int rmbMidType = 4;
	/**
	 * Never assigned, so it stays 0. The group ids 0 to 4 line up with the order of titles
	 * and groupHasMore.
	 */
	public static int rmbSeriesType;
	/**
	 * Static, so every instance shares one map; each constructor puts the same keys again, which
	 * only overwrites the earlier entries.
	 */
	public static HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

	@Override
	public void onDataRefresh() {
		requestData();
	}



	/**
	 * Fills the icon map and the per-group titles and "more" flags, all indexed by group id.
	 */
	public MarketForeignExchangeFragment() {

		this.pageType=12;
		this.labels=null;
		// icon resource for each quote code
		iconMap.put("FEUSDCNY", R.drawable.ibusdcnyh);
		iconMap.put("FEUSDCNH", R.drawable.ibusdcnyh);
		iconMap.put("FECNYEUR", R.drawable.fecnyeur);
		iconMap.put("FECNYJPY", R.drawable.fecnyjpy);
		
		iconMap.put("IBUSDCNYC", R.drawable.ibusdcnyh);
		iconMap.put("IBEURCNYC",R.drawable.ibeurcnyc);
		iconMap.put("IBJPYCNYC", R.drawable.ibjpycnyc);
		iconMap.put("IBHKDCNYC", R.drawable.ibhkdcnyc);
		
		iconMap.put("FEEURUSD", R.drawable.fxeurusd);
		iconMap.put("FEUSDJPY", R.drawable.fxusdjpy);
		iconMap.put("FEUSDHKD", R.drawable.fxusdhkd);
		iconMap.put("FEGBPUSD", R.drawable.fxgbpusd);
		
		iconMap.put("FEXAUUSD", R.drawable.ixndx);
		iconMap.put("FEXAGUSD", R.drawable.ixndx);
		iconMap.put("FEXPDUSD", R.drawable.ixndx);
		iconMap.put("FEXPTUSD", R.drawable.ixndx);
		
		iconMap.put("FEUDI", R.drawable.ixndx);
		this.titles=new String[]{"人民币系列","全球外汇","国际贵金属","美元指数","人民币中间价"};
		// Only the US index group has no "more" link, which matches openMarketList having no
		// branch for usIndexType.
		this.groupHasMore=new boolean[]{true, true, true, false, true};
	}

	/**
	 * Builds five 2955 packets; each writes the shorts 107 and 0 and then that group's codes. The
	 * packet order (RMB series, RMB mid, global forex, metals, US index) differs from the group
	 * ids, which is harmless because replies are matched by code, not by position.
	 */
	private PacketRequest buildRequest() {
		codeList.clear();
		PacketWriter[] packetWriterArray = new PacketWriter[5];
		packetWriterArray[0] = new PacketWriter(2955);
		for (String code : rmbSeriesCodes) {
			codeList.add(code);
		}
		packetWriterArray[0].writeShort(107);
		packetWriterArray[0].writeShort(0);
		packetWriterArray[0].writeStringVector(codeList);
		packetWriterArray[0].label = "市场-外汇-人民币系列";
		
		packetWriterArray[1] = new PacketWriter(2955);
		codeList.clear();
		for (String code : rmbMidCodes) {
			codeList.add(code);
		}
		packetWriterArray[1].writeShort(107);
		packetWriterArray[1].writeShort(0);
		packetWriterArray[1].writeStringVector(codeList);
		packetWriterArray[1].label = "市场-外汇-人民币中间价";
		
		packetWriterArray[2] = new PacketWriter(2955);
		codeList.clear();
		for (String code : globalForexCodes) {
			codeList.add(code);
		}
		packetWriterArray[2].writeShort(107);
		packetWriterArray[2].writeShort(0);
		packetWriterArray[2].writeStringVector(codeList);
		packetWriterArray[2].label = "市场-外汇-全球外汇";


		packetWriterArray[3] = new PacketWriter(2955);
		codeList.clear();
		for (String code : metalCodes) {
			codeList.add(code);
		}
		packetWriterArray[3].writeShort(107);
		packetWriterArray[3].writeShort(0);
		packetWriterArray[3].writeStringVector(codeList);
		packetWriterArray[3].label = "市场-外汇-国际贵金属";
		

		packetWriterArray[4] = new PacketWriter(2955);
		codeList.clear();
		for (String code :  usIndexCodes) {
			codeList.add(code);
		}
		packetWriterArray[4].writeShort(107);
		packetWriterArray[4].writeShort(0);
		packetWriterArray[4].writeStringVector(codeList);
		packetWriterArray[4].label = "市场-外汇-美元指数";
		return new PacketRequest(packetWriterArray);
	}

	/**
	 * Ids 0 to 4 pass 10 as the adapter's second argument; any other id passes the id itself
	 * there.
	 */
	@Override
	protected MarketListAdapter createListAdapter(int typeid) {
		switch (typeid) {
		case 0:
			return new MarketHSListAdapter(null, 10, getActivity(), adapterListener, 0);
		case 1:
			return new MarketHSListAdapter(null, 10, getActivity(), adapterListener, 0);
		case 2:
			return new MarketHSListAdapter(null, 10, getActivity(), adapterListener, 0);
		case 3:
			return new MarketHSListAdapter(null, 10, getActivity(), adapterListener, 0);
		case 4:
			return new MarketHSListAdapter(null, 10, getActivity(), adapterListener, 0);
		default:
			MarketHSListAdapter adapter = new MarketHSListAdapter(null,
					typeid, getActivity(), adapterListener, 0);

			return adapter;
		}
	}

	/**
	 * Copies every row of the group into StockVo objects so the detail screen can page through the
	 * whole group, starting at position.
	 */
	@Override
	protected void openStock(ArrayList<MarketStockVo> stocks, int position) {
		// Returns early when the group's list is missing or the position is past its end.
		if (stocks == null) {
			return;
		}
		if (position >= stocks.size()) {
			return;
		}
		Vector<StockVo> vector = new Vector<StockVo>();
		for (int i = 0; i < stocks.size(); i++) {
			vector.add(new StockVo(stocks.get(i).getStockName(),
					stocks.get(i).getStockCode(), stocks.get(i).getType(),
					stocks.get(i).isLoanable(), stocks.get(i).getZx(),
					stocks.get(i).getZf(), stocks.get(i).getZd()));
		}
		Bundle bundle = new Bundle();
		StockVo stockVo = vector.get(position);
		bundle.putParcelable("stock_vo", stockVo);
		StockNavigator.openStock(getActivity(), vector, position, bundle);
	}

	/**
	 * Sends one immediate request and (re)starts periodic polling at the app's refresh period.
	 */
	@Override
	public void requestData() {
		super.requestData();
		this.singleRequest = buildRequest();
		this.singleRequest.data = Boolean.TRUE;
		this.singleRequest.label = "市场-外汇----单次包 NioRequest";
		registRequestListener(this.singleRequest);
		sendRequest(this.singleRequest);
		int i = AppState.getInstance().refreshPeriod;
		// A period of 0 falls back to 5 seconds, giving 5000 ms; a period of 3 gives 3000 ms.
		if (i == 0) {
			i = 5;
		}
		setAutoRequestPeriod(i * 1000);
		// Creating the auto request only once keeps repeated refreshes from registering another
		// listener each time.
		if (this.autoRequest == null) {
			this.autoRequest = buildRequest();
			this.autoRequest.label = "市场-外汇----自动包  NioRequest";
			this.autoRequest.data = Boolean.TRUE;
			registRequestListener(this.autoRequest);
			setAutoRequest(this.autoRequest);
		}
		startAutoRequests();
		showLoading();
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		try {
			if ((requestHandle == this.autoRequest)
					|| (requestHandle == this.singleRequest)) {
				// Clearing the flag on any reply keeps later errors for this request from raising
				// a toast.
				requestHandle.setData(Boolean.valueOf(false));
				ResponsePacket packet = (ResponsePacket) response;
				if (packet == null) {
					return;
				}
				ResponsePacket.ResponseBody body = packet.body;
				if ((body != null) && (body.funcId == 2955)) {
					PacketReader paReader = new PacketReader(body.data);
					paReader.readUnsignedShort();
					paReader.readUnsignedShort();
					paReader.readUnsignedShort();
					int longOffset = paReader.readUnsignedShort();
					ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
					int typeid = -1;
					for (int i = 0; i < longOffset; i++) {

						MarketStockVo stock = new MarketStockVo();
						String potString = paReader.readString();
						String nameString = paReader.readString();
						new StringBuilder("code=").append(potString).append(" name=")
								.append(nameString);
						Functions.logDebug();
						// the first code decides which group this packet fills
						if ((typeid == -1) && (!TextUtils.isEmpty(potString))) {
							if (potString.contains(this.rmbSeriesCodes[0])) {
								typeid = rmbSeriesType;
							} else if (potString.contains(rmbMidCodes[0])) {
								typeid=rmbMidType;
							}else if (potString.contains(globalForexCodes[0])) {
								typeid = globalForexType;
							} else if (potString.contains(metalCodes[0])) {
								typeid = preciousMetalType;
							} else if (potString.contains(usIndexCodes[0])) {
								typeid = usIndexType;
							}
						}

						stock.setStockCode(potString);
						stock.checkIsSelfStock();
						stock.setStockName(nameString);
						// The field order must match the reply layout: decl and type bytes, then
						// six little-endian ints, of which the second, fourth and fifth are
						// skipped. Reading one field too many or too few shifts every later
						// record.
						stock.setDecl(paReader.readByte());
						stock.setType(paReader.readByte());
						stock.setZs(paReader.readIntLE());
						paReader.readIntLE();
						stock.setZxData(paReader.readIntLE());
						paReader.readIntLE();
						paReader.readIntLE();
						stock.setCje(paReader.readIntLE());
						stock.setLoanable(false);
						stocks.add(stock);
					}
					paReader.close();
					if (typeid != -1) {
						// The handler gets the group id as what and the row list as obj.
						Message message = this.handler.obtainMessage(typeid, stocks);
						this.handler.sendMessage(message);
					}
					hideLoading();
				}
			}
			return;
		} catch (Exception e) {
			// A parse error, for example a reply shorter than its count says, lands here and skips
			// hideLoading.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void openMarketList(int sortId)  {
		Bundle bundle = new Bundle();
		Intent intent = null;
		if (sortId==rmbSeriesType) {
			// 人民币系列
			bundle.putParcelable("market_vo",
					new MarketVo(titles[rmbSeriesType], false, false, 2316));
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
			MarketManager.get().setStatisticsUserAction("", "外汇人民币系列");
		} else if (sortId == rmbMidType) {
			//人民币中间价
			MarketVo marketVo=null;
			if ((marketVo = MarketManager.get().getMarketVo("人民币外汇")) == null) {
				return;
			}
			bundle.putParcelable("market_vo", marketVo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
			MarketManager.get().setStatisticsUserAction("", "人民币外汇");
		} 
		else if (sortId == globalForexType) {
			// 全球外汇
			MarketVo marketVo=null;
			if ((marketVo = MarketManager.get().getMarketVo("全球外汇")) == null) {
				return;
			}
			bundle.putParcelable("market_vo", marketVo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
			MarketManager.get().setStatisticsUserAction("", "全球外汇");
		} else if (sortId == preciousMetalType) {
			// 国际贵金属
			MarketVo marketVo=null;
			if ((marketVo = MarketManager.get().getMarketVo("国际贵金属")) == null) {
				return;
			}
			bundle.putParcelable("market_vo", marketVo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
			MarketManager.get().setStatisticsUserAction("", "国际贵金属");
		}

		if (intent != null) {
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * The toast shows only while the flag is still TRUE, that is, before this request instance has
	 * had any reply, timeout or error. singleRequest gets TRUE again on each requestData call, but
	 * autoRequest gets it only when it is created.
	 */
	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		super.netException(requestHandle, exception);
		if ((requestHandle == this.autoRequest) || (requestHandle == this.singleRequest)) {
			if (requestHandle.getData() == Boolean.TRUE) {
				showToastRes(R.string.request_data_exception);
			}
			requestHandle.setData(Boolean.valueOf(false));
		}
	}

	/**
	 * A timeout clears the flag without a toast, so a later error on the same request stays
	 * silent.
	 */
	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		if ((requestHandle == this.autoRequest) || (requestHandle == this.singleRequest)) {
			requestHandle.setData(Boolean.valueOf(false));
		}
	}

	/**
	 * Only the root view's background colour changes; other faces keep whatever the base class
	 * set.
	 */
	@Override
	public void applyTheme(LookFace mFace) {
		super.applyTheme(mFace);
		if (mFace == null || getActivity()==null) {
			return;
		}
		switch (mFace) {
		case BLACK:
			if (rootView != null) {
				rootView.setBackgroundColor(getActivity().getResources().getColor(
						R.color.theme_black_market_bg));
			}
			break;
		case WHITE:
			if (rootView != null) {
				rootView.setBackgroundColor(getActivity().getResources().getColor(
						R.color.theme_white_market_bg));
			}
			break;
		default:
			break;
		}

	}

}
