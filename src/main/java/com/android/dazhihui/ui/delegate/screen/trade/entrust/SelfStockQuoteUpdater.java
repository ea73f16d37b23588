/*
 * Polls the server every five seconds for quotes on the user's chosen stocks and passes the
 * results to a RefreshListener. startPolling posts message 0 to the poll handler. The handler
 * takes the stock list from either the group manager or the plain selected-stock manager, filters
 * it by type and optionally by code prefix, packs the codes into 2955 packets of up to 50 codes
 * each, and sends them as one request with this object as the listener. handleResponse decodes
 * each returned stock into SelfSelectedStockManager and notifies the listener. The paused flag
 * lets stopPolling make later replies be ignored.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 自选行情更新器
 */
public final class SelfStockQuoteUpdater implements ResponseListener {

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the updater; message 0 is the only message it handles.
	 */
	private Handler pollHandler;// 轮询Handler
	/**
	 * While true, handleResponse drops every reply. It starts true, so replies are ignored until a
	 * poll runs.
	 */
	private boolean paused;
	RefreshListener listener;
	/** 按代码前缀过滤时使用 */
	public int marketType;// 0 只保留HH开头的代码、 1 只保留HZ开头的代码
	public boolean filterByMarket;// 是否按代码前缀过滤，false 显示所有自选股

	public SelfStockQuoteUpdater(RefreshListener refreshListener) {
		super();
		paused = true;
		// 轮询Handler
		pollHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Drops any other queued poll, so a double startPolling still leaves at most
					// one pending message.
					removeMessages(0);
					// 向Server请求自选股行情数据
					Vector<SelfStock> vector;
					if (AppConfig.isSelfGrouping()) {
						vector = filterStocks(SelfGroupManager.InstanceHolder
								.getInstance().getGroupStocks());
					} else {
						vector = filterStocks(SelfSelectedStockManager.getInstance()
								.getSelfStockVec());
					}
					// 总的数量
					final int size = vector.size();
					if (size > 0) {
						PacketRequest request = new PacketRequest();
						List<PacketWriter> writers = new ArrayList<PacketWriter>();

						// 每个请求包最多50个代码
						int current = 0, MAX_COUNT = 50;
						PacketWriter writer;
						while (true) {
							writer = new PacketWriter(2955);
							writer.writeShort(107);
							writer.writeShort(0x81F9);
							writer.writeStringVector(codesInRange(vector, current, current
									+ MAX_COUNT - 1));
							writer.label = "2955-107-自选-我的自选" + "-index=" + current + " total="
									+ size;
							writers.add(writer);
							current += MAX_COUNT;
							if (current >= size) {
								break;
							}
						}
						request.label = "2955--自选--自动包 NioRequest";
						request.setMode(PacketRequest.SendMode.UNSET);
						request.setListener(SelfStockQuoteUpdater.this);
						request.setPacketList(writers);
						// Cleared before sending so the reply to this request passes the check in
						// handleResponse.
						paused = false;
						NetworkManager.getInstance().send(request);
					} else {
						// With no stocks left after filtering, the listener is told and paused is
						// set, so replies still in flight are ignored.
						listener.onNoStocks();
						stopPolling();
					}
					// Reached on both branches, so a new poll is always queued five seconds after
					// this one runs.
					sendEmptyMessageDelayed(0, 5 * 1000);
				}
			}
		};
		this.listener = refreshListener;
	}

	/** 开始轮询请求行情 */
	public void startPolling() {
		pollHandler.sendEmptyMessage(0);
		paused = false;
	}

	/** 停止轮询请求行情 */
	public void stopPolling() {
		pollHandler.removeMessages(0);
		paused = true;
	}

	/** 获取指定区间的股票代码 */
	static Vector<String> codesInRange(Vector<SelfStock> vector, int from, int to) {
		Vector<String> ret = new Vector<String>();
		for (int i = from; i <= to && i < vector.size(); i++) {
			ret.add(vector.get(i).getCode());
		}
		return ret;
	}

	/** 过滤指数股和 不支持的股票类型 */
	final Vector<SelfStock> filterStocks(Vector<SelfStock> stocks) {
		// 不需要的股票类型集合
		int[] remove = { 0, 6, 7, 5, 8, 13, 17, 21 };
		Vector<SelfStock> filter = new Vector<SelfStock>();
		boolean exist;
		int type;
		int i, k;
		for (i = 0; i < stocks.size(); i++) {
			type = stocks.get(i).getType();
			exist = false;
			for (k = 0; k < remove.length; k++) {
				if (type == remove[k]) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				if (filterByMarket) {
					if ((marketType == 0 && stocks.get(i).code.startsWith("HH"))
							|| (marketType == 1 && stocks.get(i).code
									.startsWith("HZ"))) {
						filter.add(stocks.get(i));
					}
				} else {
					filter.add(stocks.get(i));
				}
			}
		}
		return filter;
	}

	@Override
	public void handleResponse(RequestHandle requestHandle,
			Response response) {
		// A ResponsePacket that arrives after stopPolling is discarded unread.
		if (response instanceof ResponsePacket && !paused) {
			ResponsePacket packet = (ResponsePacket) response;
			ResponsePacket.ResponseBody body = packet.body;
			if (body != null) {
				byte[] data = body.data;
				int funcId = body.funcId;
				if (funcId == 2955) {
					// Quote
					if (data != null) {
						PacketReader packetReader = new PacketReader(data);
						// This local marketType is read from the reply and hides the field of the
						// same name; the local value is what goes to decode.
						int marketType = packetReader.readUnsignedShort();
						int dateType = packetReader.readUnsignedShort();
						packetReader.readUnsignedShort();
						int numStocks = packetReader.readUnsignedShort();
						// One SelfStock is reused for every record. A record is passed to
						// updateSelfStock only when decode returns true.
						SelfStock tempStock = new SelfStock();
						for (int i = 0; i < numStocks; i++) {
							if (tempStock.decode(packetReader, marketType,
									dateType)) {
								// 更新自选股对象
								SelfSelectedStockManager.getInstance()
										.updateSelfStock(tempStock);
							}
						}
						// Called once per 2955 reply body with data, even when numStocks is zero.
						listener.onStocksUpdated();
					}
				}
			}
		}
	}

	/**
	 * Timeouts and network errors are ignored; the next poll is already queued by the handler.
	 */
	@Override
	public void handleTimeout(RequestHandle requestHandle) {

	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {

	}

	public interface RefreshListener {
		
		/** 自选股更新 */
		void onStocksUpdated();

		/** 没有自选股 */
		void onNoStocks();
	}
}
