/*
 * Callback that receives a ResponseResult for a response.
 */
package com.android.dazhihui.callback;

import com.android.dazhihui.request.ResponseResult;

public interface ResponseCallback {

	void onResponse(ResponseResult result);

}
