/*
 * Keeps a stock's tick-by-tick deal records as int[5] rows: time, price, volume, price color and
 * direction color. The rows sit in two lists. historyData is filled page by page from binary
 * responses through parse. pushData is filled from the stock's own minute-deal list or through
 * addMinDealData. position stores the cursor from the last parsed page; together with the size of
 * stockVo.getMinDealData() it drives getNextPosition, canRequestMoreData and the count methods.
 * clear resets everything before a fresh load and also runs in the constructor, while changeColor
 * rewrites stored price colors when the skin has changed.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

public class StockHistoryDealDetailVo {

	private StockVo stockVo;

	private List<int[]> pushData;

	private LookFace lookFace;//皮肤变化时的记录值

	private List<int[]> historyData;

	private int position;

	public static final String TAG = "MinDetail";

	private boolean acceptHistoryData;

	/**
	 * Package-private; stockVo must be non-null because clear() calls into it straight away.
	 */
	StockHistoryDealDetailVo(StockVo stockVo) {
		this.stockVo = stockVo;
		this.pushData = new ArrayList<int[]>();
		this.historyData = new ArrayList<int[]>();
		lookFace = AppConfig2.getInstance().lookFace;
		clear();
	}

	public void clear() {
		acceptHistoryData = false;
		// -1 means no page has been parsed yet, and canRequestMoreData treats that as more data
		// being available.
		position = -1;
		historyData.clear();
		pushData.clear();
		stockVo.setStoreMinDealData(false);
	}

	public boolean parse(byte[] bytes, boolean isbsall) {
		PacketReader packetReader = new PacketReader(bytes);
		List<int[]> lineData = new ArrayList<int[]>();
		try {
			// The header is a flag byte, a little-endian int cursor and an unsigned short record
			// count. Each record is 12 bytes, or 16 when the flag is 1, because an extra int is
			// then read and dropped.
			int flag = packetReader.readByte();// 1
			int newPosition = packetReader.readIntLE();
			int length = packetReader.readUnsignedShort(); // 2
			String.format("position:%d,num:%d,lastPosition:%d", newPosition,
					length, position);
			Functions.logDebug();

			for (int i = 0; i < length; i++) {
				int[] item = new int[5];
				int time = packetReader.readIntLE(); // 4
				int priceAndType = packetReader.readIntLE(); // 4
				// 最高位为方向标志，其余位为价格
				int type = priceAndType >> 31;
				int price = priceAndType
						& 0x7FFFFFFF;
				int vol = packetReader.readIntLE(); // 4
				if (flag == 1) { // 多一个字段
					packetReader.readIntLE();// 4
				}
				item[0] = time;
				item[1] = price;
				item[2] = vol;
				String.format("time:%d,price:%d,vol:%d", time, price, vol);
				Functions.logDebug();
				// The color is worked out against the stock's getCp() value at parse time;
				// changeColor converts it later if the skin differs.
				item[3] = PriceFormatter.getPriceColor(price,
						stockVo.getCp());// 内容颜色
				if (type == 0) {
					item[4] = -11753174;
				} else {
					item[4] = -1099463;
				}
				lineData.add(item);
			}
			packetReader.close();
			if (!lineData.isEmpty()) {
				// Each page is inserted at index 0, so the page parsed last sits ahead of the
				// pages parsed before it.
				this.historyData.addAll(0, lineData);
			}
			// isbsall switches the object to history mode: pushData is emptied, and getLatestData
			// no longer refills it from stockVo.
			if (isbsall) {
				acceptHistoryData = true;
				stockVo.setStoreMinDealData(true);
				pushData.clear();
			}
			position = newPosition;
		} catch (Exception e) {
		  ThrowableExtension.printStackTrace(e);
		  return false;
		}
		lookFace = AppConfig2.getInstance().lookFace;
		return true;
	}

	/**
	 * 变换颜色
	 */
	public void changeColor() {
		LookFace current = AppConfig2.getInstance().lookFace;
		// This is a reference comparison, so nothing is converted while the skin object is the
		// same instance.
		if (current == lookFace) {
			return;
		}
		if (!this.historyData.isEmpty()) {
			for (int[] item : this.historyData) {
				item[3] = PriceFormatter.convertColor(current, item[3]);
			}
		}
		if (!this.pushData.isEmpty()) {
			for (int[] item : this.pushData) {
				item[3] = PriceFormatter.convertColor(current, item[3]);
			}
		}
	}

	public boolean haveAllHistoryData() {
		return position == 0
				|| (!needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize() > 0);
	}

	public boolean haveHistoryData() {
		return (acceptHistoryData && historyData.size() > 0)
				|| (!needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize() > 0);
	}

	public List<int[]> getLatestData() {
		if (pushData.isEmpty() && !acceptHistoryData) {
			List<int[]> data = stockVo.getMinDealData();
			pushData.addAll(data);
		}
		return pushData;
	}

	public List<int[]> getHistoryData() {
		return historyData;
	}

	void addMinDealData(int[] item) {
		if (pushData != null) {
			this.pushData.add(item);
		}
	}

	public boolean canRequestMoreData() {
		// Example: after clear() with 25 minute-deal rows, position is -1, so this returns true.
		// After a page that returned cursor 0 and had rows, it returns false.
		return needRequestHistoryData() && (position == -1 || historyData.isEmpty() || position > 0);
	}

	public int getDataCount() {
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		// During the aggregate auction, only the 3320 total counts. Otherwise the 3320 total is
		// added, except when history must be requested with no history rows, or when history mode
		// is on and position is above 0.
		if (stock3320Vo.isDuringAggregateAuction()) {
			return stock3320Vo.getTotalSize();
		}
		if (this.historyData.isEmpty()) {
			int size = getLatestData().size();
			if (needRequestHistoryData()) {
				return size;
			}
			return size + stock3320Vo.getTotalSize();
		} else {
			if (position > 0 && acceptHistoryData) {
				return historyData.size() + getLatestData().size();
			}
			return stock3320Vo.getTotalSize() + this.historyData.size()
					+ getLatestData().size();
		}

	}

	public int getHistoryDataCount() {
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		if (stock3320Vo.isDuringAggregateAuction()) {
			return stock3320Vo.getHistorySize();
		}
		if (this.historyData.isEmpty()) {
			// Called only so that pushData gets filled; the returned list is not used.
			getLatestData();
			if (needRequestHistoryData()) {
				return 0;
			}
			return stock3320Vo.getHistorySize();
		} else {
			if (position > 0 && acceptHistoryData) {
				return this.historyData.size();
			}
			return stockVo.getStock3320Vo().getTotalSize() + this.historyData.size();
		}
	}

	private boolean needRequestHistoryData() {
		List<int[]> data = stockVo.getMinDealData();
		// With 19 rows this gives false, so getNextPosition returns -1; with 20 rows it gives
		// true.
		return data.size() >= 20;
	}

	public int getNextPosition() {
		if (!needRequestHistoryData()) {
			return -1;
		}
		if (historyData.isEmpty()) {
			return 0;
		}
		return position;
	}
}
