/*
 * Shows one market index's quote on a bar and keeps it current. startRefresh cancels any pending
 * run, turns refreshing on and runs refreshTask at once; that task builds a codes request for the
 * codes at the current index, sends it and posts itself again after the refresh period.
 * handleResponse reads the answer to the latest request only, decodes it into a MarketStockVo and
 * posts the listener call to the view's thread. switchIndex moves to the next index and restarts
 * the cycle when refreshing, so the new index is asked for at once. stopRefresh both clears the
 * flag and removes the queued run.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

import java.util.Arrays;
import java.util.Vector;

/**
 * The market index shown on the chart's bottom bar while no trade account is: one of the indexes
 * of StockBottomFastWidget.indexCodes, its quote (2955 by codes) asked for every refresh period
 * while refreshing and handed to the listener; a tap on the bar switches to the next index.
 */
public class DpIndexFrameWidget extends FrameLayout implements ResponseListener {
	public interface DpIndexDataReceiverListener {
		void updateIndexInfo(String name, String price, String change, String percent, int color);
	}

	private DpIndexDataReceiverListener listener;
	private int index;
	private boolean refreshing;
	private PacketRequest request;
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// A run already taken off the queue when stopRefresh ran sends nothing and does not
			// post itself again.
			if (!refreshing) {
				return;
			}
			// Kept in a field so handleResponse can tell the latest request from earlier ones,
			// such as one for the index used before switchIndex.
			request = MarketBaseFragment.codesRequest(new Vector<>(Arrays.asList(StockBottomFastWidget.indexCodes[index])));
			request.setListener(DpIndexFrameWidget.this);
			NetworkManager.getInstance().sendRequest(request);
			int period = AppState.getInstance().refreshPeriod;
			// A period of 0 falls back to 5 seconds; a period of 3 gives a delay of 3000 ms.
			postDelayed(this, (period == 0 ? 5 : period) * 1000L);
		}
	};

	public DpIndexFrameWidget(Context context) {
		super(context);
	}

	public DpIndexFrameWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDpIndexDataReceiverListener(DpIndexDataReceiverListener listener) {
		this.listener = listener;
	}

	public void startRefresh() {
		// Removing the queued run first keeps a single chain of refreshTask; without it each call
		// would add a second chain and double the requests.
		stopRefresh();
		refreshing = true;
		refreshTask.run();
	}

	public void stopRefresh() {
		refreshing = false;
		removeCallbacks(refreshTask);
	}

	public void switchIndex() {
		// Wraps around: with three index codes, index 2 goes back to 0.
		index = (index + 1) % StockBottomFastWidget.indexCodes.length;
		if (refreshing) {
			startRefresh();
		}
	}

	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		// Answers for any other handle, or a response listReader gives no reader for, are dropped.
		PacketReader reader = handle == request ? MarketBaseFragment.listReader(response) : null;
		if (reader == null) {
			return;
		}
		try {
			int id = reader.readUnsignedShort();
			int mask = reader.readUnsignedShort();
			reader.readUnsignedShort();
			final MarketStockVo vo = new MarketStockVo();
			// Nothing is shown when the fourth short is 0 or the decode fails.
			if (reader.readUnsignedShort() == 0 || !vo.decode(reader, id, mask)) {
				return;
			}
			// The name is read from the index current when the answer arrives.
			final String name = StockBottomFastWidget.indexShortNames[index];
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.updateIndexInfo(name, vo.getZx(), vo.getZd(), vo.getZf(), vo.getColor());
					}
				}
			});
		} finally {
			// The reader is closed on every path out of the try, the early return included.
			reader.close();
		}
	}

	@Override
	public void handleTimeout(RequestHandle handle) {
	}

	@Override
	public void netException(RequestHandle handle, Exception e) {
	}
}
