/*
 * Relays the replies to one trade request to whatever listener sits in listenerHolder. A response
 * is first checked for a live connection against the current activity, then parsed into a
 * TradeResult, and is passed on only if it came for the handle stored in request. Errors and
 * timeouts take the same route without the parsing. The caller must set request to the handle it
 * sends and put a listener in the holder, or every callback is dropped.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.query.PendingQuery;

public final class AppropriatenessResponseHandler implements ResponseListener {

	public TradeRequest2 request;
	public PendingQuery<TradeResult> listenerHolder = new PendingQuery<TradeResult>();

	public AppropriatenessResponseHandler() {
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		Packet2 packet = ((TradeResponse2) response).packet;
		if (!Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
			return;
		}
		TradeResult result = TradeResult.parse(packet.payload);
		// Compared by identity, so replies to any other or earlier request reaching this object
		// are ignored even though the packet was already parsed.
		if (requestHandle == this.request) {
			if (this.listenerHolder.listener != null) {
				this.listenerHolder.listener.onResult(result);
				this.listenerHolder.listener.handleResponse(
						requestHandle, response);
			}
		}

	}

	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		if (requestHandle == this.request) {
			if (this.listenerHolder.listener != null) {
				this.listenerHolder.listener.netException(requestHandle, exception);
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		if (requestHandle == this.request) {
			if (this.listenerHolder.listener != null) {
				this.listenerHolder.listener.handleTimeout(requestHandle);
			}
		}
	}
}
