/*
 * Supplies the hot-message list to callers through a callback, trying an in-memory copy first,
 * then a disk cache, then a network fetch. getConfig checks whichever copy it finds and returns it
 * at once if it is still fresh; otherwise it calls sendJsonRequest. Both paths share the static
 * nnMenuConfigVo: the request handler replaces it after a successful parse, and every outcome of
 * the request reports its current value, which may be null or stale.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class WisdomHostManager {
	public static WisdomHostVo nnMenuConfigVo;

	public static void getConfig(WisdomCallBack callBack) {
		WisdomHostVo nnVo;
		if (nnMenuConfigVo != null) {
			nnVo = nnMenuConfigVo;
		} else {
			nnVo = AppFileCache.getInstance(DzhApplication.getAppInstance()).loadObject(
					"WisdomHostVo", null,
					new TypeToken<WisdomHostVo>() {
					});
		}
		// A copy without a header, data or at least one hot message counts as missing, so an empty
		// list forces a refetch.
		if(nnVo == null || nnVo.data == null || nnVo.data.getHotMsgs() == null || nnVo.data.getHotMsgs().size() == 0 || nnVo.header == null){
			nnVo = null;
		}
		if (nnVo != null && nnVo.isSameDay()) {
			nnMenuConfigVo = nnVo;
			if (callBack != null) {
				callBack.callBack(nnVo);
			}
		} else {
			// A valid but stale copy stays in memory so that a failed request can still return it;
			// a missing copy leaves null here.
			nnMenuConfigVo = nnVo;
			sendJsonRequest(callBack);
		}
	}

	private static void sendJsonRequest(final WisdomCallBack callBack) {
		ParamRequest paramRequest = new ParamRequest();
		paramRequest.path = UrlConstants.HOT_LIST_URL;
		paramRequest.setListener(new ResponseListener() {

			@Override
			public void handleResponse(RequestHandle handle, Response response) {
				try {
					RawResponse res = (RawResponse) response;
		            String json = new String(res.data);
		            Gson gson = new Gson();
					WisdomHostVo nnNewVo = gson.fromJson(json, WisdomHostVo.class);// 解析json
					if (nnNewVo != null) {
						// The local fetch time overwrites any time value in the payload; isSameDay
						// measures freshness against it.
						nnNewVo.time = System.currentTimeMillis();
						AppFileCache.getInstance(DzhApplication.getAppInstance()).saveObject("WisdomHostVo", null, nnNewVo);
						nnMenuConfigVo = nnNewVo;
					}
					if(callBack != null){
						callBack.callBack(nnMenuConfigVo);
					}
				} catch (Exception e) {
					if(callBack != null){
						callBack.callBack(nnMenuConfigVo);
					}
				}
			}

			@Override
			public void netException(RequestHandle handle, Exception e) {
				if(callBack != null){
					callBack.callBack(nnMenuConfigVo);
				}
			}

			@Override
			public void handleTimeout(RequestHandle handle) {
				if(callBack != null){
					callBack.callBack(nnMenuConfigVo);
				}
			}
		});
		NetworkManager.getInstance().sendRequest(paramRequest);
	}

    public interface WisdomCallBack {
        void callBack(WisdomHostVo nnVo);
    }
}
