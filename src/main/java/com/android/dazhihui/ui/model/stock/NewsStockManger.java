/*
 * Keeps one shared registry of stock codes and the NewsStockView widgets showing them, sends those
 * codes to the server as function-2955 packets, and pushes the quotes that come back into the
 * views. init binds a fragment and clears the cached codes, names and quotes. It must run before
 * any send, because sendRequest calls that fragment. addStock registers a view and, when its code
 * is new, schedules a send 500 ms later through the handler. handleResponse parses the reply,
 * merges it into stockList, then refreshes the views.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.NewsStockView;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NewsStockManger implements ResponseListener {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares the same maps and
	 * lists below.
	 */
	private static NewsStockManger instance;
	/**
	 * Maps a stock code to the views showing it. A view leaves its old list only when the caller
	 * passes that old code as pre.
	 */
	private Map<String, List<NewsStockView>> map = new HashMap<String, List<NewsStockView>>();
	private PacketRequest autoRequest;
	/**
	 * Cache of the latest quotes, one entry per code, merged by updateStockItem and read by
	 * addStock and updateUI.
	 */
	private ArrayList<MarketStockVo> stockList = new ArrayList<MarketStockVo>();
	/**
	 * The first name stored for a code wins, and later names for the same code are ignored.
	 */
	private Map<String, String> stockNames = new HashMap<String, String>();

	private BaseFragment newsListFragment;

	private static final int SEND_NEW_REQUEST = 1;
	/**
	 * 2955需要显示的股票代码
	 */
	private Vector<String> stockCodeList = new Vector<String>();

	public static final int DURATION_ATUO_REQUEST = 10 * 1000;

	private static final int DISPLAY_2955_COUNT = 10;

	private NewsStockManger() {

	}

	public synchronized static NewsStockManger getInstance() {
		if (instance == null) {
			instance = new NewsStockManger();
		}
		return instance;
	}

	/**
	 * Does not clear map, so views registered earlier still get updates for any code that is
	 * registered again.
	 */
	public void init(BaseFragment newsListFragment) {
		this.newsListFragment = newsListFragment;
		stockList.clear();
		stockNames.clear();
		stockCodeList.clear();
	}

	public void start() {
		Functions.log();
		// Removing the pending message first makes bursts debounce. Five addStock calls within 500
		// ms produce one send, 500 ms after the last call.
		handler.removeMessages(SEND_NEW_REQUEST);
		handler.sendEmptyMessageDelayed(SEND_NEW_REQUEST, 500);
	}

	/**
	 * Only cancels a pending scheduled send. An auto request already handed to the fragment is not
	 * removed here.
	 */
	public void stop() {
		Functions.log();
		handler.removeMessages(SEND_NEW_REQUEST);
	}

	public void addStock(String stockCode, String stockName, NewsStockView view, String pre) {
		if (stockCode != null && (!stockNames.containsKey(stockCode))) {
			stockNames.put(stockCode, stockName);
		}
		addStock(stockCode, view, pre);
	}

	public String getStockName(String stockCode) {
		if (!TextUtils.isEmpty(stockCode)) {
			return stockNames.get(stockCode);
		} else {
			return null;
		}
	}

	/**
	 * flag is true only for a code not seen before. Re-adding a known code schedules no send,
	 * because the current request already carries it.
	 */
	private void addStock(String stockCode, NewsStockView view, String pre) {
		boolean flag = false;
		if (stockCode != null && (!stockCodeList.contains(stockCode))) {
			stockCodeList.add(stockCode);
			flag = true;
		}

		// 从旧的key列表中移除自身View
		if (!TextUtils.isEmpty(pre)) {
			List<NewsStockView> preList = map.get(pre);
			if (preList != null) {
				preList.remove(view);
			}
		}

		if (!TextUtils.isEmpty(stockCode)) {
			// 把自身添加到新的key对应的View列表中
			List<NewsStockView> list = map.get(stockCode);
			if (list == null) {
				list = new ArrayList<NewsStockView>();
				map.put(stockCode, list);
			}
			if (!list.contains(view)) {
				list.add(view);
			}

			// 如果有缓存先更新其数据
			if (stockList.size() > 0) {
				for (MarketStockVo stock : stockList) {
					if (stockCode.equals(stock.getStockCode())) {
						view.setStock(stock);
						break;
					}
				}
			}

		}

		if (flag) {
			Functions.log();
			start();
		}
	}

	/**
	 * Handler() binds to the looper of the thread that first calls getInstance, and each
	 * SEND_NEW_REQUEST message runs sendRequest there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			sendRequest();
		}

	};

	private void sendRequest() {
		// Dropping the previous auto request first means the fragment repeats only the newest one,
		// which holds all current codes.
		if (autoRequest != null) {
			newsListFragment.removeRequest(autoRequest);
		}
		autoRequest = getRequest2();
		if (autoRequest == null) {
			Functions.log();
			return;
		}
		// The fragment resends autoRequest every 10 seconds, and replies arrive at handleResponse.
		newsListFragment.setAutoRequestPeriod(10000L);
		newsListFragment.registRequestListener(autoRequest);
		newsListFragment.setAutoRequest(autoRequest);
		newsListFragment.startAutoRequests();
		newsListFragment.sendRequest(autoRequest);
		Functions.log();
	}

	/**
	 * Writes a header of two shorts, 107 then 0, followed by every code in a single packet. It
	 * returns null when no codes are registered.
	 */
	public PacketRequest getRequest() {
		PacketWriter packetWriter = new PacketWriter(2955);
		int market = 107;
		int version = 0;

		packetWriter.writeShort(market);
		packetWriter.writeShort(version);

		if (stockCodeList.size() == 0) {
			return null;
		}
		packetWriter.writeStringVector(stockCodeList);
		packetWriter.label = "资讯-快讯-股票-自动请求-WrapRequest";
		PacketRequest request = new PacketRequest(packetWriter);
		return request;
	}

	private PacketRequest getRequest2() {

		PacketRequest packetRequest = new PacketRequest();
		packetRequest.label = "资讯-快讯-股票-自动请求-NioRequest";
		packetRequest.setMode(PacketRequest.SendMode.UNSET);
		List<PacketWriter> list = getWrapRequestList();

		packetRequest.setPacketList(list);

		return packetRequest;
	}

	/**
	 * Splits the codes into packets of at most d = 50. With 120 codes, index runs 0, 50, 100, and
	 * the packets carry codes 0–49, 50–99 and 100–119, ending when endIndex 150 >= 120. Returns
	 * null when the list is empty.
	 */
	private List<PacketWriter> getWrapRequestList() {

		if (stockCodeList.size() == 0) {
			return null;
		}
		List<PacketWriter> list = new ArrayList<PacketWriter>();
		int d = 50;

		int total = stockCodeList.size();

		int index = 0;
		while (true) {
			PacketWriter packetWriter = new PacketWriter(2955);
			int market = 107;
			int version = 0;

			packetWriter.writeShort(market);
			packetWriter.writeShort(version);
			int endIndex = (index + d);

			packetWriter.writeStringVector(getStockCodeVector(index, endIndex - 1));

			packetWriter.label = "资讯-快讯-股票-自动请求-index=" + index + " total=" + total;
			list.add(packetWriter);
			if (endIndex >= total) {
				break;
			}
			index = endIndex;
		}

		return list;
	}

	/**
	 * Both bounds are inclusive and are clamped to the list size. A startIndex past the end yields
	 * an empty vector.
	 */
	public Vector<String> getStockCodeVector(int startIndex, int endIndex) {
		Vector<String> vector = new Vector<String>();
		int index = startIndex;
		while (index <= endIndex && index < stockCodeList.size()) {
			vector.add(stockCodeList.get(index));
			index++;
		}
		return vector;
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		Functions.log();
		ResponsePacket pkt = null;
		if (request instanceof PacketRequest) {
			pkt = (ResponsePacket) response;
		}
		if (pkt == null) {
			return;
		}
		ResponsePacket.ResponseBody body = pkt.body;
		if (body == null) {
			return;
		}
		switch (body.funcId) {
		case 2955:
			process2955Data(body);
			break;
		default:
			break;
		}
		updateUI();
	}

	/**
	 * The reply starts with four unsigned shorts, and rows are read only when type is 107 and func
	 * is 0. Each row is code, name, two bytes and six little-endian ints, of which the second,
	 * fourth and fifth are skipped. If any read throws, the exception is logged and every row
	 * parsed so far is dropped.
	 */
	private void process2955Data(ResponsePacket.ResponseBody body) {
		try {
			PacketReader reader = new PacketReader(body.data);
			int type = reader.readUnsignedShort();
			int func = reader.readUnsignedShort();
			int count = reader.readUnsignedShort();
			int rows = reader.readUnsignedShort();

			ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
			if (type == 107) {
				if (type == 107 && func == 0) {
					for (int i = 0; i < rows; i++) {
						MarketStockVo mkc = new MarketStockVo();
						String code = reader.readString();
						String name = reader.readString();
						mkc.setStockCode(code);
						mkc.setStockName(name);
						mkc.setDecl(reader.readByte());
						mkc.setType(reader.readByte());
						// 昨收
						mkc.setZs(reader.readIntLE());
						// 今开
						reader.readIntLE();
						// 最新价
						mkc.setZxData(reader.readIntLE());

						// 总手
						reader.readIntLE();
						reader.readIntLE();
						// 成交金额
						mkc.setCje(reader.readIntLE());

						mkc.setLoanable(false);
						list.add(mkc);
					}
				}
				reader.close();
			}
			updateStockList(list);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void updateStockList(ArrayList<MarketStockVo> list) {
		if (list.size() == 0) {
			return;
		}
		for (MarketStockVo newStock : list) {
			updateStockItem(newStock);
		}
	}

	/**
	 * For a code already cached, only latestPrice and closePrice are copied. Name, amount and the
	 * other fields keep their first values.
	 */
	private void updateStockItem(MarketStockVo newStock) {
		if (newStock == null || newStock.getStockCode() == null) {
			return;
		}
		if (stockList.size() == 0) {
			stockList.add(newStock);
			return;
		}
		boolean isExist = false;
		for (MarketStockVo stock : stockList) {
			if (newStock.getStockCode().equals(stock.getStockCode())) {
				stock.latestPrice = newStock.getLatestPrice();
				stock.closePrice = newStock.getClosePrice();
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			stockList.add(newStock);
		}
	}

	@Override
	public void netException(RequestHandle handle, Exception e) {
		new StringBuilder("netException\t").append(e.getMessage());
		Functions.log();
	}

	@Override
	public void handleTimeout(RequestHandle handle) {
		Functions.log();
	}

	/**
	 * Pushes every cached quote, not just those in the latest reply, but only to views that have a
	 * parent and are VISIBLE. Hidden or detached views keep stale data until the next reply or
	 * addStock.
	 */
	private void updateUI() {
		if (stockList.size() > 0) {
			for (MarketStockVo stock : stockList) {
				List<NewsStockView> pikeList = map.get(stock.getStockCode());
				if (pikeList == null || pikeList.size() == 0) {
					continue;
				}
				for (NewsStockView btv : pikeList) {
					if (btv == null) {
						continue;
					}
					if (btv.getParent() != null && btv.getVisibility() == View.VISIBLE) {
						btv.setStock(stock);
					}
				}
			}
		}
	}
	
}
