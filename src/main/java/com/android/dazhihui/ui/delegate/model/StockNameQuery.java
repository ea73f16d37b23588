/*
 * Looks up a stock's name from its code over the network. queryStockName writes the trimmed,
 * upper-cased code into a packet and sends it with this object as the listener, then reports
 * onRequestSent. handleResponse reads a reply of function 2943 or 3346 as an unsigned short count
 * followed by that many strings, and passes each string to onName; an empty body or a zero count
 * reports onEmpty instead. The adapter and the request-management methods work through the one
 * shared callback field.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public final class StockNameQuery implements ResponseListener, IRequestAdapterListener {
	/**
	 * Each adapter event is dropped when there is no current activity or it is finishing, so no
	 * callback runs for a closing screen; otherwise onResponseReceived is reported before this
	 * object's matching handler runs.
	 */
	protected RequestAdapter adapter = new RequestAdapter() {

		@Override
		public final void handleResponseEx(RequestHandle request, Response response) {
			if (AppContext.getInstance().getActivity()==null ||  AppContext.getInstance().getActivity().isFinishing()) {
				return;
			}
			if (callback != null) {
				callback.onResponseReceived();
			}
			StockNameQuery.this.handleResponse(request, response);
		}

		@Override
		public final void netExceptionEx(RequestHandle request, Exception exception) {
			if (AppContext.getInstance().getActivity()==null ||  AppContext.getInstance().getActivity().isFinishing()) {
				return;
			}
			if (callback != null) {
				callback.onResponseReceived();
			}
			StockNameQuery.this.netException(request, exception);
		}

		@Override
		public final void handleTimeoutEx(RequestHandle request) {
			if (AppContext.getInstance().getActivity()==null ||  AppContext.getInstance().getActivity().isFinishing()) {
				return;
			}
			if (callback != null) {
				callback.onResponseReceived();
			}
			StockNameQuery.this.handleTimeout(request);
		}
	};

	/**
	 * handleResponse casts callback to this type before calling onName, so a callback that gets
	 * names must implement it.
	 */
	public interface NameCallback extends ResultCallback {
		public void onName(String name);
	}

	public interface ResultCallback {
		public void onEmpty();

		public void onRequestSent();

		public void onResponseReceived();
	}

	/**
	 * Read when sending and on each response; when it is null, every notification is skipped.
	 */
	public ResultCallback callback;

	/**
	 * Sends nothing when no trade session is active or the normalized code has length zero.
	 */
	public final void queryStockName(String code) {
		if (!TradeSession.isActive()) {
			return;
		}
		if (Functions.normalize(code).length() == 0) {
			return;
		}
		// 3346 is used when the Beijing exchange is supported, 2943 otherwise
		int funcId = AppConfig.isSupportBjStockExchange() ?
				3346 : 2943;
		PacketWriter writer = new PacketWriter(funcId);
		// The code goes out trimmed and upper-cased, so " ab12 " is sent as "AB12", while
		// request.data keeps the trimmed code in its original case.
		writer.writeString(code.trim().toUpperCase());
		PacketRequest request = new PacketRequest(writer);
		request.data = code.trim();
		request.setListener(this);
		NetworkManager.getInstance().send(request);
		if (callback != null) {
			callback.onRequestSent();
		}
	}

	@Override
	public final void handleResponse(RequestHandle request, Response result) {
		ResponsePacket response = (ResponsePacket) result;
		ResponsePacket.ResponseBody body = response.body;
		// A null body, or a body for any other function id, is ignored and no callback is
		// reported.
		if (body != null
				&& (body.funcId == 2943
				|| body.funcId == 3346)) {
			byte[] data = body.data;
			if (data != null && data.length > 0) {
				PacketReader stream = new PacketReader(data);
				// The leading unsigned short is the number of names that follow; at zero, onEmpty
				// is reported and the loop does not run.
				int ss = stream.readUnsignedShort();
				if (ss == 0 && callback != null) {
					callback.onEmpty();
				}
				new ArrayList<>();
				for (int i = 0; i < ss; i++) {
					String name = stream.readString();
					if (callback != null) {
						((NameCallback) callback).onName(name);
					}
					stream.close();
				}
				stream.close();
			} else {
				// A null or zero-length body is reported as an empty result, the same as a zero
				// count.
				if (callback != null) {
					callback.onEmpty();
				}
			}
		}
	}

	@Override
	public final void handleTimeout(RequestHandle request) {
	}

	@Override
	public final void netException(RequestHandle request, Exception exception) {
	}

	@Override
	public final void registRequestListener(RequestHandle request) {
		// This method and the four after it pass the call straight to the adapter.
		this.adapter.registRequestListener(request);
	}

	@Override
	public final void sendRequest(RequestHandle request) {
		this.adapter.sendRequest(request);
	}

	@Override
	public final void removeRequest(RequestHandle request) {
		this.adapter.removeRequest(request);
	}

	@Override
	public final void setAutoRequest(RequestHandle request) {
		this.adapter.setAutoRequest(request);
	}

	@Override
	public final void setAutoRequestPeriod(long period) {
		this.adapter.setAutoRequestPeriod(period);
	}
}
