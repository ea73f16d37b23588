/*
 * Shows a "more functions" screen with one titled grid per category in indexs. Each grid is filled
 * first from a file cache and then from a network request. initViews must run before initData,
 * because it creates the per-category lists in mDatas and the adapters that parseResults fills by
 * index. The cache maps the server's "vs" version string to the raw category JSON. handleResponse
 * stops without parsing or saving when that version is already a cached key; otherwise it replaces
 * the grids, the map and the cache file.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFunctionScreen extends BaseActivity implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {

	private DzhHeader header;
	private GridView[] gv=null;
	private FunctionGridAdapter[] mAdapters=null;
	Context context;
	List<FunctionItemInfo> mlist;
	private LinearLayout more_function_LinearLayout;
	
	private ParamRequest mHttpRequestData;
	/**
	 * Category keys read from the data JSON and also shown as section titles; their order fixes
	 * the index shared by gv, mAdapters and mDatas.
	 */
	private String[] indexs = { "行情资讯", "交易功能" };

	private List<List<FunctionItemInfo>> mDatas = new ArrayList<List<FunctionItemInfo>>();
	/**
	 * Insertion-ordered map from version string to the data JSON text; after a network update it
	 * holds a single entry.
	 */
	private Map<String, String> mShowData = new LinkedHashMap<String, String>();

	private void netRequest() {
		int i = 0;
		mHttpRequestData = new ParamRequest();
		mHttpRequestData.path = AppConfig.getFunctionalAppListUrl();
		mHttpRequestData.extra = i;
		registRequestListener(mHttpRequestData);
		sendRequest(mHttpRequestData);
	}

	/**
	 * For each category, reads the array under its title, rebuilds that category's list from seven
	 * string fields per item and hands it to the adapter at the same index. A missing key or field
	 * throws JSONException, which ends the loop, so earlier categories keep their new items and
	 * later ones keep their old ones.
	 */
	private void parseResults(JSONObject objects) {
		try {
			for (int i = 0; i < indexs.length; i++) {
				JSONArray o = objects.getJSONArray(indexs[i]);
				// 替换旧数据，避免缓存与新版本内容重复
				mDatas.get(i).clear();
				for (int j = 0; j < o.length(); j++) {
					JSONObject jsonObject = o.getJSONObject(j);
					FunctionItemInfo mFunctionInfo = new FunctionItemInfo();
					mFunctionInfo.setCompversion(jsonObject
							.getString("compversion"));
					mFunctionInfo.setSgamer(jsonObject
							.getString("sgamer"));
					mFunctionInfo.setFunname(jsonObject
							.getString("funname"));
					mFunctionInfo.setLinkurl(jsonObject
							.getString("linkurl"));
					mFunctionInfo.setImgurl(jsonObject
							.getString("imgurl"));
					mFunctionInfo.setLinktype(jsonObject
							.getString("linktype"));
					mFunctionInfo.setFunid(jsonObject
							.getString("funid"));
					mDatas.get(i).add(mFunctionInfo);
				}
				mAdapters[i].setItems(mDatas.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@SuppressWarnings("unchecked")
	private void initData() {

		// A null result means nothing was cached, and the code goes straight to the network
		// request.
		LinkedHashMap<String, String> map = AppFileCache.getInstance(getApplication())
				.loadObject("moreFunctionDate.txt", null, new TypeToken<LinkedHashMap<String, String>>() {});
		if (map != null) {
			mShowData.clear();
			mShowData.putAll(map);

			// Entries are parsed in insertion order, and parseResults clears each list first, so
			// with several entries the last one parsed is what stays on screen.
			Iterator<String> iter = mShowData.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = mShowData.get(key);
				try {
					JSONObject pic = new JSONObject(value);
					parseResults(pic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Sent even when cached data was shown, so the grids refresh whenever the server reports a
		// version not in the cache.
		netRequest();
	}

	/**
	 * Each call appends one empty list per category to mDatas, so indexes stay aligned with
	 * mAdapters only when this runs once, before any parsing.
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.function_more_header);
		header.setup(this, this);

		more_function_LinearLayout = (LinearLayout)findViewById(R.id.more_function_LinearLayout);
		gv = new GridView[indexs.length];
		mAdapters = new FunctionGridAdapter[indexs.length];
		for (int i = 0; i < indexs.length; i++) {
			RelativeLayout layout= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_function_f, null);
			TextView more_function_title=(TextView)layout.findViewById(R.id.more_function_title);
			more_function_title.setText(indexs[i]);
			gv[i]=(GridView)layout.findViewById(R.id.home_function_item_grid);
			List<FunctionItemInfo> subList=new ArrayList<FunctionItemInfo>();
			mDatas.add(subList);
			mAdapters[i] = new FunctionGridAdapter(this);
			gv[i].setAdapter(mAdapters[i]);
			more_function_LinearLayout.addView(layout, i);
		}
		
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "更多";
		config.clickListener = this;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.more_function);

		initViews();
		initData();
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	

	// 点击事件
	@Override
	public boolean onHeaderClick(View v) {
		boolean isParsed = false;
		// Tag 0 closes the screen; for any other tag false is returned, leaving the click
		// unhandled here.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			isParsed = true;
			break;
		default:
			break;
		}
		return isParsed;
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		// Responses to any other request are ignored.
		if (request != mHttpRequestData) {
			return;
		}
		RawResponse r = (RawResponse) response;
		if (r != null) {
			try {
				int tag = (Integer) mHttpRequestData.getTag();
				switch (tag) {
				case 0: {
					byte[] data = r.data;

					String dataString = new String(data, "utf-8");
					// Decodes the body as UTF-8 and drops everything before the first '['. With no
					// '[' present, indexOf returns -1, substring throws, and the catch below
					// handles it.
					String arrayText = dataString.substring(dataString.indexOf("["));
					JSONArray array = new JSONArray(arrayText);
					JSONObject all = array.getJSONObject(0);
					JSONObject objHead = all.getJSONObject("header");
					objHead.getString("error");
					String version = objHead.getString("vs");

					// Example: if the cache holds key "3" and the server reports vs "3", the
					// method returns without touching the grids or the file.
					if (mShowData.size() > 0) {

						Iterator<String> iterKey = mShowData.keySet()
								.iterator();

						while (iterKey.hasNext()) {

							if (version.equals(iterKey.next())) {
								return;
							}
						}

					}

					JSONObject objDat = all.getJSONObject("data");

					parseResults(objDat);

					// Clearing before the put keeps only the newest version, so the saved file
					// carries one entry.
					mShowData.clear();

					mShowData.put(version, objDat.toString());

					AppFileCache.getInstance(getApplication()).saveObject("moreFunctionDate.txt", null, mShowData);

				}
					break;
				default:
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Network errors and timeouts are ignored, so whatever the cache supplied stays on screen.
	 */
	@Override
	public void netException(RequestHandle request, Exception e) {

	}

	@Override
	public void handleTimeout(RequestHandle request) {

	}

}
