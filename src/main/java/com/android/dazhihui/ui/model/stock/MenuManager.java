package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.google.gson.Gson;

/**
 * Holds the menu configs that the main screen's channels are built from; the news channel's
 * titles are read from AppConfig.getNewsTitleJsonUrl().
 */
public final class MenuManager implements ResponseListener {
	private static MenuManager instance;

	private NewsListJson newsJson;
	private ParamRequest newsMenuRequest;
	private Runnable menuLoadListener;

	private MenuManager() {
	}

	public static synchronized MenuManager getInstance() {
		if (instance == null) {
			instance = new MenuManager();
		}
		return instance;
	}

	/** The news titles last read, or null before any config came. */
	public NewsListJson getNewsJson() {
		return this.newsJson;
	}

	/** Runs once after the next news config load ends, whether it brought titles or not. */
	public void setMenuLoadListener(Runnable listener) {
		this.menuLoadListener = listener;
	}

	public void loadNewsMenuConfig(BaseActivity activity) {
		ParamRequest request = new ParamRequest();
		request.path = AppConfig.getNewsTitleJsonUrl();
		request.setListener(this);
		this.newsMenuRequest = request;
		NetworkManager.getInstance().sendRequest(request);
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		if (request != this.newsMenuRequest) {
			return;
		}
		if (response instanceof RawResponse && ((RawResponse) response).data != null) {
			try {
				NewsListJson json = new Gson().fromJson(
						new String(((RawResponse) response).data, "UTF-8"), NewsListJson.class);
				if (json != null && json.config != null) {
					this.newsJson = json;
				}
			} catch (Exception e) {
				// A config that can't be read leaves the titles as they were.
			}
		}
		menuLoadEnded();
	}

	@Override
	public void handleTimeout(RequestHandle request) {
		if (request == this.newsMenuRequest) {
			menuLoadEnded();
		}
	}

	@Override
	public void netException(RequestHandle request, Exception e) {
		if (request == this.newsMenuRequest) {
			menuLoadEnded();
		}
	}

	private void menuLoadEnded() {
		Runnable listener = this.menuLoadListener;
		this.menuLoadListener = null;
		if (listener != null) {
			listener.run();
		}
	}
}
