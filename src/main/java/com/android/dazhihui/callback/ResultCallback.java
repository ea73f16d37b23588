/*
 * Callback given a ResponseResult, as BaseRequestHandler does on errors and timeouts.
 */
package com.android.dazhihui.callback;

import com.android.dazhihui.request.ResponseResult;

public interface ResultCallback {

    void onResult(ResponseResult result);

}
