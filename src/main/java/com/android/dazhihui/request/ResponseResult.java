/*
 * Outcome record passed to result callbacks. resultCode 1 marks an exception and 2 a timeout;
 * otherwise it holds the caller's code, with message read from the TradeResult holder. Every
 * constructor but the empty one stores the request data as extra data.
 */
package com.android.dazhihui.request;

import com.android.dazhihui.ui.delegate.model.TradeResult;

public final class ResponseResult extends ResultBase {
	public int resultCode;
	public String message;
	public TradeResult holder;

	private Exception error;

	public ResponseResult(Exception error, Object data) {
		resultCode = 1;
		this.error = error;
		setExtraData(data);
	}

	public ResponseResult(Object data) {
		resultCode = 2;
		setExtraData(data);
	}

	public ResponseResult(int resultCode, TradeResult holder, Object data) {
		this.resultCode = resultCode;
		// A null holder leaves message null instead of reading the key.
		this.message = (holder != null ? holder.getString("21009") : null);
		this.holder = holder;
		setExtraData(data);
	}

	public ResponseResult() {
	}
}
